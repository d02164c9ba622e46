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

    /** getListeners */
    public int e() {
        return mEntry.getListeners();
    }

    /** getMbid */
    public String f() {
        return mEntry.getMbid();
    }

    /** getName: track title, album title or artist name. */
    public String g() {
        return mEntry.getName();
    }

    /** getPlaycount */
    public int h() {
        return mEntry.getPlaycount();
    }

    /** getWikiSummary */
    public String i() {
        return mEntry.getWikiSummary();
    }

    /** getImageURL(ImageSize) */
    public String a(t size) {
        return mEntry.getImageURL(ImageSize.valueOf(size.name()));
    }
}
