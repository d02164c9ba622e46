/*
 * Drives the music screen of VK friend 1002, Boris Volkov. open() installs the player and builds
 * the activity from the friend's id and names. It keeps the controller, the screen and the list,
 * and returns the playlist fragment, whose action mode and mTryCount the tests inspect. row() lays
 * the screen out before returning a visible child, so it is only called after open(). Tests cover
 * playback, multi-select download, adding to own audio and delete, the menu, a cancelled captcha,
 * request-limit retries, and an addition whose screen has already been destroyed.
 */
package fun.tgs.music.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A VK friend's music (E11-E13). */
@RunWith(HostRunner.class)
public class VKFriendMusicTest {

    /**
     * Kept so a test can take the activity through pause, stop and destroy itself.
     */
    private ActivityController<VKFriendMusic> mController;
    private VKFriendMusic mScreen;
    private ListView mList;

    private VKFriendTrackPlaylistFragment open() {
        Host.installPlayer();
        Intent intent = new Intent().putExtra("id", "1002").putExtra("first_name", "Boris")
                .putExtra("last_name", "Volkov");
        mController = Robolectric.buildActivity(VKFriendMusic.class, intent).setup();
        mScreen = mController.get();
        Host.settle();
        // The rows, in order, are: 0 Nothing Else Matters by Metallica, 1 Hysteria, 2 Don't Stop
        // Me Now, and 3 Get Lucky by Daft Punk. Row 0's link ends in 1002_11 and row 3's in
        // 1002_14.
        mList = (ListView) mScreen.findViewById(R.id.listPlayItems);
        return (VKFriendTrackPlaylistFragment) mScreen.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
    }

    /**
     * Lays the screen out first so the list has children; positions are counted among the visible
     * rows.
     */
    private View row(int position) {
        Host.layout(mScreen);
        return mList.getChildAt(position);
    }

    @Test
    public void friendsAudioListedAndTapPlays() {
        open();
        Host.layout(mScreen);
        assertTrue(Host.texts(mList).containsAll(Arrays.asList("Nothing Else Matters", "Metallica", "Hysteria",
                "Don't Stop Me Now", "Get Lucky")));
        assertEquals("Boris Volkov", mScreen.getSupportActionBar().getSubtitle());

        // Row 3 is Get Lucky, and the bar title takes its artist with no settle in between.
        row(3).performClick();
        Intent play = Host.nextService();
        assertEquals("fun.tgs.music.player.action.URL", play.getAction());
        assertTrue(play.getDataString().endsWith("1002_14.mp3"));
        assertEquals("Daft Punk", mScreen.getSupportActionBar().getTitle());
    }

    @Test
    public void longPressedTracksDownloadAddAndDelete() {
        VKFriendTrackPlaylistFragment list = open();
        row(0).performLongClick();
        row(1).performClick();
        // The title counts the selection: the long-pressed row plus the tapped one make 2.
        assertEquals("2 selected", list.mActionMode.getTitle());
        list.mActionMode.getMenu().performIdentifierAction(R.id.list_view_action_download, 0);
        // The two downloads start in row order, row 0's link first and then Hysteria.
        assertTrue(Host.nextService().getStringExtra("track_uri").endsWith("1002_11.mp3"));
        assertEquals("Hysteria", Host.nextService().getStringExtra("track_name"));

        row(2).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.list_view_action_add, 0);
        Host.settle();
        assertEquals("Added to your VK audio", ShadowToast.getTextOfLatestToast());
        // Additions go to the front of own audio, so the added track sits at index 0.
        assertEquals("Don't Stop Me Now", Host.vkAudio().get(0));

