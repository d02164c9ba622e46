package fun.tgs.music.loaders;

import a.a.a.ar;
import a.a.a.d;
import a.a.a.y;

import android.content.Context;

import fun.tgs.music.MusicApp;

/**
 * Loads one page of the artists Last.fm recommends to the signed-in user
 * (user.getRecommendedArtists), with the app's Last.fm session.
 */
public class LastFMRecommendedArtistsLoader extends LastFMPageLoader<d> {

    public LastFMRecommendedArtistsLoader(Context context) {
        super(context);
    }

    @Override
    y<d> loadPage(int page) {
        // The context must be the MusicApp application object; a failed cast is caught like any
        // other error and gives a null page.
        return ar.getRecommendedArtists(page, ((MusicApp) getContext()).getLastFMSession());
    }
}
