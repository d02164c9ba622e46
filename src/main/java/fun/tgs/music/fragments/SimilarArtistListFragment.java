/*
 * Shows a grid of artists for the artist name passed to newInstance. The name travels through the
 * fragment arguments and is read in onViewCreated. GetSimilarArtistListTask then passes it to
 * d.getSimilar and hands the returned collection to an ArtistListAdapter on the grid, hiding the
 * progress bar. The task holds the fragment and reads its mArtist, gv and progress fields
 * directly.
 */
package fun.tgs.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.Collection;

import a.a.a.d;

import fun.tgs.music.R;
import fun.tgs.music.adapters.ArtistListAdapter;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;

public class SimilarArtistListFragment extends BaseFragment {
    private static final String ARG_ARTIST_VALUE = "artist";
    String mArtist;
    ProgressBar progress;
    GridView gv;

    private void initGridView() {
        GetSimilarArtistListTask searchTask = new GetSimilarArtistListTask(this);
        searchTask.execute();
    }

    /**
     * The artist is kept in the arguments bundle, which onViewCreated reads; a fragment built
     * without this method has no arguments there.
     */
    public static Fragment newInstance(String artist) {
        final SimilarArtistListFragment fragment = new SimilarArtistListFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_ARTIST_VALUE, artist);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        v = inflater.inflate(R.layout.fragment_similar_artist_grid, container, false);
        if(v != null) {
            gv = (GridView) v.findViewById(R.id.gridView);
            progress = (ProgressBar) v.findViewById(R.id.similar_artist_progressBar);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before initGridView so the task sees the artist when it runs.
        mArtist = getArguments().getString(ARG_ARTIST_VALUE);
        initGridView();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A static nested class that keeps an explicit reference to the fragment instead of capturing
     * it implicitly.
     */
    private static class GetSimilarArtistListTask extends AsyncTask<Void, Void, Collection> {
        final SimilarArtistListFragment fragment;

        GetSimilarArtistListTask(SimilarArtistListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        protected Collection doInBackground(Void... params) {
            Collection searchResult = null;

            try {
                // up to 50 similar artists
                searchResult = d.getSimilar(fragment.mArtist, 50, "YOUR_LASTFM_API_KEY");
            }
            catch(Exception e) {
                // On any exception the error is logged only while an activity is attached, and
                // null is returned.
                if(fragment.getActivity() != null)
                    Logger.error(fragment.getActivity(), e);
            }
            return searchResult;
        }

        @Override
        protected void onPostExecute(Collection result) {
            // The grid is filled only when there is a result, the task was not cancelled, and the
            // fragment still has a view and is added; in any other case the progress bar stays
            // visible.
            if(result != null && isCancelled() == false && fragment.getView() != null && fragment.isAdded()) {
                fragment.gv.setAdapter(new ArtistListAdapter(fragment.getActivity(), R.layout.artist_item_grid, result));
                fragment.progress.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Makes the bar visible before the load begins; onPostExecute hides it only on
            // success.
            fragment.progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }
}
