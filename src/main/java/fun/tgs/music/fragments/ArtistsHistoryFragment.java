/*
 * Shows a grid of artists fetched page by page with w.getArtists for the username that MusicApp
 * supplies. onActivityCreated stores the app object and calls initGridView, which resets the
 * paging state and requests the first page. onScroll then requests further pages near the end of
 * the grid. GetHistoryArtistListTask writes the page count back into the fragment and appends each
 * result to the adapter.
 */
package fun.tgs.music.fragments;

import a.a.a.d;
import a.a.a.w;
import a.a.a.y;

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
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;

import java.util.Collection;
import java.util.Iterator;

public class ArtistsHistoryFragment extends BaseFragment implements AbsListView.OnScrollListener {

    ArtistListAdapter adapter;
    private GridView gv;
    MusicApp mApp;
    ProgressBar progress;
    private int mVisibleThreshold = 5;
    int mCurrentPage = 1;
    private int mPreviousTotal = 0;
    /**
     * True at start because initGridView requests the first page itself.
     */
    boolean mLoading = true;
    private boolean mLastPage = false;
    /**
     * After each response this becomes page size times page count; for example, 3 pages of 20 give
     * 60.
     */
    int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
    /**
     * One page is assumed until the first response replaces this value.
     */
    int mTotalPageCount = 1;

    /**
     * The adapter starts empty, and the first page is fetched at once rather than waiting for a
     * scroll. A new view's paging starts from the first page with its new adapter.
     */
    private void initGridView() {
        // Runs from onActivityCreated, after onCreateView has set gv.
        adapter = new ArtistListAdapter(getActivity(), R.layout.item_album);
        gv.setAdapter(adapter);
        mCurrentPage = 1;
        mPreviousTotal = 0;
        mLoading = true;
        mLastPage = false;
        new GetHistoryArtistListTask(this).execute(new Void[0]);
    }

    /**
     * Create new instance
     * 
     * @return new fragment
     */
    public static Fragment newInstance() {
        return new ArtistsHistoryFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mApp must be set before initGridView, because the task reads the username from it in the
        // background.
        mApp = (MusicApp) getActivity().getApplication();
        initGridView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_artists_history, container, false);
        if (result != null) {
            gv = (GridView) result.findViewById(R.id.gridView1);
            // Taken from this fragment's own layout; each request shows it, and each arriving
            // result hides it.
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
                // The count after the page was added becomes the baseline for detecting the next
                // page.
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
                        new GetHistoryArtistListTask(this).execute(new Void[0]);
                }
            }
        }
        if (!mLastPage) {
            if (!mLoading) {
                // For example, 60 items, 12 visible and a first visible item of 44 give 48 <= 49,
                // so a request starts.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
                    new GetHistoryArtistListTask(this).execute(new Void[0]);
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
        gv.setOnScrollListener(this);
    }

    static class GetHistoryArtistListTask extends AsyncTask {

        final ArtistsHistoryFragment fragment;

        GetHistoryArtistListTask(final ArtistsHistoryFragment historyFragment) {
            super();
            fragment = historyFragment;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((Void[]) params);
        }

        protected Collection doInBackground(Void params[]) {
            Collection artistList = null;
            try {
                // Requests mCurrentPage as it stands when the background work runs, with
                // Const.LASTFM_TOTAL_ITEMS as the page size.
                y result = w.getArtists(fragment.mApp.getLastFMUsername(), fragment.mCurrentPage, Const.LASTFM_TOTAL_ITEMS.intValue(), "YOUR_LASTFM_API_KEY");
                fragment.mTotalPageCount = result.getTotalPages();
                fragment.mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS.intValue() * fragment.mTotalPageCount;
                artistList = result.getPageResults();
            }
            catch (Exception e) {
                // Errors are logged only while the activity is attached; the task then returns
                // null.
                if (fragment.getActivity() != null)
                    Logger.error(fragment.getActivity(), e);
            }
            return artistList;
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Collection) result);
        }

        protected void onPostExecute(final Collection result) {
            // A null result (any failure) leaves the adapter unchanged, hides the bar and ends the
            // load, so that a later scroll asks for the page again.
            if (result == null && !isCancelled()) {
                fragment.progress.setVisibility(View.GONE);
                fragment.mLoading = false;
            }
            if (result != null && !isCancelled()) {
                // Items are added only while the view exists; otherwise the page is dropped and
                // the bar is left as it is.
                if (fragment.getView() != null && fragment.isAdded()) {
                    final Iterator iterator = result.iterator();
                    do {
                        if (!iterator.hasNext())
                            break;
                        final d artist = (d) iterator.next();
                        fragment.adapter.add(artist);
                    } while (true);
                    fragment.progress.setVisibility(View.GONE);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Shown for every request, including those started from onScroll.
            fragment.progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
