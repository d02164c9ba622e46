/*
 * Hosts the album-content fragment and turns each object the fragment reports through
 * updateActionList into action bar state: title, share text, download URI and the object that the
 * download and love actions read. Each updateActionList call stores those fields and then calls
 * supportInvalidateOptionsMenu, so onCreateOptionsMenu rebuilds the share, download and love items
 * from them. A null argument restores the album title and hides sharing. onCreate starts VK and
 * Last.fm setup when their sync flags are on and no session exists. addToPlaylist writes the album
 * to a playlist file and, when a Last.fm session exists, also adds it there.
 */
package fun.tgs.music;

import de.umass.lastfm.Session;
import a.a.a.an;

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

import fun.tgs.music.fragments.AlbumInsideFragment;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.LastFMAddAlbumTask;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tools.StoreList;

import java.io.File;

/**
 * This activity holds fragment which shows album contents.
 */
public class AlbumInside extends BaseActivity {

    /**
     * Artist, album and id come from the "artist", "album" and "id" intent extras and may be null
     * if an extra is absent.
     */
    private String mArtist;
    private String mAlbum;
    private String mId;
    /**
     * When null, the share item is hidden; otherwise it holds "artist - name" from the last object
     * passed to updateActionList.
     */
    private String mSharedText;
    /**
     * When null, both the download and love items are hidden; it is set from getUri() in
     * updateActionList.
     */
    private String mDownloadURI;
    /**
     * Set through setImageURL and read only by addToPlaylist, which writes an empty string when it
     * is null.
     */
    private String mImageURL;
    /**
     * Last track passed to updateActionList; the download and love menu actions read its getArtist() and
     * getName(), and it is never cleared when the title is restored.
     */
    an mDownloadTrack;
    /**
     * Assigned in onCreate; it is null before that, which is why onPause and addAlbumToLastFm
     * check it.
     */
    MusicApp app;

    /**
     * Returns without doing anything when there is no app, Last.fm sync is off or there is no
     * session; otherwise it runs the task with artist, then album.
     */
    private void addAlbumToLastFm() {
        if (app == null || !app.isSyncLastFM()) return;
        Session session = app.getLastFMSession();
        if( session == null ) return;

        new LastFMAddAlbumTask(session).execute(mArtist, mAlbum);
    }

    /**
     * Add album to playlist.
     */
    private void addToPlaylist() {
        // The playlist is stored as a ".remote" file named "artist - album" ('/' made '_') in the
        // playlist home, holding the image URL, artist and album in that order.
        String playlistHome = app.getPlaylistHome();
        StoreList list = new StoreList();
        list.put(mImageURL == null ? "" : mImageURL);
        list.put(mArtist);
        list.put(mAlbum);
        // No separator is inserted, so the file name is appended directly to the string from
        // getPlaylistHome; for example, artist "AC/DC" and album "Live" give "AC_DC -
        // Live.remote".
        list.flush(playlistHome + (mArtist + " - " + mAlbum).replace('/', '_') + ".remote", this);

        // The Last.fm step runs after the file is flushed, and the toast appears whether or not
        // that step does anything.
        addAlbumToLastFm();
        Toast.makeText(this, getString(R.string.albums_was_added_to_playlist, 1), Toast.LENGTH_LONG).show();
    }

    /**
     * Set default title and subtitle. Used when no track is chosen.
     */
    private void restoreTitle() {
        ActionBar bar = getSupportActionBar();
        bar.setTitle(getString(R.string.title_activity_album_inside));
        bar.setSubtitle(mAlbum);
        // Clearing the share text hides the share item on the next menu build; mDownloadURI and
        // mDownloadTrack keep their last values, so the download and love items keep their last
        // state.
        mSharedText = null;
        supportInvalidateOptionsMenu();
    }

    /**
     * Set title and subtitle to list with current track information.
     *
     * @param track current track.
     */
    private void setActionBarTitle(final an track) {
        ActionBar bar = getSupportActionBar();
        bar.setTitle(track.getArtist());
        bar.setSubtitle(track.getName());
        // The app keeps the item in its history, and onPause persists that history through
        // saveHistoryList.
        app.putTrackToHistory(track);
    }

    /**
     * Show information about current artist.
     */
    private void showArtist() {
        Intent i = new Intent(this, ArtistInfo.class);
        i.putExtra("artist", mArtist);
        startActivity(i);
    }

    /**
     * Show artists similar to current artist.
     */
    private void showSimilar() {
        Intent i = new Intent(this, SimilarArtistInfo.class);
        i.putExtra("artist", mArtist);
        startActivity(i);
    }

