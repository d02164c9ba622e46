package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import a.a.a.an;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

/** The "Played" history screen (F6-F8): a played track is tapped and played. */
@RunWith(HostRunner.class)
public class PlayHistoryTest {

    /**
     * Alice, who signed in to Last.fm earlier (her credentials are kept), opens her history; it
     * lists Lighthouse by Grey Harbour first.
     */
    private static PlayHistory open() {
        StandIns.lastFm().reset();
        MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
        app.setLastFMUsername("alice");
        app.setLastFMPassword("alicepass");
        app.setLastFMSync(true);
        PlayHistory history = Robolectric.buildActivity(PlayHistory.class).setup().get();
        Host.settle();
        Host.layout(history);
        return history;
    }

    /** Taps the first row, as the user does, and waits for its link to be found and played. */
    private static an tapFirst(PlayHistory history) {
        ListView list = (ListView) history.findViewById(R.id.lv);
        list.getChildAt(0).performClick();
        Host.settle();
        Host.runServices();
        Host.layout(history);
        return (an) list.getItemAtPosition(0);
    }

    @Test
    public void tappedTrackShowsArtistThenTitleInBarShareAndDownload() throws Exception {
        PlayHistory history = open();
        tapFirst(history);
        Toolbar bar = (Toolbar) history.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("Grey Harbour", bar.getTitle());
        assertEquals("Lighthouse", bar.getSubtitle());
        assertEquals("Grey Harbour - Lighthouse", sharedText(history));

        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        new File(music, "Grey Harbour - Lighthouse.mp3").createNewFile();
        bar.getMenu().performIdentifierAction(R.id.action_download, 0);
        String asked = ((ShadowAlertDialog) Shadow.extract(getLatestAlertDialog())).getMessage().toString();
        assertTrue(asked, asked.contains("Grey Harbour - Lighthouse"));
    }

    @Test
    public void playingRowTakesTheLinkTheServiceFoundAgain() throws Exception {
        PlayHistory history = open();
        an track = tapFirst(history);
        String link = StandIns.zaycev().getBase() + "audio/105.mp3";
        LocalBroadcastManager.getInstance(history)
                .sendBroadcast(new Intent("update_link").putExtra("track_uri", link));
        Host.settle();
        assertEquals(link, track.d());
    }

    /** The text the share action hands to the app the user picks. */
    private static String sharedText(Activity activity) throws Exception {
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method intent = model.getMethod("getIntent");
        get.setAccessible(true);
        intent.setAccessible(true);
        Object shared = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        return ((Intent) intent.invoke(shared)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
