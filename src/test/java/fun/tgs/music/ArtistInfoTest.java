/*
 * Opens ArtistInfo screens directly with an "artist" extra and checks four things: the biography
 * text, album rows that open AlbumInside, the similar-artists menu action and paging of the album
 * list. Paging is driven by selecting the last row, laying out and settling. The second and third
 * tests use Tape Diaries so that a second page exists. The third makes its first paging attempt
 * inside Host.withoutLastFm.
 */
package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The artist page (G7); Tape Diaries has 51 albums, two pages of Last.fm's 50. */
@RunWith(HostRunner.class)
public class ArtistInfoTest {

    @Test
    public void artistShowsBioAndAlbumsThatOpen() {
        Activity screen = Robolectric.buildActivity(ArtistInfo.class,
                new Intent().putExtra("artist", "Grey Harbour")).setup().get();
        Host.settle();
        List<String> texts = Host.texts(Host.layout(screen));
        assertTrue(texts.toString(),
                texts.contains("Grey Harbour is a four-piece guitar band from a small port town. "));
        Host.row((ViewGroup) screen.findViewById(R.id.listView1), "Breakwater").performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumInside.class.getName(), album.getComponent().getClassName());
        assertEquals("Grey Harbour", album.getStringExtra("artist"));
        assertEquals("Breakwater", album.getStringExtra("album"));

        // The action is run through the screen's menu rather than a click, and is expected to
        // start SimilarArtistInfo for the same artist.
        Host.menu(screen).performIdentifierAction(R.id.action_similar_artist, 0);
        Intent similar = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimilarArtistInfo.class.getName(), similar.getComponent().getClassName());
        assertEquals("Grey Harbour", similar.getStringExtra("artist"));
    }

    @Test
    public void scrollingToTheEndShowsTheNextPageOfAlbums() throws Exception {
        ArtistInfo screen = Robolectric.buildActivity(ArtistInfo.class,
                new Intent().putExtra("artist", "Tape Diaries")).setup().get();
        Host.settle();
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        Host.layout(screen);
        // With 50 rows from the first page, selecting the last one and laying out reaches the end
        // of the list. Settling lets the second page, holding Tape 51, arrive. Selecting the new
        // last row then brings Tape 50 and Tape 51 into the laid-out rows together.
        list.setSelection(list.getCount() - 1);
        Host.layout(screen);
        Host.settle();
        list.setSelection(list.getCount() - 1);
        List<String> texts = Host.texts(Host.layout(screen));
        assertTrue(texts.toString(), texts.contains("Tape 50") && texts.contains("Tape 51"));
    }

    @Test
    public void anAlbumPageFailedWhileLastFmWasDownLoadsOnTheNextScroll() throws Exception {
        final ArtistInfo screen = Robolectric.buildActivity(ArtistInfo.class,
                new Intent().putExtra("artist", "Tape Diaries")).setup().get();
        Host.settle();
        final ListView list = (ListView) screen.findViewById(R.id.listView1);
        Host.layout(screen);
        // This first attempt at the second page runs while Last.fm is unavailable, so it is
        // expected to fail.
        Host.withoutLastFm(() -> {
            list.setSelection(list.getCount() - 1);
            Host.layout(screen);
            Host.settle();
        });
        // Scrolling to the end again, with Last.fm back, is what loads the page that failed.
        list.setSelection(list.getCount() - 1);
        Host.layout(screen);
        Host.settle();
        list.setSelection(list.getCount() - 1);
        assertTrue(Host.texts(Host.layout(screen)).contains("Tape 51"));
    }
}
