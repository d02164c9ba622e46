package fun.tgs.music.tools;

import java.util.Date;

/**
 * One track of the local "last played" history. CreationDate stays null until it is given.
 */
public class HistoryItem {

    public Date CreationDate;

    private String mArtist;
    private String mName;
    private int mDuration;

    public HistoryItem() {
    }

    public HistoryItem(Date creationDate) {
        CreationDate = creationDate;
    }

    public String getArtist() {
        return mArtist;
    }

    /**
     * @return duration in seconds
     */
    public int getDuration() {
        return mDuration;
    }

    public String getName() {
        return mName;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    /**
     * @param millis the play time as epoch milliseconds in text
     */
    public void setDate(String millis) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, and
        // CreationDate then keeps its old value. For example, "1500" is 1.5 seconds past the
        // epoch.
        CreationDate = new Date(Long.parseLong(millis));
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setName(String name) {
        mName = name;
    }
}
