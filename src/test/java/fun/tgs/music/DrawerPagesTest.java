/*
 * Walks MainActivity's drawer pages and the screens they start, using Robolectric shadows for
 * intents, services, dialogs and toasts, and real files under MusicApp's folders for genres,
 * playlists and tracks. Tests read a page through page(), which lays out the activity and collects
 * the texts under R.id.container. They reach a list row through row(), which finds a TextView with
 * find() and climbs to the ListView's child. Screens started by a click are rebuilt from the
 * intent given by getNextStartedActivity, so they get the same extras the app sent. Playlist and
 * track files are written before the Playlists page is picked.
 */
package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vk.sdk.api.model.VKApiAudio;

import fun.tgs.music.fragments.GenreListFragment;
import fun.tgs.music.fragments.ProfileFragment;
import fun.tgs.music.fragments.SearchAlbumsResultFragment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer's pages as the user reaches them: the drawer, Genres and a genre's page, History,
 * Playlists and a playlist's tracks; and the albums tab of the search results.
 */
@RunWith(HostRunner.class)
public class DrawerPagesTest {

    /** The texts the current page shows. */
    static List<String> page(Activity activity) {
        return Host.texts(Host.layout(activity).findViewById(R.id.container));
    }

    /** The list row (a child of a ListView) that shows text. */
    static View row(View root, String text) {
        // The match is the first TextView, in depth-first order, whose whole text equals the
        // argument; when there is none, the assert names the missing text.
        View view = find(root, text);
        assertNotNull(text, view);
        // The climb stops only at a direct child of a ListView, so the text must sit inside one.
        // Tests then call findViewById on the returned row to reach its checkbox or info button.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Saves the playlist file with the one track and opens it from the Playlists page. */
    private static Activity openPlaylist(Activity main, File playlist, File track) throws Exception {
        playlist.getParentFile().mkdirs();
        // The file gets one line, the track's path; the delete assertion in the track test reads
        // this same format back.
        Files.write(playlist.toPath(), List.of(track.getPath()));
        Host.pick(main, "Playlists");
        // The row shows the file name with .local removed, for example Road.local becomes Road;
        // replace drops every occurrence.
        row(main.findViewById(R.id.container), playlist.getName().replace(".local", "")).performClick();
        // The Playlist screen is built from the intent MainActivity started, so it receives the
        // extras the click put there.
        Activity screen = Robolectric.buildActivity(Playlist.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Host.settle();
        return screen;
    }

    private static View find(View view, String text) {
        // The comparison is exact and covers the whole text, so Grey Harbour is not found inside a
        // row reading Grey Harbour - Salt.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Children are searched in index order and the first hit wins, so a text shown twice
        // resolves to the earlier one.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Fragment current(Activity main) {
        return ((ActionBarActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static MusicApp app() {
        return (MusicApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void drawerShowsPagesAndBackWalksThemBack() throws Exception {
        Activity main = Host.launch();
        assertTrue(current(main) instanceof ProfileFragment);
        Host.pick(main, "Genres");
        assertTrue(current(main) instanceof GenreListFragment);
        assertEquals("Genres", ((ActionBarActivity) main).getSupportActionBar().getTitle());

        // The first back returns from Genres to the profile page. A second back on the profile
        // page asks to exit instead.
        main.onBackPressed();
        Host.settle();
        assertTrue(current(main) instanceof ProfileFragment);
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage());
    }

    @Test
    public void genresAreCheckedAsFavouritesAndSaved() throws Exception {
        Activity main = Host.launch();
        Host.pick(main, "Genres");
        assertTrue(page(main).containsAll(List.of("rock", "indie", "jazz", "russian")));

        // Tapping the row's checkbox marks jazz as a favourite in MusicApp at once.
        row(main.findViewById(R.id.container), "jazz").findViewById(R.id.checkBox).performClick();
        assertTrue(app().containsFavoriteGenre("jazz"));
        // Leaving for another page comes before the file is read, and by then the favourites file
        // is expected to hold just jazz.
        Host.pick(main, "About");
        assertEquals(List.of("jazz"), Files.readAllLines(new File(app().getFavoriteGenreListPath()).toPath()));
    }

    @Test
    public void genreInfoButtonShowsTheGenresPage() throws Exception {
        Activity main = Host.launch();
        Host.pick(main, "Genres");
        row(main.findViewById(R.id.container), "rock").findViewById(R.id.info).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GenreInfo.class.getName(), intent.getComponent().getClassName());

        Activity info = Robolectric.buildActivity(GenreInfo.class, intent).setup().get();
        Host.settle();
        // The page shows the genre name followed by its description, and nothing else.
        assertEquals(List.of("rock", "Rock is music built on electric guitars, bass and drums."), page(info));
    }

    @Test
    public void historyListsPlayedTracksOpensTheirSearchAndClears() throws Exception {
        Activity main = Host.launch();
        VKApiAudio audio = new VKApiAudio();
        audio.artist = "Grey Harbour";
        audio.title = "Salt";
        // 215 seconds is shown as 3:35, that is three minutes and 35 seconds.
        audio.duration = 215;
        app().putTrackToHistory(audio);
        app().saveHistoryList();

        Host.pick(main, "History");
        assertEquals(List.of("Today", "Grey Harbour - Salt", "3:35"), page(main));
        row(main.findViewById(R.id.container), "Grey Harbour - Salt").performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), search.getComponent().getClassName());
        // The search query puts the title before the artist, the reverse of the row's text.
        assertEquals("Salt - Grey Harbour", search.getStringExtra("query"));

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_clear));
        assertEquals(List.of("No tracks played yet"), page(main));
        // Clearing empties both the shown list, which falls back to its empty message, and
        // MusicApp's history.
        assertTrue(app().getHistory().isEmpty());
    }

    @Test
    public void playlistsOpenAreCreatedAndDeleted() throws Exception {
        Activity main = Host.launch();
        File home = new File(app().getPlaylistHome());
        home.mkdirs();
        try (FileWriter out = new FileWriter(new File(home, "Grey Harbour - Low Tide.remote"))) {
            // A .remote playlist holds three lines: an image URL, the artist and the album. The
            // page shows it as two texts, album then artist.
            out.write("http://127.0.0.1/img/1.png\nGrey Harbour\nLow Tide\n");
        }
        new File(home, "Road.local").createNewFile();
        // With VK sync on, the page starts with a My VK music row.
        app().setVKSync(true);

        Host.pick(main, "Playlists");
        assertEquals(List.of("My VK music", "Low Tide", "Grey Harbour", "Road"), page(main));
        View list = main.findViewById(R.id.container);
        row(list, "My VK music").performClick();
        assertEquals(VKMyMusic.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(list, "Low Tide").performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumInside.class.getName(), album.getComponent().getClassName());
        assertEquals("Low Tide", album.getStringExtra("album"));
        assertEquals("Grey Harbour", album.getStringExtra("artist"));
        row(list, "Road").performClick();
        Intent road = shadowOf(main).getNextStartedActivity();
        assertEquals(Playlist.class.getName(), road.getComponent().getClassName());
        // A local playlist passes its file name and a title without the extension. The remote one
        // passes album and artist, as the album grid does.
        assertEquals("Road.local", road.getStringExtra("playlist_name"));
        assertEquals("Road", road.getStringExtra("playlist_title"));

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_playlist));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Party");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Playlist Party created", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(home, "Party.local").exists());

        // Deleting goes through a long click, a layout and the menu item. Afterwards Party takes
        // Road's place at the end of the list.
        row(list, "Road").performLongClick();
        Host.layout(main);
        Host.tapMenu(main, R.id.action_del);
        assertFalse(new File(home, "Road.local").exists());
        assertEquals(List.of("My VK music", "Low Tide", "Grey Harbour", "Party"), page(main));
    }

    @Test
    public void playlistTracksPlayThroughTheServiceAndTakeAddedFiles() throws Exception {
        Activity main = Host.launch();
        File music = new File(app().getDefaultMusicFolder());
        music.mkdirs();
        File salt = new File(music, "Salt.mp3");
        File gulls = new File(music, "Gulls.mp3");
        salt.createNewFile();
        gulls.createNewFile();
        File road = new File(app().getPlaylistHome(), "Road.local");
        Activity playlist = openPlaylist(main, road, salt);
        assertEquals(List.of("Play", "Salt"), page(playlist));

        // Add files: the file chooser opens in the music folder; Gulls is checked and added.
        assertTrue(shadowOf(playlist).clickMenuItem(R.id.action_add));
        Host.settle();
        // The chooser is read from the latest dialog, which holds both the file list and its OK
        // button.
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvFileManager);
        for (int i = 0; i < files.getCount(); i++) {
            // Rows are matched by their item text, and the child at the same index is passed as
            // the clicked view.
            if (files.getItemAtPosition(i).toString().equals("Gulls.mp3")) {
                files.performItemClick(files.getChildAt(i), i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOKFileManager).performClick();
        Host.settle();
        // Each track row shows Play and the track name, so two tracks give four texts.
        assertEquals(List.of("Play", "Salt", "Play", "Gulls"), page(playlist));

        // Earlier started services are cleared, so getNextStartedService returns the one this
        // click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        row(playlist.findViewById(R.id.container), "Salt").performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("fun.tgs.music.player.action.START", start.getAction());
        assertEquals(Uri.fromFile(salt), start.getData());
        // The service reports the track done: the list plays the next one.
        LocalBroadcastManager.getInstance(playlist).sendBroadcast(new Intent("service").putExtra("status", 1));
        Host.settle();
        // The next service start is for Gulls, the track after Salt.
        assertEquals(Uri.fromFile(gulls), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getData());

        row(playlist.findViewById(R.id.container), "Salt").performLongClick();
        Host.layout(playlist);
        Host.tapMenu(playlist, R.id.action_del);
        // The file then holds only Gulls' path; Salt's line is gone.
        assertEquals(List.of(gulls.getPath()), Files.readAllLines(road.toPath()));
        assertEquals(List.of("Play", "Gulls"), page(playlist));
    }

    /** A file checked in one folder is not taken for the row at its place in a folder opened after. */
    @Test
    public void openingAnotherFolderInTheFileChooserClearsTheChecks() throws Exception {
        Activity main = Host.launch();
        File music = new File(app().getDefaultMusicFolder());
        File live = new File(music, "Live");
        live.mkdirs();
        File salt = new File(music, "Salt.mp3");
        salt.createNewFile();
        new File(live, "Encore.mp3").createNewFile();
        new File(live, "Intro.mp3").createNewFile();
        File road = new File(app().getPlaylistHome(), "Road.local");
        Activity playlist = openPlaylist(main, road, salt);

        assertTrue(shadowOf(playlist).clickMenuItem(R.id.action_add));
        Host.settle();
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvFileManager);
        // The test relies on the music folder listing Live at position 0 and Salt.mp3 at position
        // 1. Position 1 is checked, then the long click on 0 opens Live.
        files.performItemClick(files.getChildAt(1), 1, 1);
        files.getChildAt(0).performLongClick();
        Host.settle();
        // Live holds two files, so a count of 2 shows the chooser now lists that folder.
        assertEquals(2, files.getCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOKFileManager).performClick();
        Host.settle();
        // Had the check on position 1 carried over, the row at that position in Live would have
        // been added; instead the playlist keeps only Salt.
        assertEquals(List.of(salt.getPath()), Files.readAllLines(road.toPath()));
    }

    @Test
    public void albumsTabListsAlbumSearchAndOpensAnAlbum() throws Exception {
        Activity search = Robolectric.buildActivity(SearchResult.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResult.class)
                        .putExtra("query", "Velvet Static - Rain")).setup().get();
        ((ActionBarActivity) search).getSupportActionBar().setSelectedNavigationItem(1);
        // Selecting navigation item 1 shows the albums tab, and settling lets its search finish
        // before the fragment is looked up.
        Host.settle();
        // The fragment is found by its type among all the fragments the manager holds, and the
        // texts are read from its root view.
        View albums = ((ActionBarActivity) search).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchAlbumsResultFragment)
                .findFirst().get().getView();
        Host.layout(search);
        // Each result shows album then artist.
        assertEquals(List.of("Neon Rain", "Velvet Static"), Host.texts(albums));

        row(albums, "Neon Rain").performClick();
        Intent album = shadowOf(search).getNextStartedActivity();
        assertEquals(AlbumInside.class.getName(), album.getComponent().getClassName());
        assertEquals("Neon Rain", album.getStringExtra("album"));
        assertEquals("Velvet Static", album.getStringExtra("artist"));
    }
}
