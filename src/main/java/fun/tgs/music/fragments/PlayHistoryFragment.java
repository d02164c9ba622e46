/*
 * Shows a Last.fm listening history as an endlessly scrolling list. onActivityCreated sets up the
 * adapter and the service receiver and asks for the first page, and onScroll asks
 * LoadPlayHistoryTask for further pages as the end of the list nears. The package-level fields are
 * state shared with the helper classes of this package, which read and write the page counters,
 * the adapter, the list view and the action mode directly. Items without a link are resolved
 * through a SearchManager, held in a single field so that each new search replaces the last.
 */
package fun.tgs.music.fragments;

import a.a.a.an;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.PlayHistoryTrackListAdapter;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.SearchManager;

import java.util.ArrayList;

public class PlayHistoryFragment extends BaseFragment
		implements AbsListView.OnScrollListener {
	
	private LocalBroadcastManager mBroadcastManager;
	private BroadcastReceiver mMessageReceiver;
	/**
	 * Number of rows left below the viewport at which the next page is requested.
	 */
	private int mVisibleThreshold = 5;
	int mCurrentPage = 1;
	/**
	 * Row count at the last completed load; onScroll treats growth beyond it as the end of the
	 * pending load.
	 */
	private int mPreviousTotal = 0;
	/**
	 * Starts true because onActivityCreated requests the first page before any scroll happens.
	 */
	boolean mLoading = true;
	private boolean mLastPage = false;
	int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
	int mTotalPageCount = 1;
	PlayHistoryTrackListAdapter mAdapter;
	ActionMode mActionMode;
	ListView lv;
    MusicApp mApp;
    ActionMode.Callback mActionModeCallback = new PlayHistoryActionModeCallback(this);
    private SearchManager searchManager;
    private boolean isPlaylistWasChanged;

    /**
     * Stops the earlier search before downloadTracks or updateTrackLink replaces it in the one
     * shared field.
     */
    private void clearSearchManager() {
        if (searchManager != null) {
            searchManager.stop();
        }
    }

    final void downloadTracks(ArrayList<an> tracks) {
        clearSearchManager();
        if (getActivity() != null) {
            searchManager = new SearchManager(getActivity());
            searchManager.setOnSearchEvent(new DownloadSearchListener(this));
            searchManager.run(tracks);
        }
    }
    
    private void initTracksAdapterEvents() {
    	mAdapter.setOnItemClickListener(new PlayHistoryItemClickListener(this));
	}
    
    private void loadPlayHistory() {
		new LoadPlayHistoryTask(this).execute();
	}

    public static Fragment newInstance() {
        return new PlayHistoryFragment();
    }

    final void updateTrackLink(an track) {
        clearSearchManager();
        if (getActivity() != null) {
            searchManager = new SearchManager(getActivity());
            searchManager.setOnSearchEvent(new PlaySearchListener(this));
            searchManager.run(track);
        }
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		// get application
	    mApp = (MusicApp) getActivity().getApplication();
        mApp.setCurrentActivity(getActivity());
        
        // set receiver
        mMessageReceiver = new ServiceBroadcastReceiver(this);
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("service");
        filter.addAction("update_link");
        // Both actions go to one receiver, which tells them apart by action name; onDestroyView
        // unregisters it.
        mBroadcastManager.registerReceiver(mMessageReceiver, filter);
        
        // set adapter
		mAdapter = new PlayHistoryTrackListAdapter(getActivity(), R.layout.list_item_playhistory_track);
		// lv was assigned in onCreateView, which the fragment lifecycle calls before this method.
		lv.setAdapter(mAdapter);
		initTracksAdapterEvents();
		
        loadPlayHistory();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playhistory, container, false);
        if (root != null) {
        	lv = (ListView) root.findViewById(R.id.lv);
        }
        return root;
    }
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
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
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mLoading) {
	         if (totalItemCount > mPreviousTotal) {
	            mLoading = false;
	            mPreviousTotal = totalItemCount;
	            mCurrentPage++;
	            
	            // When the page just reached is the last one, it is fetched here directly, and
	            // mLastPage turns off the threshold check below. For example, with mTotalPageCount
	            // 3, reaching page 3 loads it and ends paging.
	            if (mCurrentPage + 1 > mTotalPageCount) {
	            	mLastPage = true;
	            	if (mCurrentPage <= mTotalPageCount)
	            		loadPlayHistory();
	            }
	         }
	    }
		// Fires once the unseen rows below the viewport drop to mVisibleThreshold or fewer. For
		// example, with 50 rows, 10 visible and 35 first visible, 40 <= 40 loads page
		// mCurrentPage.
		if (!mLastPage && !mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
			loadPlayHistory();
    		mLoading = true;
	    }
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
