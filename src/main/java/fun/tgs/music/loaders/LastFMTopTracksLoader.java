package fun.tgs.music.loaders;

import a.a.a.an;
import a.a.a.j;
import a.a.a.y;

import android.content.Context;

/**
 * Loads one page of Last.fm's top tracks chart (chart.getTopTracks).
 */
public class LastFMTopTracksLoader extends LastFMPageLoader<an> {

    public LastFMTopTracksLoader(Context context) {
        super(context);
    }

    @Override
    y<an> loadPage(int page) {
        // This call takes no session, only the page and the API key.
        return j.getTopTracks(page, "YOUR_LASTFM_API_KEY");
    }
}
