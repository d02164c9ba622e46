package fun.tgs.music;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The VK friends list (E10). */
@RunWith(HostRunner.class)
public class VKFriendsTest {

    @Test
    public void friendsListMarksWhoIsOnline() throws Exception {
        VKFriends screen = Robolectric.buildActivity(VKFriends.class).setup().get();
        Host.settle();
        Host.layout(screen);
        ListView list = (ListView) screen.findViewById(R.id.musicListView);
        View boris = list.getChildAt(0);
        List<String> texts = Host.texts(boris);
        assertEquals(texts.toString(), "Boris", texts.get(0));
        assertEquals(View.VISIBLE, boris.findViewById(R.id.friend_mobile).getVisibility());
    }
}
