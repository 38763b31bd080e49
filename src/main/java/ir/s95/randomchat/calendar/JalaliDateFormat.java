/*
 * Builds the string character by character, swapping each pattern letter for a date field and
 * copying everything else as it is.
 */
package ir.s95.randomchat.calendar;

import java.util.Locale;

/**
 * Formats a JalaliDate with a pattern in which y is the year, m the two-digit month, d the
 * two-digit day, H the two-digit hour (0-23) and i the two-digit minute; other characters are
 * copied as they are ("y/m/d H:i" gives 1400/01/01 13:05).
 */
public class JalaliDateFormat {
    private final String pattern;

    public JalaliDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(JalaliDate date) {
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            switch (c) {
                // The year has no padding, unlike the other fields.
                case 'y': out.append(date.year); break;
                case 'm': out.append(twoDigits(date.month)); break;
                case 'd': out.append(twoDigits(date.day)); break;
                case 'H': out.append(twoDigits(date.hour)); break;
                case 'i': out.append(twoDigits(date.minute)); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String twoDigits(int value) {
        // Locale.US keeps ASCII digits, whatever the device's default locale.
        return String.format(Locale.US, "%02d", value);
    }
}
