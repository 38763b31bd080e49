/*
 * Static helpers: regular-expression checks for sign-up and sign-in fields, an MD5 hex digest,
 * random alphanumeric strings from a shared SecureRandom, and grid column counts from the screen
 * width in dp.
 */
package ir.s95.randomchat.api;

import android.content.Context;
import android.util.Patterns;
import android.util.TypedValue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Form checks, hashing, random file names and grid sizes. The length limits are checked by the
 * callers; the format checks here only look at the characters.
 */
public class GridUtils {
    /**
     * 62 characters, so each position of a randomString result has 62 equally likely values.
     */
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    // Callers build an instance, then use the checks, which need no state.
    public GridUtils(Context context) {
    }

    // Latin letters, digits and underscore: the username is also the prefix of local keys.
    public static boolean isValidUsername(String username) {
        // The + rejects an empty name, and matches() needs the whole string to fit the pattern.
        return username.matches("[a-zA-Z0-9_]+");
    }

    // Any visible ASCII character, no spaces.
    public static boolean isValidPassword(String password) {
        return password.matches("[\\x21-\\x7E]+");
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // An optional "+" and 10 to 14 digits (sign-up sends it without its first character).
    public static boolean isValidPhone(String phone) {
        // "+123456789012" passes, with 12 digits; "1234 567 890" fails on its spaces.
        return phone.matches("\\+?[0-9]{10,14}");
    }

    // MD5 as 32 lowercase hex digits.
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x restores the leading zeros that
            // BigInteger drops: a digest starting with byte 0x0a prints as "0a..." and not as 31
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String randomString(int length) {
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            out.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return out.toString();
    }

    // One column per 120dp of screen width, at least two.
    public static int getGridSpanCount(Context context) {
        // A 360dp-wide screen gives 3 columns; a 200dp one gives 1, which is raised to 2.
        return Math.max(2, context.getResources().getConfiguration().screenWidthDp / 120);
    }

    public static int getSpanCount(Context context) {
        return getGridSpanCount(context);
    }

    public static int getColumnCount(Context context) {
        return getGridSpanCount(context);
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by the display density and rounds: 16dp at density 2.0 gives 32 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
