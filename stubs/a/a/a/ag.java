// Stand-in for the app's obfuscated lastfm-java Session (a.a.a.ag), handing on to a served
// de.umass.lastfm.Session.
package a.a.a;

import de.umass.lastfm.Session;

/**
 * A signed-in Last.fm session, as the login gives it and the signed calls take it.
 */
public class ag {

    final Session mSession;

    public ag(Session session) {
        mSession = session;
    }

    /** getUsername */
    public String d() {
        return mSession.getUsername();
    }
}
