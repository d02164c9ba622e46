/*
 * Drives the SearchResult activity. open builds it from an intent carrying a "query" extra or
 * shared text, then settles and lays it out. Each test then taps rows, action bar tabs or menu
 * items. It checks the action bar, toasts, started activities, started services and MusicApp's
 * history. Started services are read from the application shadow's queue, and services() drains
 * that queue, so a later call sees only what started after the previous one. Last.fm effects are
 * read from StandIns.lastFm() for the user alice.
 */
package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import fun.tgs.music.fragments.SearchAlbumsResultFragment;
import fun.tgs.music.fragments.SearchArtistResultFragment;
import fun.tgs.music.tools.HistoryItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The search results screen: its tabs, the tracks and artists found, playing and its menus. */
@RunWith(HostRunner.class)
public class SearchResultTest {

    /**
     * The cast assumes the runner installs MusicApp as the application; any other class would
     * throw ClassCastException here.
     */
    private static MusicApp app() {
        return (MusicApp) RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. The
     * controller is returned rather than the activity so that a test can pause it later, as
     * leavingTheScreenSavesTheHistory does.
     */
    private static ActivityController<SearchResult> open(Intent intent) {
        ActivityController<SearchResult> controller =
                Robolectric.buildActivity(SearchResult.class, intent).setup();
        Host.settle();
        Host.layout(controller.get());
        return controller;
    }

    /**
     * Covers the common case: a plain intent with only the "query" extra, keeping just the
     * activity.
     */
    private static SearchResult search(String query) {
        return open(new Intent(app(), SearchResult.class).putExtra("query", query)).get();
    }

    /** The user signed in to Last.fm as alice before; the screen logs in again with it. */
    private static void signedIn() {
        app().setLastFMUsername("alice");
        app().setLastFMPassword("alicepass");
        app().setLastFMSync(true);
    }

    private static ListView tracks(SearchResult search) {
        return (ListView) search.findViewById(R.id.listView);
    }

    private static void tap(View view) {
        view.performClick();
        Host.settle();
    }

    /**
     * Each entry is "action data track_uri" joined by spaces, and a missing part prints as "null".
     * That is why expected entries read "fun.tgs.music.player.action.DOWNLOAD null <uri>". The
     * loop ends when no started service is left, so the queue is empty afterwards.
     */
    private static List<String> services() {
        List<String> started = new ArrayList<String>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            started.add(intent.getAction() + " " + intent.getDataString() + " " + intent.getStringExtra("track_uri"));
        }
        return started;
    }

    /**
     * Builds the stream URL expected for a track id, for example 101 gives the zaycev base
     * followed by "audio/101.mp3".
     */
    private static String stream(int id) {
        return StandIns.zaycev().getBase() + "audio/" + id + ".mp3";
    }

    @Test
    public void searchShowsTracksAlbumsArtistsTabsAndTheQuery() throws Exception {
        // The three tabs must appear in this order, and the subtitle carries the query text.
        ActionBar bar = search("Grey Harbour").getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("TRACKS", bar.getTabAt(0).getText());
        assertEquals("ALBUMS", bar.getTabAt(1).getText());
        assertEquals("ARTISTS", bar.getTabAt(2).getText());
        assertEquals("Grey Harbour", bar.getSubtitle());
    }

    @Test
    public void tracksTabListsTheTracksFound() throws Exception {
        // Each assertion message is the whole text list, so a failure shows what was actually
        // listed.
        List<String> texts = Host.texts(tracks(search("Grey Harbour")));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Salt", "Lighthouse", "Grey Harbour")));
        assertFalse(texts.toString(), texts.contains("Neon Rain"));
    }

    @Test
    public void tappingATrackPlaysItsZaycevStreamShowsItAndKeepsItInHistory() throws Exception {
        SearchResult search = search("Grey Harbour");
        // The tap shows artist and track as title and subtitle at once. Ten seconds of main looper
        // time later, the title must be the app name again. The service started for "Salt" must
        // then play the stream of id 101.
        tap(Host.row(tracks(search), "Salt"));
        assertEquals("Grey Harbour", search.getSupportActionBar().getTitle());
        assertEquals("Salt", search.getSupportActionBar().getSubtitle());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(search.getString(R.string.app_name), search.getSupportActionBar().getTitle());
        assertEquals(stream(101), Host.playing(Host.runServices()));
        assertTrue(app().getHistory().toString(), history().contains("Grey Harbour - Salt"));
    }

