/*
 * Checks the ArtistsHistory screen for a Last.fm user set through Host.lastFmUser. With Last.fm
 * reachable, the grid lists exactly two artists in this order, and the subtitle shows the user.
 * Tapping the second cell starts ArtistInfo for that artist. With Last.fm cut off, the toolbar
 * progress bar must end up GONE.
 */
package fun.tgs.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import fun.tgs.music.ArtistInfo;
import fun.tgs.music.ArtistsHistory;
import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The "Artists" history (F9). */
@RunWith(HostRunner.class)
public class ArtistsHistoryTest {

    @Test
    public void libraryArtistsShownAndTapOpensArtist() {
        Host.lastFmUser("alice", "alicepass");
        ArtistsHistory screen = Robolectric.buildActivity(ArtistsHistory.class).setup().get();
        Host.settle();
        Host.layout(screen);
        GridView grid = (GridView) screen.findViewById(R.id.gridView1);
        assertEquals(Arrays.asList("Grey Harbour", "Velvet Static"), Host.texts(grid));
        assertEquals("alice", screen.getSupportActionBar().getSubtitle());

        // Child 1 is the second cell, "Velvet Static", matching the order asserted above.
        grid.getChildAt(1).performClick();
        Intent artist = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArtistInfo.class.getName(), artist.getComponent().getClassName());
        assertEquals("Velvet Static", artist.getStringExtra("artist"));
    }

    @Test
    public void unreachableLastFmEndsTheProgress() {
        Host.lastFmUser("alice", "alicepass");
        // Setup and settling both run inside withoutLastFm, so the load fails before the check.
        // Even a failed load must hide the progress bar.
        Host.withoutLastFm(() -> {
            ArtistsHistory screen = Robolectric.buildActivity(ArtistsHistory.class).setup().get();
            Host.settle();
            assertEquals(View.GONE, screen.findViewById(R.id.my_awesome_toolbar_progress_bar).getVisibility());
        });
    }
}
