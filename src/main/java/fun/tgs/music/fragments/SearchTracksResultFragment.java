/*
 * Shows Last.fm track.search results for the query passed in the fragment arguments, fetching one
 * page per SearchTracksTask and appending later pages as the list scrolls near its end.
 * onActivityCreated starts the first fetch and registers MessageReceiver for local "service" and
 * "update_link" broadcasts. onDestroyView unregisters that receiver and stops any running
 * SearchManager. A click plays an item that already has a URI or starts a SearchManager lookup; a
 * long click opens a contextual action mode whose callback downloads or loves the checked items.
 * The paging fields are shared by onScroll and the task, which reads mCurrentPage for its request
 * and writes the page totals back.
 */
package fun.tgs.music.fragments;

import a.a.a.ad;
import a.a.a.an;
import a.a.a.i;
import de.umass.lastfm.Result;
import de.umass.lastfm.Session;
import de.umass.xml.DomElement;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.SearchResult;
import fun.tgs.music.adapters.SearchTrackListAdapter;
import fun.tgs.music.player.MusicService;
import fun.tgs.music.tasks.GetCountryByIPTask;
import fun.tgs.music.tasks.LastFMLoveTrackTask;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.SearchManager;
import fun.tgs.music.tools.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
	 * Number of rows left below the visible ones at which onScroll asks for the next page.
	 */
	private int mVisibleThreshold = 5;
	/**
	 * 1-based page number sent as the "page" parameter; onScroll increments it each time a fetch
	 * grows the list.
	 */
	int mCurrentPage = 1;
	/**
	 * Item count seen after the last completed fetch; a larger totalItemCount in onScroll means a
	 * fetch has landed.
	 */
	private int mPreviousTotal = 0;
	/**
	 * Starts true because the first fetch from onActivityCreated is in flight; onScroll clears it
	 * when rows arrive and sets it when it starts another fetch.
	 */
	boolean mLoading = true;
	private boolean mLastPage = false;
	int mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS;
	/**
	 * Replaced from opensearch:totalResults by SearchTracksTask.search; if that value cannot be
	 * parsed it stays 1, and paging stops after the first page.
	 */
	int mTotalPageCount = 1;

	/**
	 * Both actions are handled by MessageReceiver.onReceive.
	 */
	public IntentFilter getFilter() {
		IntentFilter intentFilter = new IntentFilter("service");
		intentFilter.addAction("update_link");
		return intentFilter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// runSearch starts a fetch only while mAdapter is null, so a list that is already filled
		// is not fetched again.
		runSearch();
		mApp = (MusicApp) getActivity().getApplication();
		mApp.setCurrentActivity(getActivity());
		mMessageReceiver = new MessageReceiver(this);
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Registered here and unregistered in onDestroyView, so broadcasts reach the receiver only
		// while this fragment has a view.
		mBroadcastManager.registerReceiver(mMessageReceiver, (getFilter()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_tracks_result, container,
				false);
		// If inflation yields null, neither mQuery nor lv is set.
		if (v == null)
			return null;
		// mQuery becomes the "track" parameter of every search; newInstance stores it under
		// "query".
		mQuery = getArguments().getString("query");
		lv = (ListView) v.findViewById(R.id.listView);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a running link lookup so that its listeners stop acting on this fragment.
		clearSearchManager();
		// mBroadcastManager is still null if onActivityCreated never ran.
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
			new SearchTracksTask(this).execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (mLoading) {
			// A larger count than last time means a fetch finished. For example, a first page of
			// 30 rows gives 30 > 0, so mPreviousTotal becomes 30 and mCurrentPage becomes 2, the
			// page the next fetch will request.
			if (totalItemCount > mPreviousTotal) {
				mLoading = false;
				mPreviousTotal = totalItemCount;
				mCurrentPage++;
				// Once the next page would pass the last one, one final fetch is made if that page
				// exists and loading stops for good.
				if (mCurrentPage + 1 > mTotalPageCount) {
					mLastPage = true;
					// With 4 pages, when page 3 lands mCurrentPage becomes 4, so 5 > 4 sets
					// mLastPage and page 4 is fetched here.
					if (mCurrentPage <= mTotalPageCount)
						new SearchTracksTask(this).execute();
				}
			}
		}

		// request the next page once the end of the list comes close
		if (!mLastPage && !mLoading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
			// With 30 rows and 10 visible, a fetch starts once the first visible row is 15 or
			// more, since 30 - 10 <= 15 + 5.
			new SearchTracksTask(this).execute();
			mLoading = true;
		}
	}

	private void clearSearchManager() {
		if (searchManager != null)
			searchManager.stop();
	}

	/**
	 * Replaces any running lookup with one for a single item. PlayLinkListener plays the item when
	 * a link is found, and PlayLinkStopRunnable moves on to the next item when none was found.
	 */
	final void updateTrackLink(final an selectedTrack) {
		clearSearchManager();
		if (getActivity() != null) {
			searchManager = new SearchManager(getActivity());
			searchManager
					.setOnSearchEvent(new PlayLinkListener(this));
			searchManager.run(selectedTrack);
		}
	}

	/**
	 * Looks up links for every item in the list; DownloadLinkListener sends a download intent to
	 * the service for each result that has a URI.
	 */
	final void downloadTracks(final ArrayList<an> list) {
		clearSearchManager();
		if (getActivity() != null) {
			searchManager = new SearchManager(getActivity());
			searchManager.setOnSearchEvent(new DownloadLinkListener(this));
			searchManager.run(list);
		}
	}

	/**
	 * Called by SearchTracksTask right after it creates the adapter, because mAdapter is null
	 * before that.
	 */
	final void initAdapterEvents() {
		mAdapter
				.setOnItemClickListener(new TrackItemClickListener(this));
	}

	/**
	 * One callback is shared by every action mode started from onItemLongClick.
	 */
	ActionMode.Callback mActionModeCallback = new TracksActionModeCallback(this);

	/**
	 * The query bundled here is read back in onCreateView.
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
		// lv is assigned in onCreateView, which runs before onViewCreated.
		lv.setOnScrollListener(this);
	}

	/**
	 * Handles the contextual menu opened by a long click, acting on the list's checked positions.
	 */
	static class TracksActionModeCallback implements ActionMode.Callback {
		final SearchTracksResultFragment fragment;

		TracksActionModeCallback(SearchTracksResultFragment searchTracksResultFragment) {
			fragment = searchTracksResultFragment;
		}

		@Override
		public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
			boolean handled = true;
			switch (menuItem.getItemId()) {
				case R.id.menu_download_all:
					// Only positions whose value is true are taken, so entries kept with false are
					// skipped.
					SparseBooleanArray checked = fragment.lv.getCheckedItemPositions();
					if (checked != null) {
						ArrayList<an> tracks = new ArrayList<an>();
						for (int i = 0; i < checked.size(); i++) {
							int position = checked.keyAt(i);
							if (checked.get(position)) {
								tracks.add((an) fragment.lv.getItemAtPosition(position));
							}
						}

						fragment.downloadTracks(tracks);
					}
					// Both menu actions end the mode, which clears the checks in
					// onDestroyActionMode.
					actionMode.finish();
					break;

				case R.id.menu_love_all:
					// Loving runs only when Last.fm sync is on and a session exists; each checked
					// item with both an artist and a name gets its own LastFMLoveTrackTask.
					if (fragment.mAdapter != null && fragment.mApp != null && fragment.mApp.isSyncLastFM()) {
						Session session = fragment.mApp.getLastFMSession();
						if (session != null) {
							SparseBooleanArray selected = fragment.lv.getCheckedItemPositions();
							if (selected != null) {
								for (int i = 0; i < selected.size(); i++) {
									int position = selected.keyAt(i);
									if (selected.get(position)) {
										an track = (an) fragment.lv.getItemAtPosition(position);
										if (track != null && track.getArtist() != null && track.getName() != null) {
											String artist = track.getArtist();
											String title = track.getName();
											LastFMLoveTrackTask loveTask = new LastFMLoveTrackTask(session);
											loveTask.setOnLoveListener(new TrackLoveListener(this));
											loveTask.execute(artist, title);
										}
									}
								}
							}
						}
					}
					actionMode.finish();
					break;

				default:
					handled = false;
					break;
			}
			return handled;
		}

		@Override
		public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
			actionmode.getMenuInflater().inflate(R.menu.menu_search_result_contextual, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode actionmode) {
			// Clearing the checks and notifying the adapter redraws the rows without their
			// selection.
			if (fragment.lv.getCheckedItemPositions() != null) {
				fragment.lv.getCheckedItemPositions().clear();
			}
			if (fragment.mAdapter != null) {
				fragment.mAdapter.notifyDataSetChanged();
			}
			// With the mode set to null, the next long click can start a new mode, and item clicks
			// play again instead of toggling checks.
			fragment.mActionMode = null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
			// Returning false means the menu needs no update.
			return false;
		}
	}

	/**
	 * Reports the outcome of each love task as a toast, but only while the fragment is still
	 * attached and has a view.
	 */
	static class TrackLoveListener implements LastFMLoveTrackTask.LoveEvent {
		final TracksActionModeCallback callback;

		TrackLoveListener(TracksActionModeCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFail(Exception exception) {
			// A failure whose exception has no message shows no toast.
			if (callback.fragment.getView() != null && callback.fragment.isAdded() && callback.fragment.getActivity() != null && callback.fragment.mApp.getApplicationContext() != null) {
				String message = exception.getMessage();
				if (message != null) {
					Toast.makeText(callback.fragment.mApp.getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onSuccess(String lovedTrack) {
			if (callback.fragment.getView() != null && callback.fragment.isAdded() && callback.fragment.getActivity() != null) {
				Toast.makeText(callback.fragment.getActivity(), callback.fragment.getString(R.string.message_love_vk_cortege_tracks, lovedTrack),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class MessageReceiver extends BroadcastReceiver {

		MessageReceiver(SearchTracksResultFragment fragment) {
			super();
			this.fragment = fragment;
		}

		final SearchTracksResultFragment fragment;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// Broadcasts that arrive after the fragment is detached or has lost its view are
			// ignored.
			if (!fragment.isAdded() || fragment.getView() == null) {
				return;
			}
			if (action.compareTo("service") == 0) {
				if (fragment.mAdapter == null) {
					return;
				}
				switch (intent.getIntExtra("status", MusicService.STATUS_UNKNOWN)) {
				default:
					break;

				case MusicService.STATUS_PREVIOUS:
					// Player broadcasts act only when mApp.compareActivity accepts this fragment's
					// activity, which onActivityCreated and onResume register through
					// setCurrentActivity.
					if (fragment.mApp.compareActivity(fragment.getActivity())) {
						fragment.mAdapter.playPrevious();
					}
					break;

				case MusicService.STATUS_PAUSE:
					if (fragment.mApp.compareActivity(fragment.getActivity())) {
						fragment.mAdapter.pause();
					}
					break;

				// STATUS_NEXT and STATUS_COMPLETE advance to the next track, looking up its link first
				// when the track needs one.
				case MusicService.STATUS_NEXT:
				case MusicService.STATUS_COMPLETE:
					if (!fragment.mApp.compareActivity(fragment.getActivity())) {
						break;
					}
					if (fragment.mAdapter == null || fragment.mAdapter.getCount() == 0) {
						break;
					}
					an track = fragment.mAdapter.getNextTrack();
					// An item with a URI plays at once; otherwise its row shows progress while
					// updateTrackLink looks up the link.
					if (track.hasUri()) {
						fragment.mAdapter.play(track);
						break;
					}
					fragment.mAdapter.setProgressBar(fragment.mAdapter.getPosition(track));
					fragment.updateTrackLink(track);
					break;

				case MusicService.STATUS_ERROR:
					// The country lookup uses a URL from resources; CountryResultListener decides
					// whether to show a toast.
					GetCountryByIPTask task = new GetCountryByIPTask();
					task.setOnResultListener(new CountryResultListener(this));
					task.execute(fragment.getString(R.string.country_lookup_url));
					break;
				}
			} else if (action.compareTo("update_link") == 0 && intent.hasExtra("track_uri")) {
				if (fragment.mAdapter == null) {
					return;
				}
				if (fragment.getView() == null) {
					return;
				}
				if (!fragment.isAdded()) {
					return;
				}
				an track = fragment.mAdapter.getSelectedTrack();
				if (track == null) {
					return;
				}
				String trackUri = intent.getStringExtra("track_uri");
				if (trackUri == null || trackUri.length() <= 0) {
					return;
				}
				track.setUri(trackUri);
			}
		}
	}

	/**
	 * Handles the country code returned for STATUS_ERROR of the service broadcast.
	 */
	static class CountryResultListener implements GetCountryByIPTask.OnResultListener {
		final MessageReceiver receiver;

		CountryResultListener(MessageReceiver receiver) {
			this.receiver = receiver;
		}

		@Override
		public void onComplete(String countryCode) {
			if (receiver.fragment.getActivity() == null) {
				return;
			}
			if (!Tools.isOnline(receiver.fragment.getActivity()))
				return;
			if (countryCode.compareTo("us") == 0) {
				Toast.makeText(receiver.fragment.getActivity(), receiver.fragment.getString(R.string.message_gps_message), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends each item found by a multi-item lookup to the player service as a download request.
	 */
	static class DownloadLinkListener implements SearchManager.SearchEvent {
		final SearchTracksResultFragment fragment;

		DownloadLinkListener(SearchTracksResultFragment fragment) {
			super();
			this.fragment = fragment;
		}

		public boolean isFonded;

		@Override
		public void onProgress(an track) {
			isFonded = true;
			Intent intent = new Intent("fun.tgs.music.player.action.DOWNLOAD");
			// Items without a URI are skipped; the others go out with their URI, name and artist
			// as extras.
			if (track == null || track.getUri() == null) {
				return;
			}
			intent.putExtra("track_uri", track.getUri());
			intent.putExtra("track_name", track.getName());
			intent.putExtra("track_artist", track.getArtist());
			fragment.mApp.startService(intent);
		}

		@Override
		public void onStart() {
			// Offline shows a toast and no progress; online shows the action bar progress, which
			// onStop hides.
			if (fragment.getActivity() == null) {
				return;
			} else if (!Tools.isOnline(fragment.getActivity())) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.message_search_err_offline), Toast.LENGTH_LONG).show();
				return;
			} else {
				fragment.showActionBarProgress();
				return;
			}
		}

		@Override
		public void onStop() {
			fragment.hideActionBarProgress();
		}
	}

	/**
	 * Plays the item found by a single-item lookup and, through PlayLinkStopRunnable, skips ahead
	 * when nothing was found.
	 */
	static class PlayLinkListener implements SearchManager.SearchEvent {
		final SearchTracksResultFragment fragment;

		PlayLinkListener(SearchTracksResultFragment fragment) {
			super();
			this.fragment = fragment;

		}

		/**
		 * Stays false when the lookup ends without any onProgress call; PlayLinkStopRunnable then
		 * plays the next item.
		 */
		public boolean isFonded;

		@Override
		public void onProgress(an selectedTrack) {
			isFonded = true;
			fragment.mAdapter.play(selectedTrack);
			if (fragment.mAdapter != null)
				fragment.mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStart() {
			if (fragment.getActivity() == null)
				return;
			if (!Tools.isOnline(fragment.getActivity())) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.message_search_err_offline),
						Toast.LENGTH_LONG).show();
			} else {
				fragment.showActionBarProgress();
			}
		}

		@Override
		public void onStop() {
			fragment.hideActionBarProgress();
			// The runnable is posted through runOnUiThread so that the adapter is changed on the
			// UI thread, and only while an activity is attached.
			if (fragment.getActivity() != null)
				fragment.getActivity().runOnUiThread(new PlayLinkStopRunnable(this));
		}
	}

	static class PlayLinkStopRunnable
		implements Runnable
	{

		final PlayLinkListener searchEvent;

		PlayLinkStopRunnable(PlayLinkListener searchEvent)
		{
			this.searchEvent = searchEvent;
		}

		@Override
		public void run()
		{
			// Removes the row progress in every case and calls playNext only when no link was
			// found.
			if (searchEvent.fragment.mAdapter == null)
			{
				return;
			} else
			{
				searchEvent.fragment.mAdapter.clearProgressBar();
				if (!searchEvent.isFonded)
				{
					searchEvent.fragment.mAdapter.playNext();
				}
				return;
			}
		}
	}

	/**
	 * Routes adapter clicks either to playback or to toggling checks while an action mode is open.
	 */
	static class TrackItemClickListener implements SearchTrackListAdapter.OnItemClickListener {

		/**
		 * Unchecked positions are deleted so that the array's size counts only checked rows. For
		 * example, two checked rows give a title of "2 " followed by the selected-items string,
		 * and unchecking the last row finishes the mode.
		 */
		private void checkListViewActionItem(int position) {
			SparseBooleanArray checkedPositions = fragment.lv.getCheckedItemPositions();
			if (checkedPositions == null) {
				return;
			} else {
				boolean checked = !checkedPositions.get(position);
				fragment.lv.setItemChecked(position, checked);
				if (!checked)
					fragment.lv.getCheckedItemPositions().delete(position);
				checkedPositions = fragment.lv.getCheckedItemPositions();
				if (checkedPositions.size() == 0) {
					fragment.mActionMode.finish();
				} else {
					fragment.mActionMode.setTitle((new StringBuilder()).append(checkedPositions.size()).append(" ").append(fragment.getString(R.string.menu_selected_items)).toString());
				}
			}
		}

		TrackItemClickListener(SearchTracksResultFragment fragment) {
			this.fragment = fragment;
		}

		final SearchTracksResultFragment fragment;

		@Override
		public void onItemClick(int position, an track) {
			// Without an action mode a click plays the item or looks up its link; inside a mode it
			// toggles the item's check.
			if (fragment.mActionMode == null) {
				if (fragment.mAdapter == null) {
					return;
				}
				if (track.hasUri()) {
					fragment.mAdapter.play(track);
					return;
				}
				fragment.mAdapter.setProgressBar(position);
				fragment.updateTrackLink(track);
				return;
			} else {
				checkListViewActionItem(position);
				return;
			}
		}

		@Override
		public void onItemLongClick(int position, an track) {
			if (fragment.mActionMode == null) {
				// Only the first long click starts the mode; the cast requires the hosting
				// activity to be a SearchResult.
				fragment.mActionMode = ((SearchResult)fragment.getActivity()).startSupportActionMode(fragment.mActionModeCallback);
				Tools.vibrate(fragment.getActivity().getApplicationContext());
				checkListViewActionItem(position);
			}
		}
	}

	/**
	 * Fetches the page in mCurrentPage and either creates the adapter or appends to it.
	 */
	static class SearchTracksTask extends AsyncTask<Void, Void, Collection<an>> {
		final SearchTracksResultFragment fragment;

		SearchTracksTask(SearchTracksResultFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		protected Collection<an> doInBackground(Void... params) {
			try {
				return search();
			}
			catch (Exception e) {
				// Any failure is logged and null is returned, which onPostExecute treats as a
				// failed load.
				Logger.debug(this, e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Collection<an> collection)
		{
			// Results are dropped if the task was cancelled or the fragment has lost its view, but
			// the progress indicator is hidden in every case.
			if (!isCancelled() && fragment.getView() != null && fragment.isAdded())
			{
				if (collection == null)
				{
					if (fragment.getActivity() != null && !Tools.isOnline(fragment.getActivity()))
					{
						Toast.makeText(fragment.getActivity(), fragment.getString(R.string.message_search_err_offline), Toast.LENGTH_LONG).show();
					}
					// The load ends, so that a later scroll asks for the page again.
					fragment.mLoading = false;
				} else
				if (fragment.mAdapter == null)
				{
					// The first non-null result creates the adapter; later ones are appended. An
					// unsuccessful response returns an empty list rather than null, so it creates
					// an empty adapter or appends nothing.
					fragment.mAdapter = new SearchTrackListAdapter(fragment.getActivity(), R.layout.adapter_search_track_manager_item, collection);
					fragment.lv.setAdapter(fragment.mAdapter);
					fragment.initAdapterEvents();
				} else
				{
					an track;
					for (Iterator iterator = collection.iterator(); iterator.hasNext(); fragment.mAdapter.add(track))
					{
						track = (an)iterator.next();
					}

					fragment.mAdapter.notifyDataSetChanged();
				}
			}
			fragment.hideActionBarProgress();
			super.onPostExecute(collection);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shown before the request starts and hidden again in onPostExecute.
			fragment.showActionBarProgress();
		}

		public Collection<an> search()
		{
			Map<String, String> map = new HashMap<String, String>();
			// The fragment fields are read while the task runs, so the request uses whatever page
			// number is current at that moment.
			map.put("track", fragment.mQuery);
			map.put("page", String.valueOf(fragment.mCurrentPage));
			Result response = i.getInstance().call("track.search", "YOUR_LASTFM_API_KEY", map);
			if (!response.isSuccessful()) {
				return Collections.emptyList();
			}
			DomElement root;
			DomElement trackMatches;
			root = response.getContentElement();
			trackMatches = root.getChild("trackmatches");
			try {
				// If the total is missing or is not a number, the exception is logged and the
				// previous counts stay.
				fragment.mTotalItemsCount = Integer.valueOf(root.getChild("opensearch:totalResults").getText()).intValue();
				// Example: 95 results at 30 per page give 1 + 94 / 30 = 4 pages; 90 results give 3.
				fragment.mTotalPageCount = 1 + (fragment.mTotalItemsCount - 1) / Const.LASTFM_TOTAL_ITEMS.intValue();
			}
			catch (Exception e) {
				if (fragment.getActivity() != null) {
					Logger.error(fragment.getActivity(), e);
				}
			}
			return ad.buildCollection(trackMatches,an.class);
		}
	}
}