    /**
     * Formats each history entry as "artist - name", the form the assertions search for.
     */
    private static List<String> history() {
        List<String> entries = new ArrayList<String>();
        for (Object item : app().getHistory()) {
            entries.add(((HistoryItem) item).getArtist() + " - " + ((HistoryItem) item).getName());
        }
        return entries;
    }

    @Test
    public void tappingATrackOfflineSaysSo() throws Exception {
        SearchResult search = search("Grey Harbour");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection, so the tap must
        // toast the offline message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(Host.row(tracks(search), "Salt"));
        assertEquals(search.getString(R.string.message_search_err_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedTracksDownloadThroughTheService() throws Exception {
        SearchResult search = search("Grey Harbour");
        // The long click starts selection with "Salt", and the plain tap then adds "Lighthouse".
        // Download all must start one DOWNLOAD service for each, ids 101 and 103. Idling five
        // seconds of main looper time lets posted or delayed starts run before the queue is read.
        Host.row(tracks(search), "Salt").performLongClick();
        tap(Host.row(tracks(search), "Lighthouse"));
        Host.tapMenu(search, R.id.menu_download_all);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.settle();
        List<String> started = services();
        assertTrue(started.toString(), started.contains("fun.tgs.music.player.action.DOWNLOAD null " + stream(101)));
        assertTrue(started.toString(), started.contains("fun.tgs.music.player.action.DOWNLOAD null " + stream(103)));
    }

    @Test
    public void selectedTracksAreLovedOnLastFm() throws Exception {
        signedIn();
        SearchResult search = search("Grey Harbour");
        // The long click selects "Lighthouse" for love all. The track is recorded for alice as
        // "artist - title", and the toast formats the same string.
        Host.row(tracks(search), "Lighthouse").performLongClick();
        Host.tapMenu(search, R.id.menu_love_all);
        assertTrue(StandIns.lastFm().getLovedTracks("alice").contains("Grey Harbour - Lighthouse"));
        assertEquals(search.getString(R.string.message_love_vk_cortege_tracks, "Grey Harbour - Lighthouse"),
                ShadowToast.getTextOfLatestToast());
    }

    private static ListView artists(SearchResult search) {
        return tab(search, SearchArtistResultFragment.class);
    }

    /**
     * Lays the activity out first so the fragments have views. It then scans every fragment and
     * keeps the list of the last one of the given type. If none matches, it returns null, which
     * the cast lets through.
     */
    private static ListView tab(SearchResult search, Class<? extends Fragment> type) {
        Host.layout(search);
        View list = null;
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                list = fragment.getView().findViewById(R.id.ListView_Content);
            }
        }
        return (ListView) list;
    }

    @Test
    public void artistsTabListsTheArtistsFoundAndOpensOne() throws Exception {
        SearchResult search = search("Velvet");
        // Tab index 2 is ARTISTS, as the first test fixes the tab order.
        search.getSupportActionBar().selectTab(search.getSupportActionBar().getTabAt(2));
        Host.settle();
        tap(Host.row(artists(search), "Velvet Static"));
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(ArtistInfo.class.getName(), started.getComponent().getClassName());
        assertEquals("Velvet Static", started.getStringExtra("artist"));
    }

    @Test
    public void artistsTabShownAgainBeforeItsFirstPageListsEachArtistOnce() throws Exception {
        SearchResult search = search("Velvet");
        ActionBar bar = search.getSupportActionBar();
        bar.selectTab(bar.getTabAt(2));
        bar.selectTab(bar.getTabAt(0));
        bar.selectTab(bar.getTabAt(2));
        Host.settle();
        List<String> texts = Host.texts(artists(search));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Velvet Static"));
    }

    @Test
    public void anAlbumsPageFailedWhileLastFmWasDownLoadsOnTheNextScroll() throws Exception {
        final SearchResult search = search("Tape Diaries");
        search.getSupportActionBar().selectTab(search.getSupportActionBar().getTabAt(1));
        Host.settle();
        final ListView albums = tab(search, SearchAlbumsResultFragment.class);
        // The first scroll to the last row runs while Last.fm is cut off, so that page load fails.
        // The second scroll, with Last.fm back, must load it, and the list must then hold 51 rows.
        Host.withoutLastFm(() -> {
            albums.setSelection(albums.getCount() - 1);
            Host.layout(search);
            Host.settle();
        });
        albums.setSelection(albums.getCount() - 1);
        Host.layout(search);
        Host.settle();
        assertEquals(51, albums.getCount());
    }

    @Test
    public void menuSharesAndLovesThePlayingTrack() throws Exception {
        signedIn();
        SearchResult search = search("Grey Harbour");
        tap(Host.row(tracks(search), "Lighthouse"));
        // Once a track plays, share is visible. Love in the action bar menu records the playing
        // track for alice and toasts lf_task_loved_track_success_banner with "artist - title".
        assertTrue(Host.menuItem(search, R.id.action_share).isVisible());
        Host.tapMenu(search, R.id.action_love_track);
        assertTrue(StandIns.lastFm().getLovedTracks("alice").contains("Grey Harbour - Lighthouse"));
        assertEquals(search.getString(R.string.lf_task_loved_track_success_banner, "Grey Harbour - Lighthouse"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuDownloadAsksBeforeReplacingTheFile() throws Exception {
        SearchResult search = search("Grey Harbour");
        tap(Host.row(tracks(search), "Salt"));
        // Drains the play start caused by the tap, so the final check sees only the download.
        services();
        // A one-byte file with the track's "artist - title.mp3" name in the public Music folder
        // makes the download ask first. Confirming must delete the file and start exactly one
        // DOWNLOAD.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Grey Harbour - Salt.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        Host.tapMenu(search, R.id.action_download);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(file.exists());
        assertEquals("[fun.tgs.music.player.action.DOWNLOAD null " + stream(101) + "]", services().toString());
    }

    @Test
    public void sharedTextSearchesItAndExitStopsThePlayer() throws Exception {
        // ACTION_SEND with text/plain turns EXTRA_TEXT into the query. Exit must finish the
        // activity and start an EXIT service with no data and no track_uri.
        SearchResult search = open(new Intent(Intent.ACTION_SEND).setClass(app(), SearchResult.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Night Bus")).get();
        assertEquals("Night Bus", search.getSupportActionBar().getSubtitle());
        assertTrue(Host.texts(tracks(search)).contains("Velvet Static"));
        Host.tapMenu(search, R.id.action_exit);
        assertTrue(search.isFinishing());
        assertEquals("[fun.tgs.music.player.action.EXIT null null]", services().toString());
    }

    @Test
    public void leavingTheScreenSavesTheHistory() throws Exception {
        ActivityController<SearchResult> controller =
                open(new Intent(app(), SearchResult.class).putExtra("query", "Grey Harbour"));
        // Pausing the controller must write the history to the app home path plus
        // last_played_path, read back here as UTF-8.
        tap(Host.row(tracks(controller.get()), "Gulls"));
        controller.pause();
        String saved = new String(Files.readAllBytes(new File(app().getAppHomePath()
                + app().getString(R.string.last_played_path)).toPath()), "UTF-8");
        assertTrue(saved, saved.contains("Grey Harbour - Gulls"));
    }

    @Test
    public void nextWithNoTracksFoundDoesNothing() throws Exception {
        search("Nothing matches this");
        // With no tracks found, a service status report of 2 from RU must start no service.
        Host.serviceStatusIn("RU", 2);
        assertEquals("[]", services().toString());
    }

    @Test
    public void playbackErrorInTheUsWarns() throws Exception {
        SearchResult search = search("Grey Harbour");
        // A service status of 5 from US must toast message_gps_message.
        Host.serviceStatusIn("US", 5);
        assertEquals(search.getString(R.string.message_gps_message), ShadowToast.getTextOfLatestToast());
    }
}
