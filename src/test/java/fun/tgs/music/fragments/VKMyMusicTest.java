/*
 * Drives the user's own VK music screen. open() installs the player, builds VKMyMusic, stores the
 * screen and its list, and returns the playlist fragment. row() lays the screen out before
 * returning a visible child, so tests call it only after open(). The list holds five own tracks in
 * order: Bohemian Rhapsody by Queen, Yesterday by The Beatles, Creep, Smells Like Teen Spirit by
 * Nirvana, and Yellow. Tests cover play and pause, multi-select download, delete and love, search,
 * the menu, player broadcasts, a revoked token, request-limit retries, and paging after deletions.
 */
package fun.tgs.music.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKServer;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.util.VKUtil;

import fun.tgs.music.Friends;
import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.MusicApp;
import fun.tgs.music.R;
import fun.tgs.music.VKMyMusic;
import fun.tgs.music.VKSearch;
import fun.tgs.music.tools.HistoryItem;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** My VK music (E1-E4, E8, E15) and the VK errors its list handles. */
@RunWith(HostRunner.class)
public class VKMyMusicTest {

    /**
     * Set by open() and read by row() and the assertions.
     */
    private VKMyMusic mScreen;
    private ListView mList;

    private VKTrackPlaylistFragment open() {
        Host.installPlayer();
        mScreen = Robolectric.buildActivity(VKMyMusic.class).setup().get();
        Host.settle();
        mList = (ListView) mScreen.findViewById(R.id.layout_listview_vk_albums_list_view);
        return (VKTrackPlaylistFragment) mScreen.getSupportFragmentManager()
                .findFragmentById(R.id.tgs_root_container);
    }

    /**
     * Lays the screen out first so the list has children; positions count among the visible rows.
     */
    private View row(int position) {
        Host.layout(mScreen);
        return mList.getChildAt(position);
    }

