package fun.tgs.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import fun.tgs.music.R;
import fun.tgs.music.adapters.ArtistAlbumListAdapter;
import fun.tgs.music.tools.AsyncTask;

/**
 * Shows one artist's header (logo and text) above a list of that artist's albums, fetching further
 * album pages as the list is scrolled near its end.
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
    private ArtistInfoFragment$GetArtistInfoTask taskArtistInfo;
    /**
     * AsyncTask for getting top artist albums
     */
    ArtistInfoFragment$GetArtistAlbumsTask taskArtistAlbums;
    ImageView logo;
    TextView info, albumsLabel;
    /**
     * A page is requested once no more than this many rows remain below the visible ones.
     */
    private int mVisibleThreshold = 5;
    int mCurrentPage = 1;
    private int mPreviousTotal = 0;
    /**
     * Starts true so that onScroll waits for the first album page instead of requesting one
     * itself.
     */
    boolean mLoading = true;
    private boolean mLastPage = false;
    /**
     * Overwritten by the page count returned with each album page.
     */
    int mTotalPageCount = 20;

    /**
     * Create new instance
     * 
     * @param artist artist name
     * @return new fragment
     */
    public static Fragment newInstance(String artist) {
        // The artist name goes into the arguments Bundle, so it is still available when the system
        // recreates the fragment.
        Fragment f = new ArtistInfoFragment();
        Bundle args = new Bundle();
        args.putString("artist", artist);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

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

            // The progress bar is taken from the activity's toolbar, not from this fragment's
            // layout.
            progress = (ProgressBar) getActivity().findViewById(R.id.my_awesome_toolbar_progress_bar);
            View header = inflater.inflate(R.layout.header_artist_info, null);
            if (header != null) {
                logo = (ImageView) header.findViewById(R.id.imageView1);
                info = (TextView) header.findViewById(R.id.textView2);
                albumsLabel = (TextView) header.findViewById(R.id.textView5);
            }
            // The header is added here, before the album task sets the adapter, because older
            // ListView versions reject headers added after setAdapter.
            lv.addHeaderView(header);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending tasks are cancelled so their results are not applied to a destroyed view. Both
        // onPostExecute methods check isCancelled.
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
                // The list has grown past the last recorded size, so the requested page has
                // arrived.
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
                // For example, with 40 items, 10 visible and the first visible row at 26: 30 <=
                // 31, so a fetch starts.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
                    // With a single page no task starts, but mLoading is still set to true. Checks
                    // then pause until the list grows.
                    if (mTotalPageCount != 1) {
                        // start next task
                        new ArtistInfoFragment$GetArtistAlbumsTask(this).execute(new Void[0]);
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
        // Only the info task starts here. Its onPostExecute starts the album task, so albums
        // always load after the info request.
        mArtist = getArguments().getString("artist");
        // attach scroll listener
        lv.setOnScrollListener(this);
        taskArtistInfo = new ArtistInfoFragment$GetArtistInfoTask(this);
        taskArtistInfo.execute(new Void[0]);
    }
}
