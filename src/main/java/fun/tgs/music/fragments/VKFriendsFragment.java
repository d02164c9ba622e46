/*
 * Shows a VK friend list that loads page by page as the user scrolls, and opens a friend's music
 * screen on tap. The view callbacks bind the list view, adapter and scroll listener, and then
 * onActivityCreated requests the first page. Each VK response appends users to the adapter.
 * onScroll watches the adapter's size to tell when a page has arrived, advances the page counter,
 * and starts the next request near the end of the list.
 */
package fun.tgs.music.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKRequest.VKRequestListener;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKUsersArray;

import fun.tgs.music.Friends;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.VKFriendMusic;
import fun.tgs.music.VKFriends;
import fun.tgs.music.adapters.VKFriendListAdapter;
import fun.tgs.music.adapters.VKFriendListAdapter.OnItemClickListener;
import fun.tgs.music.tools.Const;

public class VKFriendsFragment extends BaseFragment implements OnScrollListener {
	
	/**
	 * Replaced by the server's total on every successful response, and used to derive
	 * mTotalPageCount.
	 */
	int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
	
	int mTotalPageCount = 1;
	
	private ListView lv;
	
	VKFriendListAdapter adapter;
	
	private String mId;
	
	private int mVisibleThreshold = 5;
	
	private int mCurrentPage = 0;
	
	private int mPreviousTotal = 0;
	
	/**
	 * True while a request is out; it starts true because onActivityCreated issues the first
	 * request before any scrolling.
	 */
	private boolean mLoading = true;
	
	private boolean mLastPage = false;
	
	private MusicApp mApp;
	
    private void initAdapterEvents() {
    	adapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int position, VKApiUserFull model) {
				showUserMusic(model);
			}

			@Override
			public void onItemLongClick(int position) {

			}

		});
    }
	
    private void loadFriendList() {
    	showActionBarProgress();
    	
    	VKParameters params = new VKParameters();
    	
    	// A null or empty id leaves user_id out of the request, so the fragment built by the
    	// no-argument newInstance sends no user id.
    	if (mId != null && mId.length() > 0)
    		params.put("user_id", mId);
    	
    	params.put("order", "hints");
    	params.put("fields", "online,photo_100");
    	params.put("count", Const.VK_TOTAL_ITEMS);
    	// mCurrentPage is already advanced by onScroll before the next call, so each request asks
    	// for the following block of users.
    	params.put("offset", Const.VK_TOTAL_ITEMS * mCurrentPage);
    	
    	VKRequest request = VKApi.friends()
    			.get(params);
    	
    	request.executeWithListener(new VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
            	super.onComplete(response);
            	
            	VKUsersArray items = (VKUsersArray) response.parsedModel;
            	
            	mTotalItemsCount = items.getCount();
            	
            	// For example, if VK_TOTAL_ITEMS were 100 and the count 250, this gives 250 / 100
            	// + 1 = 3 pages.
            	mTotalPageCount = (mTotalItemsCount / Const.VK_TOTAL_ITEMS) + 1;
            	
            	for (VKApiUserFull item : items) {
            		adapter.add(item);
            	}
            	
            	setTotalUserCount();
            	
            	hideActionBarProgress();
            }

            @Override
            public void onError(VKError error) {
            	// A failed page ends the load, so the next scroll near the end asks for it again.
            	mLoading = false;
            	hideActionBarProgress();
            }
        });
    }
    
    public static VKFriendsFragment newInstance() {
    	return new VKFriendsFragment();
    }
    
    public static VKFriendsFragment newInstance(String id) {
    	VKFriendsFragment f = new VKFriendsFragment();
    	
		Bundle args = new Bundle();
    	args.putString("id", id);
    	
		f.setArguments(args);
    	
    	return f;
    }
    
    final void setTotalUserCount() {
    	// mCurrentPage is still 0 only for the first response, so the host activity receives the
    	// total once.
    	if (mTotalItemsCount > 0 && mCurrentPage == 0) {
    		FragmentActivity activity = getActivity();
    		
    		if (activity instanceof VKFriends)
    			((VKFriends) activity).setFriendsCount(mTotalItemsCount);
    		
    		if (activity instanceof Friends)
    			((Friends) activity).setFriendsCount(mTotalItemsCount);
    	}
    }
    
    final void showUserMusic(VKApiUserFull model) {
    	Intent intent = new Intent(getActivity(), VKFriendMusic.class);
		
    	// The id is sent as a string, matching the "id" key that newInstance(id) also uses.
    	intent.putExtra("id", String.valueOf(model.id));
		intent.putExtra("first_name", model.first_name);
		intent.putExtra("last_name", model.last_name);
			
		startActivity(intent);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mApp = (MusicApp) getActivity().getApplication();
		
		loadFriendList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mId is read here rather than in onCreate, so it is set before onActivityCreated first
		// uses it.
		View view = inflater.inflate(R.layout.fragment_musiclist, container, false);
		
		if (view != null) {
			lv = (ListView) view.findViewById(R.id.musicListView);
			
			if (getArguments() != null)
				mId = getArguments().getString("id");
		}
		
		return view;
	}
	
	// Loads the next page once the list is scrolled near its end
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoading) {
			// A larger adapter size means the pending page has arrived. Leaving mLoading false
			// lets the threshold check below request the next page.
			if (totalItemCount > mPreviousTotal) {
				mLoading = false;
				mPreviousTotal = totalItemCount;
				mCurrentPage++;

                // With 3 pages, arriving at page 2 sets this, since 2 + 1 > 3 is false, and
                // arriving at page 3 stops further loads.
                mLastPage = ((mCurrentPage + 1) > mTotalPageCount) ? true : false;
			}
		}
        
        // This fires once five or fewer items remain below the last visible one.
        if (!mLastPage && !mLoading && totalItemCount - visibleItemCount <= (firstVisibleItem + mVisibleThreshold)) {
        	loadFriendList();

        	mLoading = true;
        }
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The adapter must exist before onActivityCreated runs loadFriendList, whose callback adds
		// users to it.
		adapter = new VKFriendListAdapter(getActivity(), R.layout.listitem_users);
		
		lv.setAdapter(adapter);
		
		initAdapterEvents();
		
		lv.setOnScrollListener(this);
	}
}
