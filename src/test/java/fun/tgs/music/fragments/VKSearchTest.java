/*
 * Drives the VK search screen (VKSearch) end to end. Each test first builds the screen from an
 * intent that carries a query or shared text, then taps, long-presses or picks menu items on the
 * result rows. It then checks the player service intents, the toasts, the action bar subtitle and
 * the account's VK audio list. search must run before row or any assertion, since it sets
 * mController, mScreen and mList; a second call replaces all three with a new screen. The later
 * tests add several tracks in one minute or send extra VK requests, which makes VK answer with a
 * captcha or a too-many-requests pause.
 */
package fun.tgs.music.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiAudio;

import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.R;
import fun.tgs.music.VKSearch;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The VK search screen (E5-E7) and the captcha VK asks for past five additions a minute. */
@RunWith(HostRunner.class)
public class VKSearchTest {

    /**
     * Kept so a test can walk the screen through pause, stop and destroy itself, as
     * additionFailingAfterTheScreenIsLeftIsDropped does.
     */
    private ActivityController<VKSearch> mController;
    private VKSearch mScreen;
    private ListView mList;

    /**
     * Installs the player before the activity is built, so the play and download intents the
     * screen sends can be read with Host.nextService; setup() takes the activity through create,
     * start and resume.
     */
    private VKSearchTrackPlaylistFragment search(Intent intent) {
        Host.installPlayer();
        mController = Robolectric.buildActivity(VKSearch.class, intent).setup();
        mScreen = mController.get();
        Host.settle();
        mList = (ListView) mScreen.findViewById(R.id.listView);
        // The fragment is returned so tests can reach its mActionMode and mTryCount.
        return (VKSearchTrackPlaylistFragment) mScreen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private VKSearchTrackPlaylistFragment search(String query) {
        return search(new Intent().putExtra("query", query));
    }

    /**
     * Lays the screen out first because a ListView creates child views only on layout; getChildAt
     * counts visible children, so it matches the adapter position only while the list is
     * unscrolled.
     */
    private View row(int position) {
        Host.layout(mScreen);
        return mList.getChildAt(position);
    }

    @Test
    public void searchListsMatchingVkAudioAndTapPlays() {
        search("queen");
        Host.layout(mScreen);
        List<String> texts = Host.texts(mList);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bohemian Rhapsody", "Don't Stop Me Now")));
        assertEquals(2, mList.getCount());
        assertEquals("queen", mScreen.getSupportActionBar().getSubtitle());

        // Tapping the second row plays it: the player gets a URL action, and the subtitle changes
        // from the query to the track title.
        row(1).performClick();
        Intent play = Host.nextService();
        assertEquals("fun.tgs.music.player.action.URL", play.getAction());
        assertTrue(play.getDataString().endsWith("1002_13.mp3"));
        assertEquals("Don't Stop Me Now", mScreen.getSupportActionBar().getSubtitle());
    }

    @Test
    public void longPressedResultsAddToVkDownloadAndLove() {
        // The Last.fm login is set before the screen is built, so the love action at the end of
        // this test has a user to act for.
        Host.lastFmUser("alice", "alicepass");
        VKSearchTrackPlaylistFragment list = search("queen");
        // A long press opens the action mode with this row selected; the added track then sits at
        // index 0 of the VK audio, and the screen sets RESULT_OK.
        row(1).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.menu_item_add_to_vk, 0);
        Host.settle();
        assertEquals("Added to your VK audio", ShadowToast.getTextOfLatestToast());
        assertEquals("Don't Stop Me Now", Host.vkAudio().get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(mScreen).getResultCode());

        // The long press on row 0 and the tap on row 1 select both rows. Sending to the device
        // then gives one service intent per selected row, in list order: first Bohemian Rhapsody,
        // then a DOWNLOAD intent for row 1.
        row(0).performLongClick();
        row(1).performClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.menu_item_send_to_device, 0);
        assertEquals("Bohemian Rhapsody", Host.nextService().getStringExtra("track_name"));
        Intent second = Host.nextService();
        assertEquals("fun.tgs.music.player.action.DOWNLOAD", second.getAction());
        assertTrue(second.getStringExtra("track_uri").endsWith("1002_13.mp3"));

