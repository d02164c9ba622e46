/*
 * Handles the contextual action bar opened by a long press in the play history list, and inflates
 * its menu. Download and Last.fm love both act on whichever list positions are checked. Download
 * gathers the checked items into one list for PlayHistoryFragment.downloadTracks, while love
 * starts a separate LastFMLoveTrackTask for each item. Ending the mode clears the checks,
 * refreshes the adapter and resets the fragment's mActionMode, so the next long press can open a
 * new mode.
 */
package fun.tgs.music.fragments;

import de.umass.lastfm.Session;
import a.a.a.an;

import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import fun.tgs.music.R;
import fun.tgs.music.tasks.LastFMLoveTrackTask;

import java.util.ArrayList;

class PlayHistoryActionModeCallback implements ActionMode.Callback {
    final PlayHistoryFragment fragment;

    PlayHistoryActionModeCallback(PlayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case R.id.action_download:
                // The array can also hold positions mapped to false, so each entry's value is
                // tested, not only its key; for example {2:true, 5:false} downloads only position
                // 2.
                SparseBooleanArray checked = this.fragment.lv.getCheckedItemPositions();
                if (checked != null) {
                    ArrayList<an> all = new ArrayList<>();
                    for (int i = 0; i < checked.size(); i++) {
                        int key = checked.keyAt(i);
                        if (checked.get(key)) {
                            an track = (an) this.fragment.lv.getItemAtPosition(key);
                            all.add(track);
                        }
                    }
                    // Called even when no entry is true, so downloadTracks still stops any earlier
                    // search and receives an empty list.
                    this.fragment.downloadTracks(all);
                }
                mode.finish();
                res = true;
                break;
            case R.id.action_love:
                // Loving needs Last.fm sync turned on and a session; if either is missing no
                // request is sent, yet the mode still closes below.
                if (this.fragment.mAdapter != null && this.fragment.mApp != null
                                && this.fragment.mApp.isSyncLastFM()) {
                        Session session = this.fragment.mApp.getLastFMSession();
                        if (session != null) {
                                SparseBooleanArray all2 = this.fragment.lv.getCheckedItemPositions();
                                if (all2 != null) {
                                        for (int i = 0; i < all2.size(); i++) {
                                                int key = all2.keyAt(i);
                                                if (all2.get(key)) {
                                                        an track = (an) this.fragment.lv.getItemAtPosition(key);
                                                        // Items without an artist or a name are skipped
                                                        // silently.
                                                        if (track != null && track.getArtist() != null
                                                                        && track.getName() != null) {
                                                                String artist = track.getArtist();
                                                                String trackname = track.getName();
                                                                LastFMLoveTrackTask lastFMTask = new LastFMLoveTrackTask(session);
                                                                // Each task gets its own listener, so each item's
                                                                // outcome is reported separately.
                                                                lastFMTask.setOnLoveListener(new LoveResultListener(this));
                                                                lastFMTask.execute(artist, trackname);
                                                        }
                                                }
                                        }

                                }
                        }
                }
                mode.finish();
                res = true;
                break;
            default:
                break;
        }
        return res;
    }
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_playhistory, menu);
        return true;
    }
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (this.fragment.lv.getCheckedItemPositions() != null) {
            this.fragment.lv.getCheckedItemPositions().clear();
        }
        if (this.fragment.mAdapter != null) {
            this.fragment.mAdapter.notifyDataSetChanged();
        }
        this.fragment.mActionMode = null;
    }
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed; it is built once in
        // onCreateActionMode.
        return false;
    }
}
