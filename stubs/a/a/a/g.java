// Stand-in for the app's obfuscated lastfm-java Authenticator (a.a.a.g), handing on to the served
// de.umass.lastfm.Authenticator.
package a.a.a;

import de.umass.lastfm.Authenticator;
import de.umass.lastfm.Session;

/**
 * Signs a user in to Last.fm.
 */
public final class g {

    private g() {
    }

    /** Authenticator.getMobileSession(username, password, apiKey, secret); null when refused. */
    public static Session getMobileSession(String username, String password, String apiKey, String secret) {
        i.getInstance();
        return Authenticator.getMobileSession(username, password, apiKey, secret);
    }
}
