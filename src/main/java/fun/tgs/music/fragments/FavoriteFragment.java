/*
 * Shows the user's loved tracks in a paged list, which GetFavoritesTracksTask fills by reading and
 * writing this fragment's paging fields and mAdapter. If sync is off or there is no Last.fm
 * session, a message panel with a settings button replaces the list and nothing is loaded. Tapping
 * a row plays it, or first resolves its link through SearchManager, and a long press starts an
 * action mode for unloving or downloading the checked rows. A local broadcast receiver is
 * registered only on the sync path and removed in onDestroyView, and it reacts to player status
 * and link updates.
 */
package fun.tgs.music.fragments;

import de.umass.lastfm.Session;
import a.a.a.an;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fun.tgs.music.MainActivity;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.adapters.FavoriteTrackListAdapter;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tasks.LastFMUnloveTrackTask;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.Tools;

import java.util.ArrayList;

public class FavoriteFragment extends BaseFragment implements AbsListView.OnScrollListener {
	ListView lv;
	FavoriteTrackListAdapter mAdapter;
	/**
	 * Created and registered only when sync is active; mBroadcastManager is set on the same path,
	 * so its null check in onDestroyView covers the sync-off case.
	 */
	private BroadcastReceiver mMessageReceiver;
	private LocalBroadcastManager mBroadcastManager;
	/**
	 * Only the first-page task from runGetFavorites is kept here; onScroll starts its pages with
	 * local variables, so clearGetFavoritesTask can cancel only this one.
	 */
	private GetFavoritesTracksTask task;
	private RelativeLayout syncMsgPanel;
	TextView syncMsg;
	Button btnSettings;
	MusicApp mApp;
	private SearchManager searchManager;
	ActionMode mActionMode;
	/**
	 * Reset before a delete and set by any successful unlove; onDestroyActionMode refreshes the
	 * adapter only when it is true.
	 */
	boolean isWasChanged;

	// загрузка постраничная
	private int mVisibleThreshold = 5;
	/**
	 * Page number the next task requests; starts at 1 and is raised in onScroll each time the list
	 * grows, then read by GetFavoritesTracksTask.run in the background.
	 */
	int mCurrentPage = 1;
	/**
	 * List size at the last growth; a larger totalItemCount means a requested page has arrived.
	 */
	private int mPreviousTotal = 0;
	/**
	 * Starts true because runGetFavorites loads page 1 before any scroll.
	 */
	boolean mLoading = true;
	/**
	 * Once set, onScroll stops starting page requests.
	 */
	private boolean mLastPage = false;

	/**
	 * Overwritten by every task with the size of the page it just fetched; mTotalPageCount holds
	 * the total page count from that same fetch.
	 */
	int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
	int mTotalPageCount = 1;

	public static FavoriteFragment newInstance() {
		FavoriteFragment fragment = new FavoriteFragment();
		return fragment;
	}

	public FavoriteFragment() { }

	/**
	 * A finished task is left alone; a pending or running one is cancelled.
	 */
	private void clearGetFavoritesTask() {
		if ((task != null) && (task.getStatus() != AsyncTask.Status.FINISHED))
			task.cancel(true);
	}

	private void clearSearchManager() {
		if (searchManager != null)
			searchManager.stop();
	}

	/**
	 * Stops any running search first; searchManager is shared with updateTrackLink, so starting
	 * either one stops the other.
	 */
	final void downloadTracks(final ArrayList<an> selectedList) {
		clearSearchManager();

		if (getActivity() == null)
			return ;

		searchManager = new SearchManager(getActivity());
		searchManager.setOnSearchEvent(new SearchManager.SearchEvent() {
			boolean isFonded = false;

			@Override
			public void onProgress(an track) {
				isFonded = true;

				Intent myIntent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
				// Each search result with a uri becomes one DOWNLOAD intent carrying uri, name and
				// artist; results without a uri are dropped.
				if ((track != null) && (track.getUri() != null)) {
					myIntent.putExtra("track_uri", track.getUri());
					myIntent.putExtra("track_name", track.getName());
					myIntent.putExtra("track_artist", track.getArtist());
					mApp.startService(myIntent);
				}
			}

			@Override
			public void onStart() {
				if (getActivity() == null)
					return ;

				// When offline, a toast replaces the action bar progress indicator.
				if (!Tools.isOnline(getActivity())) {
					Toast.makeText(getActivity(), FavoriteFragment.this.getString(R.string.error_no_connection), Toast.LENGTH_LONG).show();
					return ;
				}

				showActionBarProgress();
			}

			@Override
			public void onStop() {
				hideActionBarProgress();
			}
		});

		searchManager.run(selectedList);
	}

