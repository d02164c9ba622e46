/*
 * Checks the VK friends screen in two forms. With a friend's id and names it lists that friend's
 * friends; with no extras it lists the user's own friends. Each test builds the activity, settles,
 * lays it out and reads the row texts from musicListView.
 */
package fun.tgs.music.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.R;
import fun.tgs.music.VKFriendMusic;
import fun.tgs.music.VKFriends;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The VK friends list (E10) and a VK friend's friends (E14). */
@RunWith(HostRunner.class)
public class VKFriendsTest {

    @Test
    public void friendsOfAFriendListedWithCountAndTapOpensTheirMusic() {
        Intent intent = new Intent().putExtra("id", "1002").putExtra("first_name", "Boris")
                .putExtra("last_name", "Volkov");
        VKFriends screen = Robolectric.buildActivity(VKFriends.class, intent).setup().get();
        Host.settle();
        Host.layout(screen);
        ListView friends = (ListView) screen.findViewById(R.id.musicListView);
        // Each row gives the first name and then the last name. The refresh item's title holds
        // their count, 2.
        assertEquals(Arrays.asList("Anna", "Sokolova", "Vera", "Orlova"), Host.texts(friends));
        assertEquals("Boris Volkov", screen.getSupportActionBar().getSubtitle());
        assertEquals("2", Host.menu(screen).findItem(R.id.action_refresh).getTitle());

        // Row 0 is Anna, and her id 1001 is passed to her music screen.
        friends.getChildAt(0).performClick();
        Intent music = shadowOf(screen).getNextStartedActivity();
        assertEquals(VKFriendMusic.class.getName(), music.getComponent().getClassName());
        assertEquals("1001", music.getStringExtra("id"));
    }

    @Test
    public void friendsListMarksWhoIsOnline() {
        // With no extras the screen lists the user's own friends, Boris first, and his row shows
        // the friend_mobile view.
        VKFriends screen = Robolectric.buildActivity(VKFriends.class).setup().get();
        Host.settle();
        Host.layout(screen);
        View boris = ((ListView) screen.findViewById(R.id.musicListView)).getChildAt(0);
        assertEquals("Boris", Host.texts(boris).get(0));
        assertEquals(View.VISIBLE, boris.findViewById(R.id.friend_mobile).getVisibility());
    }

    @Test
    public void friendsRefusedForTooManyRequestsAreAskedAgainAtTheNextLayout() {
        // A first screen and two extra audio requests come before the second screen, which then
        // starts with an empty list.
        Robolectric.buildActivity(VKFriends.class).setup();
        Host.settle();
        for (int i = 0; i < 2; i++) {
            VKApi.audios().get(new VKParameters()).executeWithListener(new VKRequest.VKRequestListener() { });
        }
        VKFriends screen = Robolectric.buildActivity(VKFriends.class).setup().get();
        Host.settle();
        ListView friends = (ListView) screen.findViewById(R.id.musicListView);
        assertEquals(0, friends.getCount());
        // After a one-second advance, a layout asks for the friends again. Once that settles, a
        // second layout shows all three friends.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.layout(screen);
        Host.settle();
        Host.layout(screen);
        assertEquals(Arrays.asList("Boris", "Volkov", "Vera", "Orlova", "Gleb", "Morozov"), Host.texts(friends));
    }
}
