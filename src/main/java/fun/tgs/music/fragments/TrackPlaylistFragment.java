/*
 * Shows the tracks of one local playlist file and keeps the file, the list and the player in step.
 * onActivityCreated resolves the argument's file name against the application's playlist folder,
 * loads it through LoadTracksTask, and registers a receiver for the player service's "service"
 * broadcasts. The adapter turns those broadcasts into next, previous or pause. Removing tracks
 * rewrites the file with StoreList, and adding goes through a file dialog; both end with a reload.
 * Broadcasts act only while the application records this activity as current, which is set on
 * creation and on each resume.
 */
package fun.tgs.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.TrackPlaylistAdapter;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.LocalTrack;
import fun.tgs.music.tools.SelectFSItemDialog;
import fun.tgs.music.tools.StoreList;

import java.util.ArrayList;
import java.util.List;

/**
 * The local files of one ".local" playlist. A tap plays the file through the player service,
 * which then moves on through this list; the menu adds files and a long press selects files to
 * take out of the list.
 */
public class TrackPlaylistFragment extends BaseFragment {
    private static final String ARG_NAME = "playlist_name";
    ListView lv;
    TrackPlaylistAdapter mAdapter;
    MusicApp mApp;
    String mName;
    PlaylistDeleteMode mDeleteMode;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so there is one
     * registration for each view.
     */
    private BroadcastReceiver mMessageReceiver;

    /**
     * @param playlistFileName the file name in the playlist folder, with its extension
     */
    public static TrackPlaylistFragment newInstance(String playlistFileName) {
        TrackPlaylistFragment fragment = new TrackPlaylistFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_NAME, playlistFileName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        if (view != null) {
            lv = (ListView) view.findViewById(R.id.lv);
            mAdapter = new TrackPlaylistAdapter(getActivity(), R.layout.row_playlist_item);
            lv.setAdapter(mAdapter);
            mDeleteMode = new PlaylistDeleteMode(lv) {
                @Override
                void delete(SparseBooleanArray checked) {
                    // The file is read again instead of the adapter being used, so the removal
                    // works on the stored list. Each checked row's path is removed, and the result
                    // is written back before the reload.
                    String path = getPlaylistPath();
                    StoreList list = new StoreList();
                    list.load(path);
                    for (int i = 0; i < checked.size(); i++) {
                        // Positions are read while the adapter still matches them, since
                        // loadTracks only runs after flush.
                        list.remove(((LocalTrack) mAdapter.getItem(checked.keyAt(i))).getPath());
                    }
                    list.flush(path, getActivity());
                    loadTracks();
                }
            };
            mAdapter.setOnItemClickListener(new TrackPlaylistAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, LocalTrack track) {
                    // While a selection runs, a tap only toggles the row and plays nothing.
                    if (!mDeleteMode.onTap(position)) {
                        mAdapter.play(track);
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    mDeleteMode.start((ActionBarActivity) getActivity(), position);
                }
            });
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApp = (MusicApp) getActivity().getApplication();
        // Marks this activity as current, which the receiver's compareActivity check requires
        // before it acts on player commands.
        mApp.setCurrentActivity(getActivity());
        // mName must be set before loadTracks, because getPlaylistPath builds the path from it.
        mName = getArguments().getString(ARG_NAME);
        loadTracks();
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Player commands act only when this screen is the current one.
                if (isAdded() && getView() != null && mApp.compareActivity(getActivity())) {
                    switch (intent.getIntExtra("status", MusicService.STATUS_UNKNOWN)) {
                        // A finished track and a next command both move to the following track in
                        // this list.
                        case MusicService.STATUS_COMPLETE:
                        case MusicService.STATUS_NEXT:
                            mAdapter.playNext();
                            break;
                        case MusicService.STATUS_PREVIOUS:
                            mAdapter.playPrevious();
                            break;
                        case MusicService.STATUS_PAUSE:
                            mAdapter.pause();
                            break;
                        // Any other status is ignored, and so is an intent without one, which
                        // reads as STATUS_UNKNOWN.
                        default:
                            break;
                    }
                }
            }
        };
        // LocalBroadcastManager delivers only within this app process. The filter matches the
        // action "service".
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("service"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this activity as current again on each return, so player commands act here once
        // more after another screen took over.
        if (mApp != null) {
            mApp.setCurrentActivity(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onActivityCreated. Without it, the
        // receiver of an old view would keep handling player commands.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    final String getPlaylistPath() {
        // The stored file name is appended directly to the playlist home string.
        return mApp.getPlaylistHome() + mName;
    }

    final void loadTracks() {
        // Each call starts its own task, so when loads overlap, the last one to finish decides
        // what the list shows.
        new LoadTracksTask().execute(getPlaylistPath());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.playlist_inside, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            SelectFSItemDialog dialog = new SelectFSItemDialog();
            dialog.setIsMultipleSelect(true);
            // The dialog is given the playlist's file name. When the choice is confirmed, the list
            // is reloaded from that file.
            dialog.setPlaylistName(mName);
            dialog.setOnChoseListener(new SelectFSItemDialog.ChosenListener() {
                @Override
                public void onChoseOK(String currentPath) {
                    loadTracks();
                }
            });
            dialog.show(getFragmentManager(), "select_fs_item");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the playlist and the tags of its files off the UI thread.
     */
    private class LoadTracksTask extends AsyncTask<String, Void, List<LocalTrack>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showActionBarProgress();
        }

        @Override
        protected List<LocalTrack> doInBackground(String... params) {
            List<LocalTrack> tracks = new ArrayList<LocalTrack>();
            // StoreList.load is iterated as plain objects and each entry is cast to a path string.
            // Every path becomes a LocalTrack, built here on the background thread.
            for (Object path : new StoreList().load(params[0])) {
                tracks.add(new LocalTrack((String) path));
            }
            return tracks;
        }

        @Override
        protected void onPostExecute(List<LocalTrack> tracks) {
            // Results are dropped when the view is gone, but the progress is hidden in every case.
            if (!isCancelled() && getView() != null && isAdded()) {
                mAdapter.clear();
                mAdapter.addAll(tracks);
            }
            hideActionBarProgress();
            super.onPostExecute(tracks);
        }
    }
}
