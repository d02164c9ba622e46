/*
 * Shows one genre's name and summary. newInstance stores the genre in the arguments, onCreateView
 * keeps the two text views, and onViewCreated starts a background task that looks the genre up
 * through ak.getInfo. The result reaches onPostExecute on the UI thread. There it either fills the
 * text views or, when the lookup failed and the device is offline, shows a connectivity toast. The
 * action bar progress shows from the start of the task until its result is handled.
 */
package fun.tgs.music.fragments;

import a.a.a.ak;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fun.tgs.music.R;
import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

/**
 * A genre's page: its Last.fm tag name and wiki summary.
 */
public class GenreInfoFragment extends BaseFragment {
    private static final String ARG_GENRE = "genre";
    TextView tvGenre;
    TextView tvSummary;

    public static GenreInfoFragment newInstance(String genre) {
        GenreInfoFragment fragment = new GenreInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_GENRE, genre);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genre_info, container, false);
        if (view != null) {
            tvGenre = (TextView) view.findViewById(R.id.textGenre);
            tvSummary = (TextView) view.findViewById(R.id.summary);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The genre must have been put in the arguments by newInstance; the request starts each
        // time the view is created.
        new GetGenreInfoTask().execute(getArguments().getString(ARG_GENRE));
    }

    private class GetGenreInfoTask extends AsyncTask<String, Void, ak> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showActionBarProgress();
        }

        @Override
        protected ak doInBackground(String... params) {
            // Null tells onPostExecute that the request failed.
            try {
                return ak.getInfo(params[0], "YOUR_LASTFM_API_KEY");
            } catch (Exception e) {
                Logger.debug(this, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ak tag) {
            // The result is used only while the fragment is still attached and has a view, since
            // the user may leave before the request returns. The progress is hidden whatever the
            // outcome.
            if (!isCancelled() && getView() != null && isAdded()) {
                if (tag == null) {
                    // A failure while the device is online gives no message, and the views keep
                    // their layout text.
                    if (!Tools.isOnline(getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.internet_access_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    tvGenre.setText(tag.getName());
                    String summary = tag.getWikiSummary();
                    // An absent summary empties the text. Otherwise its HTML markup is turned into
                    // styled text.
                    tvSummary.setText(summary == null ? "" : Html.fromHtml(summary));
                }
            }
            hideActionBarProgress();
            super.onPostExecute(tag);
        }
    }
}
