// Stand-in for the app's obfuscated lastfm-java User (a.a.a.ar), handing on to a served
// de.umass.lastfm.User and its static calls.
package a.a.a;

import de.umass.lastfm.Session;
import de.umass.lastfm.User;

import java.util.Collection;

/**
 * A Last.fm user.
 */
public class ar {

    final User mUser;

    ar(User user) {
        mUser = user;
    }

    public String getName() {
        return mUser.getName();
    }

    public String getRealname() {
        return mUser.getRealname();
    }

    public int getPlaycount() {
        return mUser.getPlaycount();
    }

    public boolean isSubscriber() {
        return mUser.isSubscriber();
    }

    /** The medium picture. */
    public String getImageURL() {
        return mUser.getImageURL();
    }

    /** User.getLovedTracks(user, page, apiKey) */
    public static y<an> getLovedTracks(String user, int page, String apiKey) {
        // Unlike lastfm-java's User, which calls its Caller at whatever API root it was given,
        // each static call here first re-points the Caller at the lastfm.root system property, or
        // the library's root when that property is unset.
        i.getInstance();
        return new y<an>(User.getLovedTracks(user, page, apiKey));
    }

    /** User.getRecentTracks(user, page, limit, apiKey) */
    public static y<an> getRecentTracks(String user, int page, int limit, String apiKey) {
        i.getInstance();
        return new y<an>(User.getRecentTracks(user, page, limit, apiKey));
    }

    /** User.getNewReleases(user, useRecs, apiKey) */
    public static Collection<a_2> getNewReleases(String user, boolean useRecs, String apiKey) {
        i.getInstance();
        return ad.wrapAll(User.getNewReleases(user, useRecs, apiKey));
    }

    /** User.getInfo(session) */
    public static ar getInfo(Session session) {
        i.getInstance();
        return ad.wrap(User.getInfo(session));
    }

    /** User.getFriends(user, apiKey) */
    public static y<ar> getFriends(String user, String apiKey) {
        i.getInstance();
        return new y<ar>(User.getFriends(user, apiKey));
    }

    /** User.getTopArtists(user, apiKey) */
    public static Collection<d> getTopArtists(String user, String apiKey) {
        i.getInstance();
        return ad.wrapAll(User.getTopArtists(user, apiKey));
    }

    /** User.getRecommendedArtists(page, session) */
    public static y<d> getRecommendedArtists(int page, Session session) {
        i.getInstance();
        return new y<d>(User.getRecommendedArtists(page, session));
    }
}
