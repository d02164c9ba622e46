// Stand-in for the app's obfuscated lastfm-java User (a.a.a.ar), handing on to a served
// de.umass.lastfm.User and its static calls.
package a.a.a;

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

    /** getName */
    public String a() {
        return mUser.getName();
    }

    /** getRealname */
    public String b() {
        return mUser.getRealname();
    }

    /** getPlaycount */
    public int c() {
        return mUser.getPlaycount();
    }

    /** isSubscriber */
    public boolean d() {
        return mUser.isSubscriber();
    }

    /** getImageURL: the medium picture. */
    public String e() {
        return mUser.getImageURL();
    }

    /** User.getLovedTracks(user, page, apiKey) */
    public static y<an> a(String user, int page, String apiKey) {
        i.a();
        return new y<an>(User.getLovedTracks(user, page, apiKey));
    }

    /** User.getRecentTracks(user, page, limit, apiKey) */
    public static y<an> a(String user, int page, int limit, String apiKey) {
        i.a();
        return new y<an>(User.getRecentTracks(user, page, limit, apiKey));
    }

    /** User.getNewReleases(user, useRecs, apiKey) */
    public static Collection<a_2> a(String user, boolean useRecs, String apiKey) {
        i.a();
        return ad.wrapAll(User.getNewReleases(user, useRecs, apiKey));
    }

    /** User.getInfo(session) */
    public static ar a(ag session) {
        i.a();
        return ad.wrap(User.getInfo(session.mSession));
    }

    /** User.getFriends(user, apiKey) */
    public static y<ar> a(String user, String apiKey) {
        i.a();
        return new y<ar>(User.getFriends(user, apiKey));
    }

    /** User.getTopArtists(user, apiKey) */
    public static Collection<d> b(String user, String apiKey) {
        i.a();
        return ad.wrapAll(User.getTopArtists(user, apiKey));
    }

    /** User.getRecommendedArtists(page, session) */
    public static y<d> getRecommendedArtists(int page, ag session) {
        i.a();
        return new y<d>(User.getRecommendedArtists(page, session.mSession));
    }
}
