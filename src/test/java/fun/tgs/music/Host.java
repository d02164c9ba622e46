package fun.tgs.music;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fun.tgs.music.player.MusicService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
            return new File(path.replaceFirst("^file://", "")).isFile();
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
}