    @Test
    public void openingShowsOwnVkAudio() {
        open();
        Host.layout(mScreen);
        List<String> texts = Host.texts(mList);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bohemian Rhapsody", "Queen",
                "Yesterday", "Creep", "Smells Like Teen Spirit", "Yellow", "Coldplay")));
        // Opening the screen turns on the app's VK sync flag.
        assertTrue(((MusicApp) mScreen.getApplication()).isSyncVK());
    }

    @Test
    public void tappingTrackPlaysShowsItAndPausesResumes() {
        open();
        row(1).performClick();
        // peekNextStartedService leaves the intent queued rather than taking it.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("fun.tgs.music.player.action.URL", play.getAction());
        assertTrue(play.getDataString().endsWith("1001_2.mp3"));
        assertEquals("Yesterday", play.getStringExtra("track_name"));
        assertEquals("", play.getStringExtra("track_image"));
        assertEquals("The Beatles", mScreen.getSupportActionBar().getTitle());
        assertEquals("Yesterday", mScreen.getSupportActionBar().getSubtitle());
        // The tap also puts the track at index 0 of the app's history.
        HistoryItem last = (HistoryItem) ((MusicApp) mScreen.getApplication()).getHistory().get(0);
        assertEquals("The Beatles - Yesterday", last.getArtist() + " - " + last.getName());

        // After the services run, a second tap on the playing row pauses it, and a third tap
        // resumes it.
        Host.runServices();
        row(1).performClick();
        assertEquals("fun.tgs.music.player.action.PAUSE", shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedService().getAction());
        Host.runServices();
        row(1).performClick();
        assertEquals("fun.tgs.music.player.action.PLAY", Host.nextService().getAction());

        // Ten seconds later the bar title is back to Music.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Music", mScreen.getSupportActionBar().getTitle());
    }

    @Test
    public void longPressedTracksDownloadDeleteAndLove() {
        Host.lastFmUser("alice", "alicepass");
        VKTrackPlaylistFragment list = open();
        row(0).performLongClick();
        row(3).performClick();
        // This fragment words its selection title as tracks selected, unlike the friend's list.
        assertEquals("2 tracks selected", list.mActionMode.getTitle());
        list.mActionMode.getMenu().performIdentifierAction(R.id.vk_im_action_download_file, 0);
        Intent first = Host.nextService();
        assertEquals("fun.tgs.music.player.action.DOWNLOAD", first.getAction());
        assertEquals("Bohemian Rhapsody", first.getStringExtra("track_name"));
        assertTrue(first.getStringExtra("track_uri").endsWith("1001_1.mp3"));
        // The second download belongs to row 3, whose artist is Nirvana.
        assertEquals("Nirvana", Host.nextService().getStringExtra("track_artist"));

        row(2).performLongClick();
        row(4).performClick();
        // The action with this id removes the selected rows. Creep leaves the list at once, and
        // after settling own audio keeps three of its five tracks, with Creep and Yellow gone.
        list.mActionMode.getMenu().performIdentifierAction(R.id.vk_my_music_actionbar_action_compose, 0);
        assertFalse(Host.texts(row(0).getRootView()).contains("Creep"));
        Host.settle();
        assertEquals(Arrays.asList("Bohemian Rhapsody", "Yesterday", "Smells Like Teen Spirit"), Host.vkAudio());

        // The love goes to alice's Last.fm account, which was signed in at the top of this test.
        row(0).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.vk_im_action_love_track, 0);
        Host.settle();
        assertTrue(StandIns.lastFm().getLovedTracks("alice").contains("Queen - Bohemian Rhapsody"));
        assertEquals("Loved on Last.fm: Queen - Bohemian Rhapsody", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchOpensVkSearchAndItsResultRestartsTheList() {
        open();
        SearchView search = (SearchView) Host.menu(mScreen).findItem(R.id.action_search).getActionView();
        // Submitting the query starts VKSearch for a result, carrying the query text.
        search.setQuery("queen", true);
        Intent started = shadowOf(mScreen).getNextStartedActivityForResult().intent;
        assertEquals(VKSearch.class.getName(), started.getComponent().getClassName());
        assertEquals("queen", started.getStringExtra("query"));

        // An OK result finishes this screen and starts VKMyMusic again.
        shadowOf(mScreen).receiveResult(started, Activity.RESULT_OK, new Intent());
        assertTrue(mScreen.isFinishing());
        assertEquals(VKMyMusic.class.getName(),
                shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuSharesDownloadsLovesAndOpensFriends() throws Exception {
        Host.lastFmUser("alice", "alicepass");
        open();
        Menu menu = Host.menu(mScreen);
        // Share and download stay hidden until something plays.
        assertFalse(menu.findItem(R.id.menu_item_share).isVisible());
        assertFalse(menu.findItem(R.id.action_download).isVisible());
        menu.performIdentifierAction(R.id.action_friends, 0);
        assertEquals(Friends.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());

        row(0).performClick();
        // Discards the play intent, so the download is the next service read.
        Host.nextService();
        menu = Host.menu(mScreen);
        assertEquals("Queen - Bohemian Rhapsody", Host.shareText());
        menu.performIdentifierAction(R.id.action_download, 0);
        assertTrue(Host.nextService().getStringExtra("track_uri").endsWith("1001_1.mp3"));
        menu.performIdentifierAction(R.id.action_love, 0);
        Host.settle();
        assertTrue(StandIns.lastFm().getLovedTracks("alice").contains("Queen - Bohemian Rhapsody"));

        // An existing Queen - Bohemian Rhapsody.mp3 in Music makes the download ask first. The
        // positive button deletes that file, and once the looper idles the download starts.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File old = new File(music, "Queen - Bohemian Rhapsody.mp3");
        music.mkdirs();
        assertTrue(old.createNewFile());
        Host.menu(mScreen).performIdentifierAction(R.id.action_download, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(old.exists());
        assertTrue(Host.nextService().getStringExtra("track_uri").endsWith("1001_1.mp3"));
    }

    @Test
    public void playerEventsPlayNextAndWarnOfBlockedCountry() {
        VKTrackPlaylistFragment list = open();
        row(0).performClick();
        Host.nextService();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(mScreen);
        // After status 1, the next service carries row 1's track, Yesterday; after status 3, it
        // carries row 0's track again.
        broadcasts.sendBroadcast(new Intent("service").putExtra("status", 1));
        shadowOf(getMainLooper()).idle();
        assertEquals("Yesterday", Host.nextService().getStringExtra("track_name"));
        broadcasts.sendBroadcast(new Intent("service").putExtra("status", 3));
        shadowOf(getMainLooper()).idle();
        assertEquals("Bohemian Rhapsody", Host.nextService().getStringExtra("track_name"));

        // Host.serviceStatusIn with US and 5 must lead to the not-available-in-your-country toast.
        Host.serviceStatusIn("US", 5);
        assertEquals("This track is not available in your country", ShadowToast.getTextOfLatestToast());

        row(0).performLongClick();
        // All five rows are selected and removed, so the status 1 broadcast starts no service.
        for (int i = 1; i < 5; i++) {
            row(i).performClick();
        }
        list.mActionMode.getMenu().performIdentifierAction(R.id.vk_my_music_actionbar_action_compose, 0);
        broadcasts.sendBroadcast(new Intent("service").putExtra("status", 1));
        shadowOf(getMainLooper()).idle();
        assertNull(Host.nextService());
    }

    @Test
    public void revokedVkTokenIsAuthorisedAgain() {
        open();
        VKAccessToken old = VKSdk.getAccessToken();
        // Revoking the current token before reopening makes the load fail with an Error 5 toast.
        // The app then holds a new token and still reads five own tracks.
        VKServer.get().revoke(old);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        open();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error 5: "));
        assertFalse(old.accessToken.equals(VKSdk.getAccessToken().accessToken));
        assertEquals(5, Host.vkAudio().size());
    }

    @Test
    public void tooManyRequestsAreRetriedAfterAPause() {
        open();
        // Two extra requests leave the second open empty until the clock moves on three seconds.
        for (int i = 0; i < 2; i++) {
            VKApi.audios().get(new VKParameters()).executeWithListener(new VKRequest.VKRequestListener() { });
        }
        VKTrackPlaylistFragment list = open();
        Host.layout(mScreen);
        assertEquals(0, mList.getCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.layout(mScreen);
        assertEquals(5, mList.getCount());
        // mTryCount is 1 and there is no toast: the reload happened once, and no toast was shown
        // for the refusal.
        assertEquals(1, list.mTryCount);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tracksDeletedBeforeTheNextPageLeaveNoneOfItUnlisted() {
        open();
        // A hundred additions of audio 11 from owner 1002, twelve seconds apart on the looper
        // clock, bring own audio to 105 tracks.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
            VKParameters add = VKUtil.paramsFrom("audio_id", 11);
            add.put("owner_id", 1002);
            VKApi.audios().add(add).executeWithListener(new VKRequest.VKRequestListener() { });
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        VKTrackPlaylistFragment list = open();
        row(0).performLongClick();
        row(1).performClick();
        // Rows 0 and 1 are both added tracks, since additions go to the front, so deleting them
        // leaves 103.
        list.mActionMode.getMenu().performIdentifierAction(R.id.vk_my_music_actionbar_action_compose, 0);
        Host.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling to the last row and laying out loads the rest of the list. A count of 103
        // means no track after the deleted ones was skipped, and position 98 holds Bohemian
        // Rhapsody, right after the 98 remaining added tracks.
        mList.setSelection(mList.getCount() - 1);
        Host.layout(mScreen);
        Host.settle();
        assertEquals(103, mList.getCount());
        assertEquals("Bohemian Rhapsody", ((VKApiAudio) mList.getItemAtPosition(98)).title);
    }
}
