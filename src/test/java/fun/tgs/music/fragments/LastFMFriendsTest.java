/*
 * Opens the Last.fm friends screen for alice while bob is the signed-in user. It then checks the
 * friend rows, the bar subtitle, the friend count shown in the menu, and which screen a tapped
 * friend opens.
 */
package fun.tgs.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.LastFMFriendMusic;
import fun.tgs.music.LastFMFriends;
import fun.tgs.music.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A Last.fm friend's friends (F5). */
@RunWith(HostRunner.class)
public class LastFMFriendsTest {

    @Test
    public void friendsOfAFriendListedWithCountAndTapOpensTheirTracks() {
        // bob's session is set before the activity is built, so the screen starts with it in
        // place.
        Host.lastFmUser("bob", "bobpass");
        Intent intent = new Intent().putExtra("id", "alice").putExtra("name", "alice")
                .putExtra("real_name", "Alice Brown");
        LastFMFriends screen = Robolectric.buildActivity(LastFMFriends.class, intent).setup().get();
        Host.settle();
        Host.layout(screen);
        ListView friends = (ListView) screen.findViewById(R.id.listView);
        // Each row gives two texts, the user name and then the real name, so child 1 is carol's
        // row.
        assertEquals(Arrays.asList("bob", "Bob Green", "carol", "Carol White"), Host.texts(friends));
        assertEquals("alice Alice Brown", screen.getSupportActionBar().getSubtitle());
        // The menu item's title carries the number of friends: bob and carol make 2.
        assertEquals("2", Host.menu(screen).findItem(R.id.show_friends_view_icon).getTitle());

        friends.getChildAt(1).performClick();
        Intent tracks = shadowOf(screen).getNextStartedActivity();
        assertEquals(LastFMFriendMusic.class.getName(), tracks.getComponent().getClassName());
        assertEquals("carol", tracks.getStringExtra("id"));
    }
}
