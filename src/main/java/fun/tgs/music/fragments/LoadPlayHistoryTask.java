package fun.tgs.music.fragments;

import a.a.a.ar;
import a.a.a.an;
import a.a.a.y;

import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Const;

import java.util.Collection;

/**
 * Fetches one page of Last.fm recent tracks for the user and appends them to the adapter.
 */
class LoadPlayHistoryTask extends AsyncTask<Void, Void, Collection<an>> {
    final PlayHistoryFragment fragment;

    LoadPlayHistoryTask(PlayHistoryFragment o) {
        this.fragment = o;
    }

    protected Collection<an> doInBackground(Void... params) {
        // Runs off the UI thread and reads mCurrentPage at that moment, so the page advanced by
        // onScroll is the one fetched.
        y<an> page = ar.a(this.fragment.mApp.getLastFMUsername(),
                this.fragment.mCurrentPage,
                Const.LASTFM_TOTAL_ITEMS.intValue(),
                "YOUR_LASTFM_API_KEY");
        this.fragment.mTotalPageCount = page.b();
        // Upper bound only: e.g. 4 pages of a page size of 50 gives 200, though the last page may
        // hold fewer.
        this.fragment.mTotalItemsCount = this.fragment.mTotalPageCount * Const.LASTFM_TOTAL_ITEMS.intValue();
        return page.a();
    }

    protected void onPostExecute(Collection<an> tracks) {
        super.onPostExecute(tracks);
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
