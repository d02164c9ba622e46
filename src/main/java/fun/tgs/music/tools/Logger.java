package fun.tgs.music.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;

import fun.tgs.music.MusicApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes to the Android log under the source's type name. While SEND_LOG is on, screens, actions
 * and errors whose source reaches the app are also sent to analytics.
 */
public class Logger {

    /**
     * The "report" setting; MusicApp sets it at start.
     */
    public static boolean SEND_LOG;

    public static void action(Activity activity, String action, String category, String label) {
        // The log line is written whether or not reporting is on.
        Log.i(getTag(activity), category + ": " + action + " " + label);
        Map<String, String> hit = new HashMap<String, String>();
        // Measurement Protocol keys: hit type, event category, event action and event label.
        hit.put("&t", "event");
        hit.put("&ec", category);
        hit.put("&ea", action);
        hit.put("&el", label);
        send(activity, hit);
    }

    public static void debug(Object source, Exception e) {
        Log.d(getTag(source), e.toString(), e);
    }

    public static void debug(Object source, String message) {
        Log.d(getTag(source), message);
    }

    /**
     * The error overloads also try to send; debug and info only log.
     */
    public static void error(Object source, Exception e) {
        Log.e(getTag(source), e.toString(), e);
        sendError(source, e.toString());
    }

    public static void error(Object source, String message) {
        Log.e(getTag(source), message);
        sendError(source, message);
    }

    /**
     * @return the simple name of source's type, null for null and "" for an anonymous class
     */
    public static String getSimpleTypeName(Object source) {
        return source == null ? null : source.getClass().getSimpleName();
    }

    public static void info(Object source, String message) {
        Log.i(getTag(source), message);
    }

    public static void screen(Activity activity, String screenName) {
        Log.i(getTag(activity), "screen " + screenName);
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        hit.put("&cd", screenName);
        send(activity, hit);
    }

    private static String getTag(Object source) {
        String name = getSimpleTypeName(source);
        // A null source, and an anonymous class whose simple name is empty, both log under
        // "Music".
        return name == null || name.length() == 0 ? "Music" : name;
    }

    /**
     * Hands the hit to the app's tracker, when reporting is on and source is a context of the app.
     */
    private static void send(Object source, Map<String, String> hit) {
        // Every check runs before either cast. A non-Context source such as a File, or an app that
        // is not a MusicApp, sends nothing instead of throwing ClassCastException.
        if (SEND_LOG && source instanceof Context
                && ((Context) source).getApplicationContext() instanceof MusicApp) {
            Tracker tracker = ((MusicApp) ((Context) source).getApplicationContext())
                    .getTracker(MusicApp.TrackerName.APP_TRACKER);
            tracker.send(hit);
        }
    }

    private static void sendError(Object source, String description) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", description);
        // "&exd" holds the description, and "&exf" set to "0" marks the exception as not fatal.
        hit.put("&exf", "0");
        send(source, hit);
    }
}
