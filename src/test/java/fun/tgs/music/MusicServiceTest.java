/*
 * Drives MusicService the way the app does, through started intents, local broadcasts,
 * notification button clicks, media-button broadcasts and audio-focus callbacks, and checks the
 * results through three lists that listen() fills: status integers from "service" local
 * broadcasts, "seek" intents, and one ShadowMediaPlayer per created player. The send and play
 * helpers start the service and run it through Host.runServices, returning the instance; play also
 * clears the statuses, so later assertions see only what follows the start. Timed behaviour such
 * as track end, stream retries and seek ticks is driven by idling the main looper for set
 * durations. Download tests write the fetched file themselves, mark the shadowed request
 * successful and send the completion broadcast.
 */
package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import fun.tgs.music.player.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The background player, driven by the intents the screens, notification and media keys send. */
@RunWith(HostRunner.class)
@Config(shadows = DeviceDownloads.class)
public class MusicServiceTest {

    /**
     * Statuses in arrival order; a broadcast without a "status" extra is recorded as 0.
     */
    private final List<Integer> mStatuses = new ArrayList<Integer>();
    private final List<Intent> mSeeks = new ArrayList<Intent>();
    /**
     * Filled in creation order, so index 0 is the first player of a test and a retry adds a new
     * entry, as the four-player assertion for a failing stream relies on.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();
    private MusicApp mApp;

    @Before
    public void listen() {
        // The cast requires the test application to be a MusicApp, otherwise every test fails here
        // with a ClassCastException.
        mApp = (MusicApp) RuntimeEnvironment.getApplication();
        // Registered on the local broadcast manager, so only in-process local broadcasts are
        // captured, not those sent with Context.sendBroadcast.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mStatuses.add(intent.getIntExtra("status", 0));
            }
        }, new IntentFilter("service"));
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mSeeks.add(intent);
            }
        }, new IntentFilter("seek"));
        // The create listener is static, so it is replaced before each test to feed this
        // instance's list instead of a previous test's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    /** A stream the zaycev stand-in serves. */
    static String audio(String id) {
        return StandIns.zaycev().getBase() + "audio/" + id + ".mp3";
    }

    /**
     * Plays a dead stream of a track no search finds, and runs the device's clock while the
     * service searches again and retries.
     */
    static void playFailingStream() {
        // Starts the service directly rather than through play(), so the startup statuses stay in
        // the list and callers can assert the full sequence.
        RuntimeEnvironment.getApplication().startService(new Intent(MusicService.ACTION_URL)
                .setData(Uri.parse(StandIns.lastFm().getBase() + "gone.mp3"))
                .putExtra("track_artist", "Grey Harbour").putExtra("track_name", "Fog Signal"));
        Host.runServices();
        // Twelve one-second steps advance the clock by twelve seconds, settling after each so work
        // finished off the looper is delivered; callers expect all retries and the final skip to
        // happen inside this window.
        for (int i = 0; i < 12; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
            Host.settle();
        }
    }

    /**
     * For example, send("PAUSE") starts the action "fun.tgs.music.player.action.PAUSE"; the
     * returned instance lets tests inspect the shadowed service, such as whether it stopped
     * itself.
     */
    private MusicService send(String action) {
        mApp.startService(new Intent("fun.tgs.music.player.action." + action));
        return Host.runServices();
    }

    /** What a list does when the user taps a track. */
    private MusicService play(String uri, String artist, String name) {
        mApp.startService(new Intent(MusicService.ACTION_URL).setData(Uri.parse(uri))
                .putExtra("track_artist", artist).putExtra("track_name", name));
        MusicService service = Host.runServices();
        // Cleared after the start so the two statuses a URL start broadcasts are not counted in
        // later assertions.
        mStatuses.clear();
        return service;
    }

