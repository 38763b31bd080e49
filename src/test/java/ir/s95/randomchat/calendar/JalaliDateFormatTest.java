/*
 * Robolectric tests that format Unix seconds as Tehran local time: the Persian locale gives Jalali
 * dates, English gives Gregorian ones, and the edge days of the Jalali year come out right. The
 * default time zone and locale are process-wide, so they are saved before each test and put back
 * after it.
 */
package ir.s95.randomchat.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.Conversation;

@RunWith(RobolectricTestRunner.class)
public class JalaliDateFormatTest {
    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void useTehranTime() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    /**
     * JalaliDate takes milliseconds, so the seconds are multiplied by 1000.
     */
    private static String format(String pattern, long utcSeconds) {
        return new JalaliDateFormat(pattern).format(new JalaliDate(utcSeconds * 1000));
    }

    @Test
    public void conversationTimesUseTheJalaliCalendarInPersian() {
        // serverTime is made equal to localTime before formatting, so any difference between the
        // two clocks is zero.
        App.serverTime = App.localTime;
        // 2021-03-21 09:35 UTC is 13:05 in Tehran, on Nowruz 1400
        Locale.setDefault(new Locale("fa"));
        assertEquals("1400/01/01 13:05", Conversation.formatDateTime(1616319300L, true));
        // false leaves out the date and keeps only the time.
        assertEquals("13:05", Conversation.formatDateTime(1616319300L, false));
        Locale.setDefault(Locale.ENGLISH);
        // The same instant in the English locale gives a Gregorian month/day/year date.
        assertEquals("03/21/2021 13:05", Conversation.formatDateTime(1616319300L, true));
    }

    @Test
    public void dayBoundaries() {
        // 2021-03-20 21:00 UTC is already the next day (00:30) in Tehran
        assertEquals("1400/01/01 00:30", format("y/m/d H:i", 1616274000L));
        // Esfand 30 exists in leap years only: 2021-03-20 and 2025-03-20 (noon, Tehran)
        assertEquals("1399/12/30", format("y/m/d", 1616229000L));
        // 1403 is a leap year too, so Esfand 30 exists there as well.
        assertEquals("1403/12/30", format("y/m/d", 1742459400L));
        // the first six months have 31 days: 2023-09-22 is Shahrivar 31, 2023-09-23 Mehr 1
        assertEquals("1402/06/31", format("y/m/d", 1695371400L));
        // The day after Shahrivar 31 is Mehr 1, so month 6 ends at 31.
        assertEquals("1402/07/01", format("y/m/d", 1695457800L));
    }
}
