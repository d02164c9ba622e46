package fun.tgs.music.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import fun.tgs.music.MusicApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: network state, files, the text shown for counts, durations and dates, and the
 * history's date ranges.
 */
public class Tools {

    /**
     * A message to show for e; its text, or else its type.
     */
    public static String getExceptionMessage(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    public static boolean getIsMP3File(File file) {
        // A fixed locale keeps lowercasing the same whatever the device's language, so ".MP3"
        // always matches.
        return file.getName().toLowerCase(Locale.US).endsWith(".mp3");
    }

    /**
     * The history's ranges do not overlap: today, yesterday, the six days before yesterday, then
     * back to the same day a month ago. A null date is in none of them.
     */
    public static boolean isDateToday(Date date) {
        // Minus one day ago is the start of tomorrow, so the range runs to the end of today.
        return isDateBetween(date, 0, -1);
    }

    public static boolean isDateYesterday(Date date) {
        return isDateBetween(date, 1, 0);
    }

    public static boolean isDateLastWeek(Date date) {
        // From the start of seven days ago up to the start of yesterday, which is six days.
        return isDateBetween(date, 7, 1);
    }

    public static boolean isDateLastMonth(Date date) {
        if (date == null) {
            return false;
        }
        Calendar from = startOfDay(0);
        // Calendar clamps the day, so one month before the 31st of March is the last day of
        // February.
        from.add(Calendar.MONTH, -1);
        // Ends where the week range begins, so the two never overlap.
        return !date.before(from.getTime()) && date.before(startOfDay(7).getTime());
    }

    /**
     * @return whether date is from the start of the day daysFrom days ago up to the start of the
     * day daysTo days ago (to the end of today for -1)
     */
    private static boolean isDateBetween(Date date, int daysFrom, int daysTo) {
        // The lower bound is inclusive and the upper bound exclusive.
        return date != null && !date.before(startOfDay(daysFrom).getTime())
                && date.before(startOfDay(daysTo).getTime());
    }

    private static Calendar startOfDay(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar carries across month and year, so one day before the 1st is the last day of the
        // month before.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return calendar;
    }

    /**
     * Is a network connected? False without a context.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Renames the file, or copies it and deletes the original where a rename can't (another
     * volume). A failure is logged and leaves the original in place.
     */
    public static void moveFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        // renameTo returns false rather than throwing, for example across volumes.
        if (source.renameTo(target)) {
            return;
        }
        try {
            InputStream in = new FileInputStream(source);
            // FileOutputStream truncates an existing target.
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
            // The copy stays even if the source cannot be deleted, so the file may then be in both
            // places.
            if (!source.delete()) {
                // The source is a File, so this error is logged under "File" and never reaches
                // analytics.
                Logger.error(source, "Not deleted: " + from);
            }
        } catch (IOException e) {
            Logger.error(source, e);
        }
    }

    /**
     * A count with its thousands apart, e.g. "1 234 567".
     */
    public static String toHumanBigInteger(int value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        // Locale.US fixes the digits, and the grouping separator is a plain space: 6900 gives "6
        // 900".
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,##0", symbols).format(value);
    }

    /**
     * A short date and time, "" for null.
     */
    public static String toHumanSimpleDate(Date date) {
        return date == null ? ""
                : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    /**
     * @param seconds a duration in seconds
     * @return "m:ss", or "h:mm:ss" from an hour up
     */
    public static String toHumanStringDuration(int seconds) {
        // For example, 3725 seconds gives "1:02:05" and 187 gives "3:07".
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * A short buzz, when the app's vibrate setting is on.
     */
    public static void vibrate(Context context) {
        // The cast requires the context's application to be a MusicApp.
        if (((MusicApp) context.getApplicationContext()).getIsVibrateOn()) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
        }
    }
}
