package fun.tgs.music.fragments;

import a.a.a.d;
import de.umass.lastfm.ImageSize;

import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import fun.tgs.music.tools.AsyncTask;
import fun.tgs.music.tools.Logger;
import fun.tgs.music.tools.Tools;

import java.util.Locale;

/**
 * Loads the artist details for the header, then always starts the album task unless it has been
 * cancelled.
 */
class ArtistInfoFragment$GetArtistInfoTask extends AsyncTask {

    final ArtistInfoFragment fragment;


    ArtistInfoFragment$GetArtistInfoTask(ArtistInfoFragment artistinfofragment) {
        super();
        this.fragment = artistinfofragment;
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
        // The fallback is in its own try block, so a failure of the first call does not prevent
        // it.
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
        return doInBackground((Void[]) params);
    }

    protected void onPostExecute(d artist) {
        if (!isCancelled()) {
            if (fragment.getView() != null && fragment.isAdded()) {
                if (artist == null) {
                    if (!Tools.isOnline(fragment.getActivity()))
                        Toast.makeText(fragment.getActivity(), fragment.getString(0x7f0d006a), Toast.LENGTH_LONG).show();
                } else {
                    // Uses the options built in onActivityCreated.
                    ImageLoader.getInstance().displayImage(artist.getImageURL(ImageSize.EXTRALARGE), fragment.logo, fragment.mImageLoadOptions);
                    String s = artist.getWikiSummary();
                    if (s != null) {
                        // Converts the HTML to plain text and cuts it off at "Read more". A match
                        // at index 0 is left uncut because of the i > 0 test.
                        s = Html.fromHtml(s.trim()).toString();
                        int i = s.indexOf("Read more");
                        if (i > 0)
                            s = s.substring(0, i);
                        fragment.info.setText(s);
                    }
                }
                // This bar belongs to the activity's toolbar, so hiding it affects the whole
                // screen.
                fragment.progress.setVisibility(View.GONE);
            }
            // Started even when the view is gone or no artist was found. It is kept in a field so
            // that onDestroyView can cancel it.
            fragment.taskArtistAlbums = (new ArtistInfoFragment$GetArtistAlbumsTask(fragment));
            fragment.taskArtistAlbums.execute(new Void[0]);
        }
        super.onPostExecute(artist);
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((d) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set after super.onPreExecute, on the thread that called execute.
        fragment.progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCancelled() {
        fragment.progress.setVisibility(View.GONE);
    }
}
