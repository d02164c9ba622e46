package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiAudio;
import com.vk.sdk.api.model.VKAudioArray;

import fun.tgs.music.player.MusicService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandIns;

/**
 * What the device does for the app under Robolectric: start the launcher activity the manifest
 * names, run the main looper while background work finishes, hand started service intents to
 * the app's service, and play what the stand-ins serve.
 */
public final class Host {

    private static ServiceController<MusicService> sService;
    private static int sStartId;

    private Host() {
    }

    /** Starts the activity the manifest gives MAIN/LAUNCHER, as the launcher would. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        installPlayer();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until it and the background executors have been idle for a while,
     * so that tasks, loaders and their callbacks have finished.
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
                    || !shadowOf(getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The device's media player: a stream the stand-ins serve, or a file that exists, prepares at
     * once and plays for two seconds; any other source fails with an I/O error as it starts (1 ms
     * in: the shadow fires no event at 0), as the player would.
     */
    public static void installPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 0);
            if (!playable(source)) {
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
    }

    private static boolean playable(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String path = (String) field.get(source);
            if (path.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setRequestMethod("HEAD");
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            }
            return new File(Uri.parse(path).getPath()).isFile();
        } catch (Exception e) {
            return false;
        }
    }

    /** Hands every service intent the app started to MusicService, creating it on first use. */
    public static MusicService runServices() {
        installPlayer();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (sService == null || sService.get().getApplication() != RuntimeEnvironment.getApplication()) {
                sService = Robolectric.buildService(MusicService.class).create();
            }
            sService.withIntent(intent).startCommand(0, ++sStartId);
            settle();
        }
        return sService == null ? null : sService.get();
    }

    /** The next service intent the app started, or null. */
    public static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Lays the activity's window out on a 480x800 screen and returns its root view. */
    public static View layout(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        return screen;
    }

    /**
     * The options menu in the activity's action bar, built as the user would see it; tap an item
     * with {@code performIdentifierAction(id, 0)}.
     */
    public static Menu menu(Activity activity) {
        settle();
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    /** A finger pressing on the view at (x, fromY), moving to toY and letting go. */
    public static void drag(View view, float x, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The text the last shown share item hands to the app the user picks (kept in its chooser model). */
    public static String shareText() throws ReflectiveOperationException {
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, RuntimeEnvironment.getApplication(),
                ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method intent = model.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        return ((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The user signed in to Last.fm before: the app holds the login and has signed in with it. */
    public static void lastFmUser(String user, String password) {
        MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
        app.setLastFMUsername(user);
        app.setLastFMPassword(password);
        app.setLastFMSync(true);
        app.runLastFMAuth();
        settle();
    }

    /** Runs the steps while Last.fm can't be reached (its root is a closed port), then brings it back. */
    public static void withoutLastFm(Runnable steps) {
        String root = System.getProperty("lastfm.root");
        System.setProperty("lastfm.root", "http://127.0.0.1:1/2.0/");
        try {
            steps.run();
        } finally {
            System.setProperty("lastfm.root", root);
        }
    }

    /** The titles of the signed-in user's audio on the VK stand-in, asked a second after the last request. */
    public static List<String> vkAudio() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        final List<String> titles = new ArrayList<String>();
        VKApi.audios().get(new VKParameters()).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                for (VKApiAudio audio : (VKAudioArray) response.parsedModel) {
                    titles.add(audio.title);
                }
            }
        });
        shadowOf(getMainLooper()).idle();
        return titles;
    }

    /**
     * Opens the main screen's drawer, picks the page with the title there, lets the drawer slide
     * shut (frame by frame, as drawing the screen does), and settles.
     */
    public static void pick(Activity main, String title) {
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START, false);
        settle();
        layout(main);
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        View item = row(drawer, title);
        drawer.performItemClick(item, drawer.getPositionForView(item), 0);
        for (int i = 0; i < 100 && layout.isDrawerVisible(GravityCompat.START); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
        settle();
        layout(main);
    }

    /** The child of a laid-out list or grid that shows the text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The item with the id in the menus the window's action bars show (the action bar's and an
     * open contextual action bar's), or null.
     */
    public static MenuItem menuItem(Activity activity, int id) {
        List<View> views = new ArrayList<View>();
        find(activity.getWindow().getDecorView(), ActionMenuView.class, views);
        for (View view : views) {
            MenuItem item = ((ActionMenuView) view).getMenu().findItem(id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** Taps the menu item with the id (which must be shown) as the user does, and settles. */
    public static void tapMenu(Activity activity, int id) {
        List<View> views = new ArrayList<View>();
        find(activity.getWindow().getDecorView(), ActionMenuView.class, views);
        for (View view : views) {
            MenuBuilder menu = (MenuBuilder) ((ActionMenuView) view).getMenu();
            MenuItem item = menu.findItem(id);
            if (item != null && item.isVisible()) {
                menu.performItemAction(item, 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item shown: " + activity.getResources().getResourceEntryName(id));
    }

    /** The stream the service's media player is playing, or null while it plays none. */
    public static String playing(MusicService service) throws ReflectiveOperationException {
        Field player = MusicService.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) player.get(service);
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return null;
        }
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        return (String) source.get(shadowOf(mediaPlayer).getDataSource());
    }

    /**
     * Sends the screens a status of the service (as "service" broadcasts) while the country lookup
     * places this machine in the country, and settles.
     */
    public static void serviceStatusIn(String country, int status) {
        Map<String, String> table = StandIns.country().getTable();
        String home = table.put("127.0.0.0/8", country);
        try {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                    .sendBroadcast(new Intent("service").putExtra("status", status));
            settle();
        } finally {
            table.put("127.0.0.0/8", home);
        }
    }

    private static void find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
