package fun.tgs.music.fragments;

import a.a.a.d;
import a.a.a.w;
import a.a.a.y;

import android.view.View;

import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Fetches page mCurrentPage of the user's history artists and appends them to the grid adapter.
 */
class ArtistsHistoryFragment$GetHistoryArtistListTask extends AsyncTask {

    final ArtistsHistoryFragment fragment;

    ArtistsHistoryFragment$GetHistoryArtistListTask(final ArtistsHistoryFragment historyFragment) {
        super();
        fragment = historyFragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }

    protected Collection doInBackground(Void params[]) {
        Collection artistList = null;
        try {
            // Unlike the album task, this does not advance mCurrentPage; only onScroll does.
            y result = w.getArtists(fragment.mApp.getLastFMUsername(), fragment.mCurrentPage, Const.LASTFM_TOTAL_ITEMS.intValue(), "YOUR_LASTFM_API_KEY");
            fragment.mTotalPageCount = result.getTotalPages();
            // For example, a page size of 50 with 4 pages gives 200.
            fragment.mTotalItemsCount = Const.LASTFM_TOTAL_ITEMS.intValue() * fragment.mTotalPageCount;
            artistList = result.getPageResults();
        }
        catch (Exception e) {
            // Logged only while attached, since Logger.error takes the activity.
            if (fragment.getActivity() != null)
                Logger.error(fragment.getActivity(), e);
        }
        return artistList;
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((Collection) result);
    }

    protected void onPostExecute(final Collection result) {
        // A null result (any failure) leaves the adapter unchanged, hides the bar and ends the
        // load, so that a later scroll asks for the page again.
        if (result == null && !isCancelled()) {
            fragment.progress.setVisibility(View.GONE);
            fragment.mLoading = false;
        }
        if (result != null && !isCancelled()) {
            if (fragment.getView() != null && fragment.isAdded()) {
                final Iterator iterator = result.iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    final d artist = (d) iterator.next();
                    fragment.adapter.add(artist);
                } while (true);
                // The bar is hidden only after a page is delivered to a live view.
                fragment.progress.setVisibility(View.GONE);
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        fragment.progress.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }
}
