/*
 * Checks Tools' duration text and its history date tests. Durations in seconds become m:ss, or
 * h:mm:ss from an hour up. For dates, sectionOf joins the results of the four date checks, so an
 * item that matched two of them would produce a combined string and fail the comparison.
 */
package fun.tgs.music.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/** The durations rows show, and the history's sections by play date. */
public class ToolsTest {

    @Test
    public void durationsShowMinutesAndHours() {
        assertEquals("0:05", Tools.toHumanStringDuration(5));
        assertEquals("3:35", Tools.toHumanStringDuration(215));
        // 3725 s is 1 h, 2 min and 5 s; minutes are zero-padded once hours appear.
        assertEquals("1:02:05", Tools.toHumanStringDuration(3725));
    }

    /** A stored play time ("duration;millis") falls in exactly one section, or none if older. */
    @Test
    public void historyEntriesFallInOneSectionByDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Local midnight today, the boundary the checks below straddle by one millisecond.
        long start = today.getTimeInMillis();
        assertEquals("today", section(System.currentTimeMillis()));
        assertEquals("today", section(start));
        // One millisecond before midnight falls in yesterday. The week covers from seven days back
        // to just before yesterday began, and the month starts just before that; a time 40 days
        // back falls in no section.
        assertEquals("yesterday", section(start - 1));
        assertEquals("week", section(daysBefore(today, 1) - 1));
        assertEquals("week", section(daysBefore(today, 7)));
        assertEquals("month", section(daysBefore(today, 7) - 1));
        assertEquals("month", section(daysBefore(today, 27)));
        assertEquals("", section(daysBefore(today, 40)));
        // An item with no date set falls in no section.
        assertEquals("", sectionOf(new HistoryItem()));
    }

    private static long daysBefore(Calendar day, int days) {
        Calendar calendar = (Calendar) day.clone();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTimeInMillis();
    }

    private static String section(long millis) {
        HistoryItem item = new HistoryItem();
        item.setDate(String.valueOf(millis));
        return sectionOf(item);
    }

    private static String sectionOf(HistoryItem item) {
        // Concatenating instead of choosing one branch makes any overlap between the checks
        // visible as a joined string.
        return (Tools.isDateToday(item.CreationDate) ? "today" : "")
                + (Tools.isDateYesterday(item.CreationDate) ? "yesterday" : "")
                + (Tools.isDateLastWeek(item.CreationDate) ? "week" : "")
                + (Tools.isDateLastMonth(item.CreationDate) ? "month" : "");
    }
}
