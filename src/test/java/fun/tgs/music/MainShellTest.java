/*
 * Tests the frame around the main screen's pages: drawer navigation and the titles it sets, the
 * Back history and its exit dialog, the options menu, the search box with its suggestions, and
 * stopping playback when the activity is destroyed. Pages are chosen through Host.pick, and menu
 * items are found in the ActionMenuViews the window shows. The action bar title is how each test
 * tells which page is showing. Started activities are read from the activity's shadow, not
 * launched, so every test stays on MainActivity.
 */
package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import fun.tgs.music.player.MusicService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen's shell: the drawer, Back, closing, the About and Settings pages, the action bar. */
@RunWith(HostRunner.class)
public class MainShellTest {

    private static CharSequence title(MainActivity main) {
        return main.getSupportActionBar().getTitle();
    }

    /** Presses Back and lets the screen draw its next frames. */
    private static void back(MainActivity main) {
        main.onBackPressed();
        // Advancing the main looper's clock by 100 ms runs the frames posted for the page change;
        // settle alone runs only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.settle();
    }

    private static SearchView searchBox(MainActivity main) {
        // The search box is the action view of the action_search item, so that item must be in a
        // shown action menu.
        return (SearchView) MenuItemCompat.getActionView(Host.menuItem(main, R.id.action_search));
    }

    @Test
    public void drawerAboutShowsTheAboutTextWithTheVersion() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        Host.pick(main, "About");
        assertEquals("About", title(main));
        List<String> texts = Host.texts(main.findViewById(R.id.container));
        // The first text in the page container must carry the version line.
        assertTrue(texts.toString(), texts.get(0).contains("Version 1.0"));
    }

    @Test
    public void drawerAndMenuOpenTheSettingsPage() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        Host.pick(main, "Settings");
        assertEquals("Settings", title(main));
        Host.pick(main, "Profile");
        assertEquals("Profile", title(main));
        // The Settings item in the options menu must reach the same page as the drawer, here
        // starting from Profile.
        Host.tapMenu(main, R.id.action_settings);
        assertEquals("Settings", title(main));
    }

    @Test
    public void backWalksTheVisitedPagesThenAsksToExit() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        Host.pick(main, "About");
        Host.pick(main, "Settings");
        // The history is Profile, About, Settings. Each Back steps one page back, and Back on the
        // first page asks to confirm exit instead.
        back(main);
        assertEquals("About", title(main));
        back(main);
        assertEquals("Profile", title(main));
        back(main);
        assertEquals(main.getString(R.string.confirm_exit), shadowOf(getLatestAlertDialog()).getMessage());
        // Confirming the exit dialog finishes the activity.
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void closingTheMainScreenStopsThePlayer() throws Exception {
        Host.installPlayer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        Host.layout(controller.get());
        // The rows of the top tracks are the children of the grid's first child, so the row is
        // searched there.
        ViewGroup topTracks = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.gvTopTracks)).getChildAt(0);
        Host.row(topTracks, "Neon Rain - Velvet Static").performClick();
        Host.settle();
        MusicService service = Host.runServices();
        assertNotNull(Host.playing(service));
        // Tearing down the activity may start service intents; the second runServices delivers
        // them before the player is checked again.
        controller.pause().stop().destroy();
        Host.runServices();
        assertNull(Host.playing(service));
    }

    @Test
    public void typingSuggestsArtistsAndTappingOneSearchesIt() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        SearchView box = searchBox(main);
        // Passing false only fills the text, which starts the suggestion query; settling lets the
        // cursor fill.
        box.setQuery("grey", false);
        Host.settle();
        List<String> suggestions = new ArrayList<String>();
        Cursor cursor = box.getSuggestionsAdapter().getCursor();
        while (cursor.moveToNext()) {
            suggestions.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        assertEquals("[Grey Harbour]", suggestions.toString());
        AutoCompleteTextView text = (AutoCompleteTextView) box.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Calling the listener with position 0 picks the first suggestion, which must open
        // SearchResult for that artist.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), search.getComponent().getClassName());
        assertEquals("Grey Harbour", search.getStringExtra("query"));
    }

    @Test
    public void submittingTextOpensSearchResultsButEmptyTextDoesNot() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        // Submitting only whitespace must start no activity, while real text must open
        // SearchResult with the query.
        searchBox(main).setQuery("  ", true);
        assertNull(shadowOf(main).getNextStartedActivity());
        searchBox(main).setQuery("Night Bus", true);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), search.getComponent().getClassName());
        assertEquals("Night Bus", search.getStringExtra("query"));
    }

    @Test
    public void friendsShowsInTheMenuOnceSignedInAndOpensFriends() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        // Before sign-in the Friends item is in the menu but hidden.
        assertFalse(Host.menuItem(main, R.id.action_friends).isVisible());
        Start.signIn(main, "alice", "alicepass");
        Host.pick(main, "Favorites");
        // tapMenu throws unless the item is shown, so reaching the assertion proves sign-in made
        // Friends visible.
        Host.tapMenu(main, R.id.action_friends);
        assertEquals(Friends.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
