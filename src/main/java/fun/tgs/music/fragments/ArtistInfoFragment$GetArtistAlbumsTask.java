package fun.tgs.music.fragments;

import a.a.a.a_2;
import a.a.a.ad;
import a.a.a.i;
import a.a.a.y;

import android.view.View;
import android.widget.Toast;

import fun.tgs.music.adapters.ArtistAlbumListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Collection;

/**
 * Fetches one page of the artist's top albums and appends it to the fragment's list.
 */
class ArtistInfoFragment$GetArtistAlbumsTask extends AsyncTask {

    /**
     * Requests page mCurrentPage; onScroll advances the counter once the page has arrived.
     */
    private Collection getTopAlbums() {
        y result = ad.buildPaginatedResult(i.getInstance().call(
                "artist.getTopAlbums",
                "YOUR_LASTFM_API_KEY",
                "artist", fragment.mArtist,
                "page", String.valueOf(fragment.mCurrentPage)), a_2.class);
        // Stored so that onScroll can stop requesting pages after the last one.
        fragment.mTotalPageCount = result.getTotalPages();
        return result.getPageResults();
    }
    final ArtistInfoFragment fragment;

    ArtistInfoFragment$GetArtistAlbumsTask(ArtistInfoFragment artistinfofragment) {
        super();
        this.fragment = artistinfofragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }

    protected Collection doInBackground(Void params[]) {
        Collection collection = null;
        try {
            // Any failure yields null, which onPostExecute treats as "no result".
            collection = getTopAlbums();
        }
        catch (Exception e) {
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
                // A null result shows a toast only when the device is offline; otherwise nothing
                // is shown.
                if (result == null) {
                    if (fragment.getActivity() != null && !Tools.isOnline(fragment.getActivity()))
                        Toast.makeText(fragment.getActivity(), fragment.getString(0x7f0d006a), Toast.LENGTH_LONG).show();
                    // The load ends, so that a later scroll asks for the page again.
                    fragment.mLoading = false;
                } else {
                    // The albums label stays hidden until a non-empty page arrives.
                    if (result.size() > 0)
                        fragment.albumsLabel.setVisibility(View.VISIBLE);
                    // The first page creates and sets the adapter. Later pages are appended,
                    // followed by one notifyDataSetChanged.
                    if (fragment.mAdapter == null) {
                        fragment.mAdapter = (new ArtistAlbumListAdapter(fragment.getActivity(), 0x7f03004a, result));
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
            // Runs even when the view is gone, but not after cancellation.
            fragment.hideActionBarProgress();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // After cancellation the progress indicator is not shown.
        if (!isCancelled())
            fragment.showActionBarProgress();
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        fragment.hideActionBarProgress();
    }
}
