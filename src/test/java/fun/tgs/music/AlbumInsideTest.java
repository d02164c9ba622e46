/*
 * Robolectric tests of the album screen and its slide-up player panel, driven through Host helpers
 * with Last.fm and country data read and seeded through StandIns. open() builds AlbumInside with
 * artist and album extras and gives it main-looper time, while tap() clicks a view and names the
 * service intent it started without removing it from the queue. Tests then call Host.runServices
 * before checking the list rows, the action bar, the panel buttons, the download manager, toasts
 * and files. The listener set in listen() keeps every media player made, so a test can check a
 * player's position.
 */
package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fun.tgs.music.player.MusicService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The album screen with its slide-up player panel. */
@RunWith(HostRunner.class)
public class AlbumInsideTest {

    /**
     * Its shadow records the services and activities started, which tap() and the tests read back.
     */
    private final MusicApp mApp = (MusicApp) RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order, so get(0) is the first player the test made.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void listen() {
        // Registered before each test, so players made during that test are collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    /** Opens the album and lets the search find the tracks' links. */
    static Activity open(String artist, String album) {
        Host.installPlayer();
        Activity screen = Robolectric.buildActivity(AlbumInside.class, new Intent()
                .putExtra("artist", artist).putExtra("album", album)).setup().get();
        Host.settle();
        // Two settles around 2000 ms of looper time let work that was posted with a delay during
        // the first settle run, and let its results settle too.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        Host.settle();
        return screen;
    }

    private static View row(Activity screen, String name) {
        return Host.row((ListView) Host.layout(screen).findViewById(R.id.listView), name);
    }

    private static int icon(View row) {
        // The play button's background is compared by the drawable resource it was created from,
        // e.g. ic_media_play for a playable track, ic_action_locked for one that is not.
        return shadowOf(row.findViewById(R.id.track_play_button).getBackground()).getCreatedFromResId();
    }

    /** Taps a view and returns the service action it started (not yet run). */
    private String tap(View view) {
        view.performClick();
        // Peek leaves the intent queued, so Host.runServices can still run it afterwards.
        Intent started = shadowOf(mApp).peekNextStartedService();
        // Keeps the action's last dot-separated part and, when there is data, its last path
        // segment: an action ending ".URL" with data ending "101.mp3" gives "URL 101.mp3".
        return started.getAction().substring(started.getAction().lastIndexOf('.') + 1)
                + (started.getData() == null ? "" : " " + started.getData().getLastPathSegment());
    }

    private static ActionBar bar(Activity screen) {
        return ((AppCompatActivity) screen).getSupportActionBar();
    }

    private static void signIn() throws Exception {
        // Signs "alice" in, so the love and library checks below find her in StandIns.lastFm().
        Start.signIn(Host.launch(), "alice", "alicepass");
    }

    @Test
    public void albumShowsItsTracksWithTheirPlayableMarks() {
        Activity screen = open("Grey Harbour", "Breakwater");
        List<String> texts = Host.texts(Host.layout(screen));
        // Passing texts.toString() as the message shows every text on screen when the check fails;
        // the listener count is in the space-grouped form.
        assertTrue(texts.toString(), texts.containsAll(List.of("Breakwater", "Grey Harbour", "Gulls", "3:07",
                "Fog Signal", "The second album, louder than the first.", "Listeners: 6 900")));
        assertEquals(R.drawable.ic_media_play, icon(row(screen, "Gulls")));
        assertEquals(R.drawable.ic_action_locked, icon(row(screen, "Fog Signal")));
        assertEquals("Breakwater", bar(screen).getSubtitle());
    }

    @Test
    public void tappedTrackPlaysWithItsDetailsInThePanel() {
        Activity screen = open("Grey Harbour", "Low Tide");
        assertEquals("URL 101.mp3", tap(row(screen, "Salt")));
        Host.runServices();
        List<String> texts = Host.texts(Host.layout(screen));
        assertTrue(texts.toString(), texts.containsAll(List.of("Grey Harbour - Salt", "192Kb", "5.3Mb")));
        assertEquals("Grey Harbour", bar(screen).getTitle());
        assertEquals("Salt", bar(screen).getSubtitle());

        // A second tap on the row that is playing asks the service to pause rather than start it
        // again.
        assertEquals("PAUSE", tap(row(screen, "Salt")));
        Host.runServices();
        // After ten seconds of looper time with playback paused, the bar shows the screen's title
        // and the album name again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals("Album", bar(screen).getTitle());
        assertEquals("Low Tide", bar(screen).getSubtitle());
    }

    @Test
    public void panelButtonsDrivePlayback() {
        Activity screen = open("Grey Harbour", "Low Tide");
        row(screen, "Salt").performClick();
        Host.runServices();
        assertEquals("PAUSE", tap(screen.findViewById(R.id.btnPause)));
        Host.runServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnPlay).getVisibility());
        assertEquals("PLAY", tap(screen.findViewById(R.id.btnPlay)));
        Host.runServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnPause).getVisibility());
        // Next goes from Salt (101) to 103, and Prev goes back to 101.
        assertEquals("URL 103.mp3", tap(screen.findViewById(R.id.btnNext)));
        Host.runServices();
        assertEquals("URL 101.mp3", tap(screen.findViewById(R.id.btnPrev)));
        Host.runServices();

        View panel = Host.layout(screen).findViewById(R.id.sliding_layout);
        // Drags from near the bottom of the sliding layout up to half its height to open the
        // panel; the 1500 ms idle lets the slide and the time labels catch up.
        Host.drag(panel, 0, panel.getHeight() - 10, panel.getHeight() / 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0:02", ((TextView) screen.findViewById(R.id.tvTotalTime)).getText().toString());
        View seek = Host.layout(screen).findViewById(R.id.seekBar);
        // Dragging the seek bar to its left padding, the bar's start, must seek the first player
        // to 0.
        Host.drag(seek, seek.getPaddingLeft(), seek.getHeight() / 2f, seek.getHeight() / 2f);
        assertEquals(0, mPlayers.get(0).getCurrentPositionRaw());

        assertEquals("ACTION_SHOW_PLAYER", tap(screen.findViewById(R.id.ivPlayer)));
        Host.runServices();
        // Only after the services run is the Player activity started, carrying the track name.
        Intent player = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals("Salt", player.getStringExtra("track_name"));
    }

    @Test
    public void longPressedTracksAreDownloadedAndLoved() throws Exception {
        signIn();
        Activity screen = open("Grey Harbour", "Low Tide");
        row(screen, "Salt").performLongClick();
        // The long press starts selection, and a plain click then adds a second row; both are
        // queued for download as "artist - name.mp3", in the order selected.
        row(screen, "Lighthouse").performClick();
        shadowOf(getMainLooper()).idle();
        Host.tapMenu(screen, R.id.actionModeDownload);
        Host.runServices();
        Cursor rows = ((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE))
                .query(new DownloadManager.Query());
        List<String> titles = new ArrayList<String>();
        while (rows.moveToNext()) {
            titles.add(rows.getString(rows.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        }
        assertEquals(List.of("Grey Harbour - Salt.mp3", "Grey Harbour - Lighthouse.mp3"), titles);

        row(screen, "Undertow").performLongClick();
        shadowOf(getMainLooper()).idle();
        // Only Undertow is selected now, so the love goes to that single track.
        Host.tapMenu(screen, R.id.actionModeLastFMLove);
        assertEquals("Loved: Grey Harbour - Undertow", ShadowToast.getTextOfLatestToast());
        assertEquals("Grey Harbour - Undertow", StandIns.lastFm().getLovedTracks("alice").get(0));
    }

    @Test
    public void menuSharesDownloadsLovesAndAddsTheAlbum() throws Exception {
        signIn();
        Activity screen = open("Grey Harbour", "Breakwater");
        Menu menu = Host.menu(screen);
        // Share stays hidden until a track has been played.
        assertTrue(!menu.findItem(R.id.action_share_track).isVisible());
        row(screen, "Gulls").performClick();
        Host.runServices();
        menu = Host.menu(screen);
        assertTrue(menu.findItem(R.id.action_share_track).isVisible());
        menu.performIdentifierAction(R.id.action_download, 0);
        // Unlike peekNextStartedService, this removes the intent from the queue.
        Intent download = shadowOf(mApp).getNextStartedService();
        assertEquals(MusicService.ACTION_DOWNLOAD, download.getAction());
        assertEquals(MusicServiceTest.audio("106"), download.getStringExtra("track_uri"));
        Host.menu(screen).performIdentifierAction(R.id.action_love_track_lastfm, 0);
        Host.settle();
        assertEquals("Grey Harbour - Gulls", StandIns.lastFm().getLovedTracks("alice").get(0));

        menu = Host.menu(screen);
        menu.performIdentifierAction(R.id.action_similar_artist, 0);
        assertEquals(SimilarArtistInfo.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_artist_info, 0);
        Intent artist = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArtistInfo.class.getName(), artist.getComponent().getClassName());
        assertEquals("Grey Harbour", artist.getStringExtra("artist"));
        menu.performIdentifierAction(R.id.action_queue_album, 0);
        Host.settle();
        // Adding the album writes a ".remote" playlist; subList(1, 3) skips the cover URL line and
        // reads the artist and album lines.
        assertEquals("1 album added to playlists", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Grey Harbour", "Breakwater"), Files.readAllLines(
                new File(mApp.getPlaylistHome(), "Grey Harbour - Breakwater.remote").toPath()).subList(1, 3));
        assertTrue(StandIns.lastFm().getLibrary("alice").contains("Grey Harbour - Breakwater"));
    }

    @Test
    public void playerEventsMoveThroughTheAlbum() {
        Activity screen = open("Grey Harbour", "Low Tide");
        row(screen, "Salt").performClick();
        Host.runServices();
        // 2100 ms is just past the 0:02 length, so the end of Salt starts the next track, 103.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(MusicServiceTest.audio("103"), shadowOf(mApp).peekNextStartedService().getDataString());
        Host.runServices();
        assertTrue(Host.texts(Host.layout(screen)).contains("Grey Harbour - Lighthouse"));
    }

    @Test
    public void streamThatFailsInTheUsSkipsAheadWithItsToast() {
        // Maps the loopback range to US for this test only; the finally block puts RU back so
        // later tests are unaffected.
        StandIns.country().getTable().put("127.0.0.0/8", "US");
        try {
            Activity screen = open("Grey Harbour", "Low Tide");
            MusicServiceTest.playFailingStream();
            assertEquals("This track is not available in your country", ShadowToast.getTextOfLatestToast());
            assertTrue(Host.texts(Host.layout(screen)).contains("Grey Harbour - Salt"));
        } finally {
            StandIns.country().getTable().put("127.0.0.0/8", "RU");
        }
    }
}
