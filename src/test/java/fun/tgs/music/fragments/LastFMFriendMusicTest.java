/*
 * Opens LastFMFriendMusic for friend bob as Last.fm user alice, with the player installed, and
 * returns the playlist fragment from the container. Each row of lv shows track then artist, so
 * four texts are two tracks. Tapping a row starts a URL service for the track's link. A long press
 * starts an action mode whose menu loves or downloads the selection. The activity menu opens bob's
 * friends and shares, downloads and loves the playing track. Service intents are read one at a
 * time with Host.nextService.
 */
package fun.tgs.music.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import fun.tgs.music.Host;
import fun.tgs.music.HostRunner;
import fun.tgs.music.LastFMFriendMusic;
import fun.tgs.music.LastFMFriends;
import fun.tgs.music.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** A Last.fm friend's tracks (F2-F4), as the friend list opens them. */
@RunWith(HostRunner.class)
public class LastFMFriendMusicTest {

    /**
     * Set by open(); row() and the assertions read them, so open() must run first.
     */
    private LastFMFriendMusic mScreen;
    private ListView mList;

    /**
     * Passes bob as id and name with his real name. The fragment is returned so tests can reach
     * its mActionMode.
     */
    private LastFMFriendTrackPlaylistFragment open() {
        Host.lastFmUser("alice", "alicepass");
        Host.installPlayer();
        Intent intent = new Intent().putExtra("id", "bob").putExtra("name", "bob").putExtra("real_name", "Bob Green");
        mScreen = Robolectric.buildActivity(LastFMFriendMusic.class, intent).setup().get();
        Host.settle();
        mList = (ListView) mScreen.findViewById(R.id.lv);
        return (LastFMFriendTrackPlaylistFragment) mScreen.getSupportFragmentManager()
                .findFragmentById(R.id.container);
    }

    /**
     * Lays out before reading a child so rows exist after a selection or load changes the list.
     */
    private View row(int position) {
        Host.layout(mScreen);
        return mList.getChildAt(position);
    }

    @Test
    public void friendsTracksListedAndTapPlaysTheFoundLink() {
        open();
        Host.layout(mScreen);
        assertEquals(Arrays.asList("Нева", "Белые Ночи", "Blue Hours", "Miles Apart Trio"), Host.texts(mList));
        // The subtitle joins the friend's name and real name with a space.
        assertEquals("bob Bob Green", mScreen.getSupportActionBar().getSubtitle());

        // Row 1 is "Blue Hours" by "Miles Apart Trio". Its URL service must carry the track name
        // and a link ending in "/501.mp3", and the title switches to the artist.
        row(1).performClick();
        Host.settle();
        Intent play = Host.nextService();
        assertEquals("fun.tgs.music.player.action.URL", play.getAction());
        assertEquals("Blue Hours", play.getStringExtra("track_name"));
        assertTrue(play.getDataString(), play.getDataString().endsWith("/501.mp3"));
        assertEquals("Miles Apart Trio", mScreen.getSupportActionBar().getTitle());
    }

    @Test
    public void tracksFailedWhileLastFmWasDownLoadOnTheNextLayout() {
        // The whole open runs with Last.fm cut off, so the first load fails. The next layout, with
        // Last.fm back, must load the tracks.
        Host.withoutLastFm(this::open);
        Host.layout(mScreen);
        Host.settle();
        Host.layout(mScreen);
        assertTrue(Host.texts(mList).contains("Blue Hours"));
    }

    @Test
    public void longPressedTracksLoveAndDownload() {
        LastFMFriendTrackPlaylistFragment list = open();
        // The long press starts the action mode with row 0, and the tap adds row 1, giving "2
        // selected". Adding to mine loves both for alice as "artist - track" and toasts with the
        // "Loved on Last.fm: " prefix.
        row(0).performLongClick();
        row(1).performClick();
        assertEquals("2 selected", list.mActionMode.getTitle());
        list.mActionMode.getMenu().performIdentifierAction(R.id.menu_add_to_my, 0);
        Host.settle();
        assertTrue(StandIns.lastFm().getLovedTracks("alice").containsAll(Arrays.asList(
                "Белые Ночи - Нева", "Miles Apart Trio - Blue Hours")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Loved on Last.fm: "));

        // A second selection of the same two rows is downloaded. Settling, idling one second and
        // settling again lets the starts run. The first DOWNLOAD is row 0's link ending
        // "/401.mp3", and the next is "Blue Hours".
        row(0).performLongClick();
        row(1).performClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.menu_download_tracks, 0);
        Host.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
        Intent first = Host.nextService();
        assertEquals("fun.tgs.music.player.action.DOWNLOAD", first.getAction());
        assertTrue(first.getStringExtra("track_uri").endsWith("/401.mp3"));
        assertEquals("Blue Hours", Host.nextService().getStringExtra("track_name"));
    }

    @Test
    public void menuOpensTheirFriendsSharesDownloadsAndLoves() throws Exception {
        open();
        // Show friends must open LastFMFriends with bob's id and real name.
        Host.menu(mScreen).performIdentifierAction(R.id.menu_show_friends, 0);
        Intent friends = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(LastFMFriends.class.getName(), friends.getComponent().getClassName());
        assertEquals("bob", friends.getStringExtra("id"));
        assertEquals("Bob Green", friends.getStringExtra("real_name"));

        row(0).performClick();
        Host.settle();
        // Drains the URL start caused by playing row 0, so the next read returns the download.
        Host.nextService();
        Menu menu = Host.menu(mScreen);
        // Sharing, downloading and loving act on the playing track, written as "artist - track".
        // The download reuses its "/401.mp3" link.
        assertEquals("Белые Ночи - Нева", Host.shareText());
        menu.performIdentifierAction(R.id.action_download, 0);
        assertTrue(Host.nextService().getStringExtra("track_uri").endsWith("/401.mp3"));
        menu.performIdentifierAction(R.id.action_love_track, 0);
        Host.settle();
        assertTrue(StandIns.lastFm().getLovedTracks("alice").contains("Белые Ночи - Нева"));
        assertEquals("Loved on Last.fm: Белые Ночи - Нева", ShadowToast.getTextOfLatestToast());
    }
}
