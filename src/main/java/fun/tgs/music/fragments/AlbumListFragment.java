/*
 * Shows a grid of top albums for one genre tag, fetched page by page through the Last.fm
 * tag.getTopAlbums method on a background task and appended as the user scrolls. onScroll and
 * GetAlbumListTask share mLoading, mPreviousTotal and mCurrentPage: each fetch requests the
 * current page, and the page advances only once the grid reports more items. A long press opens an
 * action mode for multi-select, and its add action writes each selected album to a .remote file
 * under the playlist folder and, when sync is on, adds it on Last.fm. The adapter is created by
 * the first successful fetch, so its events are wired only then.
 */
package fun.tgs.music.fragments;

import a.a.a.a_2;
import a.a.a.i;
import de.umass.lastfm.ImageSize;
import de.umass.lastfm.Session;
import a.a.a.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import fun.tgs.music.AlbumInside;
import fun.tgs.music.MainActivity;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.AlbumListAdapter;
import fun.tgs.music.tasks.LastFMAddAlbumTask;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.StoreList;
import fun.tgs.music.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class AlbumListFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Bundle key under which newInstance stores the genre tag that onViewCreated reads back.
     */
    private static final String ARG_GENRE_VALUE = "genre_value";
    /**
     * How many items before the end of the grid the next page is requested.
     */
    private int mVisibleThreshold = 5;
    /**
     * Page the next fetch asks for; starts at 1 and is raised in onScroll each time the grid
     * grows.
     */
    int mCurrentPage = 1;
    /**
     * Item count seen when the last page arrived; a larger count shows that the pending fetch has
     * delivered.
     */
    private int mPreviousTotal = 0;
    /**
     * True while a fetch is pending; it starts true because initGridView fetches page 1 before any
     * scroll.
     */
    private boolean mLoading = true;
    /**
     * Once set, the scroll threshold no longer starts fetches.
     */
    private boolean mLastPage = false;
    AlbumListAdapter mAdapter;
    String mGenre;
    ActionMode mActionMode;
    GridView gv;
    ProgressBar progress;

    /**
     * Passes the genre tag as a fragment argument, so it is still there when the system recreates
     * the fragment.
     */
    public static Fragment newInstance(String genreValue) {
        Fragment fragment = new AlbumListFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_GENRE_VALUE, genreValue);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity)activity).onSectionAttached(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albumlist, container, false);
        if (view != null) {
            gv = (GridView)view.findViewById(R.id.gridView);
            progress = (ProgressBar)view.findViewById(R.id.progressBar);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tag is set before initGridView because the first fetch's request uses mGenre.
        mGenre = getArguments().getString(ARG_GENRE_VALUE);
        initGridView();
        gv.setOnScrollListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page when the end of the grid comes near
        if (mLoading) {
            // Growth of the item count marks the pending page as delivered: loading ends and the
            // page counter moves on. Example: from page 1 and 0 items, 50 items arrive, so
            // mPreviousTotal becomes 50 and mCurrentPage 2.
            if (totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount;
                mCurrentPage++;
                // When the counter reaches 20, mLastPage stops further threshold fetches, and one
                // more fetch is started here for the current page.
                if (mCurrentPage + 1 > 20) {
                    mLastPage = true;
                    new GetAlbumListTask().execute();
                }
            }
        }
        // Fetches when the items beyond the visible window fall within the threshold. Example: 50
        // items, 12 visible, first visible 33: 50 - 12 = 38 and 33 + 5 = 38, so the next page is
        // requested, and mLoading blocks repeats until it arrives.
        if (!mLastPage && !mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
            new GetAlbumListTask().execute();
            mLoading = true;
        }
    }

    private void initGridView() {
        new GetAlbumListTask().execute();
    }

    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates the action menu that holds the add action handled below.
            mode.getMenuInflater().inflate(R.menu.menu_albumlist_fragment_action, menu);
            return true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu does not change after creation.
            return false;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.album_action_add: {
                    // Finishing the mode runs onDestroyActionMode, which clears the selection
                    // after it has been written.
                    addSelectedToPlaylist(); mode.finish();
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the mode ends, whether by the add action, by the user or by unchecking the
            // last item, checks are cleared and mActionMode is nulled, so taps open albums again.
            if (mAdapter != null) {
                mAdapter.getCheckedItemPositions().clear();
                mAdapter.notifyDataSetChanged();
            }
            mActionMode = null;
        }
    };

    /**
     * Walks the checked positions kept by the adapter. Each album's large image URL, artist and
     * name go into a StoreList written as '<artist> - <name>.remote' under the playlist home, and
     * the album is offered to Last.fm whether or not the file was written. The toast counts every
     * entry in the checked array.
     */
    final void addSelectedToPlaylist() {
        MusicApp application = (MusicApp)getActivity().getApplication();
        String home = application.getPlaylistHome();
        SparseBooleanArray checkedItemPositions = mAdapter.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            int position = checkedItemPositions.keyAt(i);
            a_2 album = mAdapter.getItem(position);
            StoreList list = new StoreList();
            list.put(album.getImageURL(ImageSize.LARGE));
            list.put(album.getArtist());
            list.put(album.getName());
            // Artist and title come from the service; a '/' in them becomes '_', and the file is
            // written only if the resolved path stays under the playlist folder.
            String path = home + (album.getArtist() + " - " + album.getName()).replace('/', '_') + ".remote";
            if (isInsideFolder(home, path)) {
                list.flush(path, getActivity());
            }
            addAlbumToLastFm(application, album);
        }
        Toast.makeText(getActivity(), getString(R.string.albums_added, checkedItemPositions.size()), Toast.LENGTH_LONG).show();
    }

    /**
     * Compares canonical paths, which resolve '..' segments and symbolic links. The separator
     * added to the base keeps a sibling such as '/lists-old/x' from matching the base '/lists'. A
     * null folder resolves against the working directory, and any IOException rejects the path.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called once, right after the first page creates the adapter. Outside action mode a tap opens
     * the album and a long press starts the mode; inside the mode a tap toggles the item and a
     * long press does nothing.
     */
    final void initAdapterEvents() {
        mAdapter.setOnItemClickListener(new AlbumListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, a_2 album) {
                if (mActionMode == null) {
                    showAlbum(album);
                } else {
                    checkGridViewActionItem(position);
                }
            }
            @Override
            public void onItemLongClick(int position, a_2 album) {
                if (mActionMode == null) {
                    mActionMode = ((MainActivity)getActivity()).startSupportActionMode(mActionModeCallback);
                    Tools.vibrate(getActivity().getApplicationContext());
                    checkGridViewActionItem(position);
                }
            }
            // Toggles one position and updates the mode: an empty selection finishes it, otherwise
            // the title shows the count, for example '3 ' followed by the checked-items string.
            private void checkGridViewActionItem(int position) {
                if (mAdapter != null) {
                    boolean check = !mAdapter.getCheckedItemPositions().get(position);
                    mAdapter.setItemChecked(position, check);
                    if (!check) { mAdapter.deleteCheckedItem(position); }
                    SparseBooleanArray items = mAdapter.getCheckedItemPositions();
                    if (items.size() == 0) {
                        mActionMode.finish();
                    } else {
                        mActionMode.setTitle(items.size() + " " + getString(R.string.action_items_checked));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
            private void showAlbum(a_2 album) {
                Intent intent = new Intent(getActivity(), AlbumInside.class);
                // The album detail screen gets the mbid under the key 'id', plus the name and
                // artist under 'album' and 'artist'.
                intent.putExtra("id", album.getMbid());
                intent.putExtra("album", album.getName());
                intent.putExtra("artist", album.getArtist());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Runs only when Last.fm sync is on and the app holds a session; otherwise the album is saved
     * only locally.
     */
    private void addAlbumToLastFm(MusicApp application, a_2 album) {
        if (application != null && application.isSyncLastFM()) {
            Session session = application.getLastFMSession();
            if (session != null) {
                new LastFMAddAlbumTask(session).execute(album.getArtist(), album.getName());
            }
        }
    }

    /**
     * Each execute makes one fetch, for the page held in mCurrentPage at the time doInBackground
     * runs.
     */
    private class GetAlbumListTask extends AsyncTask<Void, Void, Collection> {
        @Override
        protected Collection doInBackground(Void... params) {
            Collection albums = null;
            // Any exception is logged and turns into a null result, which onPostExecute treats as
            // a failed load.
            try { albums = getTopAlbums(mGenre, "YOUR_LASTFM_API_KEY"); } catch (Exception e) {
                Logger.debug(this, e);
            }
            return albums;
        }

        public Collection getTopAlbums(String tag, String apiKey) {
            return ad.buildCollection(i.getInstance().call("tag.getTopAlbums",
                    apiKey, "tag", tag, "page", String.valueOf(mCurrentPage)), a_2.class);
        }

        @Override
        protected void onPostExecute(Collection collection) {
            // The fetch may finish after the fragment has left the screen or been detached; the
            // result is then dropped and the progress bar is left as it is.
            if (!isCancelled() && getView() != null && isAdded()) {
                if (collection == null) {
                    if (getActivity() != null && !Tools.isOnline(getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.internet_access_error), Toast.LENGTH_LONG).show();
                    }
                    // The load ends, so that a later scroll asks for the page again.
                    mLoading = false;
                } else {
                    // The first batch builds the adapter and wires its events; later batches are
                    // appended, which grows the item count that onScroll watches.
                    if (mAdapter == null) {
                        mAdapter = new AlbumListAdapter(getActivity(), R.layout.layout_menu_album_card, collection);
                        initAdapterEvents();
                        gv.setAdapter(mAdapter);
                    } else { for (Object item : collection) {
                        mAdapter.add((a_2)item);
                    }
                    mAdapter.notifyDataSetChanged(); } }
                progress.setVisibility(View.GONE);
            }
            super.onPostExecute(collection);
        }
        @Override
        protected void onPreExecute() {
            // Shows the progress bar on the UI thread before each fetch; onPostExecute hides it
            // again.
            progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
