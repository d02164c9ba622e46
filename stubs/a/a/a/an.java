// Stand-in for the app's modified copy of lastfm-java's Track (a.a.a.an): a served
// de.umass.lastfm.Track plus what the copy added, the stream URL found for it, its bitrate and size.
package a.a.a;

import de.umass.lastfm.Track;

import java.util.Collection;
import java.util.Date;

/**
 * A track. The app hands the same object between lists, adapters and listeners, so the stream URL,
 * bitrate and size set on it stay with it.
 */
public class an extends x<Track> {

    private String mUri;
    private String mBitrate;
    private String mSize;

    an(Track track) {
        super(track);
    }

    /** A track known only by its name and artist. */
    public an(String name, String artist) {
        super(new Track(name, null, artist) {
        });
    }

    /** getDuration, in seconds. */
    public int a() {
        return mEntry.getDuration();
    }

    /** getArtist */
    public String b() {
        return mEntry.getArtist();
    }

    /** getPlayedWhen */
    public Date l() {
        return mEntry.getPlayedWhen();
    }

    /** True once a stream URL is known. */
    public boolean c() {
        return mUri != null && mUri.length() > 0;
    }

    /** Sets the stream URL. */
    public void c(String uri) {
        mUri = uri;
    }

    /** The stream URL, or null. */
    public String d() {
        return mUri;
    }

    /** Bitrate in Kb, or null. */
    public String j() {
        return mBitrate;
    }

    /** Size in Mb, or null. */
    public String k() {
        return mSize;
    }

    public void setBitrate(String bitrate) {
        mBitrate = bitrate;
    }

    public void setSize(String size) {
        mSize = size;
    }

    /** True when a stream URL is known but its bitrate is not yet. */
    public boolean isDetailsNeeded() {
        return c() && mBitrate == null;
    }

    /** Track.search(track, apiKey) */
    public static Collection<an> search(String track, String apiKey) {
        i.a();
        return ad.wrapAll(Track.search(track, apiKey));
    }

    /** Track.love(artist, track, session) */
    public static ae love(String artist, String track, ag session) {
        i.a();
        return new ae(Track.love(artist, track, session.mSession));
    }

    /** Track.unlove(artist, track, session) */
    public static ae unlove(String artist, String track, ag session) {
        i.a();
        return new ae(Track.unlove(artist, track, session.mSession));
    }

    /** Track.scrobble(artist, track, timestamp, session); timestamp in epoch seconds. */
    public static ae scrobble(String artist, String track, int timestamp, ag session) {
        i.a();
        return new ae(Track.scrobble(artist, track, timestamp, session.mSession));
    }
}
