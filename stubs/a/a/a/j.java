// Stand-in for the app's obfuscated lastfm-java Chart (a.a.a.j), handing on to the served
// de.umass.lastfm.Chart.
package a.a.a;

import de.umass.lastfm.Chart;

/**
 * Last.fm's global charts.
 */
public final class j {

    private j() {
    }

    /** Chart.getTopArtists(apiKey) */
    public static y<d> getTopArtists(String apiKey) {
        i.getInstance();
        return new y<d>(Chart.getTopArtists(apiKey));
    }

    /** Chart.getTopTracks(page, apiKey) */
    public static y<an> getTopTracks(int page, String apiKey) {
        i.getInstance();
        return new y<an>(Chart.getTopTracks(page, apiKey));
    }
}
