/*
 * Shows one artist's details in a list header above a paged list of that artist's top albums.
 * onViewCreated reads the artist name and starts GetArtistInfoTask. That task fills the header
 * with an image and a summary and, unless cancelled, starts GetArtistAlbumsTask for the first
 * page. onScroll requests later pages as the user nears the end of the list. onScroll and the
 * album task share mCurrentPage, mLoading, mPreviousTotal, mLastPage and mTotalPageCount, and both
 * tasks check cancellation, the view and isAdded before touching views.
 */
package fun.tgs.music.fragments;

import a.a.a.a_2;
import a.a.a.ad;
import a.a.a.d;
import a.a.a.i;
import a.a.a.y;
import de.umass.lastfm.ImageSize;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.R;
import fun.tgs.music.adapters.ArtistAlbumListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Collection;
import java.util.Locale;

/**
 * Implements OnScrollListener so that list positions drive paging; onScrollStateChanged stays
 * empty because only onScroll is used.
 */
public class ArtistInfoFragment extends BaseFragment implements AbsListView.OnScrollListener {

    ArtistAlbumListAdapter mAdapter;
    ListView lv;
    String mArtist;
    DisplayImageOptions mImageLoadOptions;
    ProgressBar progress;
    /**
     * AsyncTask for getting artist info
     */
    private GetArtistInfoTask taskArtistInfo;
    /**
     * AsyncTask for getting top artist albums
     */
    GetArtistAlbumsTask taskArtistAlbums;
    ImageView logo;
    TextView info, albumsLabel;
    /**
     * Number of rows left below the visible ones at which the next page is requested.
     */
    private int mVisibleThreshold = 5;
    /**
     * Page number sent by the next album request; it starts at 1 and onScroll advances it after
     * each page arrives.
     */
    int mCurrentPage = 1;
    /**
     * Item count seen when the last page arrived; a larger count means the pending request has
     * finished.
     */
    private int mPreviousTotal = 0;
    /**
     * Starts true because GetArtistInfoTask requests the first page, not a scroll, so onScroll
     * waits for that page.
     */
    boolean mLoading = true;
    private boolean mLastPage = false;
    /**
     * Limit used until getTopAlbums stores the page count reported by a response.
     */
    int mTotalPageCount = 20;

