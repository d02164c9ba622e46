/*
 * Shows a paged list of items for the id passed to newInstance, loading one page at a time through
 * GetTracksTask as the user scrolls near the end. A tap plays an item; if the item has no URI, a
 * SearchManager first resolves its link. A long press enters a selection mode whose actions send
 * the checked items to love requests or to the download service. A local broadcast receiver,
 * registered in onActivityCreated, follows player status to move to the next or previous item or
 * to pause. The pagination fields are package-visible because GetTracksTask reads and updates
 * them.
 */
package fun.tgs.music.fragments;

import de.umass.lastfm.Session;
import a.a.a.an;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import fun.tgs.music.LastFMFriendMusic;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.LastFMFriendTrackPlaylistAdapter;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.Tools;

import java.util.ArrayList;

public class LastFMFriendTrackPlaylistFragment extends BaseFragment implements AbsListView.OnScrollListener {

    private SearchManager searchManager;

	MusicApp mApp;

	
	//Pagination
	private int mVisibleThreshold = 5;
    /**
     * Page the next GetTracksTask requests; onScroll increments it before each further load, so it
     * names the page to fetch, not the last one shown.
     */
    int mCurrentPage = 1;
    private int mPreviousTotal = 0;
    /**
     * Starts true because onActivityCreated fires the first load; onScroll sets it false once the
     * list grows and true again when it requests a page.
     */
    boolean mLoading = true;
    private boolean mLastPage = false;
    int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
    /**
     * Set by GetTracksTask from each result; onScroll stops paging once mCurrentPage reaches it.
     */
    int mTotalPageCount = 1;
	
	private int mTryCount;
	
	ActionMode mActionMode;	
	
	LastFMFriendTrackPlaylistAdapter mAdapter;
	ListView lv;
    boolean isWasChanged;
    String mId;
	
	private LocalBroadcastManager mBroadcastManager;
	private BroadcastReceiver mMessageReceiver;

	
    
	/**
	 * Drives multi-select: a long press starts it, taps then toggle rows, and each handled menu
	 * action ends it through mode.finish, which reaches onDestroyActionMode.
	 */
	ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

