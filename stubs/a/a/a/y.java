// Stand-in for the app's obfuscated lastfm-java PaginatedResult (a.a.a.y), over a served
// de.umass.lastfm.PaginatedResult whose items come in their stand-ins.
package a.a.a;

import de.umass.lastfm.PaginatedResult;

import java.util.Collection;

/**
 * One page of a paged Last.fm reply.
 */
public class y<T> {

    private final Collection<T> mItems;
    private final int mTotalPages;

    y(PaginatedResult<?> page) {
        mItems = ad.wrapAll(page.getPageResults());
        mTotalPages = page.getTotalPages();
    }

    /** The same objects on every call. */
    public Collection<T> getPageResults() {
        return mItems;
    }

    public int getTotalPages() {
        return mTotalPages;
    }
}
