/*
 * Runs one page of the artist search for a fragment off the main thread. The background step reads
 * the fragment's query and current page and writes its total item and page counts. The main-thread
 * step then either creates the list adapter from the first page's results or appends later pages
 * to it. The action bar progress shown before the work starts is hidden again when it ends.
 */
package fun.tgs.music.fragments;

import a.a.a.ad;
import de.umass.lastfm.Result;
import a.a.a.d;
import a.a.a.i;
import de.umass.xml.DomElement;

import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.adapters.SearchArtistListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class SearchArtistTask extends AsyncTask<Void, Void, Collection> {
	final SearchArtistResultFragment fragment;

	SearchArtistTask(SearchArtistResultFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.showActionBarProgress();
	}

	@Override
	protected Collection doInBackground(Void... params) {
		try {
			// Any exception from search becomes null, which onPostExecute treats as an error; an
			// unsuccessful response instead gives an empty list, which is handled like normal
			// results.
			return search();
		} catch (Exception e) {
			Logger.debug(this, e);
			return null;
		}
	}

	public Collection search() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("artist", fragment.mQuery);
		map.put("page", String.valueOf(fragment.mCurrentPage));

		Result response = i.getInstance().call(
				"artist.search", "YOUR_LASTFM_API_KEY", map);

		if (!response.isSuccessful()) {
			// Error
			return Collections.emptyList();
		}

		DomElement element = response.getContentElement();
		DomElement matches = element.getChild("artistmatches");
		try {
			// If the total cannot be read or parsed, the error is logged, the earlier page counts
			// stay, and the matches are still returned.
			fragment.mTotalItemsCount = Integer.valueOf(element.getChild(
					"opensearch:totalResults").getText());
			// Example: if LASTFM_TOTAL_ITEMS is 30 and there are 95 results, this gives 94/30+1 =
			// 4 pages; 90 results give 3.
			fragment.mTotalPageCount = (fragment.mTotalItemsCount - 1)
					/ Const.LASTFM_TOTAL_ITEMS + 1;

		} catch (Exception e) {
			if (fragment.getActivity() != null) {
				Logger.error(fragment.getActivity(), e);
			}
		}
		return ad.buildCollection(matches, d.class);
	}

	@Override
	protected void onPostExecute(Collection result) {
		// Results that arrive after cancellation or after the view is gone are dropped, but the
		// progress is still hidden below.
		if (!isCancelled() && fragment.getView() != null && fragment.isAdded()) {
			if (result == null) {
				// error

				if (fragment.getActivity() != null
						&& !Tools.isOnline(fragment.getActivity())) {
					Toast.makeText(fragment.getActivity(),
							fragment.getString(R.string.NO_INTERNET_ERROR),
							Toast.LENGTH_LONG).show();
				}
				// The load ends, so that a later scroll asks for the page again.
				fragment.mLoading = false;

			} else {

				// Even an empty first result creates the adapter, so runSearch will not start the
				// first page again.
				if (fragment.mAdapter == null) {
					// create new adapter

					fragment.mAdapter = new SearchArtistListAdapter(
							fragment.getActivity(),
							R.layout.view_simple_artist, result);
					fragment.lv.setAdapter(fragment.mAdapter);

				} else {
					// Load more items
					for (d item : (Collection<d>) result) {
						fragment.mAdapter.add(item);
					}
					fragment.mAdapter.notifyDataSetChanged();
				}
			}
		}

		fragment.hideActionBarProgress();
		super.onPostExecute(result);
	}
}
