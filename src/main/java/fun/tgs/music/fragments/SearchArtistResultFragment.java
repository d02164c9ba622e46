package fun.tgs.music.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import fun.tgs.music.R;
import fun.tgs.music.adapters.SearchArtistListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;

/**
 * Loads search results page by page as the list scrolls. Only mQuery, mCurrentPage, the page
 * counts and mLoading are shared with SearchArtistTask, which reads and writes them directly.
 */
public class SearchArtistResultFragment extends BaseFragment implements
		AbsListView.OnScrollListener {

	ListView lv;
	SearchArtistListAdapter mAdapter;
	String mQuery;
	/**
	 * More items are fetched once the last visible row is within this many rows of the end of the
	 * list.
	 */
	private int mVisibleThreshold = 5;
	int mCurrentPage = 1;
	private int mPreviousTotal = 0;
	/**
	 * Starts true so the first growth of the list, from the initial search, is taken as the end of
	 * a load.
	 */
	boolean mLoading = true;
	private boolean mLastPage = false;
	int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
	int mTotalPageCount = 1;
	private SearchArtistTask mFirstTask;

	public static SearchArtistResultFragment newInstance(String query) {
		SearchArtistResultFragment f = new SearchArtistResultFragment();
		Bundle args = new Bundle();
		args.putString("query", query);
		f.setArguments(args);
		return f;
	}

	private void runSearch() {
		// A non-null adapter means the first page already arrived, and an unfinished first task
		// means it is on its way, so showing the menu again does not search again.
		if (mAdapter == null
				&& (mFirstTask == null || mFirstTask.getStatus() == AsyncTask.Status.FINISHED)) {
			// start search
			mFirstTask = new SearchArtistTask(this);
			mFirstTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.simple_listview, container, false);
		if (v != null) {
			mQuery = getArguments().getString("query");

			lv = (ListView) v.findViewById(R.id.ListView_Content);
		}
		return v;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// infinite scrolling

		if (mLoading) {
			// A load is taken as finished only when the list has grown past the size seen before
			// it started.
			if (totalItemCount > mPreviousTotal) {
				mLoading = false;
				mPreviousTotal = totalItemCount;
				mCurrentPage++;
				// Reaching the last page stops further requests, but one more task is still
				// started for the current page if it exists.
				if ((mCurrentPage + 1) > mTotalPageCount) {
					// last page, so turn off infinite scrolling.
					mLastPage = true;

					if (mCurrentPage <= mTotalPageCount) {
						SearchArtistTask task = new SearchArtistTask(this);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}

		// Example: 50 items, 10 visible, first visible 36 gives 40 <= 41, so the next page is
		// requested.
		if (!mLastPage && !mLoading
				&& ((totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold))) {

			// get more artists
			SearchArtistTask task = new SearchArtistTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// Set right after starting the task so later scroll events do not start duplicate
			// requests.
			mLoading = true;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set here because lv is assigned in onCreateView.
		lv.setOnScrollListener(this);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		if (visible) {
			runSearch();
		}
	}
}
