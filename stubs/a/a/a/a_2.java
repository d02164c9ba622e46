// Stand-in for the app's obfuscated lastfm-java Album (a.a.a.a_2), handing on to a served
// de.umass.lastfm.Album.
package a.a.a;

import de.umass.lastfm.Album;

import java.util.Collection;

/**
 * An album.
 */
public class a_2 extends x<Album> {

    private Collection<an> mTracks;

    a_2(Album album) {
        super(album);
    }

    public String getArtist() {
        return mEntry.getArtist();
    }

    /** The same track objects on every call. */
    public Collection<an> getTracks() {
        if (mTracks == null) {
            mTracks = ad.wrapAll(mEntry.getTracks());
        }
        return mTracks;
    }

    /** Album.search(album, apiKey) */
    public static Collection<a_2> search(String album, String apiKey) {
        i.getInstance();
        return ad.wrapAll(Album.search(album, apiKey));
    }
}
