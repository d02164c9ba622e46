package fun.tgs.music.fragments;

import a.a.a.ar;
import a.a.a.an;
import a.a.a.y;

import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;
import fun.tgs.music.tools.Logger;

import java.util.Collection;

/**
 * Fetches one page of Last.fm recent tracks for the user and appends them to the adapter.
 */
class LoadPlayHistoryTask extends AsyncTask<Void, Void, Collection<an>> {
    final PlayHistoryFragment fragment;

    LoadPlayHistoryTask(PlayHistoryFragment fragment) {
        this.fragment = fragment;
    }

    protected Collection<an> doInBackground(Void... params) {
        // Runs off the UI thread and reads mCurrentPage at that moment, so the page advanced by
        // onScroll is the one fetched. A failed request gives null.
        y<an> page;
        try {
            page = ar.getRecentTracks(this.fragment.mApp.getLastFMUsername(),
                    this.fragment.mCurrentPage,
                    Const.LASTFM_TOTAL_ITEMS.intValue(),
                    "YOUR_LASTFM_API_KEY");
        } catch (Exception e) {
            Logger.debug(this, e);
            return null;
        }
        this.fragment.mTotalPageCount = page.getTotalPages();
        // Upper bound only: e.g. 4 pages of a page size of 50 gives 200, though the last page may
        // hold fewer.
        this.fragment.mTotalItemsCount = this.fragment.mTotalPageCount * Const.LASTFM_TOTAL_ITEMS.intValue();
        return page.getPageResults();
    }

    protected void onPostExecute(Collection<an> tracks) {
        super.onPostExecute(tracks);
        // A failed page adds nothing and ends the load, so that a later scroll asks for it again.
        if (tracks == null) {
            this.fragment.mLoading = false;
            this.fragment.hideActionBarProgress();
            return;
        }
        // Rows are appended in page order, so earlier pages stay above later ones.
        for (an track : tracks) {
            this.fragment.mAdapter.add(track);
        }
        this.fragment.hideActionBarProgress();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.fragment.showActionBarProgress();
    }
}
