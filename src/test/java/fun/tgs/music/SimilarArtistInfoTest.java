/*
 * Opens SimilarArtistInfo for "Grey Harbour", lays it out and reads the texts of its grid, which
 * must include both listed names. Clicking the "Velvet Static" cell must start ArtistInfo with
 * that name in the "artist" extra.
 */
package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The similar artists page. */
@RunWith(HostRunner.class)
public class SimilarArtistInfoTest {

    @Test
    public void similarArtistsOpenTheirPages() {
        Activity screen = Robolectric.buildActivity(SimilarArtistInfo.class,
                new Intent().putExtra("artist", "Grey Harbour")).setup().get();
        Host.settle();
        ViewGroup grid = (ViewGroup) Host.layout(screen).findViewById(R.id.gridView);
        List<String> texts = Host.texts(grid);
        assertTrue(texts.toString(), texts.containsAll(List.of("Velvet Static", "Белые Ночи")));
        Host.row(grid, "Velvet Static").performClick();
        Intent artist = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArtistInfo.class.getName(), artist.getComponent().getClassName());
        assertEquals("Velvet Static", artist.getStringExtra("artist"));
    }
}
