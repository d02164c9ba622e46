/*
 * Hosts the play-history list and turns the item passed to updateActionList into action-bar text
 * plus three menu actions: share, download and Last.fm love. updateActionList stores the share
 * text, download URI and selected track in fields, then invalidates the menu so
 * onCreateOptionsMenu rebuilds each item from those fields. Passing null restores the history
 * title. Download first looks for an existing file in the public Music directory and asks before
 * replacing it. Love runs a LastFMLoveTrackTask with the stored artist and name, and only when a
 * Last.fm session exists.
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

import fun.tgs.music.fragments.PlayHistoryFragment;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.LastFMLoveTrackTask;

import java.io.File;

public class PlayHistory extends BaseActivity {
    /**
     * Share text in the form "Artist - Title"; while null, the share item is hidden on the next
     * menu build.
     */
    private String mSharedText;
    /**
     * URI sent to the download service; while null, both the download and love items are hidden.
     */
    private String mDownloadURI;
    MusicApp mApp;
    /**
     * Selected item read later by the download and love click handlers, not at menu-build time.
     */
    an mDownloadTrack;

    /**
     * Puts back the history title with the Last.fm username as subtitle, or no subtitle when there
     * is no username, and clears the share text so the next menu build hides sharing.
     */
    private void restoreTitle() {
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.history));
        String username = mApp.getLastFMUsername();
        if (username == null) {
            ab.setSubtitle(null);
        } else {
            ab.setSubtitle(username);
        }
        mSharedText = null;
        supportInvalidateOptionsMenu();
    }

    /**
     * Artist becomes the title and track name the subtitle, and the item is also recorded through
     * putTrackToHistory.
     */
    private void setActionBarTitle(an track) {
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(track.getArtist());
        ab.setSubtitle(track.getName());
        mApp.putTrackToHistory(track);
    }

    /**
     * Reads mDownloadURI at call time, so it sends whatever URI was stored most recently, under
     * the extra "track_uri".
     */
    final void startDownload() {
        final Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
        intent.putExtra("track_uri", mDownloadURI);
        startService(intent);
    }

    /**
     * Called when the target file already exists; OK replaces it, Cancel leaves the file alone and
     * downloads nothing.
     */
    protected void confirmDownload(final String name, final File file) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.title_download_exists));
        builder.setMessage(String.format(getString(R.string.message_download_exists), name));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // A false return from delete starts no download and shows no message.
                if (file.delete()) {
                    startDownload();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        mApp = (MusicApp) getApplication();

        // With no session and sync enabled, the subtitle is filled in through a listener once
        // runLastFMAuth produces a session; with sync disabled the subtitle is left unset.
        if (mApp.getLastFMSession() == null) {
            if (mApp.isSyncLastFM()) {
                mApp.setOnLastfmSessionExistsListener(new MusicApp.OnLastfmSessionExistsListener() {
                    @Override
                    public void onLastfmSessionExists() {
                        getSupportActionBar().setSubtitle(mApp.getLastFMUsername());
                    }
                });
                mApp.runLastFMAuth();
            }
        } else {
            getSupportActionBar().setSubtitle(mApp.getLastFMUsername());
        }


        // On recreation the fragment manager restores the existing fragment, so adding here only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PlayHistoryFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Runs again after every supportInvalidateOptionsMenu, so each item's visibility and click
     * handler follow the current field values.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);

        final MenuItem shareItem = menu.findItem(R.id.action_share);
        if (shareItem != null) {
            if (mSharedText == null) {
                shareItem.setVisible(false);
            } else {

                final ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

                // The same "Artist - Title" text serves as both body and subject, e.g. "Band -
                // Song".
                final Intent share = new Intent(Intent.ACTION_SEND)
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TEXT, mSharedText)
                        .putExtra(Intent.EXTRA_SUBJECT, mSharedText)
                        .setType("text/plain");

                shareActionProvider.setShareIntent(share);
                shareItem.setVisible(true);
            }
        }

        final MenuItem downloadItem = menu.findItem(R.id.action_download);
        if (downloadItem != null) {
            if (mDownloadURI == null) {
                downloadItem.setVisible(false);
            } else {
                downloadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem menuItem) {
                        // Nothing has been selected yet, so the click is consumed without
                        // downloading.
                        if (mDownloadTrack == null) return true;

                        // The file name mirrors "Artist - Title.mp3" in the public Music
                        // directory, e.g. ".../Music/Band - Song.mp3"; a different naming in the
                        // download service would defeat this existence check.
                        final String name = mDownloadTrack.getArtist() + " - " + mDownloadTrack.getName();
                        // The separator is prepended so concatenating it to the directory path
                        // below yields a path inside that directory.
                        final String fileName = File.separatorChar + MusicService.toFileName(name + ".mp3");
                        final File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                        final File file = new File(musicDir.getAbsolutePath().concat(fileName));

                        if (file.exists()) {
                            confirmDownload(name, file);
                        } else {
                            startDownload();
                        }
                        // The item stays hidden until the next menu rebuild, which makes repeated
                        // clicks impossible while the dialog or download is pending.
                        if (menuItem != null) menuItem.setVisible(false);
                        return true;
                    }
                });
                downloadItem.setVisible(true);
            }
        }

        final MenuItem loveItem = menu.findItem(R.id.action_love);
        if (loveItem != null) {
            // Love is offered only when Last.fm sync is on and an item with a URI is selected.
            if (mApp.isSyncLastFM()) {
                if (mDownloadURI == null) {
                    loveItem.setVisible(false);
                } else {
                    loveItem.setVisible(true);
                    loveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem menuItem) {
                            final Session session = mApp.getLastFMSession();
                            if (session != null) {
                                final LastFMLoveTrackTask task = new LastFMLoveTrackTask(session);
                                task.setOnLoveListener(new LastFMLoveTrackTask.LoveEvent() {
                                    @Override
                                    public void onSuccess(final String formatedResponse) {
                                        Toast.makeText(mApp,
                                                getString(R.string.message_love, formatedResponse),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFail(final Exception e) {
                                        // Skips the toast when no application context is
                                        // available; a failure with no message also shows nothing.
                                        if (getApplicationContext() == null) return;
                                        final String message = e.getMessage();
                                        if (message != null) {
                                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                // Artist and name are passed as the task's two arguments, e.g.
                                // "Band", "Song".
                                task.execute(mDownloadTrack.getArtist(), mDownloadTrack.getName());
                                if (menuItem != null) menuItem.setVisible(false);
                                return true;
                            }
                            // Returning false leaves the click unconsumed and the item visible
                            // when there is no session.
                            return false;
                        }
                    });
                }
            } else {
                loveItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Single entry point for selection changes; e.g. an item with artist "Band" and name "Song"
     * sets the share text to "Band - Song" and makes download and love available.
     */
    public void updateActionList(final an track) {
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