	final void initAdapterEvents() {
		mAdapter.setOnItemClickListener(new FavoriteTrackListAdapter.OnItemClickListener() {
			// Toggles the row: an unchecked or missing entry becomes checked, and a checked one is
			// unchecked and its key deleted, so list.size() counts only checked rows. Example:
			// with two rows checked, tapping one leaves size 1 and the title becomes "1 " plus
			// title_selected; tapping the last leaves size 0, and finishing the mode makes
			// onDestroyActionMode set mActionMode to null.
			private void checkListViewActionItem(int position) {
				SparseBooleanArray list = lv.getCheckedItemPositions();
				if (list == null)
					return ;

				boolean status = false;
				if (list.get(position) == false)
					status = true;

				lv.setItemChecked(position, status);

				if (!status)
					lv.getCheckedItemPositions().delete(position);

				list = lv.getCheckedItemPositions();

				if (list.size() == 0)
					mActionMode.finish();
				else
					mActionMode.setTitle(list.size() + " " + getString(R.string.title_selected));
			}

			@Override
			public void onItemClick(final int position, an track) {

				// Outside action mode a tap plays; a row without a uri shows its progress bar, and
				// updateTrackLink plays it once the link is found.
				if (mActionMode == null) {

					if (mAdapter == null)
						return ;

					if (track.hasUri()) {
						mAdapter.play(track);
					} else {
						mAdapter.setProgressBar(position);
						updateTrackLink(track);
					}

					// Posted so the scroll runs after the current event has been handled.
					lv.post(new Runnable() {
						@Override
						public void run() {
							lv.smoothScrollToPosition(position);
						}
					});
				} else checkListViewActionItem(position);
			}

			@Override
			public void onItemLongClick(int position) {

				// Long presses are ignored while the mode is active; otherwise the pressed row
				// becomes the first checked one.
				if (mActionMode == null) { // activate
					mActionMode = ((MainActivity)getActivity()).startSupportActionMode(mActionModeCallback);
					Tools.vibrate(getActivity().getApplicationContext());
					checkListViewActionItem(position);
				}
			}

		});
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mApp = (MusicApp)getActivity().getApplication();
		mApp.setCurrentActivity(getActivity());

		// Early return: with no session or sync off, no load starts and no receiver is registered.
		if (!mApp.isSyncLastFM() || (mApp.getLastFMSession() == null)) {
			syncMsgPanel.setVisibility(View.VISIBLE);
			btnSettings.setVisibility(View.VISIBLE);
			btnSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).openSettingsPage();
				}
			});
			syncMsg.setText(R.string.error_setting_last_user);
			lv.setVisibility(View.INVISIBLE);
			return ;
		} else {
			lv.setVisibility(View.VISIBLE);
			syncMsgPanel.setVisibility(View.GONE);
			runGetFavorites();
		}

		mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Broadcasts that arrive after the fragment loses its view or is detached are
				// ignored.
				if ((action == null) || !isAdded() || (getView() == null))
					return ;

				if ((action.compareTo("service") == 0) && (mAdapter != null)) {
					switch (intent.getIntExtra("status", MusicService.STATUS_UNKNOWN)) {
						case MusicService.STATUS_COMPLETE:
						case MusicService.STATUS_NEXT: {
							// STATUS_COMPLETE and STATUS_NEXT both advance to the next track, but only
							// when this fragment's activity is the current one in the app.
							if (mApp.compareActivity(getActivity()) && (mAdapter != null)
									&& mAdapter.getCount() > 0) {
								// When the adapter's next row has no uri, its progress bar is
								// shown at that position and updateTrackLink plays it once a link
								// is found.
								an selectedTrack = mAdapter.getNextTrack();

								if (selectedTrack.hasUri()) {
									mAdapter.play(selectedTrack);
								} else {
									mAdapter.setProgressBar(mAdapter.getPosition(selectedTrack));
									updateTrackLink(selectedTrack);
								}
							}
						} break;

						case MusicService.STATUS_PREVIOUS: {
							if (mApp.compareActivity(getActivity()))
								mAdapter.playPrevious();
						} break;

						case MusicService.STATUS_PAUSE: {
							if (mApp.compareActivity(getActivity()))
								mAdapter.pause();
						} break;

						// Looks up a country code from the country_lookup_url address; only the
						// code "us", with the device online, shows the proxy-server toast.
						case MusicService.STATUS_ERROR: {
							GetCountryByIPTask task = new GetCountryByIPTask();
							task.setOnResultListener(new GetCountryByIPTask.OnResultListener() {
								@Override
								public void onComplete(String code) {
									if ((getActivity() == null) || !Tools.isOnline(getActivity()))
										return ;

									if (code.compareTo("us") == 0)
										Toast.makeText(getActivity(), getString(R.string.error_proxy_server), Toast.LENGTH_LONG).show();

								}
							});
							task.execute(getString(R.string.country_lookup_url));
						} break;
					}
				} else if ((action.compareTo("update_link") == 0) && (intent.hasExtra("track_uri")) && (mAdapter != null) && (getView() != null) && isAdded()) {
					// The uri from the update_link broadcast is stored on the adapter's selected
					// row, and only when it is non-empty.
					an selectedTrack = mAdapter.getSelectedTrack();
					if (selectedTrack != null) {
						String uri = intent.getStringExtra("track_uri");
						if ((uri != null) && (uri.length() > 0))
							selectedTrack.setUri(uri);
					}
				}
			}
		};

		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mBroadcastManager.registerReceiver(mMessageReceiver, getFilter());
	}

	/**
	 * Delete and download both read lv's checked positions and then finish the mode, and finishing
	 * clears the checks in onDestroyActionMode.
	 */
	ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// inflate the menu for the CAB
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.favorite_cab, menu);
			return true;
		}

		// called each time the action mode is shown. Always called after onCreateActionMode,
		// but may be called multiple times if the mode is invalidated
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // nothing to do
		}

		// called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Stays false for unknown item ids, so such clicks are not consumed.
			boolean isActionFired = false;

			switch (item.getItemId()) {
				case R.id.item_delete: {

					// Without an adapter, sync or a session, list stays null and nothing is sent,
					// but the mode still closes below.
					if ((mAdapter != null) && mApp.isSyncLastFM()) {
						isWasChanged = false;
						Session session = mApp.getLastFMSession();
						SparseBooleanArray list = (session != null) ? lv.getCheckedItemPositions() : null;

						if (list != null) {
							// Unchecked entries can remain in the array with the value false, so
							// list.get(pos) filters them.
							for (int i = 0; i < list.size(); i++) {
								final int pos = list.keyAt(i);
								if (list.get(pos)) {
									final an selectedTrack = (an) lv.getItemAtPosition(pos);
									// One unlove task per checked row; each listener holds its own
									// row and removes only that row on success.
									LastFMUnloveTrackTask t = new LastFMUnloveTrackTask(session);
									t.setOnUnloveListener(new LastFMUnloveTrackTask.UnloveEvent() {
										@Override
										public void onFail(Exception ex) {
											if (getActivity() != null) {
												String msg = ex.getMessage();
												if ((msg != null))
													Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
											}
										}

										@Override
										public void onSuccess() {
											if ((getView() == null) || !isAdded() || (getActivity() == null))
												return ;

											isWasChanged = true;
											// Posted to lv so the adapter changes on the UI
											// thread.
											lv.post(new Runnable() {
												@Override
												public void run() {
													mAdapter.remove(selectedTrack);
													mAdapter.notifyDataSetChanged();
												}
											});
										}
									});

									// Rows without an artist or a name get a listener, but their
									// task never runs.
									if ((selectedTrack != null) && (selectedTrack.getArtist() != null) && (selectedTrack.getName() != null))
										t.execute(selectedTrack.getArtist(), selectedTrack.getName());
								}
							}
						}
					}

					// Finishing clears the checks; the rows have already been read, and each
					// callback holds its own row.
					mode.finish(); // Action picked, so close the CAB
					isActionFired = true;
				} break;

				case R.id.item_download: {
					// Rows are collected in ascending position order, the key order of
					// SparseBooleanArray.
					SparseBooleanArray list = lv.getCheckedItemPositions();
					if (list != null) {
						ArrayList<an> arraylist = new ArrayList<an>();
						for (int i = 0; i < list.size(); i++) {
							final int pos = list.keyAt(i);
							if (list.get(pos)) {
								an selectedTrack = (an) lv.getItemAtPosition(pos);
								arraylist.add(selectedTrack);
							}
						}

						downloadTracks(arraylist);
					}

					mode.finish(); // Action picked, so close the CAB
					isActionFired = true;
				} break;
			}

			return isActionFired;
		}

		// called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing lets the next mode start with no checks; nulling mActionMode returns taps
			// to play mode.
			if (lv.getCheckedItemPositions() != null)
				lv.getCheckedItemPositions().clear();
			if ((mAdapter != null) && isWasChanged)
				mAdapter.notifyDataSetChanged();
			mActionMode = null;
		}
	};

	/**
	 * Both actions match the strings compared in the receiver's onReceive.
	 */
	public IntentFilter getFilter() {
		IntentFilter intentFilter = new IntentFilter("service");
		intentFilter.addAction("update_link");
		return intentFilter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity)activity).onSectionAttached(4);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_track_parser, container, false);
		if (rootView == null)
			return null;

		lv = (ListView) rootView.findViewById(R.id.mylist);
		syncMsgPanel = (RelativeLayout)rootView.findViewById(R.id.relativePanel);
		syncMsg = (TextView)rootView.findViewById(R.id.text);
		btnSettings = (Button)rootView.findViewById(R.id.button1);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any search so its callbacks no longer reach this view.
		clearSearchManager();
		if (mBroadcastManager != null)
			mBroadcastManager.unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Marks the activity current again; the STATUS handlers act only when mApp.compareActivity
	 * matches. mApp stays null until onActivityCreated has run.
	 */
	public void onResume() {
		super.onResume();
		if (mApp != null)
			mApp.setCurrentActivity(getActivity());
	}

	/**
	 * Example: with mLoading true and mPreviousTotal 0, a first page of 50 gives totalItemCount
	 * 50, so mLoading becomes false, mPreviousTotal 50 and mCurrentPage 2; with 3 total pages, 3 >
	 * 3 is false, so more pages follow.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoading) {
			if (totalItemCount > mPreviousTotal) {
				mLoading = false;
				mPreviousTotal = totalItemCount;
				mCurrentPage++;

				// Example: with 2 total pages, loading page 1 moves mCurrentPage to 2, and since 3
				// > 2 the last page is marked.
				if (mCurrentPage + 1 > mTotalPageCount) {
					mLastPage = true; // не нужно искать на сайте больше треков

					// A full page of 50 triggers one more fetch of the final page, using the
					// already-advanced page number, unless the page just loaded was the last.
					if (mTotalItemsCount == 50 && mCurrentPage <= mTotalPageCount) {
						GetFavoritesTracksTask task = new GetFavoritesTracksTask(FavoriteFragment.this);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				}
			}
		}

		// Rows below the window are totalItemCount minus visibleItemCount minus firstVisibleItem.
		// Example: with 50 rows, first 38 and 8 visible, 42 <= 43, so a fetch starts.
		if ((!mLastPage) && (!mLoading) && ((totalItemCount - visibleItemCount) <= (mVisibleThreshold + firstVisibleItem))) {
			clearGetFavoritesTask();

			GetFavoritesTracksTask task = new GetFavoritesTracksTask(FavoriteFragment.this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// Stays true until totalItemCount grows past mPreviousTotal.
			mLoading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paging depends on this listener; with no adapter yet, totalItemCount is 0 and does not
		// pass mPreviousTotal.
		lv.setOnScrollListener(this);
	}

	/**
	 * Skipped once an adapter exists, so the first page is not loaded again into a filled list.
	 */
	private void runGetFavorites() {
		if (mAdapter != null)
			return ;

		task = new GetFavoritesTracksTask(FavoriteFragment.this);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Resolves one row's link: a result plays the row and refreshes the list, and onStop clears
	 * the progress bar and skips to the next row if nothing was found.
	 */
	final void updateTrackLink(final an track) {
		clearSearchManager();

		if (getActivity() == null)
			return ;

		searchManager = new SearchManager(getActivity());
		searchManager.setOnSearchEvent(new SearchManager.SearchEvent() {
			boolean isFonded = false;

			@Override
			public void onProgress(an track) {
				FavoriteFragment.this.mAdapter.play(track);
				isFonded = true;
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				if (getActivity() == null)
					return ;

				if (!Tools.isOnline(getActivity())) {
					Toast.makeText(getActivity(), FavoriteFragment.this.getString(R.string.error_no_connection), Toast.LENGTH_LONG).show();
					return ;
				}

				showActionBarProgress();
			}

			@Override
			public void onStop() {
				hideActionBarProgress();

				if (getActivity() == null)
					return;

				// Adapter work is moved onto the UI thread with runOnUiThread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mAdapter != null) {
							mAdapter.clearProgressBar();

							// isFonded is still false when onProgress never fired, so the
							// unresolved row is skipped.
							if (!isFonded)
								mAdapter.playNext();
						}
					}
				});
			}
		});

		searchManager.run(track);

	}

}