    /**
     * Create new instance
     * 
     * @param artist artist name
     * @return new fragment
     */
    public static Fragment newInstance(String artist) {
        // The artist must be passed through this factory: onViewCreated reads the "artist"
        // argument, and getArguments would otherwise be null.
        Fragment f = new ArtistInfoFragment();
        Bundle args = new Bundle();
        args.putString("artist", artist);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Options for the header logo: the image is stretched to the view's size and cached on
        // disk and in memory.
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisk(true)
                .cacheInMemory(true).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_artist_info, container, false);
        if (result != null) {
            lv = (ListView) result.findViewById(R.id.listView1);

            // Looked up in the activity rather than in the inflated layout, so the host must
            // provide this toolbar progress bar; the info task shows and hides it.
            progress = (ProgressBar) getActivity().findViewById(R.id.my_awesome_toolbar_progress_bar);
            View header = inflater.inflate(R.layout.header_artist_info, null);
            if (header != null) {
                logo = (ImageView) header.findViewById(R.id.imageView1);
                info = (TextView) header.findViewById(R.id.textView2);
                albumsLabel = (TextView) header.findViewById(R.id.textView5);
            }
            // The header is added here, before the album task sets an adapter, so album rows
            // follow it.
            lv.addHeaderView(header);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After cancel, the tasks' onPostExecute skips all view work, and their onCancelled hides
        // the progress indicator.
        if (taskArtistInfo != null) {
            if (taskArtistInfo.getStatus() != AsyncTask.Status.FINISHED) {
                taskArtistInfo.cancel(true);
            }
        }
        if (taskArtistAlbums != null) {
            if (taskArtistAlbums.getStatus() != AsyncTask.Status.FINISHED) {
                taskArtistAlbums.cancel(true);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // checks if currently loading data
        if (mLoading) {
            // Checks if finished loading data
            if (totalItemCount > mPreviousTotal) {
                // A count above mPreviousTotal means the requested page arrived, so the page
                // counter advances. For example, with 20 pages, the arrival of page 20 makes
                // mCurrentPage 21, which exceeds the count and sets mLastPage.
                mLoading = false;
                mPreviousTotal = totalItemCount;
                mCurrentPage++;
                // checks if last page
                final int nextPage = mCurrentPage;
                if (nextPage > mTotalPageCount) {
                    mLastPage = true;
                }
            }
        }
        if (!mLastPage) {
            if (!mLoading) {
                // Fetches once the rows beyond the visible ones come within the threshold of the
                // first visible row. For example, 50 items, 10 visible and a first visible row of
                // 36 give 40 <= 41, so the next page is requested.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
                    // With a single page no request starts, yet mLoading is still set, so nothing
                    // more is fetched unless the item count grows.
                    if (mTotalPageCount != 1) {
                        // start next task
                        new GetArtistAlbumsTask(this).execute(new Void[0]);
                    }
                    mLoading = true;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name is read before the info task starts, because that task and the album tasks it
        // leads to read mArtist.
        mArtist = getArguments().getString("artist");
        // attach scroll listener
        lv.setOnScrollListener(this);
        taskArtistInfo = new GetArtistInfoTask(this);
        taskArtistInfo.execute(new Void[0]);
    }

    static class GetArtistInfoTask extends AsyncTask {

        final ArtistInfoFragment fragment;


        GetArtistInfoTask(ArtistInfoFragment fragment) {
            super();
            this.fragment = fragment;
        }
        protected d doInBackground(Void params[]) {
            d artist = null;
            try {
                // The first attempt passes the device locale. Below, the call without a locale is
                // tried when this one throws or when getWikiSummary() returns null.
                artist = d.getInfo(fragment.mArtist, Locale.getDefault(), "", "YOUR_LASTFM_API_KEY");
            }
            catch (Exception exception) {
                Logger.debug(this, exception);
            }
            // Exceptions from the retry are logged, and the earlier value, which may be null or
            // lack a summary, is returned.
            try {
                if (artist != null) { // no artist info
                    if (artist.getWikiSummary() == null)
                        artist = d.getInfo(fragment.mArtist, "YOUR_LASTFM_API_KEY");
                } else { // no artist info for default country
                    artist = d.getInfo(fragment.mArtist, "YOUR_LASTFM_API_KEY");
                }
            }
            catch (Exception exception1) {
                Logger.debug(this, exception1);
            }
            return artist;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask calls the Object form; this casts the parameters and forwards to
            // the typed overload.
            return doInBackground((Void[]) params);
        }

        protected void onPostExecute(d artist) {
            // A cancelled task does nothing here, including not starting the album task.
            if (!isCancelled()) {
                if (fragment.getView() != null && fragment.isAdded()) {
                    if (artist == null) {
                        // A null result shows a toast only when the device is offline; otherwise
                        // nothing is shown.
                        if (!Tools.isOnline(fragment.getActivity()))
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                    } else {
                        ImageLoader.getInstance().displayImage(artist.getImageURL(ImageSize.EXTRALARGE), fragment.logo, fragment.mImageLoadOptions);
                        String summary = artist.getWikiSummary();
                        if (summary != null) {
                            // Html.fromHtml strips the markup before the text is cut at "Read
                            // more". For example, "Bio text. Read more here" becomes "Bio text. ".
                            // An index of 0 keeps the whole text.
                            summary = Html.fromHtml(summary.trim()).toString();
                            int i = summary.indexOf("Read more");
                            if (i > 0)
                                summary = summary.substring(0, i);
                            fragment.info.setText(summary);
                        }
                    }
                    fragment.progress.setVisibility(View.GONE);
                }
                // The first album page is requested whether or not the view check above passed,
                // and the task is stored so that onDestroyView can cancel it.
                fragment.taskArtistAlbums = (new GetArtistAlbumsTask(fragment));
                fragment.taskArtistAlbums.execute(new Void[0]);
            }
            super.onPostExecute(artist);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Casts the raw result to d and forwards it to the typed overload.
            onPostExecute((d) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragment.progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            fragment.progress.setVisibility(View.GONE);
        }
    }

    static class GetArtistAlbumsTask extends AsyncTask {

        /**
         * Requests page mCurrentPage; onScroll advances the counter once the page has arrived.
         */
        private Collection getTopAlbums() {
            // Sends the call named artist.getTopAlbums with the artist and mCurrentPage, and
            // builds a paged result from the response with a_2.class.
            y result = ad.buildPaginatedResult(i.getInstance().call(
                    "artist.getTopAlbums",
                    "YOUR_LASTFM_API_KEY",
                    "artist", fragment.mArtist,
                    "page", String.valueOf(fragment.mCurrentPage)), a_2.class);
            // Written from the background thread on each response; onScroll compares the advanced
            // page number against it.
            fragment.mTotalPageCount = result.getTotalPages();
            return result.getPageResults();
        }
        final ArtistInfoFragment fragment;

        GetArtistAlbumsTask(ArtistInfoFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((Void[]) params);
        }

        protected Collection doInBackground(Void params[]) {
            Collection collection = null;
            try {
                collection = getTopAlbums();
            }
            catch (Exception e) {
                // Any failure is logged and yields null, which onPostExecute treats as a failed
                // load.
                Logger.debug(this, e);
            }
            return collection;
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Collection) result);
        }

        protected void onPostExecute(Collection result) {
            if (!isCancelled()) {
                if (fragment.getView() != null && fragment.isAdded()) {
                    if (result == null) {
                        if (fragment.getActivity() != null && !Tools.isOnline(fragment.getActivity()))
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                        // The load ends, so that a later scroll asks for the page again.
                        fragment.mLoading = false;
                    } else {
                        // The label stays hidden until a page with at least one album arrives.
                        if (result.size() > 0)
                            fragment.albumsLabel.setVisibility(View.VISIBLE);
                        // The first page creates the adapter with its collection; later pages add
                        // each album and then notify the list once.
                        if (fragment.mAdapter == null) {
                            fragment.mAdapter = (new ArtistAlbumListAdapter(fragment.getActivity(), R.layout.row_artist_album_list_item, result));
                            fragment.lv.setAdapter(fragment.mAdapter);
                        } else {
                            java.util.Iterator iterator = result.iterator();
                            do {
                                if (!iterator.hasNext())
                                    break;
                                a_2 album = (a_2) iterator.next();
                                fragment.mAdapter.add(album);
                            } while (true);
                            fragment.mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // The indicator is hidden even when the view is gone, as long as the task was not
                // cancelled; onCancelled covers the cancelled case.
                fragment.hideActionBarProgress();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // A task cancelled before it starts does not show the indicator.
            if (!isCancelled())
                fragment.showActionBarProgress();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            fragment.hideActionBarProgress();
        }
    }
}