	  @Override
	  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		  MenuInflater inflater = mode.getMenuInflater();
		    inflater.inflate(R.menu.lastpl_selected, menu);
		    return true;
	  }

	  @Override
	  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	    // False tells the framework the menu was not changed.
	    return false;
	  }

	  @Override
	  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	    switch (item.getItemId()) {
		  case R.id.menu_add_to_my:
		    if(mAdapter!=null){
		    	// Requires sync to be on and a non-null session; otherwise nothing is sent, but
		    	// the mode still ends below.
		    	if (mApp != null && mApp.isSyncLastFM()){
		    		Session lastSession = mApp.getLastFMSession();
		    		if (lastSession!=null){
				    	SparseBooleanArray checked = lv.getCheckedItemPositions();
				    	if(checked!=null){
		                    for (int i = 0; i < checked.size(); i++) {
		                        int position = checked.keyAt(i);
		                        // The checked array can keep positions whose value is false, so
		                        // only true entries are acted on.
		                        if (checked.get(position)) {
		                        	an track = (an) lv.getItemAtPosition(position);
	                			
		                            if (track!= null){		
		         	            		if (( track.getArtist() != null ) && ( track.getName() != null ) ){
		        	            			String artist = track.getArtist();
		        	            			String trackName = track.getName();
		        	            
		        	            			// One task per checked row that has both artist and
		        	            			// name, each with its own listener; three such rows
		        	            			// start three requests.
		        	            			LastFMLoveTrackTask task = new LastFMLoveTrackTask(lastSession);
		        	                        task.setOnLoveListener(new LastFMLoveTrackTask.LoveEvent() {
		        								
		        								@Override
		        								public void onSuccess(String track) {
		        									if (getView() != null && isAdded() && getActivity()!=null){
		        			                            Toast.makeText(getActivity(), getString(R.string.toast_loved, track), Toast.LENGTH_SHORT).show();
		        									}
		    	                            	}
		        								
		        								@Override
		        								public void onFail( Exception e) {    		
		        			     		    		if (getView() != null && isAdded() && getActivity()!=null){
		        			     		    			Context context = mApp.getApplicationContext();
		        			     		    			if (context!=null){
			        			     		    			String message = e.getMessage();
			        			     		    			if (message != null){
			        			     		    				// A toast appears only when the exception carries a
			        			     		    				// message.
			        			     		    				Toast.makeText(mApp.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			        			     		    			}
		        			     		    			}
		        			     		    		}
		        								} 
		        							});
		        	                        
		        	                        task.execute(new String[]{artist, trackName});
		         	            		}
		         	            	}
		                        }
		                    }
		                }					
		      	}	
		    }
		    }
		    mode.finish();
		    return true;

		  case R.id.menu_download_tracks:
		    // Collects every truly checked item in position order and hands the list to
		    // downloadTracks.
		    SparseBooleanArray checked = lv.getCheckedItemPositions();
		    if(checked!=null){
	            ArrayList<an> tracksList = new ArrayList<an>();
	            for (int i = 0; i < checked.size(); i++) {
	                int position = checked.keyAt(i);
	                if (checked.get(position)) {
	                	tracksList.add((an) lv.getItemAtPosition(position));
	                }
	            }
	            downloadTracks(tracksList);
	        }		
		    mode.finish();			    	  
		    return true;
		default:
		      break;
	    }
	    return false;		    
	  }

	  @Override
	  public void onDestroyActionMode(ActionMode mode) {
	    // Clearing here resets the selection after every finish, whichever action ended the mode.
	    if (lv.getCheckedItemPositions() != null){
	    	lv.getCheckedItemPositions().clear();
	    }
	    if (mAdapter != null && isWasChanged) {
	        mAdapter.notifyDataSetChanged();
	    }
	    // A null mActionMode is what onItemClick and onItemLongClick test to tell normal taps from
	    // selection taps.
	    mActionMode = null;
	  }
	};

	
    /**
     * Stops the running search, so a new search never overlaps an old one; it is called before
     * each new search and in onDestroyView.
     */
    private void clearSearchManager(){
    	if (searchManager != null){
    		searchManager.stop();
    	}
    }
	/**
	 * Looks up the given items through a new SearchManager. Each found item with a URI is sent to
	 * the app's service as a download intent carrying its URI, name and artist.
	 */
	final void downloadTracks(ArrayList tracks){
		clearSearchManager();
		if (getActivity()!=null){
			searchManager = new SearchManager(getActivity());
			searchManager.setOnSearchEvent(new SearchManager.SearchEvent() {
				
				public boolean isFonded;

				@Override
				public void onStart() {
					if (getActivity() != null){
						if(Tools.isOnline(getActivity())){
							showActionBarProgress();
						}else{
							Toast.makeText(getActivity(), getString(R.string.toast_no_network), Toast.LENGTH_LONG).show();
						}
					}
				}
				
				@Override
				public void onProgress(an track) {
					isFonded = true;
					Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
					if (track != null){
						if (track.getUri() != null){
				        	intent.putExtra("track_uri", track.getUri());
				        	intent.putExtra("track_name", track.getName());
				        	intent.putExtra("track_artist", track.getArtist());
				        	mApp.startService(intent);							
						}
					}
				}
				
				@Override
				public void onStop() {
					hideActionBarProgress();
				}
	        });
	        searchManager.run(tracks);
		}
	}
	
	public static LastFMFriendTrackPlaylistFragment newInstance(String id){
		LastFMFriendTrackPlaylistFragment fragment = new LastFMFriendTrackPlaylistFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);	        		
		return fragment;
	}

	
	/**
	 * Resolves a playable link for one item that lacks a URI. A found result is played at once; if
	 * the search stops without a result, the adapter moves to the next item.
	 */
	final void updateTrackLink(an track){
		clearSearchManager();
		if (getActivity()!=null){
			searchManager = new SearchManager(getActivity());
			searchManager.setOnSearchEvent(new SearchManager.SearchEvent() {
				
				public boolean isFonded;

				@Override
				public void onStart() {
					if (getActivity() != null){
						if(Tools.isOnline(getActivity())){
							showActionBarProgress();
						}else{
							Toast.makeText(getActivity(), getString(R.string.toast_no_network), Toast.LENGTH_LONG).show();
						}
					}
				}
				
				@Override
				public void onProgress(an track) {
	                isFonded = true;
	                mAdapter.play(track); 					
	                if (mAdapter != null){
	                	mAdapter.notifyDataSetChanged();
	                }
				}
				
				@Override
				public void onStop() {
					hideActionBarProgress();
					if (getActivity() != null){
			    		// The adapter work of onStop is posted to the UI thread.
			    		getActivity().runOnUiThread(new Runnable() {
			    			public void run(){
			    				if (mAdapter != null){
			    					mAdapter.clearProgressBar();
			    					// isFonded is set only in onProgress, so false here means the
			    					// search reported nothing.
			    					if (!isFonded){
				    					mAdapter.playNext();
			    					}
			    				}
			    			}
			    		});		
					}
				}
	        });
	        searchManager.run(track);
		}
	}

	//INTENTS
	public IntentFilter getFilter(){
    	// Matches intents broadcast with the action service or update_link; the receiver below
    	// acts only on service.
    	IntentFilter intentFilter = new IntentFilter("service");
		intentFilter.addAction("update_link");
		return intentFilter;
	}

    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Records this activity; the receiver passes the same activity to compareActivity before
		// reacting to player status.
		mApp = ((MusicApp)getActivity().getApplication());
        mApp.setCurrentActivity(getActivity());
		
		// The first load runs with mCurrentPage 1; mAdapter already exists because onCreateView
		// runs before onActivityCreated.
		runGetAudio();
		mAdapter.setOnItemClickListener(new LastFMFriendTrackPlaylistAdapter.OnItemClickListener() {
	 		   
			private void checkListViewActionItem(int pos) {
		        SparseBooleanArray checked = lv.getCheckedItemPositions();
		        if (checked != null){
		            // Inverts the row's check. Unchecking deletes the key so that size counts only
		            // checked rows: two checked rows give the title 2 plus the selected label, and
		            // removing the last one finishes the mode.
		            boolean check = !checked.get(pos);
		            lv.setItemChecked(pos, check);
		            if (!check) lv.getCheckedItemPositions().delete(pos);
		            checked = lv.getCheckedItemPositions();
		            if (checked.size() == 0) {
		                mActionMode.finish();
		            } else {
		                mActionMode.setTitle(checked.size() + " " + getString(R.string.cab_selected));
		            }
		        }
		    }
			
	        @Override
	        public void onItemClick(int position, an track) {
	            if (mActionMode == null) {
	            	if (mAdapter!=null){
	            		// Items with a URI play directly; others show a row spinner and go through
	            		// updateTrackLink first.
	            		if (track.hasUri()) {
	            			mAdapter.play(track);
	            		} else {
	            			mAdapter.setProgressBar(position);
	            			updateTrackLink(track);
	            		}
	            	}
	            } else {
	                checkListViewActionItem(position);
	            }
	        }
	        
	        @Override
	        public void onItemLongClick(int position, an track){
	            if (mActionMode == null) {
	                // Starts selection mode on the hosting activity, which must be a
	                // LastFMFriendMusic for the cast to succeed.
	                mActionMode = ((LastFMFriendMusic)getActivity()).startSupportActionMode(mActionModeCallback);
	                Tools.vibrate(getActivity().getApplicationContext());
	                checkListViewActionItem(position);
	            }	
	        }
	    });			
		 
		 mMessageReceiver = new BroadcastReceiver()
		 {
			 @Override
			  public void onReceive(Context context, Intent intent)
			  {
				 String action = intent.getAction();
				 if (action!= null){
					 if (isAdded() && (getView() != null)){
						 if (action.compareTo("service") == 0){
							 
							 if (mAdapter != null){
								 // A missing status extra yields STATUS_UNKNOWN, which no case
								 // handles.
								 switch (intent.getIntExtra("status", MusicService.STATUS_UNKNOWN)) {
									  case MusicService.STATUS_COMPLETE:
									  case MusicService.STATUS_NEXT:
										  if (mApp.compareActivity(getActivity())){
											  if (mAdapter != null && mAdapter.getCount() > 0){
											    	// Advances the same way a tap does: a known URI
											    	// plays, otherwise the next item is resolved by
											    	// updateTrackLink.
											    	an track = mAdapter.getNextTrack();
										    		if (track.hasUri()) {
										    			mAdapter.play(track);
										    		} else {
										    			mAdapter.setProgressBar(mAdapter.getPosition(track));
										    			updateTrackLink(track);
										    		}

											  }
										  }
									  	break;
									  case MusicService.STATUS_PREVIOUS:
										  if (mApp.compareActivity(getActivity())){
											  mAdapter.playPrevious();
										  }
									  	break;
									  case MusicService.STATUS_PAUSE:
										  if (mApp.compareActivity(getActivity())){
											  mAdapter.pause();
										  }
									  	break;
									  case MusicService.STATUS_ERROR:
										  	// On a player error the country is looked up from the
										  	// configured URL; a toast appears only when the device
										  	// is online and the result is us.
										  	GetCountryByIPTask task = new GetCountryByIPTask();
										  	task.setOnResultListener(new GetCountryByIPTask.OnResultListener() {
												
												@Override
												public void onComplete(String result) {
													if (getActivity() != null){
														if (Tools.isOnline(getActivity())){
												    		if (result.compareTo("us")==0){
																Toast.makeText(getActivity(), getString(R.string.toast_enable_blocked_track), Toast.LENGTH_LONG).show();
															}
														}
													}
												}
											});
										  	task.execute(new String[]{getString(R.string.country_lookup_url)});	
									  	break;
									}								 
							 }
						 }
					 }
				 }
			  }
			};
			// The receiver is registered here and unregistered in onDestroyView.
			mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			mBroadcastManager.registerReceiver(mMessageReceiver, getFilter());
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_view, container, false);
		if (view != null){
			lv = (ListView) view.findViewById(R.id.lv);
			mAdapter = new LastFMFriendTrackPlaylistAdapter(getActivity(), R.layout.playlist_item);
			// Reads the id stored by newInstance; GetTracksTask sends it with each page request.
			mId = getArguments().getString("id");
			lv.setAdapter(mAdapter);
		}		  
		
		return view;
    }    

	@Override
	public void onDestroyView() {
		super.onDestroyView();			
		// Stops any search in flight so its callbacks no longer drive this view's adapter.
		clearSearchManager();
		if (mBroadcastManager != null){
			mBroadcastManager.unregisterReceiver(mMessageReceiver);
		}
	}
	
	@Override
	public void onResume() {
        super.onResume();
        if (mApp != null){
        	mApp.setCurrentActivity(getActivity());
        }
	}
	
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	if (mLoading) {
            // A grown list means the previous request was appended. For example, a first page of
            // 50 rows moves mPreviousTotal from 0 to 50 and mCurrentPage from 1 to 2.
            if (totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount;
                mCurrentPage++;
                // With mTotalPageCount 3, page 2 arriving makes mCurrentPage 3; 4 > 3 marks the
                // last page, and page 3 is fetched here because mLastPage blocks the scroll
                // trigger below. With a single page, 3 > 1 holds but 2 <= 1 fails, so nothing more
                // is fetched.
                if (mCurrentPage + 1 > mTotalPageCount){
                	mLastPage = true;
                	if (mCurrentPage <= mTotalPageCount)
                		runGetAudio();
                }
            }
        }
        // Prefetches when five or fewer rows remain below the visible ones: 50 rows, 10 visible
        // and first visible 35 give 40 <= 40, so the page named by mCurrentPage is requested.
        if (!mLastPage && !mLoading && (totalItemCount - visibleItemCount) <= (mVisibleThreshold + firstVisibleItem)) {
        	runGetAudio();
            mLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	
    }

    //CALLBACKS
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
     super.onViewCreated(view, savedInstanceState);
     // Attaches the pagination listener once lv exists from onCreateView.
     lv.setOnScrollListener(this);
   }

    //TASKS  
    protected void runGetAudio() {
        // Starts a new GetTracksTask for the page in mCurrentPage.
        new GetTracksTask(this).execute();
    }


}
