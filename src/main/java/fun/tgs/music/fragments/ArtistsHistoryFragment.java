package fun.tgs.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.ArtistListAdapter;
import fun.tgs.music.tools.Const;

/**
 * Grid of artists from the app's Last.fm user history, loaded one page at a time as the grid
 * scrolls.
 */
public class ArtistsHistoryFragment extends BaseFragment implements AbsListView.OnScrollListener {

    ArtistListAdapter adapter;
    private GridView gv;
    MusicApp mApp;
    ProgressBar progress;
    private int mVisibleThreshold = 5;
    int mCurrentPage = 1;
    private int mPreviousTotal = 0;
    boolean mLoading = true;
    private boolean mLastPage = false;
    /**
     * Starts at one page's worth of items; each result sets it to the page size times the page
     * count.
     */
    int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
    /**
     * Starts at 1, so on the first onScroll after a load nextPage (3) exceeds it unless the result
     * has already updated it.
     */
    int mTotalPageCount = 1;

    /**
     * The adapter starts empty, and the first page is fetched at once rather than waiting for a
     * scroll. A new view's paging starts from the first page with its new adapter.
     */
    private void initGridView() {
        adapter = new ArtistListAdapter(getActivity(), R.layout.item_album);
        gv.setAdapter(adapter);
        mCurrentPage = 1;
        mPreviousTotal = 0;
        mLoading = true;
        mLastPage = false;
        new ArtistsHistoryFragment$GetHistoryArtistListTask(this).execute(new Void[0]);
    }

    /**
     * Create new instance
     * 
     * @return new fragment
     */
    public static Fragment newInstance() {
        final Fragment f = new ArtistsHistoryFragment();
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task reads the username through mApp, so mApp must be set before initGridView.
        mApp = (MusicApp) getActivity().getApplication();
        initGridView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_artists_history, container, false);
        if (result != null) {
            gv = (GridView) result.findViewById(R.id.gridView1);
            // Unlike the artist info screen, this bar comes from the fragment's own layout.
            progress = (ProgressBar) result.findViewById(R.id.my_awesome_toolbar_progress_bar);
        }
        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // checks if currently loading data
        if (mLoading) {
            // Checks if finished loading data
            if (totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount;
                mCurrentPage++;
                // checks if last page
                final int nextPage = mCurrentPage + 1;
                // Once the next page would exceed the count, one more fetch runs for the current
                // page if it exists and mLastPage stops any further ones. For example, with page 3
                // of 3, nextPage is 4.
                if (nextPage > mTotalPageCount) {
                    mLastPage = true;
                    if (mCurrentPage <= mTotalPageCount)
                        new ArtistsHistoryFragment$GetHistoryArtistListTask(this).execute(new Void[0]);
                }
            }
        }
        if (!mLastPage) {
            if (!mLoading) {
                // Same threshold rule as in the artist info list: fetch when no more than
                // mVisibleThreshold rows remain below the visible ones.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
                    new ArtistsHistoryFragment$GetHistoryArtistListTask(this).execute(new Void[0]);
                    mLoading = true;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached before onActivityCreated starts the first load. mLoading is true at first, so
        // scroll events wait for that page.
        gv.setOnScrollListener(this);
    }
}
