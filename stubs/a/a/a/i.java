// Stand-in for the app's obfuscated lastfm-java Caller (a.a.a.i), handing on to the served
// de.umass.lastfm.Caller. The system property lastfm.root (read here only) sets the API root.
package a.a.a;

import de.umass.lastfm.Result;
import de.umass.lastfm.Caller;
import de.umass.lastfm.cache.Cache;

import java.util.Map;

/**
 * Makes Last.fm calls. Every stand-in that makes a call goes through {@link #getInstance()} first, so the
 * API root is set before any call, whichever class makes it.
 */
public class i {

    /** The library's own API root, used when lastfm.root is not set. */
    static final String ROOT = "http://ws.audioscrobbler.com/2.0/";

    private static final i sInstance = new i();

    private final Caller mCaller = Caller.getInstance();

    private i() {
    }

    /** Points the served Caller at lastfm.root first. */
    public static i getInstance() {
        sInstance.mCaller.setApiRootUrl(System.getProperty("lastfm.root", ROOT));
        return sInstance;
    }

    public void setCache(Cache cache) {
        mCaller.setCache(cache);
    }

    public Result call(String method, String apiKey, Map<String, String> params) {
        return mCaller.call(method, apiKey, params);
    }

    /** The parameters as key1, value1, ... */
    public Result call(String method, String apiKey, String... params) {
        return mCaller.call(method, apiKey, params);
    }
}
