// Stand-in for the app's obfuscated lastfm-java StringUtilities (a.a.b.b), handing on to the served
// de.umass.util.StringUtilities.
package a.a.b;

import de.umass.util.StringUtilities;

/**
 * String helpers of the Last.fm client.
 */
public final class b {

    private b() {
    }

    /** isMbid: true for a MusicBrainz id. */
    public static boolean c(String s) {
        return StringUtilities.isMbid(s);
    }

    /** md5: lower-case hex. */
    public static String a(String s) {
        return StringUtilities.md5(s);
    }
}
