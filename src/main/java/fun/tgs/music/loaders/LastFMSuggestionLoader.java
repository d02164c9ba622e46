package fun.tgs.music.loaders;

import a.a.a.a_2;
import a.a.a.an;
import a.a.a.d;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.support.v4.content.AsyncTaskLoader;

import fun.tgs.music.MusicApp;
import fun.tgs.music.tools.Logger;

/**
 * Search suggestions for the typed text, from Last.fm searches for artists, tracks and albums,
 * each as the suggestion settings choose. Rows have _id and SUGGEST_COLUMN_TEXT_1: an artist's
 * name, or "artist - title" for a track or an album. A failed search ends the list there.
 */
public class LastFMSuggestionLoader extends AsyncTaskLoader<Cursor> {

    private String mSuggestion;

    public LastFMSuggestionLoader(Context context) {
        super(context);
    }

    /**
     * @param query the typed text
     */
    public void setSuggestion(String query) {
        mSuggestion = query;
    }

    @Override
    public Cursor loadInBackground() {
        MusicApp app = (MusicApp) getContext();
        MatrixCursor cursor = new MatrixCursor(new String[] {BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1});
        // A failed search keeps the rows added before it and skips the searches after it; the
        // cursor is returned, never null.
        try {
            if (app.getSuggestionByArtist()) {
                for (d artist : d.search(mSuggestion, "YOUR_LASTFM_API_KEY")) {
                    // Each row's _id is the row count before it is added, so ids run 0, 1, 2
                    // across all three searches without repeats.
                    cursor.addRow(new Object[] {cursor.getCount(), artist.getName()});
                }
            }
            if (app.getSuggestionByTrack()) {
                for (an track : an.search(mSuggestion, "YOUR_LASTFM_API_KEY")) {
                    cursor.addRow(new Object[] {cursor.getCount(), track.getArtist() + " - " + track.getName()});
                }
            }
            if (app.getSuggestionByAlbum()) {
                for (a_2 album : a_2.search(mSuggestion, "YOUR_LASTFM_API_KEY")) {
                    cursor.addRow(new Object[] {cursor.getCount(), album.getArtist() + " - " + album.getName()});
                }
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
