// Stand-in for the app's obfuscated lastfm-java Library (a.a.a.w), handing on to the served
// de.umass.lastfm.Library.
package a.a.a;

import de.umass.lastfm.Session;
import de.umass.lastfm.Result;
import de.umass.lastfm.Library;

/**
 * A user's Last.fm library.
 */
public final class w {

    private w() {
    }

    /** Library.getArtists(user, page, limit, apiKey) */
    public static y<d> getArtists(String user, int page, int limit, String apiKey) {
        i.getInstance();
        return new y<d>(Library.getArtists(user, page, limit, apiKey));
    }

    /** Library.addAlbum(artist, album, session) */
    public static Result addAlbum(String artist, String album, Session session) {
        i.getInstance();
        return Library.addAlbum(artist, album, session);
    }
}
