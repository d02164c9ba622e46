/*
 * Drives the Albums page of MainActivity through Robolectric. Each test stores favourite genres on
 * MusicApp, opens the page through the Host helpers, then reads the grid's texts, the action bar,
 * dialogs, toasts or the intent the screen started. albums() fixes the order these steps need:
 * launch first, store favourites next, pick Albums last. Where loading is asynchronous, tests
 * alternate Host.settle() and Host.layout() before reading the grid. Host.withoutLastFm wraps the
 * step whose load is expected to fail.
 */
package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The Albums page: the top albums of a favourite genre, the genre spinner, opening and adding albums. */
@RunWith(HostRunner.class)
public class AlbumsPageTest {

    /**
     * With no arguments no favourite is stored, which is the case
     * albumsWithoutFavouriteGenresAskToChooseSome relies on.
     */
    private static MainActivity albums(String... genres) throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        for (String genre : genres) {
            ((MusicApp) main.getApplication()).putFavoriteGenre(genre);
        }
        // The genres are stored before this pick, so they are in place when the Albums page opens.
        Host.pick(main, "Albums");
        return main;
    }

    private static ViewGroup grid(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.gridView);
    }

    @Test
    public void albumsShowTheTopAlbumsOfTheFirstFavouriteGenre() throws Exception {
        // Rock is stored first, yet the test expects electronic to be the genre shown, with its
        // albums in the grid.
        MainActivity main = albums("rock", "electronic");
        ActionBar bar = main.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertTrue(Host.texts(Host.layout(main)).contains("electronic"));
        List<String> texts = Host.texts(grid(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Neon Rain", "Signal Lost", "Aurora")));
        assertTrue(texts.toString(), !texts.contains("Low Tide"));
    }

    @Test
    public void pickingAnotherGenreShowsItsAlbums() throws Exception {
        MainActivity main = albums("rock", "electronic");
        // Index 1 of the list navigation is rock for the genres stored above, as the
        // getCurrentAlbumGenre assertion confirms.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        // Two settle-and-layout rounds run before the grid is read, so it holds the rows for the
        // new genre rather than the electronic ones.
        Host.settle();
        Host.layout(main);
        Host.settle();
        Host.layout(main);
        assertEquals("rock", ((MusicApp) main.getApplication()).getCurrentAlbumGenre());
        List<String> texts = Host.texts(grid(main));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Low Tide", "Breakwater")));
        assertTrue(texts.toString(), !texts.contains("Neon Rain"));
    }

    @Test
    public void albumsWithoutFavouriteGenresAskToChooseSome() throws Exception {
        MainActivity main = albums();
        assertEquals("Genres", main.getSupportActionBar().getTitle());
        // The dialog is read only after one second of main-looper time has passed, so work the
        // page scheduled up to then has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main.getString(R.string.list_select), shadowOf(getLatestAlertDialog()).getMessage());
        // Accepting the prompt is expected to end in the thanks toast once pending work settles.
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(main.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumsFailedWhileLastFmWasDownLoadOnTheNextLayout() throws Exception {
        final MainActivity main = (MainActivity) Host.launch();
        ((MusicApp) main.getApplication()).putFavoriteGenre("jazz");
        // Only the opening of the page happens while Last.fm is unavailable. The layout, settle,
        // layout that follow run with it back, and Blue Hours appearing shows the failed load is
        // retried.
        Host.withoutLastFm(() -> Host.pick(main, "Albums"));
        Host.layout(main);
        Host.settle();
        Host.layout(main);
        assertTrue(Host.texts(grid(main)).contains("Blue Hours"));
    }

    @Test
    public void tappingAnAlbumOpensIt() throws Exception {
        MainActivity main = albums("jazz");
        Host.row(grid(main), "Blue Hours").performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumInside.class.getName(), album.getComponent().getClassName());
        assertEquals("Blue Hours", album.getStringExtra("album"));
        assertEquals("Miles Apart Trio", album.getStringExtra("artist"));
    }

    @Test
    public void selectedAlbumsBecomePlaylistsAndGoToTheLastFmLibrary() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        Start.signIn(main, "alice", "alicepass");
        ((MusicApp) main.getApplication()).putFavoriteGenre("jazz");
        Host.pick(main, "Albums");
        // A long click selects the album, and the settle lets the selection take effect before the
        // add action is tapped.
        Host.row(grid(main), "Blue Hours").performLongClick();
        Host.settle();
        Host.tapMenu(main, R.id.album_action_add);
        // R.string.albums_added is formatted with the count 1, for the one selected album.
        assertEquals(main.getString(R.string.albums_added, 1), ShadowToast.getTextOfLatestToast());
        File playlist = new File(((MusicApp) main.getApplication()).getPlaylistHome()
                + "Miles Apart Trio - Blue Hours.remote");
        assertTrue(Files.readAllLines(playlist.toPath()).containsAll(Arrays.asList("Miles Apart Trio", "Blue Hours")));
        assertTrue(StandIns.lastFm().getLibrary("alice").contains("Miles Apart Trio - Blue Hours"));
    }
}
