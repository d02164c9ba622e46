package fun.tgs.music.tools;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * A local audio file of a playlist, with title, artist and duration from its tags. Without a
 * title tag the file name stands in; the duration is kept as the text shown.
 */
public class LocalTrack {

    private final String mPath;
    private String mTitle;
    /**
     * Starts empty rather than null, so getArtist and getDuration never return null.
     */
    private String mArtist = "";
    private String mDuration = "";

    public LocalTrack(String path) {
        mPath = path;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is dropped, so "a.live.mp3" gives "a.live". A dot at index 0
        // keeps a name like ".mp3" whole.
        mTitle = dot > 0 ? name.substring(0, dot) : name;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Throws for a missing or unreadable file. The title then stays the file name, and the
            // artist and duration stay empty.
            retriever.setDataSource(path);
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // An empty title tag also falls back to the file name.
            if (title != null && title.length() > 0) {
                mTitle = title;
            }
            if (artist != null) {
                mArtist = artist;
            }
            if (duration != null) {
                // The tag holds milliseconds, and integer division drops the rest, so 187999 shows
                // as "3:07".
                mDuration = Tools.toHumanStringDuration((int) (Long.parseLong(duration) / 1000));
            }
            retriever.release();
        } catch (Exception e) {
            // A file that can't be read keeps its name as title.
            Logger.debug(this, e);
        }
    }

    public String getArtist() {
        return mArtist;
    }

    /**
     * @return the formatted duration, "" when unknown
     */
    public String getDuration() {
        return mDuration;
    }

    public String getPath() {
        return mPath;
    }

    public String getTitle() {
        return mTitle;
    }
}
