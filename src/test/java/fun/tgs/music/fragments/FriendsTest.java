/*
 * The Friends screen picks its content from the services that are on: VK through
 * MusicApp.setVKSync, and Last.fm through Host.lastFmUser. Each test sets these up before open(),
 * which builds, settles and lays out the activity and keeps it in mScreen for count() and list().
 * VK friends appear in musicListView and Last.fm friends in listView. The action_friends_count
 * menu item shows the friend count and is hidden when there is no service or no friend.
 */
package fun.tgs.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import fun.tgs.music.Friends;
import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.LastFMFriendMusic;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.VKFriendMusic;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Friends screen (E9) with its VK (E10) and Last.fm (F1) friend lists. */
@RunWith(HostRunner.class)
public class FriendsTest {

    /**
     * Set by open(); count() and list() read it, so open() must run first.
     */
    private Friends mScreen;

    private Friends open() {
        mScreen = Robolectric.buildActivity(Friends.class).setup().get();
        Host.settle();
        Host.layout(mScreen);
        return mScreen;
    }

    private MenuItem count() {
        return Host.menu(mScreen).findItem(R.id.action_friends_count);
    }

    private ListView list(int id) {
        return (ListView) mScreen.findViewById(id);
    }

    private static MusicApp app() {
        return (MusicApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void vkFriendsListedWithCountAndTapOpensTheirMusic() {
        app().setVKSync(true);
        open();
        ListView friends = list(R.id.musicListView);
        List<String> texts = Host.texts(friends);
        // Each VK friend gives two texts, first and last name, so six texts mean three friends and
        // the count "3".
        assertEquals(Arrays.asList("Boris", "Volkov", "Vera", "Orlova", "Gleb", "Morozov"), texts);
        assertEquals("3", count().getTitle());
        assertTrue(count().isVisible());

        // Child 1 is Vera Orlova, and VKFriendMusic must receive her id "1003" and both names.
        friends.getChildAt(1).performClick();
        Intent music = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(VKFriendMusic.class.getName(), music.getComponent().getClassName());
        assertEquals("1003", music.getStringExtra("id"));
        assertEquals("Vera", music.getStringExtra("first_name"));
        assertEquals("Orlova", music.getStringExtra("last_name"));
    }

    @Test
    public void lastFmFriendsListedWithCountAndTapOpensTheirTracks() {
        Host.lastFmUser("alice", "alicepass");
        open();
        ListView friends = list(R.id.listView);
        // Each Last.fm friend gives a login and a real name, so four texts mean two friends.
        // Tapping the first row passes "bob" as id and "Bob Green" as real_name.
        assertEquals(Arrays.asList("bob", "Bob Green", "carol", "Carol White"), Host.texts(friends));
        assertEquals("2", count().getTitle());

        friends.getChildAt(0).performClick();
        Intent tracks = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(LastFMFriendMusic.class.getName(), tracks.getComponent().getClassName());
        assertEquals("bob", tracks.getStringExtra("id"));
        assertEquals("Bob Green", tracks.getStringExtra("real_name"));
    }

    @Test
    public void bothServicesShowVkFirstAndTheSpinnerSwitchesToLastFm() {
        app().setVKSync(true);
        Host.lastFmUser("alice", "alicepass");
        open();
        assertTrue(Host.texts(list(R.id.musicListView)).contains("Boris"));
        // With both services, VK shows first. Selecting navigation item 1 switches to Last.fm and
        // replaces the VK list, so musicListView is gone. Laying out, settling and laying out
        // again gives the new list its rows.
        mScreen.getSupportActionBar().setSelectedNavigationItem(1);
        Host.layout(mScreen);
        Host.settle();
        Host.layout(mScreen);
        assertNull(mScreen.findViewById(R.id.musicListView));
        assertTrue(Host.texts(list(R.id.listView)).contains("carol"));
        assertEquals("2", count().getTitle());
    }

    @Test
    public void neitherServiceLeavesTheScreenEmpty() {
        open();
        // With no service there is no fragment in the container and the count stays hidden.
        assertNull(mScreen.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(count().isVisible());
    }

    @Test
    public void lastFmUserWithoutFriendsGetsAnEmptyListAndNoCount() {
        // "dave" has no friends, so the list is empty and the count hidden.
        Host.lastFmUser("dave", "davepass");
        open();
        assertEquals(0, list(R.id.listView).getCount());
        assertFalse(count().isVisible());
    }
}