        row(3).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.list_view_action_delete, 0);
        // Deleting Get Lucky drops the count from 4 to 3.
        assertFalse(Host.texts(row(0).getRootView()).contains("Get Lucky"));
        assertEquals(3, mList.getCount());
    }

    @Test
    public void menuOpensTheirFriendsSharesDownloadsAndAdds() throws Exception {
        open();
        Menu menu = Host.menu(mScreen);
        // Before anything plays, the add item is hidden.
        assertFalse(menu.findItem(R.id.action_vk_add).isVisible());
        menu.performIdentifierAction(R.id.action_friends, 0);
        // The friends screen receives Boris's id and first name from this screen's extras.
        Intent friends = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(VKFriends.class.getName(), friends.getComponent().getClassName());
        assertEquals("1002", friends.getStringExtra("id"));
        assertEquals("Boris", friends.getStringExtra("first_name"));

        row(0).performClick();
        // Discards the play intent so that the download is the next service read.
        Host.nextService();
        menu = Host.menu(mScreen);
        assertEquals("Metallica - Nothing Else Matters", Host.shareText());
        menu.performIdentifierAction(R.id.action_download, 0);
        assertTrue(Host.nextService().getStringExtra("track_uri").endsWith("1002_11.mp3"));
        menu.performIdentifierAction(R.id.action_vk_add, 0);
        Host.settle();
        assertEquals("Metallica - Nothing Else Matters added to your VK audio", ShadowToast.getTextOfLatestToast());
        assertEquals("Nothing Else Matters", Host.vkAudio().get(0));
    }

    @Test
    public void menuAdditionCancelledAtItsCaptchaIsNotReportedAdded() {
        VKFriendTrackPlaylistFragment list = open();
        row(0).performLongClick();
        // Long-pressing row 0 and then tapping rows 1 to 3 selects all four tracks for a single
        // addition.
        for (int i = 1; i < 4; i++) {
            row(i).performClick();
        }
        list.mActionMode.getMenu().performIdentifierAction(R.id.list_view_action_add, 0);
        Host.settle();
        row(0).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first menu addition after the bulk add succeeds and shows a toast. The toast count
        // is noted so the test can show that the next addition adds no toast until its dialog is
        // answered.
        Host.menu(mScreen).performIdentifierAction(R.id.action_vk_add, 0);
        Host.settle();
        assertEquals("Metallica - Nothing Else Matters added to your VK audio", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.menu(mScreen).performIdentifierAction(R.id.action_vk_add, 0);
        Host.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Cancelling the dialog shown for the second addition gives an error toast instead of the
        // added message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("Error -102: Operation was canceled", ShadowToast.getTextOfLatestToast());
        // Own audio ends at 10: its own 5 tracks, the 4 from the action mode and the first menu
        // addition. The cancelled addition is not counted.
        assertEquals(10, Host.vkAudio().size());
    }

    @Test
    public void nextAfterEveryTrackIsDeletedDoesNothing() {
        VKFriendTrackPlaylistFragment list = open();
        row(0).performClick();
        Host.nextService();
        row(0).performLongClick();
        for (int i = 1; i < 4; i++) {
            row(i).performClick();
        }
        list.mActionMode.getMenu().performIdentifierAction(R.id.list_view_action_delete, 0);
        // Every row has been deleted, so no service starts after the status 1 broadcast.
        LocalBroadcastManager.getInstance(mScreen).sendBroadcast(new Intent("service").putExtra("status", 1));
        Host.settle();
        assertNull(Host.nextService());
    }

    @Test
    public void tooManyRequestsAreRetriedAfterAPause() {
        open();
        for (int i = 0; i < 2; i++) {
            // Two extra audio requests, made right after the first open, leave the second open
            // with an empty list until the main looper clock moves on three seconds.
            VKApi.audios().get(new VKParameters()).executeWithListener(new VKRequest.VKRequestListener() { });
        }
        VKFriendTrackPlaylistFragment list = open();
        Host.layout(mScreen);
        assertEquals(0, mList.getCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.layout(mScreen);
        assertEquals(4, mList.getCount());
        // mTryCount is 1 after the single delayed reload, and the refused request shows no toast.
        assertEquals(1, list.mTryCount);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void additionFailingAfterTheScreenIsLeftIsDropped() {
        VKFriendTrackPlaylistFragment list = open();
        // The same two extra requests as in the retry test come before the addition.
        for (int i = 0; i < 2; i++) {
            VKApi.audios().get(new VKParameters()).executeWithListener(new VKRequest.VKRequestListener() { });
        }
        row(0).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.list_view_action_add, 0);
        // The screen is left and then taken through pause, stop and destroy, in the order
        // ActivityController expects, before queued work runs.
        mScreen.onBackPressed();
        mController.pause().stop().destroy();
        Host.settle();
        // No toast appears and own audio keeps its 5 tracks, so the addition leaves no trace once
        // the screen is gone.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(5, Host.vkAudio().size());
    }
}
