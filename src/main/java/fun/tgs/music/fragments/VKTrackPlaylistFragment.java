/*
 * Shows the user's VK audio tracks as a list that loads more pages as the user scrolls, plays a
 * track on tap, and starts a multi-select action mode on long press to download, delete or love on
 * Last.fm the chosen tracks. onCreateView builds the list and adapter. onActivityCreated then
 * requests the first page, wires the item clicks and registers a local broadcast receiver that
 * passes the player service's status to the adapter. The paging counters are shared between
 * onScroll, which asks for more pages, and runGetAudio's completion callback, which updates the
 * server totals.
 */
package fun.tgs.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.support.v7.view.ActionMode.Callback;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.Toast;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKBatchRequest;
import com.vk.sdk.api.VKBatchRequest.VKBatchRequestListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKRequest.VKRequestListener;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKAudioArray;
import com.vk.sdk.util.VKUtil;

import de.umass.lastfm.Session;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.VKMyMusic;
import fun.tgs.music.adapters.VKTrackPlaylistAdapter;
import fun.tgs.music.adapters.VKTrackPlaylistAdapter.OnItemClickListener;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tasks.GetCountryByIPTask.OnResultListener;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tasks.LastFMLoveTrackTask.LoveEvent;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.ArrayList;

public class VKTrackPlaylistFragment extends BaseFragment implements OnScrollListener {
	/**
	 * How many rows from the end of the list the user may scroll before the next page is
	 * requested.
	 */
	private final int mVisibleThreshold = 5;
	private int mCurrentPage = 0;
	private int mPreviousTotal = 0;
	/**
	 * Starts true because onActivityCreated requests the first page; onScroll clears it only once
	 * the list's item count grows past mPreviousTotal.
	 */
	private boolean mLoading = true;
	/**
	 * Set by onScroll once the next page number would pass mTotalPageCount; while true, no further
	 * page is requested.
	 */
	private boolean mLastPage = false;
	/**
	 * mTotalPageCount starts at 1 and is recomputed from the server's total count each time a
	 * non-empty page arrives.
	 */
	int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS, mTotalPageCount = 1;
	private BroadcastReceiver mMessageReceiver;
	ActionMode mActionMode;
	ListView lv;
	VKTrackPlaylistAdapter mAdapter;
	MusicApp mApp;
	/**
	 * Only ever incremented, so at most three delayed retries happen over the fragment's lifetime.
	 */
	int mTryCount;

	public static VKTrackPlaylistFragment newInstance() {
		return new VKTrackPlaylistFragment();
	}

