package fun.tgs.music.loaders;

import a.a.a.y;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Collection;

import fun.tgs.music.tools.Logger;

/**
 * Loads one page of a paged Last.fm list. The caller sets the page to load and reads back the
 * page loaded and the total pages after each load; it advances the page itself. A failed load
 * gives null.
 */
public abstract class LastFMPageLoader<T> extends AsyncTaskLoader<Collection<T>> {

    private int mCurrentPage;
    private int mTotalPages;

    LastFMPageLoader(Context context) {
        super(context);
    }

    /**
     * @return the page of the list, from Last.fm
     */
    abstract y<T> loadPage(int page);

    @Override
    public Collection<T> loadInBackground() {
        try {
            // Reads mCurrentPage as the caller set it before the load; the loader never moves the
            // page on by itself.
            y<T> page = loadPage(mCurrentPage);
            // Set only on a successful load, so a failed load keeps the previous total.
            mTotalPages = page.getTotalPages();
            return page.getPageResults();
        } catch (Exception e) {
            Logger.error(this, e);
            return null;
        }
    }

    /**
     * No result is cached: every start of the loader fetches the page again.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public void setTotalPages(int totalPages) {
        mTotalPages = totalPages;
    }
}