    /**
     * Sends an implicit service intent; a service must declare this exact action string, and it
     * receives the URI under the "track_uri" extra.
     */
    final void startDownload() {
        Intent i = new Intent("fun.tgs.music.player.action.DOWNLOAD");
        i.putExtra("track_uri", mDownloadURI);
        startService(i);
    }
    /**
     * Asks before replacing an existing file. "Yes" deletes the file and starts the download only
     * if the delete succeeds, so a failed delete does nothing. "No" just cancels the dialog.
     */
    protected void confirmDownload(String title, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_action_warning);
        builder.setTitle(getString(R.string.redownload_title));
        builder.setMessage(String.format(getString(R.string.redownload_text), title));
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (file.delete()) {
                            startDownload();
                        }
                    }

                });
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the VK SDK helper so that its login flow can finish.
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ProgressBar should be initialized before calling super method.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_inside);
        app = (MusicApp) getApplication();
        // VK setup runs only when VK sync is enabled and no SDK instance exists yet.
        if( app.isSyncVK() && VKSdk.instance() == null ) {
            app.processVKInit();
        }

        if( app.isSyncLastFM() && app.getLastFMSession() == null ) {
            app.runLastFMAuth();
        }

        Intent data = getIntent();
        // The same values, null or not, are passed to the fragment; the subtitle shows the album.
        if (data != null) {
            mId = data.getStringExtra("id");
            mAlbum = data.getStringExtra("album");
            mArtist = data.getStringExtra("artist");
            getSupportActionBar().setSubtitle(mAlbum);
        }

        // On recreation the fragment manager restores the fragment it already had, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, AlbumInsideFragment.newInstance(mId, mAlbum, mArtist)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.album_inside, menu);
        // Add share intent to actionbar.
        final MenuItem item = menu.findItem(R.id.action_share_track);
        if (item != null) {
            if (mSharedText == null) {
                item.setVisible(false);
            } else {
                ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
                // The share text is used as both the body and the subject of a plain-text send
                // intent.
                Intent i = new Intent(Intent.ACTION_SEND).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, mSharedText).putExtra(Intent.EXTRA_SUBJECT, mSharedText).setType("text/plain");
                provider.setShareIntent(i);
                item.setVisible(true);
            }
        }
        final MenuItem download = menu.findItem(R.id.action_download);
        if (download != null) {
            if (mDownloadURI == null) {
                download.setVisible(false);
            } else {
                download.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The click is consumed even when there is nothing to download.
                        if( mDownloadTrack == null ) return true;
                        // The expected file is MUSIC/"getArtist() - getName().mp3" in public external storage;
                        // this name must match what the download service writes, or the existence
                        // check never finds it.
                        String filename = mDownloadTrack.getArtist() + " - " + mDownloadTrack.getName();
                        String fileName = File.separatorChar + MusicService.toFileName(filename + ".mp3");
                        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                        String path = musicDir.getAbsolutePath().concat(fileName);
                        File file = new File(path);
                        if (file.exists()) {
                            confirmDownload(filename,file);
                        } else {
                            startDownload();
                        }

                        // The item stays hidden until the next menu rebuild, so one selection
                        // cannot start a second download.
                        if( item != null ) {
                            item.setVisible(false);
                        }

                        return true;
                    }
                });

                download.setVisible(true);
            }
        }
        final MenuItem loved = menu.findItem(R.id.action_love_track_lastfm);
        if( loved != null ) {
            // The love item is shown only when Last.fm sync is on and a download URI exists, and
            // it is hidden in every other case.
            if( app.isSyncLastFM() == false ) {
                loved.setVisible(false);
            } else if(mDownloadURI != null) {
                loved.setVisible(true);
                loved.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Session session = app.getLastFMSession();
                        // Without a session the click is left unconsumed and no task runs.
                        if( session == null ) return false;
                        LastFMLoveTrackTask task = new LastFMLoveTrackTask(session);
                        task.setOnLoveListener(new LastFMLoveTrackTask.LoveEvent() {
                            @Override
                            public void onSuccess(String trackName) {
                                CharSequence text = getString(R.string.track_was_loved, trackName);
                                int duration = Toast.LENGTH_SHORT;
                                Toast.makeText(app, text, duration).show();
                            }

                            @Override
                            public void onFail(Exception error) {
                                // Failures are silent when there is no application context or the
                                // exception has no message.
                                if( getApplicationContext() == null ) return;
                                String message = error.getMessage();
                                if( message == null ) return;
                                int duration = Toast.LENGTH_LONG;
                                Toast.makeText(getApplicationContext(), message, duration).show();
                            }
                        });
                        // Artist and name are read at click time from the last object passed to
                        // updateActionList.
                        task.execute(mDownloadTrack.getArtist(), mDownloadTrack.getName());
                        if( item != null ) {
                            item.setVisible(false);
                        }
                        return true;
                    }
                });
            } else {
                loved.setVisible(false);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_similar_artist:
                showSimilar();
                break;
            case R.id.action_artist_info:
                showArtist();
                break;
            case R.id.action_queue_album:
                addToPlaylist();
                break;
            default:
                // Other items go to BaseActivity, which handles home as back and the calendar
                // item.
                if (!super.onOptionsItemSelected(item)) {
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // History added by setActionBarTitle is saved each time the activity pauses.
        if( app == null ) return;
        app.saveHistoryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VKUIHelper.onResume(this);
    }

    /**
     * Called from outside this class; the value is only used when the album is queued.
     */
    public void setImageURL( String uri ) {
        mImageURL = uri;
    }

    /**
     * Invoke to update status of actionbar based on selected track or to restore default title.
     *
     * @param track, current track
     */
    public void updateActionList(final an track) {
        // For an object with artist "A" and name "B", the title becomes "A", the subtitle "B", the
        // share text "A - B", and the download URI is taken from getUri().
        if (track == null) {
            restoreTitle();
        } else {
            setActionBarTitle(track);
            mSharedText = track.getArtist() + " - " + track.getName();
            mDownloadURI = track.getUri();
            mDownloadTrack = track;
        }
        supportInvalidateOptionsMenu();
    }
}
