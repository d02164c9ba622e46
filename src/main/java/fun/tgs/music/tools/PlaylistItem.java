package fun.tgs.music.tools;

import java.io.File;
import java.util.ArrayList;

/**
 * One entry of the Playlists page. A "name.local" file lists local paths and is titled by its
 * name. An "artist - album.remote" file holds the cover URL, the artist and the album, one a line;
 * an empty cover is not written. The VK entry is remote too.
 */
public class PlaylistItem {

    private final File mFile;
    private final String mTitle;
    private String mArtist;
    private String mImageURL;
    private final boolean mIsRemote;
    private final boolean mIsVK;

    public PlaylistItem(File file) {
        mFile = file;
        mIsVK = false;
        String name = file.getName();
        mIsRemote = name.endsWith(".remote");
        if (mIsRemote) {
            // The list is raw, so every line is cast to String below.
            ArrayList lines = new StoreList().load(file.getAbsolutePath());
            int artist = 0;
            // A first line holding "://" is the cover. Otherwise it is already the artist, because
            // an empty cover line is never written.
            if (lines.size() > 0 && ((String) lines.get(0)).contains("://")) {
                mImageURL = (String) lines.get(0);
                artist = 1;
            }
            // Missing lines give "" for the artist. A file with no lines at all keeps its full
            // name, ".remote" included, as its title.
            mArtist = lines.size() > artist ? (String) lines.get(artist) : "";
            // An album named as its artist was written once, as one line.
            mTitle = lines.size() > artist + 1 ? (String) lines.get(artist + 1)
                    : lines.size() > artist ? mArtist : name;
        } else {
            // Six is the length of ".local", so "Mix.local" gives "Mix".
            mTitle = name.endsWith(".local") ? name.substring(0, name.length() - 6) : name;
        }
    }

    private PlaylistItem(String title) {
        mFile = null;
        mTitle = title;
        // The VK entry has no file, artist or cover: getFile, getArtist and getImageURL return
        // null.
        mIsRemote = true;
        mIsVK = true;
    }

    /**
     * @return the VK "my music" entry
     */
    public static PlaylistItem createVK(String title) {
        return new PlaylistItem(title);
    }

    public String getArtist() {
        return mArtist;
    }

    /**
     * @return the playlist file, null for VK
     */
    public File getFile() {
        return mFile;
    }

    /**
     * @return the cover's URL, null when there is none
     */
    public String getImageURL() {
        return mImageURL;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRemote() {
        return mIsRemote;
    }

    public boolean isVK() {
        return mIsVK;
    }
}
