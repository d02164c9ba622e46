/*
 * Shows one Last.fm friend's track list in an action-bar activity. onCreate reads the friend's
 * name, real name and id from the launching intent, titles the bar and adds a playlist fragment
 * for that id. Callers pass the selected item to updateActionList, which stores its share text,
 * download URI and the item itself, then calls supportInvalidateOptionsMenu. onCreateOptionsMenu
 * then rebuilds the share, download and love actions from that stored state. Download sends a
 * service intent, but first asks before overwriting when a file with the same name is already in
 * the public Music folder.
 */
package fun.tgs.music;

import de.umass.lastfm.Session;
import a.a.a.an;

import android.app.Activity;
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

import fun.tgs.music.fragments.LastFMFriendTrackPlaylistFragment;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tools.Logger;

import java.io.File;

public class LastFMFriendMusic extends BaseActivity {
    /**
     * URI from getUri() of the last non-null item given to updateActionList. While it is null, the
     * download and love actions stay hidden.
     */
    private String mDownloadURI;
    /**
     * The last non-null item given to updateActionList. The download and love handlers read its
     * artist and name when they are clicked.
     */
    an mDownloadTrack;
    /**
     * Holds the "Artist - Name" text for the share action. restoreTitle sets it back to null, and
     * a null value hides the share item.
     */
    private String mSharedText;
    private String mName;
    private String mRealName;
    private String mId;
    MusicApp app;

    /**
     * Puts the bar back to the playlist title, clears the share text and asks for the menu to be
     * rebuilt. For example, name "alpha" with real name "Beta" gives the subtitle "alpha Beta".
     */
    private void restoreTitle() {
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(getString(R.string.lastfm_friend_playlist_title_for_block));

        // If only one of the two names is given, the subtitle shows that one alone.
        if (mName == null && mRealName == null) {
            actionBar.setSubtitle(null);
        } else {
            actionBar.setSubtitle(mRealName == null ? mName : mName == null ? mRealName : mName + " " + mRealName);
        }

        mSharedText = null;

        supportInvalidateOptionsMenu();
    }

    /**
     * Shows the item's artist as the title and its name as the subtitle. Each call also adds the
     * item to the app's history.
     */
    private void setActionBarTitle(an pTrack) {
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(pTrack.getArtist());
        actionBar.setSubtitle(pTrack.getName());
        app.putTrackToHistory(pTrack);
    }

    /**
     * Opens the friends list for the same user, forwarding the id, name and real name under the
     * extra keys that LastFMFriends reads in onCreate.
     */
    final void showFriends() {
        Intent intent = new Intent(this, LastFMFriends.class);
        intent.putExtra("id", String.valueOf(mId));
        intent.putExtra("name", mName);
        intent.putExtra("real_name", mRealName);
        startActivity(intent);
    }

    /**
     * Opens the VK search with the query and waits for a result under REQUEST_UPDATE, which
     * onActivityResult handles by relaunching this screen.
     */
    private void showSearch(String pQuery) {
        final Intent intent = new Intent(this, VKSearch.class);
        intent.putExtra("query", pQuery);
        startActivityForResult(intent, VKSearch.REQUEST_UPDATE);
    }

    /**
     * Passes mDownloadURI to the download service through its action string. The only callers are
     * reached from the download action, which is shown only once that URI is set.
     */
    final void startDownload() {
        final Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
        intent.putExtra("track_uri", mDownloadURI);
        startService(intent);
    }

