/*
 * Runs LastFMSuggestionLoader the way a loader manager would, then reads back the suggestion texts
 * it delivers. suggest sets the typed text, registers a listener, starts loading and pumps the
 * main looper until a cursor arrives. It then collects SUGGEST_COLUMN_TEXT_1 from every row. The
 * test compares the default answer with the answer once the byTrack and byAlbum preferences are
 * set.
 */
package fun.tgs.music.loaders;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * Search suggestions for typed text, from the Last.fm stand-in, as the suggestion settings choose.
 */
@RunWith(RobolectricTestRunner.class)
public class LastFMSuggestionLoaderTest {

    /** Starts the loader as the loader manager does and gives the suggested texts. */
    private static List<String> suggest(Context context, String text) throws InterruptedException {
        LastFMSuggestionLoader loader = new LastFMSuggestionLoader(context);
        loader.setSuggestion(text);
        List<Cursor> got = new ArrayList<Cursor>();
        // The loader delivers on the main thread, so the cursor reaches this list only while the
        // loop below idles the main looper.
        loader.registerListener(0, (l, cursor) -> got.add(cursor));
        loader.startLoading();
        // Waits at most 1000 rounds of 10 ms, about 10 s; if nothing arrived, got.get(0) throws
        // IndexOutOfBoundsException.
        for (int i = 0; got.isEmpty() && i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> texts = new ArrayList<String>();
        Cursor cursor = got.get(0);
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        // The caller owns the delivered cursor, so it is closed here.
        cursor.close();
        return texts;
    }

    @Test
    public void suggestsArtistsAndWhatTheSettingsAdd() throws Exception {
        // StandIns.start() runs before the first load so the loader's requests have a server to
        // answer them.
        StandIns.start();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("Grey Harbour"), suggest(app, "grey"));

        // commit() writes synchronously, so the next suggest call already sees both settings; the
        // result grows from one artist name to 9 texts, with "artist - name" entries at indexes 1
        // and 8.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("byTrack", true)
                .putBoolean("byAlbum", true).commit();
        List<String> texts = suggest(app, "grey");
        assertEquals(9, texts.size());
        assertEquals("Grey Harbour - Salt", texts.get(1));
        assertEquals("Grey Harbour - Breakwater", texts.get(8));
    }
}
