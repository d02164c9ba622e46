/*
 * Tests the home-screen widget through Robolectric's app widget manager. A widget is created from
 * its layout, its view is read with getViewFor, and its buttons are clicked to see which activity
 * or service intent they start. Playback reaches the widget by starting MusicService with intents
 * and running them through Host.runServices. A view fetched afterwards then shows the service's
 * track, toggle icon or art. When no track is playing, a tap on any control opens MainActivity.
 */
package fun.tgs.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fun.tgs.music.player.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget. */
@RunWith(HostRunner.class)
public class MusicAppWidgetTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));

    private Intent tap(View widget, int button) {
        widget.findViewById(button).performClick();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        // The service intent is only peeked, not taken, so a later Host.runServices still delivers
        // it to MusicService.
        return started != null ? started : shadowOf(mApp).peekNextStartedService();
    }

    private int icon(View widget) {
        // The widget's toggle button is compared by the resource id its drawable was made from,
        // since the icon is a system play or pause drawable.
        return shadowOf(((ImageView) widget.findViewById(R.id.btn_toggle)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placedWidgetOpensTheApp() {
        View widget = mWidgets.getViewFor(mWidgets.createWidget(MusicAppWidget.class, R.layout.layout_app_widget));
        // A fresh widget with nothing played sends all five controls, the art included, to the
        // app's main screen.
        for (int button : new int[] {R.id.btn_toggle, R.id.btn_prev, R.id.btn_next, R.id.btn_download,
                R.id.iv_album_art}) {
            assertEquals(MainActivity.class.getName(), tap(widget, button).getComponent().getClassName());
        }
    }

    @Test
    public void widgetShowsAndDrivesThePlayingTrack() {
        mApp.startService(new Intent(MusicService.ACTION_URL).setData(Uri.parse(MusicServiceTest.audio("102")))
                .putExtra("track_artist", "Grey Harbour").putExtra("track_name", "Salt"));
        Host.runServices();
        // The widget is created after playback started, so settling lets its first update show the
        // current track.
        int id = mWidgets.createWidget(MusicAppWidget.class, R.layout.layout_app_widget);
        Host.settle();
        View widget = mWidgets.getViewFor(id);
        assertEquals("Grey Harbour - Salt", ((TextView) widget.findViewById(R.id.tv_widget_body)).getText());
        // While the track plays, the toggle shows the pause icon.
        assertEquals(android.R.drawable.ic_media_pause, icon(widget));

        assertEquals(MusicService.ACTION_TOGGLE_PLAYBACK, tap(widget, R.id.btn_toggle).getAction());
        Host.runServices();
        // The view is fetched again because the service's update replaces the widget's views.
        widget = mWidgets.getViewFor(id);
        assertEquals(android.R.drawable.ic_media_play, icon(widget));
        assertEquals(MusicService.ACTION_SKIP, tap(widget, R.id.btn_next).getAction());
        Host.runServices();
        assertEquals(MusicService.ACTION_REWIND, tap(widget, R.id.btn_prev).getAction());
        Host.runServices();
        // The download control carries the playing track's stream as "track_uri".
        Intent download = tap(widget, R.id.btn_download);
        Host.runServices();
        assertEquals(MusicService.ACTION_DOWNLOAD, download.getAction());
        assertEquals(MusicServiceTest.audio("102"), download.getStringExtra("track_uri"));
        // Switching to another track must move the download target to that track's stream.
        mApp.startService(new Intent(MusicService.ACTION_URL).setData(Uri.parse(MusicServiceTest.audio("201")))
                .putExtra("track_artist", "Velvet Static").putExtra("track_name", "Neon Rain"));
        Host.runServices();
        download = tap(mWidgets.getViewFor(id), R.id.btn_download);
        assertEquals(MusicServiceTest.audio("201"), download.getStringExtra("track_uri"));

        // After the exit intent, the track text is hidden and the toggle opens the app again.
        mApp.startService(new Intent(MusicService.ACTION_EXIT));
        Host.runServices();
        widget = mWidgets.getViewFor(id);
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.tv_widget_body).getVisibility());
        assertEquals(MainActivity.class.getName(), tap(widget, R.id.btn_toggle).getComponent().getClassName());
    }

    @Test
    public void artistImageBecomesTheWidgetArt() {
        int id = mWidgets.createWidget(MusicAppWidget.class, R.layout.layout_app_widget);
        mApp.startService(new Intent(MusicService.ACTION_URL).setData(Uri.parse(MusicServiceTest.audio("201")))
                .putExtra("track_artist", "Velvet Static").putExtra("track_name", "Neon Rain")
                .putExtra("track_image", ""));
        Host.runServices();
        // The artist image arrives in the background, so settling repeats up to 50 times while the
        // art still equals the unknown-album placeholder.
        Bitmap unknown = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.ic_unknown_album_default);
        for (int i = 0; i < 50 && art(id).sameAs(unknown); i++) {
            Host.settle();
        }
        assertFalse(art(id).sameAs(unknown));
    }

    private Bitmap art(int id) {
        // The art is read from a view fetched again each time, because updates replace the
        // widget's views.
        return ((BitmapDrawable) ((ImageView) mWidgets.getViewFor(id).findViewById(R.id.iv_album_art))
                .getDrawable()).getBitmap();
    }
}
