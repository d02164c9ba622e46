package fun.tgs.music.fragments;

import a.a.a.an;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.SearchTrackListAdapter;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.SearchManager;

import java.util.ArrayList;

/**
 * Shows Last.fm track search results for one query, loads further pages as the list scrolls, and
 * resolves a playable link for a track before playing or downloading it.
 */
public class SearchTracksResultFragment extends BaseFragment implements AbsListView.OnScrollListener {
	ListView lv;
	MusicApp mApp;
	String mQuery;
	SearchTrackListAdapter mAdapter;
	ActionMode mActionMode;
	private SearchManager searchManager;
	private BroadcastReceiver mMessageReceiver;
	private LocalBroadcastManager mBroadcastManager;

	/**
	 * Start loading the next page when five or fewer rows remain below the visible ones.
	 */
	private int mVisibleThreshold = 5;
	int mCurrentPage = 1;
	private int mPreviousTotal = 0;
	/**
	 * Starts true because the first page is already being fetched by runSearch.
	 */
	boolean mLoading = true;
	private boolean mLastPage = false;
	int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
	int mTotalPageCount = 1;

	/**
	 * The "service" action carries player status codes; "update_link" carries a resolved track
	 * link.
	 */
	public IntentFilter getFilter() {
		IntentFilter intentFilter = new IntentFilter("service");
		intentFilter.addAction("update_link");
		return intentFilter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skipped once an adapter exists, so recreating the activity does not fetch page one
		// again.
		runSearch();
		mApp = (MusicApp) getActivity().getApplication();
		mApp.setCurrentActivity(getActivity());
		mMessageReceiver = new SearchTracksResultFragment$2(this);
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mBroadcastManager.registerReceiver(mMessageReceiver, (getFilter()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_tracks_result, container,
				false);
		if (v == null)
			return null;
		// Set here, before onActivityCreated, because the search task reads mQuery.
		mQuery = getArguments().getString("query");
		lv = (ListView) v.findViewById(R.id.listView);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any link lookup still running so its callbacks do not touch a destroyed view.
		clearSearchManager();
		if (mBroadcastManager != null) {
			mBroadcastManager.unregisterReceiver(mMessageReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mApp != null) {
			mApp.setCurrentActivity(getActivity());
		}
	}

	private void runSearch() {
		if (mAdapter == null) {
			new SearchTracksResultFragment$SearchTracksTask(this).execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (mLoading) {
			// A grown item count means the pending page has arrived, so the page counter can move
			// on.
			if (totalItemCount > mPreviousTotal) {
				mLoading = false;
				mPreviousTotal = totalItemCount;
				mCurrentPage++;
				// Once the next page would pass the last one, one final fetch is made if that page
				// exists and loading stops for good.
				if (mCurrentPage + 1 > mTotalPageCount) {
					mLastPage = true;
					if (mCurrentPage <= mTotalPageCount)
						new SearchTracksResultFragment$SearchTracksTask(this).execute();
				}
			}
		}

		// request the next page once the end of the list comes close
		if (!mLastPage && !mLoading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
			new SearchTracksResultFragment$SearchTracksTask(this).execute();
			mLoading = true;
		}
	}

	private void clearSearchManager() {
		if (searchManager != null)
			searchManager.stop();
	}

	/**
	 * Only one lookup runs at a time; a new request stops the previous one.
	 */
	final void updateTrackLink(final an selectedTrack) {
		clearSearchManager();
		if (getActivity() != null) {
			searchManager = new SearchManager(getActivity());
			searchManager
					.setOnSearchEvent(new SearchTracksResultFragment$4(this));
			searchManager.run(selectedTrack);
		}
	}

	final void downloadTracks(final ArrayList<an> list) {
		clearSearchManager();
		if (getActivity() != null) {
			searchManager = new SearchManager(getActivity());
			searchManager.setOnSearchEvent(new SearchTracksResultFragment$3(this));
			searchManager.run(list);
		}
	}

	final void initAdapterEvents() {
		mAdapter
				.setOnItemClickListener(new SearchTracksResultFragment$5(this));
	}

	ActionMode.Callback mActionModeCallback = new SearchTracksResultFragment$1(this);

	/**
	 * The query is kept in the arguments so it survives fragment recreation.
	 */
	public static SearchTracksResultFragment newInstance(String query) {
		SearchTracksResultFragment f = new SearchTracksResultFragment();
		Bundle args = new Bundle();
		args.putString("query", query);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv.setOnScrollListener(this);
	}
}
