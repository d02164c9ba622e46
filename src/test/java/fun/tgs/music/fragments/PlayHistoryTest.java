/*
 * Drives the Last.fm play history screen, signed in as alice. open() sets up the user and the
 * player, builds the activity, stores the screen and its list, and returns the fragment. row()
 * lays the screen out and then returns a child of that list, so it only works after open() has
 * filled the fields. Assertions read the services the screen starts, the bar, toasts, dialogs and
 * the tracks loved for alice. Together they cover playback, paging, a Last.fm outage, multi-select
 * actions and link updates broadcast to the screen.
 */
package fun.tgs.music.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import a.a.a.an;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.MusicApp;
import fun.tgs.music.PlayHistory;
import fun.tgs.music.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The "Played" history (F6-F8). */
@RunWith(HostRunner.class)
public class PlayHistoryTest {

    /**
     * Both fields are set by open() and read by row() and the assertions; each test builds its own
     * activity.
     */
    private PlayHistory mScreen;
    private ListView mList;

    /**
     * The user and the player are set up before the activity is built, so both are in place when
     * setup runs. The fragment is returned so tests can reach its action mode.
     */
    private PlayHistoryFragment open() {
        Host.lastFmUser("alice", "alicepass");
        Host.installPlayer();
        mScreen = Robolectric.buildActivity(PlayHistory.class).setup().get();
        Host.settle();
        mList = (ListView) mScreen.findViewById(R.id.lv);
        return (PlayHistoryFragment) mScreen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The screen is laid out first so the list has child views. getChildAt counts from the first
     * visible row, not from the start of the adapter.
     */
    private View row(int position) {
        Host.layout(mScreen);
        return mList.getChildAt(position);
    }

    @Test
    public void recentTracksListedAndTapPlaysTheFoundLink() {
        open();
        Host.layout(mScreen);
        // The five texts come from three rows, each showing a title and an artist. Grey Harbour is
        // the artist of both Lighthouse and Salt, so it appears only once in the expected list.
        List<String> texts = Host.texts(mList);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lighthouse", "Neon Rain", "Salt",
                "Grey Harbour", "Velvet Static")));
        assertEquals(3, mList.getCount());
        assertEquals("alice", mScreen.getSupportActionBar().getSubtitle());

        row(0).performClick();
        // The queue is settled before the play intent is read, because the link the intent carries
        // is looked up after the tap.
        Host.settle();
        Intent play = Host.nextService();
        assertEquals("fun.tgs.music.player.action.URL", play.getAction());
        assertEquals("Lighthouse", play.getStringExtra("track_name"));
        assertTrue(play.getDataString(), play.getDataString().endsWith("/103.mp3"));
    }

    /** The zaycev.net token has expired: the app logs in again and plays the tapped track. */
    @Test
    public void tapWithAnExpiredZaycevTokenPlaysTheTrackAfterLoggingInAgain() {
        open();
        StandIns.zaycev().expireTokens();
        row(0).performClick();
        Host.settle();
        // The second settle, after the four-second advance, lets work queued behind that delay run
        // before the service is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.settle();
        Intent play = Host.nextService();
        assertEquals("Lighthouse", play.getStringExtra("track_name"));
        assertTrue(play.getDataString(), play.getDataString().endsWith("/103.mp3"));
    }

    @Test
    public void nextWithNoPlayedTracksDoesNothing() {
        Host.lastFmUser("dave", "davepass");
        Host.installPlayer();
        mScreen = Robolectric.buildActivity(PlayHistory.class).setup().get();
        Host.settle();
        // With dave's history empty, a broadcast with status 2 must not start any service.
        LocalBroadcastManager.getInstance(mScreen).sendBroadcast(new Intent("service").putExtra("status", 2));
        Host.settle();
        assertNull(Host.nextService());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPages() {
        Host.lastFmUser("alice", "alicepass");
        MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
        // Sixty calls, with timestamps 1500300000 to 1500300059, are made with alice's session
        // before the screen opens.
        for (int i = 0; i < 60; i++) {
            an.scrobble("Velvet Static", "Night Bus", 1500300000 + i, app.getLastFMSession());
        }
        open();
        // Selecting row 29 moves to the end of the first 30 rows. After two layout-and-settle
        // rounds the count is 63: the sixty calls plus the three rows the first test counts, with
        // Salt still last at position 62.
        assertEquals(30, mList.getCount());
        mList.setSelection(29);
        row(0);
        Host.settle();
        row(0);
        Host.settle();
        assertEquals(63, mList.getCount());
        assertEquals("Salt", ((an) mList.getItemAtPosition(62)).getName());
    }

    @Test
    public void tracksFailedWhileLastFmWasDownLoadOnTheNextLayout() {
        // open() runs while Last.fm is unreachable. A later layout followed by a settle refills
        // the list, so the second layout shows Lighthouse.
        Host.withoutLastFm(this::open);
        Host.layout(mScreen);
        Host.settle();
        Host.layout(mScreen);
        assertTrue(Host.texts(mList).contains("Lighthouse"));
    }

    @Test
    public void longPressedTracksDownloadAndLove() {
        PlayHistoryFragment list = open();
        // The long press starts the action mode with row 0 selected. The tap on row 1 then adds
        // that row to the selection, so no play intent comes before the two downloads.
        row(0).performLongClick();
        row(1).performClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.action_download, 0);
        Host.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
        // Downloads start in row order: Lighthouse's link first, then Neon Rain.
        assertTrue(Host.nextService().getStringExtra("track_uri").endsWith("/103.mp3"));
        Intent second = Host.nextService();
        assertEquals("fun.tgs.music.player.action.DOWNLOAD", second.getAction());
        assertEquals("Neon Rain", second.getStringExtra("track_name"));

        // A new long press on row 2 starts a selection that holds only Salt. Loving it therefore
        // records Grey Harbour - Salt as alice's first loved track.
        row(2).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.action_love, 0);
        Host.settle();
        assertEquals("Grey Harbour - Salt", StandIns.lastFm().getLovedTracks("alice").get(0));
        assertEquals("Loved on Last.fm: Grey Harbour - Salt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSharesDownloadsAndLovesThePlayedTrack() throws Exception {
        open();
        row(1).performClick();
        Host.settle();
        // Discards the play intent from the tap, so the next read returns the download.
        Host.nextService();
        // The menu is read after the tap, so sharing, the /201.mp3 download and love all apply to
        // Neon Rain.
        Menu menu = Host.menu(mScreen);
        assertEquals("Velvet Static - Neon Rain", Host.shareText());
        menu.performIdentifierAction(R.id.action_download, 0);
        assertTrue(Host.nextService().getStringExtra("track_uri").endsWith("/201.mp3"));
        menu.performIdentifierAction(R.id.action_love, 0);
        Host.settle();
        assertEquals("Velvet Static - Neon Rain", StandIns.lastFm().getLovedTracks("alice").get(0));
    }

    @Test
    public void tappedTrackShowsArtistThenTitleInBarAndDownloadChecksThatFile() throws Exception {
        open();
        row(0).performClick();
        Host.settle();
        // Services are run before the bar is checked; the title then holds the artist and the
        // subtitle the track.
        Host.runServices();
        Toolbar bar = (Toolbar) mScreen.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("Grey Harbour", bar.getTitle());
        assertEquals("Lighthouse", bar.getSubtitle());

        // An existing Grey Harbour - Lighthouse.mp3 in the public Music folder makes the download
        // ask first, and the dialog message names that track.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        new File(music, "Grey Harbour - Lighthouse.mp3").createNewFile();
        Host.menu(mScreen).performIdentifierAction(R.id.action_download, 0);
        String asked = ((ShadowAlertDialog) Shadow.extract(getLatestAlertDialog())).getMessage().toString();
        assertTrue(asked, asked.contains("Grey Harbour - Lighthouse"));
    }

    @Test
    public void playingRowTakesTheLinkTheServiceFoundAgain() {
        open();
        row(0).performClick();
        Host.settle();
        Host.runServices();
        // A link that differs from row 0's /103.mp3 is broadcast as update_link while Lighthouse
        // plays, and it must replace the uri stored for row 0.
        String link = StandIns.zaycev().getBase() + "audio/105.mp3";
        LocalBroadcastManager.getInstance(mScreen)
                .sendBroadcast(new Intent("update_link").putExtra("track_uri", link));
        Host.settle();
        assertEquals(link, ((an) mList.getItemAtPosition(0)).getUri());
    }
}
