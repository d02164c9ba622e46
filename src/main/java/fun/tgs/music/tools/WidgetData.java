package fun.tgs.music.tools;

import android.content.Intent;

import fun.tgs.music.player.MusicService;

/**
 * What the home-screen widget shows, read from the extras MusicService puts in its widget intent.
 */
public class WidgetData {

    private final int mStatus;
    private final String mName;
    private final String mArtist;
    private final String mURI;

    public WidgetData(Intent intent) {
        // A missing status extra gives MusicService.STATUS_UNKNOWN; missing string extras give
        // null.
        mStatus = intent.getIntExtra("status", MusicService.STATUS_UNKNOWN);
        mName = intent.getStringExtra("track_name");
        mArtist = intent.getStringExtra("track_artist");
        mURI = intent.getStringExtra("track_uri");
    }

    /**
     * @return 6 playing, 4 paused, -1 otherwise
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * @return "artist - name", or the name alone when there is no artist
     */
    public String getTitle() {
        // Only the artist is checked here, so callers test isTitleExists first; an artist without
        // a name would give "artist - null".
        return mArtist == null ? mName : mArtist + " - " + mName;
    }

    /**
     * @return the track's address, the download target
     */
    public String getURI() {
        return mURI;
    }

    public boolean isTitleExists() {
        // An empty name counts as no name.
        return mName != null && mName.length() > 0;
    }
}
