package ir.s95.randomchat.calendar;

import java.util.Calendar;

/**
 * A moment in the device's time zone, read in the Persian (Jalali, solar hijri) calendar.
 */
public class JalaliDate {
    // read by JalaliDateFormat
    final int year, month, day, hour, minute;

    public JalaliDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // Days since a fixed epoch, then whole 33-year cycles (12053 days), 4-year groups
        // (1461 days) and years; the first six months have 31 days, the next five 30.
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) jy;
        month = (int) (days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30);
        day = (int) (1 + (days < 186 ? days % 31 : (days - 186) % 30));
    }
}
