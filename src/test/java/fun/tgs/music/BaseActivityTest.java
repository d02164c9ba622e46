/*
 * Builds a GenreInfo screen for rock and checks what it gets from BaseActivity. The banner ad
 * hides after a tap for a limited time, and the Up item finishes the screen. Time is advanced on
 * the main looper through idle(), so the hide periods can be checked without waiting.
 */
package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What every screen has from BaseActivity: the banner ad and Up; shown on the genre screen. */
@RunWith(HostRunner.class)
public class BaseActivityTest {

    private static Activity genre() {
        Activity genre = Robolectric.buildActivity(GenreInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), GenreInfo.class).putExtra("genre", "rock"))
                .setup().get();
        // The screen is settled once after setup, before any test touches it.
        Host.settle();
        return genre;
    }

    private static void idle(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }

    @Test
    public void openedBannerHidesAMinuteThenNineMinutes() throws Exception {
        View banner = genre().findViewById(R.id.ad_music_end);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // The first hide lasts one minute, so 61 seconds is just past it.
        idle(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // After the second tap the banner is still gone at 8 minutes and back at 10, which
        // brackets the nine-minute hide.
        idle(Duration.ofMinutes(8));
        assertEquals(View.GONE, banner.getVisibility());
        idle(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void upClosesTheScreen() throws Exception {
        Activity genre = genre();
        shadowOf(genre).clickMenuItem(android.R.id.home);
        assertTrue(genre.isFinishing());
    }
}
