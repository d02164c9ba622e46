/*
 * Fetches one page of loved tracks for the fragment's mCurrentPage in the background and adds it
 * to the fragment's list. run writes the page size and total page count straight into the
 * fragment, and onScroll's paging depends on those fields. onPreExecute shows the action bar
 * progress and onPostExecute hides it whatever the result.
 */
package fun.tgs.music.fragments;

import a.a.a.ar;
import a.a.a.y;
import a.a.a.an;

import android.view.View;
import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.adapters.FavoriteTrackListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Collection;

class GetFavoritesTracksTask extends AsyncTask<Void, Void, Collection> {
	final FavoriteFragment fragment;

	GetFavoritesTracksTask(FavoriteFragment fragment) {
		this.fragment = fragment;
	}

	public Collection run() {
		// Exceptions from this call reach doInBackground, which logs them and returns null.
		y<an> lovedTracks = ar.getLovedTracks(fragment.mApp.getLastFMUsername(), fragment.mCurrentPage, "YOUR_LASTFM_API_KEY");
		// A full page gives a size such as 50, which onScroll compares with 50.
		fragment.mTotalItemsCount = lovedTracks.getPageResults().size();
		fragment.mTotalPageCount = lovedTracks.getTotalPages();

		return lovedTracks.getPageResults();
	}

	@Override
	protected Collection doInBackground(Void... params) {
		Collection result = null;

		try {
			result = run();
		} catch (Exception e) {
			Logger.debug(this, e);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Collection result) {
		// The UI changes only while the task is not cancelled and the fragment is attached with a
		// view.
		if (!isCancelled() && (fragment.getView() != null) && fragment.isAdded()) {
			if (result == null) {
				if ((fragment.getActivity() != null) && !Tools.isOnline(fragment.getActivity()))
					Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_no_connection), Toast.LENGTH_LONG).show();
				// The load ends, so that a later scroll asks for the page again.
				fragment.mLoading = false;
			} else if (result.size() == 0) {
				// An empty page hides the list and shows the no-loved-tracks message.
				fragment.lv.setVisibility(View.INVISIBLE);
				fragment.btnSettings.setVisibility(View.INVISIBLE);
				fragment.syncMsg.setText(R.string.error_no_loved_tracks);
			} else {
				fragment.lv.setVisibility(View.VISIBLE);
				// The first non-empty page creates the adapter and wires its click events; later
				// pages are appended.
				if (fragment.mAdapter == null) {
					fragment.mAdapter = new FavoriteTrackListAdapter(fragment.getActivity(), R.layout.activity_lounge_list_item, result);
					fragment.lv.setAdapter(fragment.mAdapter);
					fragment.initAdapterEvents();
				} else {
					for (an track: (Collection<an>)result)
						fragment.mAdapter.add(track);
					fragment.mAdapter.notifyDataSetChanged();
				}
			}
		}

		fragment.hideActionBarProgress();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.showActionBarProgress();
	}

}
