package fun.tgs.music.fragments;

import de.umass.lastfm.Session;
import a.a.a.an;

import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import fun.tgs.music.R;
import fun.tgs.music.tasks.LastFMLoveTrackTask;

import java.util.ArrayList;

/**
 * Contextual action bar for multi-selection in the result list: download all or love all checked
 * tracks.
 */
class SearchTracksResultFragment$1 implements ActionMode.Callback {
	final SearchTracksResultFragment fragment;

	SearchTracksResultFragment$1(SearchTracksResultFragment searchTracksResultFragment) {
        fragment = searchTracksResultFragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_download_all:
                SparseBooleanArray checked = fragment.lv.getCheckedItemPositions();
                if (checked != null) {
                    ArrayList<an> tracks = new ArrayList<an>();
                    // The sparse array also holds positions that were unchecked, so only entries
                    // whose value is true are used.
                    for (int i = 0; i < checked.size(); i++) {
                        int position = checked.keyAt(i);
                        if (checked.get(position)) {
                            tracks.add((an) fragment.lv.getItemAtPosition(position));
                        }
                    }

                    fragment.downloadTracks(tracks);
                }
                actionMode.finish();
                break;

            case R.id.menu_love_all:
                // Love requests need Last.fm sync enabled and a session; otherwise the menu only
                // closes the mode.
                if (fragment.mAdapter != null && fragment.mApp != null && fragment.mApp.isSyncLastFM()) {
                    Session session = fragment.mApp.getLastFMSession();
                    if (session != null) {
                        SparseBooleanArray selected = fragment.lv.getCheckedItemPositions();
                        if (selected != null) {
                            for (int i = 0; i < selected.size(); i++) {
                                int position = selected.keyAt(i);
                                if (selected.get(position)) {
                                    an track = (an) fragment.lv.getItemAtPosition(position);
                                    // Tracks without an artist or title are skipped, since the
                                    // request needs both.
                                    if (track != null && track.getArtist() != null && track.getName() != null) {
                                        String artist = track.getArtist();
                                        String title = track.getName();
                                        LastFMLoveTrackTask lastfmlovetracktask = new LastFMLoveTrackTask(session);
                                        // One task and listener is made per track, so each track
                                        // reports its own success or failure.
                                        lastfmlovetracktask.setOnLoveListener(new SearchTracksResultFragment$1$1(this));
                                        lastfmlovetracktask.execute(artist, title);
                                    }
                                }
                            }
                        }
                    }
                }
                actionMode.finish();
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
        actionmode.getMenuInflater().inflate(R.menu.menu_search_result_contextual, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionmode) {
        // Clears the selection so checked rows do not stay highlighted after the mode ends.
        if (fragment.lv.getCheckedItemPositions() != null) {
            fragment.lv.getCheckedItemPositions().clear();
        }
        if (fragment.mAdapter != null) {
            fragment.mAdapter.notifyDataSetChanged();
        }
        // Cleared so that later item clicks play tracks again instead of toggling selection.
        fragment.mActionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
        // The menu is never changed after creation.
        return false;
    }
}