    /** What the Player screen and the album panel send to the running service. */
    private void local(String action) {
        // Every local action carries position 0; SET_SEEK uses it, which is why the seek test
        // expects the player back at 0.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(
                "fun.tgs.music.player.action." + action).putExtra("position", 0));
        shadowOf(getMainLooper()).idle();
    }

    private Notification notification() {
        // Notification id 1 is the playback notification; the lookup returns null once it is
        // cancelled, as the stop and track-end tests assert.
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
    }

    private View notificationView() {
        // Inflates the RemoteViews into real views so their texts can be read and their buttons
        // clicked, which fires their pending intents.
        return notification().contentView.apply(mApp, null);
    }

    private DownloadManager downloads() {
        return (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The download manager fetches the queued file and reports its row successful. */
    private File finishDownload() throws Exception {
        // Takes the first row of an unfiltered query, so the tests that call this must have queued
        // exactly the one download they check.
        Cursor row = downloads().query(new DownloadManager.Query());
        assertTrue(row.moveToFirst());
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        File file = new File(row.getString(row.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three placeholder bytes make the file exist at the path the row names, so the
            // service has a real file to report or move.
            out.write(new byte[] {1, 2, 3});
        }
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(downloads()).getRequest(id)))
                .setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The request is marked successful before this broadcast so the row already reads as
        // finished when the completion broadcast is handled; idling the looper then runs the
        // receiver.
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(getMainLooper()).idle();
        return file;
    }

    @Test
    public void urlPlaysTheStreamUnderAnOngoingNotification() {
        mApp.startService(new Intent(MusicService.ACTION_URL).setData(Uri.parse(audio("102")))
                .putExtra("track_artist", "Grey Harbour").putExtra("track_name", "Salt"));
        Host.runServices();
        // A URL start broadcasts two statuses, 7 then 6, the same pair play() clears.
        assertEquals(List.of(7, 6), mStatuses);
        assertTrue(mPlayers.get(0).isReallyPlaying());
        // The notification view shows the track name before the artist; its contentIntent targets
        // Player and carries the track extras.
        assertEquals(List.of("Salt", "Grey Harbour"), Host.texts(notificationView()));
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Player.class.getName(), open.getComponent().getClassName());
        assertEquals("Salt", open.getStringExtra("track_name"));
    }

    @Test
    public void notificationButtonsToggleSkipAndRewind() {
        play(audio("102"), "Grey Harbour", "Salt");
        // Each click starts the service through the button's pending intent, so Host.runServices
        // is needed after every click before the next one.
        notificationView().findViewById(R.id.imageButtonTogglePlayback).performClick();
        Host.runServices();
        assertFalse(mPlayers.get(0).isReallyPlaying());
        notificationView().findViewById(R.id.imageButtonTogglePlayback).performClick();
        Host.runServices();
        notificationView().findViewById(R.id.imageButtonSkipForward).performClick();
        Host.runServices();
        notificationView().findViewById(R.id.imageButtonToggleRewind).performClick();
        Host.runServices();
        // One status per click in order: toggle off, toggle on, skip forward, rewind; the second
        // toggle matches the status PLAY sends in pauseAndPlay.
        assertEquals(List.of(4, 6, 2, 3), mStatuses);
        assertTrue(mPlayers.get(0).isReallyPlaying());
    }

    @Test
    public void pauseAndPlayFromTheScreens() {
        play(audio("102"), "Grey Harbour", "Salt");
        send("PAUSE");
        assertFalse(mPlayers.get(0).isReallyPlaying());
        send("PLAY");
        assertTrue(mPlayers.get(0).isReallyPlaying());
        assertEquals(List.of(4, 6), mStatuses);
    }

    @Test
    public void startPlaysALocalFile() throws Exception {
        File file = new File(mApp.getDownloadsPath(), "Grey Harbour - Salt.mp3");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        mApp.startService(new Intent(MusicService.ACTION_START).setData(Uri.fromFile(file))
                .putExtra("track_artist", "Grey Harbour").putExtra("track_name", "Salt"));
        Host.runServices();
        assertEquals(List.of(7, 6), mStatuses);
        assertTrue(mPlayers.get(0).isReallyPlaying());
    }

    @Test
    public void stopEndsTheServiceAndPlayStartsTheTrackAgain() {
        play(audio("102"), "Grey Harbour", "Salt");
        // After STOP, only status 7 remains and the notification is gone; PLAY afterwards repeats
        // the 7, 6 pair of a fresh start, and the newest player is the one playing.
        MusicService service = send("STOP");
        assertEquals(List.of(7), mStatuses);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(notification());
        send("PLAY");
        assertEquals(List.of(7, 7, 6), mStatuses);
        assertTrue(mPlayers.get(mPlayers.size() - 1).isReallyPlaying());
    }

    @Test
    public void exitStopsAndClosesTheScreens() {
        play(audio("102"), "Grey Harbour", "Salt");
        MusicService service = send("EXIT");
        assertEquals(List.of(7, 8), mStatuses);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void showPlayerOpensThePlayerOnTheCurrentTrack() {
        play(audio("102"), "Grey Harbour", "Salt");
        // The suffix is "ACTION_SHOW_PLAYER", so the full action becomes
        // "fun.tgs.music.player.action.ACTION_SHOW_PLAYER".
        send("ACTION_SHOW_PLAYER");
        Intent player = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals("Grey Harbour", player.getStringExtra("track_artist"));
        assertEquals(audio("102"), player.getStringExtra("track_uri"));
    }

    @Test
    public void finishedTrackAsksForTheNextOne() {
        play(audio("102"), "Grey Harbour", "Salt");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(List.of(1), mStatuses);
        assertNull(notification());
    }

    @Test
    public void streamThatFailsThreeTimesSkipsToTheNextTrack() {
        playFailingStream();
        // Four start attempts, each broadcasting 7 then 6, then 2 and 5; one player is created per
        // attempt.
        assertEquals(List.of(7, 6, 7, 6, 7, 6, 7, 6, 2, 5), mStatuses);
        assertEquals(4, mPlayers.size());
    }

    @Test
    public void failingStreamsBetweenPlayedTracksEachSkip() {
        // Three rounds of a failing stream followed by a track played to its end; the fourth
        // failing stream must still give the full sequence of the first, so earlier rounds leave
        // nothing that shortens it.
        for (int i = 0; i < 3; i++) {
            playFailingStream();
            play(audio("102"), "Grey Harbour", "Salt");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        }
        mStatuses.clear();
        playFailingStream();
        assertEquals(List.of(7, 6, 7, 6, 7, 6, 7, 6, 2, 5), mStatuses);
    }

    @Test
    public void playbackIsScrobbledToLastFm() throws Exception {
        // Signs in through the launched main screen first; the pause and resume must not add a
        // second scrobble.
        Start.signIn(Host.launch(), "alice", "alicepass");
        play(audio("102"), "Grey Harbour", "Salt");
        send("PAUSE");
        send("PLAY");
        assertEquals(List.of("alice: Grey Harbour - Salt"), StandIns.lastFm().getScrobbles());
    }

    @Test
    public void otherAppsTakingAudioPauseOrDuckIt() {
        play(audio("102"), "Grey Harbour", "Salt");
        // Takes the listener of the last focus request and calls it directly to stand for other
        // apps: ducking sets the volume to 0.1, a transient loss pauses, and regaining focus
        // resumes at full volume.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, mPlayers.get(0).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(mPlayers.get(0).isReallyPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(mPlayers.get(0).isReallyPlaying());
        assertEquals(1f, mPlayers.get(0).getLeftVolume(), 0.001f);
    }

    @Test
    public void mediaButtonsDriveThePlayer() {
        play(audio("102"), "Grey Harbour", "Salt");
        // Each key is sent as a down and then an up event; three statuses for six events show one
        // status per key press.
        for (int key : new int[] {KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
                shadowOf(getMainLooper()).idle();
                Host.runServices();
            }
        }
        assertEquals(List.of(4, 2, 3), mStatuses);
    }

    @Test
    public void seekRequestsMoveThePlaybackAndReportIt() {
        play(audio("102"), "Grey Harbour", "Salt");
        // After one second of updates, one "seek" intent carries position 1 and duration 2; after
        // SEEK_OFF, a further 1.5 s adds none, and STATE reports the current status again.
        local("SEEK_ON");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, mSeeks.size());
        assertEquals(1, mSeeks.get(0).getIntExtra("position", -1));
        assertEquals(2, mSeeks.get(0).getIntExtra("duration", -1));
        local("SET_SEEK");
        assertEquals(0, mPlayers.get(0).getCurrentPositionRaw());
        local("SEEK_OFF");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, mSeeks.size());
        local("STATE");
        assertEquals(List.of(6), mStatuses);
    }

    @Test
    public void downloadLandsInTheDownloadsFolderAndPlaylist() throws Exception {
        play(audio("102"), "Grey Harbour", "Salt");
        // The file name comes from the playing track's extras as "artist - name.mp3"; the
        // downloads playlist holds one line, the file's path.
        mApp.startService(new Intent(MusicService.ACTION_DOWNLOAD).putExtra("track_uri", audio("102")));
        Host.runServices();
        File file = finishDownload();
        assertEquals(new File(mApp.getDownloadsPath(), "Grey Harbour - Salt.mp3"), file);
        assertEquals("Download complete: " + file, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(file.getPath()),
                Files.readAllLines(new File(mApp.getDownloadsPlaylistPath()).toPath()));
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(getMainLooper()).idle();
        assertEquals("Open Downloads to see the file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadTheDeviceRefusesIsMovedIntoTheDownloadsFolder() throws Exception {
        // Points the downloads path into the app's private files directory; the fetched file is
        // expected moved out of where the download manager wrote it and into that folder.
        File folder = new File(mApp.getFilesDir(), "music");
        mApp.setDownloadsPath(folder.getPath());
        play(audio("102"), "Grey Harbour", "Salt");
        mApp.startService(new Intent(MusicService.ACTION_DOWNLOAD).putExtra("track_uri", audio("102")));
        Host.runServices();
        File fetched = finishDownload();
        File moved = new File(folder, "Grey Harbour - Salt.mp3");
        assertFalse(fetched.exists());
        assertTrue(moved.exists());
        assertEquals("Download complete: " + moved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadIntoAFolderThatCannotBeMadeGivesAToast() throws Exception {
        // A regular file sits where the parent folder should be, so the folder cannot be created;
        // the toast shows the path and no download request is queued.
        File file = new File(mApp.getFilesDir(), "file");
        Files.write(file.toPath(), new byte[] {1});
        mApp.setDownloadsPath(new File(file, "music").getPath());
        play(audio("102"), "Grey Harbour", "Salt");
        mApp.startService(new Intent(MusicService.ACTION_DOWNLOAD).putExtra("track_uri", audio("102")));
        Host.runServices();
        assertEquals(new File(file, "music").getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(downloads()).getRequestCount());
    }
}