	/**
	 * Shows the progress indicator and runs the request. A non-empty result updates the totals and
	 * appends its tracks to the adapter. An error either reschedules this same request, asks for
	 * re-authorization, or shows a toast.
	 */
	final void runGetAudio(final VKRequest request) {
		showActionBarProgress();
		request.executeWithListener(new VKRequestListener() {
			private void parse(VKError error) {
				String errorMessage = String.format("Error %d: %s",
						error.errorCode, error.errorMessage);
				// 6: too many requests, retry after a pause
				if (error.errorCode == 6) {
					if (mTryCount < 3) {
						// The retry is posted to run after the pause, so the thread that delivered
						// the error callback is not held up meanwhile.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								runGetAudio(request);
							}
						}, 3000);
						// After the third retry, a later rate-limit error falls through to the
						// toast below.
						mTryCount++;
						return;
					}
				}
				// 5: authorization failed
				if (error.errorCode == 5)
					VKSdk.authorize(Const.VK_SCOPE, true, false);
				// Every error path except a scheduled retry ends here, including after
				// re-authorization; the toast is skipped once the fragment is detached.
				if (getActivity() != null)
					Toast.makeText(getActivity(), errorMessage,
							Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(VKResponse response) {
				if (response.parsedModel instanceof VKAudioArray) {
					VKAudioArray array = (VKAudioArray) response.parsedModel;
					// An empty page changes nothing, so the list does not grow and onScroll keeps
					// mLoading true, which stops further requests.
					if (array.size() > 0) {
						mTotalItemsCount = array.getCount();
						// With a page size of 100, a count of 250 gives 250/100+1 = 3 pages, and
						// an exact 200 also gives 3.
						mTotalPageCount = mTotalItemsCount
								/ Const.VK_TOTAL_ITEMS + 1;
						// The totals are updated even when the view is gone, but tracks are
						// appended only while the fragment still shows its list.
						if (getView() != null && isAdded())
							for (VKApiAudio item : array)
								mAdapter.add(item);
					}
				}
				// The progress indicator is hidden whether or not the response held audio.
				hideActionBarProgress();
			}

			@Override
			public void onError(VKError error) {
				hideActionBarProgress();
				// When the error wraps an API error, parse checks and shows the inner error's code
				// and message instead of the outer one's.
				if (error.apiError == null)
					parse(error);
				else
					parse(error.apiError);
			}
		});
	}

	/**
	 * The receiver below acts only on the "service" action; "update_link" broadcasts are received
	 * but ignored.
	 */
	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter("service");
		filter.addAction("update_link");
		return filter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The app records this activity as current; the receiver acts on next, previous and pause
		// only while compareActivity still matches it, and onResume records it again.
		mApp = (MusicApp) getActivity().getApplication();
		mApp.setCurrentActivity(getActivity());
		// mAdapter must already exist here; it is created in onCreateView, which runs before this
		// method.
		runGetAudioList();
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, VKApiAudio item) {
				// Outside action mode a tap plays the track; inside it the tap toggles the row's
				// selection.
				if (mActionMode == null) {
					if (mAdapter != null)
						mAdapter.play(item);
				} else
					checkListViewActionItem(position);
			}

			@Override
			public void onItemLongClick(int position) {
				// A long press starts action mode only if none is active, then vibrates and
				// selects the pressed row.
				if (mActionMode == null) {
					mActionMode = ((VKMyMusic) getActivity())
							.startSupportActionMode(mActionModeCallback);
					Tools.vibrate(getActivity().getApplicationContext());
					checkListViewActionItem(position);
				}
			}

			// Toggles the row's check. When the last row is unchecked, action mode ends; otherwise
			// the title shows how many rows are selected.
			private void checkListViewActionItem(int position) {
				SparseBooleanArray sbArray = lv.getCheckedItemPositions();
				if (sbArray != null) {
					boolean isNeedCheck = !sbArray.get(position);
					lv.setItemChecked(position, isNeedCheck);
					// Unchecking leaves a false entry in the array, so it is deleted to make
					// size() count only checked rows.
					if (!isNeedCheck)
						lv.getCheckedItemPositions().delete(position);
					sbArray = lv.getCheckedItemPositions();
					if (sbArray.size() == 0) {
						mActionMode.finish();
					} else {
						mActionMode.setTitle(sbArray.size() + " "
								+ getString(R.string.vk_my_music_actionbar_tracks));
					}
				}
			}
		});
		mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null && isAdded() && getView() != null
						&& action.compareTo("service") == 0
						&& mAdapter != null) {
					// status codes sent by the player service
					switch (intent.getIntExtra("status", MusicService.STATUS_UNKNOWN)) {
					// A finished track and an explicit next both advance to the following track.
					case MusicService.STATUS_COMPLETE:
					case MusicService.STATUS_NEXT:
						if (mApp.compareActivity(getActivity()))
							mAdapter.playNext();
						break;
					case MusicService.STATUS_PREVIOUS:
						if (mApp.compareActivity(getActivity()))
							mAdapter.playPrevious();
						break;
					case MusicService.STATUS_PAUSE:
						if (mApp.compareActivity(getActivity()))
							mAdapter.pause();
						break;
					// On a playback error, the country is looked up from the device's IP, and a
					// toast is shown only if the device is online and the result is "us".
					case MusicService.STATUS_ERROR:
						GetCountryByIPTask task = new GetCountryByIPTask();
						task.setOnResultListener(new OnResultListener() {
							@Override
							public void onComplete(String result) {
								if (getActivity() != null
										&& Tools.isOnline(getActivity()))
									if (result.compareTo("us") == 0)
										Toast.makeText(
												getActivity(),
												getString(R.string.download_file_complete_unsuccessfull_recieve_track_source),
												Toast.LENGTH_LONG).show();
							}
						});
						task.execute(getString(R.string.country_lookup_url));
						break;
					default:
						break;
					}
				}
			}
		};
		// Registered here and unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, getFilter());
	}

	Callback mActionModeCallback = new Callback() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;
			switch (item.getItemId()) {
			case R.id.vk_im_action_download_file:
				// Starts one download service call per checked track, passing its URL, title and
				// artist; tracks without a URL are skipped.
				SparseBooleanArray sbArrayD = lv.getCheckedItemPositions();
				if (sbArrayD != null) {
					for (int i = 0; i < sbArrayD.size(); i++) {
						int p = sbArrayD.keyAt(i);
						if (sbArrayD.get(p)) {
							VKApiAudio audio = (VKApiAudio) lv
									.getItemAtPosition(p);
							Intent download = new Intent("fun.tgs.music.player.action.DOWNLOAD");
							if (audio != null && audio.url != null) {
								download.putExtra("track_uri", audio.url);
								download.putExtra("track_name", audio.title);
								download.putExtra("track_artist", audio.artist);
								mApp.startService(download);
							}
						}
					}
				}
				mode.finish();
				handled = true;
				break;
			case R.id.vk_my_music_actionbar_action_compose:
				if (mAdapter != null) {
					SparseBooleanArray sbArray = lv.getCheckedItemPositions();
					if (sbArray != null) {
						VKAudioArray audioDeleteTemp = new VKAudioArray();
						// Keys come in ascending order, so each earlier removal lowers the later
						// indexes. For example, checked rows 2 and 5 read adapter items 2 and then
						// 5-1 = 4.
						for (int i = 0; i < sbArray.size(); i++) {
							int p = sbArray.keyAt(i);
							// every earlier removal shifts the remaining items up by one
							VKApiAudio audio = (VKApiAudio) mAdapter.getItem(p - i);
							audioDeleteTemp.add(audio);
							mAdapter.remove(audio);
						}
						// Rows are removed locally before the server deletion runs; if the batch
						// fails, only a toast appears and the rows are not restored.
						runDeleteAudioTask(audioDeleteTemp);
					}
				}
				mode.finish();
				handled = true;
				break;
			case R.id.vk_im_action_love_track:
				// Loving tracks needs Last.fm sync turned on and a session; without them the mode
				// simply ends.
				if (mAdapter != null && mApp != null && mApp.isSyncLastFM()) {
					Session session = mApp.getLastFMSession();
					if (session != null) {
						SparseBooleanArray array = lv.getCheckedItemPositions();
						if (array != null) {
							for (int i = 0; i < array.size(); i++) {
								int p = array.keyAt(i);
								if (array.get(p)) {
									VKApiAudio audio = (VKApiAudio) lv
											.getItemAtPosition(p);
									if (audio != null && audio.artist != null
											&& audio.title != null) {
										String artist = audio.artist;
										String title = audio.title;
										// One task is started per checked track that has both an
										// artist and a title.
										LastFMLoveTrackTask task = new LastFMLoveTrackTask(
												session);
										task.setOnLoveListener(new LoveEvent() {
											@Override
											public void onFail(Exception e) {
												if (getView() != null
														&& isAdded()
														&& getActivity() != null
														&& mApp
																.getApplicationContext() != null) {
													String text = e
															.getMessage();
													if (text != null)
														Toast.makeText(
																mApp.getApplicationContext(),
																text,
																Toast.LENGTH_LONG)
																.show();
												}
											}

											@Override
											public void onSuccess(String track) {
												if (getView() != null
														&& isAdded()
														&& getActivity() != null) {
													Toast.makeText(
															getActivity(),
															getString(
																	R.string.lastfm_add_track_into_favorite_list,
																	track),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
										task.execute(artist, title);
									}
								}
							}
						}
					}
				}
				// All three actions end the mode, and onDestroyActionMode then clears the checks.
				mode.finish();
				handled = true;
				break;
			default:
				break;
			}
			return handled;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.vk_context_action_mode_track, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the checks and notifying the adapter redraws every row unselected. Nulling
			// mActionMode makes taps play tracks again.
			if (lv.getCheckedItemPositions() != null)
				lv.getCheckedItemPositions().clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			mActionMode = null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter is created here so that onActivityCreated, which runs later, can load into
		// it and attach click listeners.
		View view = inflater.inflate(R.layout.layout_my_music, container, false);
		if (view != null) {
			lv = (ListView) view
					.findViewById(R.id.layout_listview_vk_albums_list_view);
			mAdapter = new VKTrackPlaylistAdapter(getActivity(),
					R.layout.layout_line_item_vk_audio);
			lv.setAdapter(mAdapter);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mApp != null)
			mApp.setCurrentActivity(getActivity());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, when the first page of 100 arrives, the total goes from 0 to 100, so
		// mLoading is cleared, mPreviousTotal becomes 100 and mCurrentPage becomes 1.
		if (mLoading) {
			if (totalItemCount > mPreviousTotal) {
				mLoading = false;
				mPreviousTotal = totalItemCount;
				mCurrentPage++;
				// With mTotalPageCount 3, after page 2 the check is 3 > 3, which is false, and
				// after page 3 it is 4 > 3, which ends paging.
				mLastPage = mCurrentPage + 1 > mTotalPageCount;
			}
		}
		// load the next page when the end of the list comes near
		if (!mLastPage && !mLoading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
			runGetAudioList();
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

	/**
	 * Builds one audio delete request per track, keyed by audio_id and owner_id, and sends them
	 * all as one batch. Only failures are reported; an exception while building the requests is
	 * logged.
	 */
	protected void runDeleteAudioTask(VKAudioArray audioDelete) {
		try {
			ArrayList<VKRequest> requests = new ArrayList<VKRequest>();
			for (VKApiAudio audioDeleteItem : audioDelete) {
				VKParameters parameters = VKUtil.paramsFrom("audio_id",
						audioDeleteItem.id);
				parameters.put("owner_id", audioDeleteItem.owner_id);
				VKRequest requestDelete = VKApi.audios().delete(parameters);
				requests.add(requestDelete);
			}
			VKBatchRequest batch = new VKBatchRequest(requests
					.toArray(new VKRequest[requests.size()]));
			batch.executeWithListener(new VKBatchRequestListener() {
				// Handles errors the same way as runGetAudio, but with no retry for rate-limit
				// errors.
				private void parse(VKError error) {
					String errorMessage = String.format("Error %d: %s",
							error.errorCode, error.errorMessage);
					// 5: authorization failed
					if (error.errorCode == 5)
						VKSdk.authorize(Const.VK_SCOPE, true, false);
					if (getActivity() != null)
						Toast.makeText(getActivity(), errorMessage,
								Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(VKError error) {
					if (error.apiError == null)
						parse(error);
					else
						parse(error.apiError);
				}
			});
		} catch (Exception e) {
			if (getActivity() != null)
				Logger.error(getActivity(), e);
		}
	}

	/**
	 * Requests the next page of the user's tracks, with count set to the page size. Any exception
	 * while building the request is logged at debug level instead of being shown.
	 */
	protected void runGetAudioList() {
		try {
			// The offset is the number of tracks the list holds, so tracks deleted from it (and
			// from the server's list) are not skipped over; after two full pages it is 200.
			VKParameters parameters = VKUtil.paramsFrom("offset", String
					.valueOf(mAdapter.getCount()));
			parameters.put("count", Const.VK_TOTAL_ITEMS);
			runGetAudio(VKApi.audios().get(parameters));
		} catch (Exception e) {
			if (getActivity() != null)
				Logger.debug(getActivity(), e);
		}
	}
}
