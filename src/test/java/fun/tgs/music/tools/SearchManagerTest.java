package fun.tgs.music.tools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.an;

import android.os.SystemClock;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;

import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.MusicApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The link search behind every play and download, on VK and on zaycev.net. */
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
        // Turns VK on and lets its start-up settle for a second before the search.
        app.processVKInit();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        an track = new an("Yesterday", "The Beatles");
        // Filled before the search, so the search's first request gets error 6.
        fillRateWindow();
        new SearchManager(app).run(track);
        long start = SystemClock.elapsedRealtime();
        for (int retry = 1; retry <= 3; retry++) {
            // Each retry comes 3 s after the search. The loop idles to 50 ms before it, then
            // refills the window: retry 2 is at start + 6000, so the loop idles to start + 5950.
            shadowOf(getMainLooper()).idleFor(
                    Duration.ofMillis(start + 3000 * retry - 50 - SystemClock.elapsedRealtime()));
            fillRateWindow();
        }
        // Well past any further retry time, and still no link, so the search has given up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.settle();
        assertNull(track.getUri());
    }

    /**
     * VK answers error 6 to the search of a track only zaycev.net has: zaycev.net is searched once,
     * after the VK retry finds nothing, and the track is reported once.
     */
    @Test
    public void vkRetryAfterTooManyRequestsReportsTheTrackOnce() {
        MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
        app.setVKSync(true);
        app.processVKInit();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        final List<String> reports = new ArrayList<String>();
        SearchManager search = new SearchManager(app);
        search.setOnSearchEvent(new SearchManager.SearchEvent() {
            public void onStart() {
            }

            public void onStop() {
                reports.add("stop");
            }

            public void onProgress(an found) {
                reports.add(found.getUri());
            }
        });
        an track = new an("Lighthouse", "Grey Harbour");
        // Only the first VK request meets error 6. The retry finds nothing, and zaycev.net is then
        // searched.
        fillRateWindow();
        search.run(track);
        Host.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.settle();
        // Exactly one progress report and one stop. A second zaycev.net search would report the
        // link twice.
        assertEquals(List.of(track.getUri(), "stop"), reports);
    }

    /**
     * The zaycev.net token the app got at start-up has expired: the search answers error 4, the
     * app logs in again 3 s later and repeats the search, and the track gets its link.
     */
    @Test
    public void expiredZaycevTokenLogsInAgainAndFindsTheLink() {
        MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
        Host.settle();
        // Read after start-up has settled, so the difference counts only the re-login.
        int logins = StandIns.zaycev().getLogins();
        StandIns.zaycev().expireTokens();
        an track = new an("Lighthouse", "Grey Harbour");
        new SearchManager(app).run(track);
        Host.settle();
        // The first search fails on the expired token, with no link yet.
        assertNull(track.getUri());
        // Four seconds covers the 3 s delay before the re-login and the repeated search.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.settle();
        assertEquals(logins + 1, StandIns.zaycev().getLogins());
        assertTrue(String.valueOf(track.getUri()), track.getUri().endsWith(".mp3"));
    }

    /** Three requests of another part of the app within the same second. */
    private static void fillRateWindow() {
        for (int i = 0; i < 3; i++) {
            // A null listener, since only the requests' place in the rate window matters.
            VKApi.users().get(new VKParameters()).executeWithListener(null);
        }
    }
}
