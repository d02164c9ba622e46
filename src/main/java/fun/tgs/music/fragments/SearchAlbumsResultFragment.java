package fun.tgs.music.fragments;

import a.a.a.a_2;
import a.a.a.ad;
import de.umass.lastfm.Result;
import a.a.a.i;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.adapters.SearchAlbumListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The albums tab of the search results: Last.fm album matches for the query, loaded page by page
 * as the list scrolls. The search starts when the tab is first shown.
 */
public class SearchAlbumsResultFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Number of rows that may remain below the visible ones before the next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    ListView lv;
    SearchAlbumListAdapter mAdapter;
    String mQuery;
    /**
     * The page to request next. It moves on only after the requested page's rows arrive.
     */
    int mCurrentPage = 1;
    int mTotalPageCount = 1;
    /**
     * The list size when the last page arrived; growth beyond it marks the next arrival.
     */
    private int mPreviousTotal = 0;
    /**
     * True from a page request until its rows reach the list or it fails.
     */
    private boolean mLoading = true;
    /**
     * The task for the first page; setMenuVisibility checks it so that a second first-page request
     * does not start.
     */
    private SearchAlbumsTask mFirstTask;

    public static SearchAlbumsResultFragment newInstance(String query) {
        SearchAlbumsResultFragment f = new SearchAlbumsResultFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_listview, container, false);
        if (v != null) {
            mQuery = getArguments().getString("query");
            lv = (ListView) v.findViewById(R.id.ListView_Content);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv.setOnScrollListener(this);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // A non-null adapter means the first page has arrived already, and an unfinished first
        // task that it is on its way.
        if (visible && mAdapter == null
                && (mFirstTask == null || mFirstTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mFirstTask = new SearchAlbumsTask();
            mFirstTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A larger list means the requested page has arrived; the next one is then due.
        if (mLoading && totalItemCount > mPreviousTotal) {
            // Because mLoading starts true and mPreviousTotal starts at 0, the rows of the first
            // page move mCurrentPage from 1 to 2.
            mLoading = false;
            mPreviousTotal = totalItemCount;
            mCurrentPage++;
        }
        // With 30 rows and 10 visible from row 16: 30 - 10 = 20 <= 16 + 5, so the next page is
        // requested.
        if (!mLoading && mCurrentPage <= mTotalPageCount
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            mLoading = true;
            new SearchAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Fetches the page mCurrentPage of album.search; null when the request fails.
     */
    private class SearchAlbumsTask extends AsyncTask<Void, Void, Collection<a_2>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showActionBarProgress();
        }

        @Override
        protected Collection<a_2> doInBackground(Void... params) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("album", mQuery);
                // Read on the worker thread. onScroll changes it only once this page's rows have
                // reached the list.
                map.put("page", String.valueOf(mCurrentPage));
                Result response = i.getInstance().call("album.search", "YOUR_LASTFM_API_KEY", map);
                if (!response.isSuccessful()) {
                    return null;
                }
                // 95 results at 30 a page make 95 / 30 + 1 = 4 pages.
                mTotalPageCount = Integer.valueOf(response.getContentElement().getChild("opensearch:totalResults").getText())
                        / Const.LASTFM_TOTAL_ITEMS + 1;
                return ad.buildCollection(response.getContentElement().getChild("albummatches"), a_2.class);
            } catch (Exception e) {
                Logger.debug(this, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Collection<a_2> result) {
            // A result that arrives after the fragment has left its screen is dropped.
            if (!isCancelled() && getView() != null && isAdded()) {
                if (result == null) {
                    if (!Tools.isOnline(getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.NO_INTERNET_ERROR), Toast.LENGTH_LONG).show();
                    }
                    // The load ends, so that a later scroll asks for the page again.
                    mLoading = false;
                } else if (mAdapter == null) {
                    // The first result creates the adapter and later pages are appended. The
                    // growing list is what lets onScroll move on to the next page.
                    mAdapter = new SearchAlbumListAdapter(getActivity(), R.layout.row_search_albums_item, result);
                    lv.setAdapter(mAdapter);
                } else {
                    mAdapter.addAll(result);
                }
            }
            hideActionBarProgress();
            super.onPostExecute(result);
        }
    }
}