        row(1).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.menu_item_send_to_lastfm, 0);
        Host.settle();
        // The loved entry is kept as "artist - title".
        assertTrue(StandIns.lastFm().getLovedTracks("alice").contains("Queen - Don't Stop Me Now"));
    }

    @Test
    public void menuClosesSharedSearchSharesDownloadsAndAdds() throws Exception {
        search("queen");
        // The close item stays hidden for a typed query; the shared-text search below is where it
        // is used.
        assertFalse(Host.menu(mScreen).findItem(R.id.action_close).isVisible());
        row(1).performClick();
        // Consumes the play intent so that the next Host.nextService call returns the download.
        Host.nextService();
        Menu menu = Host.menu(mScreen);
        assertEquals("Queen - Don't Stop Me Now", Host.shareText());
        menu.performIdentifierAction(R.id.action_download, 0);
        assertTrue(Host.nextService().getStringExtra("track_uri").endsWith("1002_13.mp3"));
        // Adding from the options menu names the track in its toast, unlike the generic toast of
        // the batch action.
        menu.performIdentifierAction(R.id.action_copy_to_upstream, 0);
        Host.settle();
        assertEquals("Queen - Don't Stop Me Now added to your VK audio", ShadowToast.getTextOfLatestToast());
        assertEquals("Don't Stop Me Now", Host.vkAudio().get(0));

        // An ACTION_SEND intent with text/plain uses its EXTRA_TEXT as the query; closing then
        // sends EXIT to the player and finishes the screen.
        search(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals("hello", mScreen.getSupportActionBar().getSubtitle());
        Host.menu(mScreen).performIdentifierAction(R.id.action_close, 0);
        assertEquals("fun.tgs.music.player.action.EXIT", Host.nextService().getAction());
        assertTrue(mScreen.isFinishing());
    }

    /** Searches for "e" and adds its first count rows to VK audio in one batch. */
    private void addFirstRowsOfSearchForE(int count) {
        VKSearchTrackPlaylistFragment list = search("e");
        // The first long press starts the action mode with row 0 selected; each tap on rows 1 to
        // count-1 adds to the selection, so a count of 6 selects rows 0 to 5.
        row(0).performLongClick();
        for (int i = 1; i < count; i++) {
            row(i).performClick();
        }
        list.mActionMode.getMenu().performIdentifierAction(R.id.menu_item_add_to_vk, 0);
        Host.settle();
    }

    @Test
    public void captchaAnsweredLetsSixthAdditionThrough() {
        addFirstRowsOfSearchForE(6);
        // Ten entries with no toast means the batch has not finished: five additions got through
        // and the sixth waits on the captcha dialog.
        assertEquals(10, Host.vkAudio().size());
        assertNull(ShadowToast.getTextOfLatestToast());

        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the field left empty does not end the batch: a new captcha dialog
        // replaces the first one.
        wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(wrong, captcha);
        ((EditText) shadowOf(captcha).getView()).setText(shadowOf(captcha).getMessage());
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        List<String> audio = Host.vkAudio();
        assertEquals(11, audio.size());
        // The sixth selected row goes in last, at index 0; 10 + 1 = 11 entries in all.
        assertEquals("Nothing Else Matters", audio.get(0));
        assertEquals("Added to your VK audio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAdditionIsReportedOnceItsCaptchaIsAnswered() {
        // Five additions use up the minute's allowance, so the sixth, added from the options menu
        // while it plays, meets a captcha.
        addFirstRowsOfSearchForE(5);
        row(5).performClick();
        VKApiAudio sixth = (VKApiAudio) mList.getItemAtPosition(5);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.menu(mScreen).performIdentifierAction(R.id.action_copy_to_upstream, 0);
        Host.settle();
        // This generic toast comes from the finished batch of five; the menu addition reports
        // itself by name only after its captcha is answered.
        assertEquals("Added to your VK audio", ShadowToast.getTextOfLatestToast());

        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(captcha).getView()).setText(shadowOf(captcha).getMessage());
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(sixth.title, Host.vkAudio().get(0));
        assertEquals(sixth.artist + " - " + sixth.title + " added to your VK audio", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooManyRequestsAreRetriedAfterAPause() {
        // The search's own request plus these two direct audio requests fill VK's rate window, so
        // the second search is first refused.
        search("queen");
        for (int i = 0; i < 2; i++) {
            // The empty listener ignores the replies; the requests only use up the rate window.
            VKApi.audios().get(new VKParameters()).executeWithListener(new VKRequest.VKRequestListener() { });
        }
        VKSearchTrackPlaylistFragment list = search("queen");
        Host.layout(mScreen);
        // Nothing is listed at first; after 3 s of clock time the single retry (mTryCount 1) lists
        // both rows, with no error toast.
        assertEquals(0, mList.getCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.layout(mScreen);
        assertEquals(2, mList.getCount());
        assertEquals(1, list.mTryCount);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void additionFailingAfterTheScreenIsLeftIsDropped() {
        VKSearchTrackPlaylistFragment list = search("queen");
        // The same two requests make the addition below meet a too-many-requests answer.
        for (int i = 0; i < 2; i++) {
            VKApi.audios().get(new VKParameters()).executeWithListener(new VKRequest.VKRequestListener() { });
        }
        row(1).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.menu_item_add_to_vk, 0);
        // The screen is left and destroyed before the retry can run, so the addition is dropped:
        // no toast, and the list keeps its 5 entries.
        mScreen.onBackPressed();
        mController.pause().stop().destroy();
        Host.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(5, Host.vkAudio().size());
    }
}
