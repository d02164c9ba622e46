// Stand-in for the app's obfuscated lastfm-java Artist (a.a.a.d), handing on to a served
// de.umass.lastfm.Artist and its static calls.
package a.a.a;

import de.umass.lastfm.Artist;

import java.util.Collection;
import java.util.Locale;

/**
 * An artist.
 */
public class d extends x<Artist> {

    d(Artist artist) {
        super(artist);
    }

    /** Artist.getInfo(artistOrMbid, locale, username, apiKey) */
    public static d getInfo(String artist, Locale locale, String username, String apiKey) {
        i.getInstance();
        return ad.wrap(Artist.getInfo(artist, locale, username, apiKey));
    }

    /** Artist.getInfo(artistOrMbid, apiKey) */
    public static d getInfo(String artist, String apiKey) {
        i.getInstance();
        return ad.wrap(Artist.getInfo(artist, apiKey));
    }

    /** Artist.getSimilar(artist, limit, apiKey) */
    public static Collection<d> getSimilar(String artist, int limit, String apiKey) {
        i.getInstance();
        return ad.wrapAll(Artist.getSimilar(artist, limit, apiKey));
    }

    /** Artist.search(artist, apiKey) */
    public static Collection<d> search(String artist, String apiKey) {
        i.getInstance();
        return ad.wrapAll(Artist.search(artist, apiKey));
    }
}
