package fun.tgs.music.tools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.an;

import android.os.SystemClock;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.MusicApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The link search behind every play and download, here on VK. */
@RunWith(HostRunner.class)
public class SearchManagerTest {

    /**
     * VK answers error 6 (too many requests) to the search and to its retries 3 s apart, as other
     * requests fill the rate window each time; after the third retry the search gives up, so the
     * track, which VK has, gets no link when VK would answer again.
     */
    @Test
    public void vkSearchStopsRetryingAfterThreeTooManyRequests() {
        MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
        app.setVKSync(true);
        app.processVKInit();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        an track = new an("Yesterday", "The Beatles");
        fillRateWindow();
        new SearchManager(app).run(track);
        long start = SystemClock.elapsedRealtime();
        for (int retry = 1; retry <= 3; retry++) {
            shadowOf(getMainLooper()).idleFor(
                    Duration.ofMillis(start + 3000 * retry - 50 - SystemClock.elapsedRealtime()));
            fillRateWindow();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.settle();
        assertNull(track.d());
    }

    /** Three requests of another part of the app within the same second. */
    private static void fillRateWindow() {
        for (int i = 0; i < 3; i++) {
            VKApi.users().get(new VKParameters()).executeWithListener(null);
        }
    }
}
