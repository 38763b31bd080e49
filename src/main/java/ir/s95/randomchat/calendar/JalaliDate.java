/*
 * Converts epoch milliseconds to a Jalali year, month and day, with the local hour and minute. It
 * reads the Gregorian date from the device calendar and counts days from a fixed epoch, then
 * splits that count into cycles.
 */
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
        int gregorianYear = c.get(Calendar.YEAR), gregorianMonth = c.get(Calendar.MONTH) + 1, gregorianDay = c.get(Calendar.DAY_OF_MONTH);
        // From March on, the leap-year terms, which count years before leapDayYear, also count
        // gregorianYear's own leap day.
        int leapDayYear = gregorianMonth > 2 ? gregorianYear + 1 : gregorianYear;
        long days = 355666 + 365L * gregorianYear + (leapDayYear + 3) / 4 - (leapDayYear + 99) / 100 + (leapDayYear + 399) / 400 + gregorianDay + daysBeforeMonth[gregorianMonth - 1];
        long jalaliYear = -1595 + 33 * (days / 12053);
        days %= 12053;
        jalaliYear += 4 * (days / 1461);
        days %= 1461;
        // In a 1461-day group the first year has 366 days (days 0-365). For a later year one day
        // is taken off before dividing by 365, so 366 becomes year +1, day 0.
        if (days > 365) {
            jalaliYear += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) jalaliYear;
        // days is the 0-based day of the year. For example 185 gives month 6, day 31, and 186
        // gives month 7, day 1.
        month = (int) (days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30);
        day = (int) (1 + (days < 186 ? days % 31 : (days - 186) % 30));
    }
}
