/*
 * Exercises the Player screen as reached from the playback notification: openPlayer starts
 * MusicService with a URL, runs it, takes the saved intent of notification 1's contentIntent and
 * builds Player from it, then settles and lays it out. The tap helper clicks a button and reports
 * which service action that click started. Further tests cover the menu actions including the
 * overwrite prompt before a download, the settings screen's blur entry, and that a destroyed
 * Player leaves no seek updates running. Created media players are collected as in
 * MusicServiceTest so positions can be checked.
 */
package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import fun.tgs.music.player.MusicService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The Player screen, opened from the playback notification, and its settings. */
@RunWith(HostRunner.class)
public class PlayerTest {

    /**
     * Initialised with each test instance, after the runner has created the application.
     */
    private final MusicApp mApp = (MusicApp) RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void listen() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    /** Plays a track and taps the playback notification. */
    private Activity open(String uri) {
        return openPlayer(uri).get();
    }

    /**
     * setup() moves the activity to resumed and visible; the layout pass gives views sizes so
     * their texts can be read and the seek bar dragged.
     */
    private ActivityController<Player> openPlayer(String uri) {
        mApp.startService(new Intent(MusicService.ACTION_URL).setData(Uri.parse(uri))
                .putExtra("track_artist", "Grey Harbour").putExtra("track_name", "Salt"));
        Host.runServices();
        Intent tap = shadowOf(shadowOf((NotificationManager) mApp.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(1).contentIntent).getSavedIntent();
        ActivityController<Player> player = Robolectric.buildActivity(Player.class, tap).setup();
        Host.settle();
        Host.layout(player.get());
        return player;
    }

    private String tap(Activity player, int button) {
        player.findViewById(button).performClick();
        // Read with peek before the service runs, so the result is the action this click started;
        // for example "fun.tgs.music.player.action.PAUSE" becomes "PAUSE".
        String action = shadowOf(mApp).peekNextStartedService().getAction();
        Host.runServices();
        return action.substring(action.lastIndexOf('.') + 1);
    }

    @Test
    public void notificationOpensThePlayerThatDrivesPlayback() {
        Activity player = open(MusicServiceTest.audio("102"));
        List<String> texts = Host.texts(Host.layout(player));
        assertTrue(texts.toString(), texts.containsAll(List.of("Salt", "Grey Harbour")));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPause).getVisibility());

        assertEquals("PAUSE", tap(player, R.id.btnPause));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay).getVisibility());
        assertEquals("PLAY", tap(player, R.id.btnPlay));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPause).getVisibility());
        assertEquals("SKIP", tap(player, R.id.btnNext));
        assertEquals("REWIND", tap(player, R.id.btnPrev));

        // One second in, the seek bar reads 1 of 2 and the labels show "0:01" and "0:02"; dragging
        // to the left padding edge seeks the player to position 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        SeekBar seek = (SeekBar) player.findViewById(R.id.seek);
        assertEquals(2, seek.getMax());
        assertEquals(1, seek.getProgress());
        texts = Host.texts(Host.layout(player));
        assertTrue(texts.toString(), texts.containsAll(List.of("0:01", "0:02")));
        Host.drag(seek, seek.getPaddingLeft(), seek.getHeight() / 2f, seek.getHeight() / 2f);
        assertEquals(0, mPlayers.get(0).getCurrentPositionRaw());

        // EXIT reaches the open Player, which must be finishing afterwards.
        mApp.startService(new Intent(MusicService.ACTION_EXIT));
        Host.runServices();
        assertTrue(player.isFinishing());
    }

    @Test
    public void closedPlayerStartsNoSeekUpdatesWhenPlaybackGoesOn() {
        // The Player goes through pause, stop and destroy before playback is paused and resumed;
        // the receiver is registered only afterwards, so any "seek" intent in the next 1.5 s would
        // come from updates started after the screen closed.
        openPlayer(MusicServiceTest.audio("102")).pause().stop().destroy();
        mApp.startService(new Intent(MusicService.ACTION_PAUSE));
        mApp.startService(new Intent(MusicService.ACTION_PLAY));
        Host.runServices();
        List<Intent> updates = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("seek"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, updates.size());
    }

    @Test
    public void unplayableTrackInTheUsGivesItsToast() {
        StandIns.country().getTable().put("127.0.0.0/8", "US");
        try {
            open(MusicServiceTest.audio("102"));
            MusicServiceTest.playFailingStream();
            assertEquals("Playback is not available in your country", ShadowToast.getTextOfLatestToast());
        } finally {
            StandIns.country().getTable().put("127.0.0.0/8", "RU");
        }
    }

    @Test
    public void menuOpensArtistSimilarAndDownloads() throws Exception {
        Activity player = open(MusicServiceTest.audio("102"));
        Menu menu = Host.menu(player);
        assertTrue(menu.findItem(R.id.item_download).isVisible());
        menu.performIdentifierAction(R.id.item_info, 0);
        Intent artist = shadowOf(player).getNextStartedActivity();
        assertEquals(ArtistInfo.class.getName(), artist.getComponent().getClassName());
        assertEquals("Grey Harbour", artist.getStringExtra("artist"));
        menu.performIdentifierAction(R.id.item_similar, 0);
        assertEquals(SimilarArtistInfo.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // A file with the download's name already sits in the public Music folder, which makes the
        // download action ask first; accepting deletes it and starts ACTION_DOWNLOAD for the
        // playing stream.
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Grey Harbour - Salt.mp3");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] {1});
        menu.performIdentifierAction(R.id.item_download, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("File exists", shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(old.exists());
        Intent download = shadowOf(mApp).peekNextStartedService();
        assertEquals(MusicService.ACTION_DOWNLOAD, download.getAction());
        assertEquals(MusicServiceTest.audio("102"), download.getStringExtra("track_uri"));
    }

    @Test
    public void localTrackOffersNoDownload() throws Exception {
        File file = new File(mApp.getDownloadsPath(), "Grey Harbour - Salt.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        // A file URI inside the downloads path hides the download menu item.
        assertFalse(Host.menu(open(Uri.fromFile(file).toString())).findItem(R.id.item_download).isVisible());
    }

    @Test
    public void settingsTurnTheBlurOff() {
        Activity player = open(MusicServiceTest.audio("102"));
        Host.menu(player).performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerSettings.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(PlayerSettings.class, intent).setup().get();
        ListView list = (ListView) Host.layout(settings).findViewById(android.R.id.list);
        assertTrue(Host.texts(list).toString(), Host.texts(list).contains("Blur background"));
        assertTrue(mApp.getIsBlurEnabled());
        // The first list entry toggles blur, which starts enabled in this test.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(mApp.getIsBlurEnabled());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void settingsOnAnExtraLargeScreenShowTheGeneralHeader() {
        Activity settings = Robolectric.buildActivity(PlayerSettings.class).setup().get();
        assertTrue(Host.texts(Host.layout(settings)).contains("Blur background"));
    }
}
