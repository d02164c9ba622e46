package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.an;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The Favourites page: the Last.fm loved tracks, playing, unloving and downloading them. */
@RunWith(HostRunner.class)
public class FavouritesPageTest {

    /**
     * Sign-in must come before the page is picked, because the page loads the loved tracks of the
     * session that exists when it opens; picking it signed out shows the settings prompt instead.
     */
    private static MainActivity favourites() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        Start.signIn(main, "alice", "alicepass");
        Host.pick(main, "Favorites");
        return main;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.mylist);
    }

    private static void tap(View view) {
        // Settling after the click lets the tasks and callbacks it starts finish before the caller
        // asserts.
        view.performClick();
        Host.settle();
    }

    /** Long-presses the track's row and taps the item of the contextual action bar. */
    private static void act(MainActivity main, String track, int item) {
        // The row must be laid out and visible, since Host.row returns null otherwise. Settling
        // lets the contextual action bar appear before tapMenu searches the window's action menus
        // for the item.
        Host.row(list(main), track).performLongClick();
        Host.settle();
        Host.tapMenu(main, item);
    }

    private static String stream(int id) {
        return StandIns.zaycev().getBase() + "audio/" + id + ".mp3";
    }

    @Test
    public void favouritesListTheLovedTracks() throws Exception {
        MainActivity main = favourites();
        assertEquals("Favorites", main.getSupportActionBar().getTitle());
        assertTrue(Host.texts(list(main)).containsAll(Arrays.asList("Night Bus", "Salt")));
    }

    @Test
    public void aPageFailedWhileLastFmWasDownLoadsOnTheNextScroll() throws Exception {
        final MainActivity main = (MainActivity) Host.launch();
        Start.signIn(main, "alice", "alicepass");
        for (int i = 0; i < 100; i++) {
            an.love("Velvet Static", "Demo " + i, ((MusicApp) main.getApplication()).getLastFMSession());
        }
        Host.pick(main, "Favorites");
        final ListView list = list(main);
        // While Last.fm points at a closed port, scrolling to position 49 asks for more rows and
        // that load fails.
        Host.withoutLastFm(() -> {
            list.setSelection(49);
            Host.layout(main);
            Host.settle();
        });
        // The same scroll is repeated once Last.fm is back; more than 50 rows shows the rows past
        // the failed load arrived.
        list.setSelection(49);
        Host.layout(main);
        Host.settle();
        assertTrue(list.getCount() > 50);
    }

    @Test
    public void favouritesWithoutLastFmLeadToTheSettingsPage() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        Host.pick(main, "Favorites");
        // With no Last.fm sign-in, the page shows the error text in place of the list, and button1
        // leads to the Settings page.
        assertTrue(Host.texts(main.findViewById(R.id.container)).contains(main.getString(R.string.error_setting_last_user)));
        tap(main.findViewById(R.id.button1));
        Host.settle();
        assertEquals("Settings", main.getSupportActionBar().getTitle());
    }

    @Test
    public void tappingALovedTrackPlaysItsZaycevStream() throws Exception {
        MainActivity main = favourites();
        // The tap only starts a service intent, so runServices must hand it to MusicService before
        // that service's player is asked what it plays.
        tap(Host.row(list(main), "Night Bus"));
        assertEquals(stream(202), Host.playing(Host.runServices()));
    }

    @Test
    public void deletingLovedTracksUnlovesThem() throws Exception {
        MainActivity main = favourites();
        act(main, "Salt", R.id.item_delete);
        // The list is laid out again so its children drop the deleted row before Host.row searches
        // them.
        Host.layout(main);
        assertNull(Host.row(list(main), "Salt"));
        assertEquals(Arrays.asList("Velvet Static - Night Bus"), StandIns.lastFm().getLovedTracks("alice"));
    }

    @Test
    public void downloadingLovedTracksHandsThemToTheService() throws Exception {
        MainActivity main = favourites();
        act(main, "Night Bus", R.id.item_download);
        // No runServices here, so the download intent is still waiting in the started-service
        // queue and is read from there.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("fun.tgs.music.player.action.DOWNLOAD", download.getAction());
        assertEquals(stream(202), download.getStringExtra("track_uri"));
        assertEquals("Night Bus", download.getStringExtra("track_name"));
    }

    @Test
    public void downloadingOfflineSaysSo() throws Exception {
        MainActivity main = favourites();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and the download is refused with a
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        act(main, "Night Bus", R.id.item_download);
        assertEquals(main.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playbackErrorInTheUsWarns() throws Exception {
        MainActivity main = favourites();
        // The status-5 broadcast arrives while the country lookup places this machine in the US,
        // and the page must answer with the proxy error toast.
        Host.serviceStatusIn("US", 5);
        assertEquals(main.getString(R.string.error_proxy_server), ShadowToast.getTextOfLatestToast());
    }
}