    /**
     * OK deletes the existing file and starts the download only if the delete succeeds, so a
     * failed delete downloads nothing. Cancel only dismisses the dialog.
     */
    @SuppressWarnings("deprecation")
    protected void confirmDownload(final String pTitles, final File file) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_action_warning);
        builder.setTitle(getString(R.string.confirm_dialog_title));
        builder.setMessage(String.format(getString(R.string.confirm_dialog_message), pTitles));
        builder.setPositiveButton(getString(R.string.title_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (file.delete()) {
                            startDownload();
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.title_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // A successful return from the VK search finishes this activity and starts it again
            // with the same intent, so the list is built fresh. Any other result that carries data
            // goes to the VK helper. Exceptions are logged, not rethrown.
            if (requestCode == VKSearch.REQUEST_UPDATE && resultCode == Activity.RESULT_OK) {
                finish();
                startActivity(getIntent());
            } else if (data != null) {
                VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);

        app = (MusicApp) getApplication();

        // VK is started only when no SDK instance exists yet and VK sync is turned on in the app.
        if (VKSdk.instance() == null && app.isSyncVK()) {
            app.processVKInit();
        }

        // Starts Last.fm login when sync is on but no session is held; the love action cannot send
        // without a session.
        if (app.isSyncLastFM() && app.getLastFMSession() == null) {
            app.runLastFMAuth();
        }

        // On a new instance these fields are null, so they are filled from the intent extras. A
        // missing extra stays null.
        if (mName == null) {
            Intent intent = getIntent();

            if (intent != null) {
                mName = intent.getStringExtra("name");
            }
        }

        if (mRealName == null) {
            Intent intent = getIntent();

            if (intent != null) {
                mRealName = intent.getStringExtra("real_name");
            }
        }

        if (mId == null) {
            Intent intent = getIntent();

            if (intent != null) {
                mId = intent.getStringExtra("id");
                // The title is set only on this path, after the id has been read.
                restoreTitle();
            }
        }

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, LastFMFriendTrackPlaylistFragment.newInstance(mId))
                    .commit();
        }
    }

    /**
     * Runs again after every supportInvalidateOptionsMenu call, so the visibility of each action
     * is worked out from the current fields each time.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.friend_playlist_menu, menu);

        MenuItem friendsMI = menu.findItem(R.id.menu_show_friends);

        if (friendsMI != null) {
            friendsMI.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showFriends();
                    return true;
                }
            });
        }

        final MenuItem miShare = menu.findItem(R.id.action_share);

        if (miShare != null) {
            if (mSharedText == null) {
                miShare.setVisible(false);
            } else {
                // The share intent uses the same "Artist - Name" text for both the message body
                // and the subject.
                ShareActionProvider sharePro = (ShareActionProvider) MenuItemCompat.getActionProvider(miShare);

                sharePro.setShareIntent(new Intent(Intent.ACTION_SEND)
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TEXT, mSharedText)
                        .putExtra(Intent.EXTRA_SUBJECT, mSharedText)
                        .setType("text/plain"));

                miShare.setVisible(true);
            }
        }

        final MenuItem miDownload = menu.findItem(R.id.action_download);

        if (miDownload != null) {
            if (mDownloadURI == null) {
                miDownload.setVisible(false);
            } else {
                miDownload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // When no item is stored, nothing happens, but the click is still reported
                        // as handled.
                        if (mDownloadTrack != null) {
                            final String fullTitle = mDownloadTrack.getArtist() + " - " + mDownloadTrack.getName();
                            // A title such as "Artist - Song" checks "<Music>/Artist - Song.mp3",
                            // with '/' made '_' as the download service writes it.
                            final String relPath = File.separatorChar + MusicService.toFileName(fullTitle + ".mp3");
                            final File musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

                            final File fileForCheck = new File(musicDirectory.getAbsolutePath().concat(relPath));

                            if (fileForCheck.exists()) {
                                confirmDownload(fullTitle, fileForCheck);
                            } else {
                                startDownload();
                            }

                            // Hides the action after one press. The next menu rebuild shows it
                            // again as long as mDownloadURI is still set.
                            if (item != null) {
                                item.setVisible(false);
                            }
                        }
                        return true;
                    }
                });

                miDownload.setVisible(true);
            }
        }

        final MenuItem miLove = menu.findItem(R.id.action_love_track);

        if (miLove != null) {
            // Love needs Last.fm sync to be on and a stored URI, the same URI that gates the
            // download action.
            if (app.isSyncLastFM()) {
                if (mDownloadURI == null) {
                    miLove.setVisible(false);
                } else {
                    miLove.setVisible(true);
                    miLove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean result = false;
                            Session lfmSession = app.getLastFMSession();
                            // Without a session the click returns false and no request is sent.
                            if (lfmSession != null) {
                                LastFMLoveTrackTask loveTask = new LastFMLoveTrackTask(lfmSession);

                                loveTask.setOnLoveListener(new LastFMLoveTrackTask.LoveEvent() {
                                    @Override
                                    public void onSuccess(String pKey) {
                                        Toast.makeText(app, getString(R.string.love_succ, pKey), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        // An error toast appears only when the exception has a
                                        // message.
                                        if (getApplicationContext() != null) {
                                            final String errMessage = e.getMessage();
                                            if (errMessage != null)
                                                Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                                // Artist and name are read at click time, so they match the latest
                                // item passed to updateActionList.
                                loveTask.execute(mDownloadTrack.getArtist(), mDownloadTrack.getName());

                                if (item != null) {
                                    item.setVisible(false);
                                }

                                result = true;
                            }

                            return result;
                        }
                    });
                }
            } else {
                miLove.setVisible(false);
            }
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
     * A null item only restores the friend title and clears the share text. The previous URI and
     * item are kept, so download and love still act on the last item. A non-null item replaces all
     * three fields.
     */
    public void updateActionList(final an pTrack) {
        if (pTrack == null) {
            restoreTitle();
        } else {
            setActionBarTitle(pTrack);
            mSharedText = pTrack.getArtist() + " - " + pTrack.getName();
            mDownloadURI = pTrack.getUri();
            mDownloadTrack = pTrack;
        }

        // This call is needed for the non-null branch, because setActionBarTitle does not rebuild
        // the menu itself.
        supportInvalidateOptionsMenu();
    }
}
