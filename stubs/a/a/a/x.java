// Stand-in for the app's obfuscated lastfm-java MusicEntry (a.a.a.x): what tracks, albums and
// artists share, handed on to the served de.umass.lastfm entry it wraps.
package a.a.a;

import de.umass.lastfm.ImageSize;
import de.umass.lastfm.MusicEntry;

/**
 * Base of the track, album and artist stand-ins, holding the served entry.
 */
public abstract class x<E extends MusicEntry> {

    final E mEntry;

    x(E entry) {
        mEntry = entry;
    }

    public int getListeners() {
        return mEntry.getListeners();
    }

    public String getMbid() {
        return mEntry.getMbid();
    }

    /** Track title, album title or artist name. */
    public String getName() {
        return mEntry.getName();
    }

    public int getPlaycount() {
        return mEntry.getPlaycount();
    }

    public String getWikiSummary() {
        return mEntry.getWikiSummary();
    }

    public String getImageURL(ImageSize size) {
        return mEntry.getImageURL(size);
    }
}
