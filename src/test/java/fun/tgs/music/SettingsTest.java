/*
 * Exercises the Settings page, reached by clicking drawer position 7 of a launched main activity.
 * One test picks a downloads folder through the file chooser dialog, and another toggles check
 * boxes and reads them back from MusicApp and from a fresh launch. The rest sign in to and out of
 * VK, and sign in, register and sign out of Last.fm. Each action is a view click followed by
 * Host.settle. Results come from MusicApp getters, toasts, dialogs and started activities.
 */
package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings page of the drawer. */
@RunWith(HostRunner.class)
public class SettingsTest {

    /**
     * The application, cast to MusicApp to reach its settings getters and setters.
     */
    private final MusicApp mApp = (MusicApp) RuntimeEnvironment.getApplication();

    /** Opens the drawer's Settings page. */
    private static Activity open(Activity main) {
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, 7, 7);
        Host.settle();
        Host.layout(main);
        return main;
    }

    private static void click(Activity main, int id) {
        main.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * Only sets the field text; nothing is stored until a button reading it is clicked.
     */
    private static void type(Activity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    @Test
    public void downloadsFolderIsPickedFromTheFolderTree() throws Exception {
        // The "Rock" folder is made before launch, so it is the first entry of the chooser's list.
        new File(mApp.getDefaultMusicFolder(), "Rock").mkdirs();
        Activity main = open(Host.launch());
        click(main, R.id.txt_path);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) chooser.findViewById(R.id.lvFileManager);
        Host.layout(main);
        // The chooser lives in its own dialog window, so Host.layout(main) does not lay it out.
        // Measuring it and laying it out at 480 by 400 by hand gives it rows to click.
        folders.measure(0, 0);
        folders.layout(0, 0, 480, 400);
        assertEquals("Rock", folders.getItemAtPosition(0).toString());
        // Picking row 0 and pressing OK must store the folder in MusicApp and show it in txt_path.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Host.settle();
        chooser.findViewById(R.id.btnOKFileManager).performClick();
        String rock = new File(mApp.getDefaultMusicFolder(), "Rock").getPath();
        assertEquals(rock, mApp.getDownloadsPath());
        assertEquals(rock, ((TextView) main.findViewById(R.id.txt_path)).getText().toString());

        // The path icon opens the chooser again. A folder named "Mine" is made through the
        // new-folder dialog, and OK must then pick it, so a new folder becomes the selection.
        click(main, R.id.iv_path);
        chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.ivNewFolder).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Mine");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Host.settle();
        chooser.findViewById(R.id.btnOKFileManager).performClick();
        assertEquals(new File(mApp.getDefaultMusicFolder(), "Mine").getPath(), mApp.getDownloadsPath());
    }

    @Test
    public void checkBoxesAreStoredAndReadBack() throws Exception {
        // Each index matches a getter checked below. Every box is clicked once, so each stored
        // value must be the opposite of its first state.
        int[] boxes = {R.id.checkbox_suggestion_artist, R.id.checkbox_suggestion_tracks,
                R.id.checkbox_suggestion_albums, R.id.checkbox_reportOn,
                R.id.checkbox_DownloadImageLocalTrack, R.id.chShowProfileServices};
        Activity main = open(Host.launch());
        boolean[] before = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            before[i] = ((CheckBox) main.findViewById(boxes[i])).isChecked();
            click(main, boxes[i]);
        }
        assertEquals(!before[0], mApp.getSuggestionByArtist());
        assertEquals(!before[1], mApp.getSuggestionByTrack());
        assertEquals(!before[2], mApp.getSuggestionByAlbum());
        assertEquals(!before[3], mApp.getIsReportOn());
        assertEquals(!before[4], mApp.getIsDownloadImageLocalTrack());
        assertEquals(!before[5], mApp.isShowProfileServices());
        // A fresh launch must show the stored values in the boxes, so they are read back from
        // storage rather than only kept on the old screen.
        main.finish();
        main = open(Host.launch());
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(!before[i], ((CheckBox) main.findViewById(boxes[i])).isChecked());
        }
    }

    @Test
    public void vkSyncSignsInAndCleanSignsOut() throws Exception {
        Activity main = open(Host.launch());
        // Checking VK sync must sign in and store a token in shared preferences under
        // "VK_ACCESS_TOKEN". The clean button must undo all of it: signed out, token gone, box
        // unchecked and the flag off.
        click(main, R.id.chSyncVK);
        assertTrue(mApp.isSyncVK());
        assertTrue(VKSdk.isLoggedIn());
        assertNotNull(VKAccessToken.tokenFromSharedPreferences(mApp, "VK_ACCESS_TOKEN"));
        click(main, R.id.btn_vk_clean);
        assertFalse(VKSdk.isLoggedIn());
        assertNull(VKAccessToken.tokenFromSharedPreferences(mApp, "VK_ACCESS_TOKEN"));
        assertFalse(((CheckBox) main.findViewById(R.id.chSyncVK)).isChecked());
        assertFalse(mApp.isSyncVK());
    }

    @Test
    public void lastFmSignInRegisterAndSignOut() throws Exception {
        Activity main = open(Host.launch());
        // Empty fields toast a prompt. A wrong password toasts a failure and leaves no session.
        // The right one shows the ok icon and stores the session, name and password.
        click(main, R.id.btn_lastfm_try);
        assertEquals("Enter user name and password", ShadowToast.getTextOfLatestToast());
        type(main, R.id.et_lastfm_login, "bob");
        type(main, R.id.et_lastfm_password, "wrong");
        click(main, R.id.btn_lastfm_try);
        assertEquals("Last.fm authorization failed", ShadowToast.getTextOfLatestToast());
        assertNull(mApp.getLastFMSession());
        type(main, R.id.et_lastfm_password, "bobpass");
        click(main, R.id.btn_lastfm_try);
        assertEquals("Logged in to Last.fm", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_lastfm_session_ok).getVisibility());
        assertNotNull(mApp.getLastFMSession());
        assertEquals("bob", mApp.getLastFMUsername());
        assertEquals("bobpass", mApp.getLastFMPassword());

        click(main, R.id.chSyncLastFM);
        assertTrue(mApp.isSyncLastFM());
        // Registration opens the Last.fm join page in a browser through ACTION_VIEW.
        click(main, R.id.btn_lastfm_registration);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://last.fm/join", browser.getDataString());

        // Cleaning must empty the login field and the stored name, drop the session and turn sync
        // off.
        click(main, R.id.btn_lastfm_cleaning);
        assertEquals("", ((EditText) main.findViewById(R.id.et_lastfm_login)).getText().toString());
        assertEquals("", mApp.getLastFMUsername());
        assertNull(mApp.getLastFMSession());
        assertFalse(mApp.isSyncLastFM());
    }
}
