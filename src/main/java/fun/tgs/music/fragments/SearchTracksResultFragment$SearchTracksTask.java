package fun.tgs.music.fragments;

import a.a.a.ad;
import de.umass.lastfm.Result;
import a.a.a.an;
import a.a.a.i;
import de.umass.xml.DomElement;

import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.adapters.SearchTrackListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches one page of Last.fm track.search results; the first result creates the adapter and later
 * ones are appended.
 */
class SearchTracksResultFragment$SearchTracksTask extends AsyncTask<Void, Void, Collection<an>> {
	final SearchTracksResultFragment fragment;

	SearchTracksResultFragment$SearchTracksTask(SearchTracksResultFragment s) {
		super();
		this.fragment = s;
	}

	@Override
	protected Collection<an> doInBackground(Void... params) {
		try {
			return search();
		}
		catch (Exception e) {
			// Failures are logged and turn into null, which leads to an offline toast at most.
			Logger.debug(this, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Collection<an> collection)
	{
		// Results arriving after the view is gone are dropped, but the progress bar is still
		// hidden.
		if (!isCancelled() && fragment.getView() != null && fragment.isAdded())
		{
			if (collection == null)
			{
				if (fragment.getActivity() != null && !Tools.isOnline(fragment.getActivity()))
				{
					Toast.makeText(fragment.getActivity(), fragment.getString(R.string.message_search_err_offline), 1).show();
				}
				// The load ends, so that a later scroll asks for the page again.
				fragment.mLoading = false;
			} else
			if (fragment.mAdapter == null)
			{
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
		fragment.showActionBarProgress();
	}

	public Collection<an> search()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("track", fragment.mQuery);
		map.put("page", String.valueOf(fragment.mCurrentPage));
		Result response = i.getInstance().call("track.search", "YOUR_LASTFM_API_KEY", map);
		// An unsuccessful response gives an empty list, which shows no offline toast.
		if (!response.isSuccessful()) {
			return Collections.emptyList();
		}
		DomElement root;
		DomElement trackMatches;
		root = response.getContentElement();
		trackMatches = root.getChild("trackmatches");
		try {
			// If parsing fails, the previous counts stay in place and the track matches are still
			// returned.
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
