// Stand-in for the app's modified copy of lastfm-java's Track (a.a.a.an): a served
// de.umass.lastfm.Track plus what the copy added, the stream URL found for it, its bitrate and size.
package a.a.a;

import de.umass.lastfm.Session;
import de.umass.lastfm.Result;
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

    /** In seconds. */
    public int getDuration() {
        return mEntry.getDuration();
    }

    public String getArtist() {
        return mEntry.getArtist();
    }

    public Date getPlayedWhen() {
        return mEntry.getPlayedWhen();
    }

    /** True once a stream URL is known. */
    public boolean hasUri() {
        return mUri != null && mUri.length() > 0;
    }

    /** Sets the stream URL. */
    public void setUri(String uri) {
        mUri = uri;
    }

    /** The stream URL, or null. */
    public String getUri() {
        return mUri;
    }

    /** Bitrate in Kb, or null. */
    public String getBitrate() {
        return mBitrate;
    }

    /** Size in Mb, or null. */
    public String getSize() {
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
        return hasUri() && mBitrate == null;
    }

    /** Track.search(track, apiKey) */
    public static Collection<an> search(String track, String apiKey) {
        i.getInstance();
        return ad.wrapAll(Track.search(track, apiKey));
    }

    /** Track.love(artist, track, session) */
    public static Result love(String artist, String track, Session session) {
        i.getInstance();
        return Track.love(artist, track, session);
    }

    /** Track.unlove(artist, track, session) */
    public static Result unlove(String artist, String track, Session session) {
        i.getInstance();
        return Track.unlove(artist, track, session);
    }

    /** Track.scrobble(artist, track, timestamp, session); timestamp in epoch seconds. */
    public static Result scrobble(String artist, String track, int timestamp, Session session) {
        i.getInstance();
        return Track.scrobble(artist, track, timestamp, session);
    }
}
