/*
 * Shows one VK user's audio list in a fragment and turns the track passed to updateActionList into
 * action-bar items. The user's id and names arrive as intent extras; they fill the title and the
 * id is handed to VKFriendTrackPlaylistFragment. updateActionList stores the share text, download
 * URL and track, then invalidates the menu so onCreateOptionsMenu rebuilds the share, download and
 * add-to-VK items from those fields. Downloads are sent to a service by intent action, while
 * adding to VK runs VKAddAudioTask, which reports through a toast and the activity result.
 */
package fun.tgs.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.util.VKUtil;

import fun.tgs.music.fragments.VKFriendTrackPlaylistFragment;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;

import java.io.File;

public class VKFriendMusic extends BaseActivity {

    private MusicApp app;
    /**
     * A null mSharedText or mDownloadURI means no track is selected, and onCreateOptionsMenu then
     * hides the share item or the download and add items.
     */
    private String mId, mFirstName, mLastName, mSharedText, mDownloadURI;
    VKApiAudio mDownloadTrack;

    final void log(Exception e) {
        Logger.error(this, e);
    }

    /**
     * Resets the title to the app name with the user's name as subtitle and clears only
     * mSharedText; the download URL and track stay set.
     */
    private void restoreTitle() {
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.app_music));
        if (mFirstName == null && mLastName == null)
            ab.setSubtitle(null);
        else
            ab.setSubtitle(mFirstName + " " + mLastName);
        mSharedText = null;
        supportInvalidateOptionsMenu();
    }

    /**
     * Each call also records the track in the app's history, so every track passed to
     * updateActionList adds a history entry.
     */
    private void setActionBarTitle(VKApiAudio audio) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(audio.artist);
        actionBar.setSubtitle(audio.title);
        app.putTrackToHistory(audio);
    }

    final void show(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the same id, first_name and last_name extra keys that VKFriends reads in its onCreate.
     */
    final void showFriends() {
        Intent intent = new Intent(this, VKFriends.class);
        intent.putExtra("id", String.valueOf(mId));
        intent.putExtra("first_name", mFirstName);
        intent.putExtra("last_name", mLastName);
        startActivity(intent);
    }

    private void showSearch(String query) {
        Intent intent = new Intent(this, VKSearch.class);
        intent.putExtra("query", query);
        // Request code VKSearch.REQUEST_UPDATE is matched in onActivityResult to tell a search result from VK SDK
        // results.
        startActivityForResult(intent, VKSearch.REQUEST_UPDATE);
    }

    /**
     * Reads mDownloadURI when called, so it downloads whichever track was selected most recently.
     */
    final void startDownload() {
        Intent serviceIntent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
        serviceIntent.putExtra("track_uri", mDownloadURI);
        startService(serviceIntent);
    }

    /**
     * Called when the target file already exists; OK starts the download only if deleting the old
     * file succeeds, and Cancel just closes the dialog.
     */
    protected void confirmDownload(String name, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_download);
        builder.setTitle(getString(R.string.download_title));
        builder.setMessage(String.format(getString(R.string.download_message), name));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (file.delete()) startDownload();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Returning from the search screen restarts this activity
            if (requestCode == VKSearch.REQUEST_UPDATE && resultCode == RESULT_OK) {
                // Finishing and restarting with the same intent rebuilds the activity with its
                // original id and name extras.
                finish();
                startActivity(getIntent());
            } else if (data != null)
                VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so a bad result cannot crash the activity.
            log(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vk_content);

        app = (MusicApp) getApplication();

        // With no VK SDK instance yet, VK sync is switched on and the app initializes VK before
        // the fragment needs it.
        if (VKSdk.instance() == null) {
            if (!app.isSyncVK())
                app.setVKSync(true);
            app.processVKInit();
        }

        // Last.fm authorization starts only when its sync is enabled and no session exists yet.
        if (app.isSyncLastFM() && app.getLastFMSession() == null)
            app.runLastFMAuth();

        // These fields are null on every new instance, so each creation reads the extras again.
        if (mFirstName == null) {
            Intent intent = getIntent();
            if (intent != null)
                mFirstName = intent.getStringExtra("first_name");
        }

        if (mLastName == null) {
            Intent intent = getIntent();
            if (intent != null)
                mLastName = intent.getStringExtra("last_name");
        }

        if (mId == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mId = intent.getStringExtra("id");
                // Runs after both names are read, so the subtitle can show them.
                restoreTitle();
            }
        }

        // After recreation the fragment manager restores the existing fragment; adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, VKFriendTrackPlaylistFragment.newInstance(mId)).commit();
    }

    /**
     * Runs again on every supportInvalidateOptionsMenu, so each item's visibility always follows
     * the current field values.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_main, menu);

        MenuItem item = menu.findItem(R.id.action_friends);
        if (item != null)
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showFriends();
                    return true;
                }
            });

        item = menu.findItem(R.id.action_share);
        if (item != null)
            if (mSharedText == null)
                item.setVisible(false);
            else {
                ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, mSharedText);
                // The same "artist - title" text is used as both message body and subject.
                intent.putExtra(Intent.EXTRA_SUBJECT, mSharedText);
                intent.setType("text/plain");
                provider.setShareIntent(intent);
                item.setVisible(true);
            }

        item = menu.findItem(R.id.action_download);
        if (item != null)
            if (mDownloadURI == null)
                item.setVisible(false);
            else {
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // For artist "A" and title "B" the name is "A - B", "A - B.mp3" goes
                        // through MusicService.toFileName, and the result is appended after a
                        // separator to the public Music directory path.
                        if (mDownloadTrack != null) {
                            String name = mDownloadTrack.artist + " - " + mDownloadTrack.title;
                            String filename = File.separatorChar + MusicService.toFileName(name + ".mp3");
                            final File file = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_MUSIC).getAbsolutePath().concat(filename));
                            if (file.exists())
                                confirmDownload(name, file);
                            else startDownload();
                            // Hides the item after one tap until the next menu rebuild shows it
                            // again.
                            if (item != null)
                                item.setVisible(false);
                        }
                        return true;
                    }
                });
                item.setVisible(true);
            }

        // Adding to VK is offered only when VK sync is enabled and a track is selected.
        item = menu.findItem(R.id.action_vk_add);
        if (item != null) {
            if (app.isSyncVK())
                if (mDownloadURI == null)
                    item.setVisible(false);
                else {
                    item.setVisible(true);
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            new VKAddAudioTask(VKFriendMusic.this).execute(mDownloadTrack);
                            menuItem.setVisible(false);
                            return true;
                        }
                    });
                }
            else item.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        VKUIHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
    }

    /**
     * Called with a selected track or with null; null clears the share text through restoreTitle,
     * while a track sets the title, share text, download URL and track together.
     */
    public void updateActionList(VKApiAudio audio) {
        if (audio == null)
            restoreTitle();
        else {
            setActionBarTitle(audio);
            mSharedText = audio.artist + " - " + audio.title;
            mDownloadURI = audio.url;
            mDownloadTrack = audio;
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Static, so it holds the activity only through the explicit field that it uses for toasts,
     * logging and the result.
     */
    static class VKAddAudioTask extends AsyncTask<VKApiAudio, Void, Void> {

        private VKApiAudio mAudio;
        final VKFriendMusic activity;

        public boolean mSuccess;

        VKAddAudioTask(VKFriendMusic activity) {
            super();
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(VKApiAudio... params) {
            try {
                mAudio = params[0];
                // VK identifies an audio by its id together with its owner's id, so both are taken
                // from the track.
                VKParameters parameters = VKUtil.paramsFrom("audio_id", mAudio.id);
                parameters.put("owner_id", mAudio.owner_id);

                // The listener may report after doInBackground has returned (a captcha was
                // asked); it then reports the addition itself.
                VKApi.audios().add(parameters).executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        mSuccess = true;
                        // If the task has already finished when the response arrives,
                        // onPostExecute is run here so the success is still reported.
                        if (getStatus() == Status.FINISHED)
                            onPostExecute(null);
                    }

                    // Builds text such as "Error 14: message" from the code and message and always
                    // shows it as a toast.
                    private void parse(VKError error) {
                        String text = String.format("Error %d: %s", error.errorCode, error.errorMessage);
                        // Error 5 means the authorization failed, so ask for it again
                        if (error.errorCode == 5) {
                            VKSdk.authorize(Const.VK_SCOPE, true, false);
                            // Cancels this task after starting the new authorization.
                            cancel(true);
                        }
                        activity.show(text);
                    }

                    @Override
                    public void onError(VKError error) {
                        super.onError(error);
                        mSuccess = false;
                        // Parses the nested API error when there is one, else the outer error.
                        if (error.apiError == null)
                            parse(error);
                        else parse(error.apiError);
                    }
                });
            } catch (Exception e) {
                // Failures while building or sending the request are logged, and success stays
                // false.
                mSuccess = false;
                activity.log(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The result and the toast wait for the listener to report the addition.
            if (!mSuccess)
                return;
            // Tells the caller with RESULT_OK and an empty intent that a track was added.
            activity.setResult(RESULT_OK, new Intent());
            if (mAudio != null)
                activity.show(activity.getString(R.string.audio_added, mAudio.artist + " - " + mAudio.title));
        }
    }
}
