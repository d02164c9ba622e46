package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fun.tgs.music.player.MusicService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The Profile page (the drawer's first page): services, counters, the four rows and playing. */
@RunWith(HostRunner.class)
public class ProfilePageTest {

    private static MusicApp app() {
        return (MusicApp) RuntimeEnvironment.getApplication();
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Settling after the click lets asynchronous loads and dialogs finish before the caller
     * asserts.
     */
    private static void tap(View view) {
        view.performClick();
        Host.settle();
    }

    /** The item view of a horizontal grid (a scroll view over one row of items) that shows the text. */
    private static View cell(Activity main, int grid, String text) {
        // Lays the activity out first so the grid's items exist; child 0 of the grid is the row
        // that holds the items.
        Host.layout(main);
        return Host.row((ViewGroup) ((ViewGroup) main.findViewById(grid)).getChildAt(0), text);
    }

    private static String started(Activity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static Activity signedIn() throws Exception {
        Activity main = Host.launch();
        Start.signIn(main, "alice", "alicepass");
        return main;
    }

    @Test
    public void signedInProfileShowsTheCountsAndDiscover() throws Exception {
        Activity main = signedIn();
        assertEquals("3", text(main, R.id.tvNumPlays));
        assertEquals("2", text(main, R.id.tvArtists));
        assertEquals("2", text(main, R.id.tvFriends));
        assertTrue(Host.texts(main.findViewById(R.id.gvDiscovers)).toString(),
                Host.texts(main.findViewById(R.id.gvDiscovers)).contains("Low Tide"));
    }

    @Test
    public void vkButtonConnectsVkAndThenOpensMyVkMusic() throws Exception {
        Host.installPlayer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.btnVK));
        tap(getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Pausing and resuming runs the activity's resume path after the connect dialog, before
        // the status text is checked; the second tap then opens VKMyMusic.
        controller.pause().resume();
        Host.settle();
        assertEquals(main.getString(R.string.connectedToVK), text(main, R.id.tvVKStatus));
        tap(main.findViewById(R.id.btnVK));
        assertEquals(VKMyMusic.class.getName(), started(main));
    }

    @Test
    public void refusedLastFmSignInSaysSoAndRegisterOpensTheJoinPage() throws Exception {
        Activity main = Host.launch();
        // A wrong password shows the no-connect toast and leaves the status unconnected; the
        // dialog's register button then starts a view intent for the join page.
        Start.signIn(main, "alice", "wrongpass");
        assertEquals(main.getString(R.string.noconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.notconnected), text(main, R.id.tvLastfmStatus));
        tap(main.findViewById(R.id.btnLastFM));
        tap(getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        tap(getLatestAlertDialog().findViewById(R.id.btnRegister));
        assertEquals("http://last.fm/join", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void lastFmButtonWithASavedAccountTurnsSyncOffAndOn() throws Exception {
        Activity main = signedIn();
        // With a saved account, the first tap turns sync off and the second turns it back on; the
        // discover album must appear once, so turning sync back on adds no duplicate grid item.
        tap(main.findViewById(R.id.btnLastFM));
        assertEquals(main.getString(R.string.notconnected), text(main, R.id.tvLastfmStatus));
        tap(main.findViewById(R.id.btnLastFM));
        assertEquals(main.getString(R.string.connectedToLastfm), text(main, R.id.tvLastfmStatus));
        assertEquals("3", text(main, R.id.tvNumPlays));
        Host.layout(main);
        List<String> discover = Host.texts(main.findViewById(R.id.gvDiscovers));
        assertEquals(discover.toString(), 1, Collections.frequency(discover, "Low Tide"));
    }

    @Test
    public void savedAccountThatLastFmRefusesSaysTheLoginFailed() throws Exception {
        // Credentials are saved before launch so the button logs in with them and shows the
        // invalid-account toast on refusal.
        app().setLastFMUsername("alice");
        app().setLastFMPassword("oldpass");
        Activity main = Host.launch();
        tap(main.findViewById(R.id.btnLastFM));
        assertEquals(main.getString(R.string.category_last_fm_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistButtonOpensThePlaylistsPage() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        tap(main.findViewById(R.id.btnPlaylist));
        assertEquals(main.getString(R.string.title_section6), main.getSupportActionBar().getTitle());
    }

    @Test
    public void panelsOpenPlayedArtistsAndFriends() throws Exception {
        Activity main = signedIn();
        tap(main.findViewById(R.id.layPlayed));
        assertEquals(PlayHistory.class.getName(), started(main));
        tap(main.findViewById(R.id.layArtists));
        assertEquals(ArtistsHistory.class.getName(), started(main));
        tap(main.findViewById(R.id.layFriends));
        assertEquals(Friends.class.getName(), started(main));
    }

    @Test
    public void tappingADiscoverAlbumOpensIt() throws Exception {
        Activity main = signedIn();
        tap(cell(main, R.id.gvDiscovers, "Low Tide"));
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumInside.class.getName(), album.getComponent().getClassName());
        assertEquals("Low Tide", album.getStringExtra("album"));
        assertEquals("Grey Harbour", album.getStringExtra("artist"));
    }

    @Test
    public void selectedDiscoverAlbumsBecomePlaylistsAndGoToTheLastFmLibrary() throws Exception {
        Activity main = signedIn();
        // A long click selects the album; the add action then writes a playlist file named "artist
        // - album.remote" under the playlist home, holding the artist and album, and adds the
        // album to the account's library.
        cell(main, R.id.gvDiscovers, "Signal Lost").performLongClick();
        Host.settle();
        Host.tapMenu(main, R.id.menu_add);
        assertEquals(main.getString(R.string.addedToPlaylist, 1), ShadowToast.getTextOfLatestToast());
        File playlist = new File(app().getPlaylistHome() + "Velvet Static - Signal Lost.remote");
        assertTrue(Files.readAllLines(playlist.toPath()).containsAll(Arrays.asList("Velvet Static", "Signal Lost")));
        assertTrue(StandIns.lastFm().getLibrary("alice").contains("Velvet Static - Signal Lost"));
    }

    @Test
    public void tappingATopTrackPlaysItsZaycevStreamAndTheNextFollows() throws Exception {
        Activity main = Host.launch();
        // Tapping a top track starts the service on that track's stream; three seconds of device
        // time pass the 2-second stream's end, after which a different stream is playing.
        tap(cell(main, R.id.gvTopTracks, "Neon Rain - Velvet Static"));
        MusicService service = Host.runServices();
        assertEquals(StandIns.zaycev().getBase() + "audio/201.mp3", Host.playing(service));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.settle();
        service = Host.runServices();
        assertEquals(StandIns.zaycev().getBase() + "audio/101.mp3", Host.playing(service));
    }

    @Test
    public void tappingATopArtistOpensIt() throws Exception {
        Activity main = Host.launch();
        tap(cell(main, R.id.gvTopArtists, "Grey Harbour"));
        Intent artist = shadowOf(main).getNextStartedActivity();
        assertEquals(ArtistInfo.class.getName(), artist.getComponent().getClassName());
        assertEquals("Grey Harbour", artist.getStringExtra("artist"));
    }

    @Test
    public void playbackErrorInTheUsWarns() throws Exception {
        Activity main = Host.launch();
        // A status of 5 reported with the country set to "US" produces the ru_block toast.
        Host.serviceStatusIn("US", 5);
        assertEquals(main.getString(R.string.ru_block), ShadowToast.getTextOfLatestToast());
    }
}
