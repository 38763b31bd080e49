/*
 * Robolectric tests of GridUtils' input format checks, its hash and random names and its column
 * counts by screen width, plus whole-word matching in MessageTranslator.isHateSpeech.
 */
package ir.s95.randomchat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.s95.randomchat.moderation.MessageTranslator;

@RunWith(RobolectricTestRunner.class)
public class GridUtilsTest {

    @Test
    public void usernameAndPasswordFormats() {
        assertTrue(GridUtils.isValidUsername("Sara_1990"));
        assertFalse(GridUtils.isValidUsername("sara 1990"));
        // Non-Latin letters and Persian digits fail the username check here and the password check
        // below; a space fails each as well.
        assertFalse(GridUtils.isValidUsername("سارا۱۲۳۴"));
        assertTrue(GridUtils.isValidPassword("p@ss-W0rd!"));
        assertFalse(GridUtils.isValidPassword("pass word"));
        assertFalse(GridUtils.isValidPassword("رمزعبور۱۲"));
    }

    @Test
    public void emailAndPhoneFormats() {
        assertTrue(GridUtils.isValidEmail("sara@mail.example"));
        assertFalse(GridUtils.isValidEmail("sara@"));
        assertTrue(GridUtils.isValidPhone("+989121234567"));
        // Ten digits pass and nine fail; with a leading +, thirteen characters pass and sixteen
        // fail; dashes fail.
        assertTrue(GridUtils.isValidPhone("0912123456"));
        assertFalse(GridUtils.isValidPhone("091212345"));
        assertFalse(GridUtils.isValidPhone("+989121234567890"));
        assertFalse(GridUtils.isValidPhone("0912-123-4567"));
    }

    @Test
    public void hashAndRandomNames() {
        // The MD5 digest of abc, as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GridUtils.hash("abc"));
        String name = GridUtils.randomString(6);
        assertTrue(name.matches("[a-zA-Z0-9]{6}"));
    }

    @Test
    public void columnsFollowScreenWidth() {
        Context context = RuntimeEnvironment.getApplication();
        // setQualifiers changes the running configuration, so the same context sees a 200dp and
        // then an 800dp width; each span method is checked once.
        RuntimeEnvironment.setQualifiers("w200dp");
        assertEquals(2, GridUtils.getGridSpanCount(context));
        RuntimeEnvironment.setQualifiers("w800dp");
        assertEquals(6, GridUtils.getSpanCount(context));
    }

    @Test
    public void hateSpeechMatchesWholeWordsOnly() {
        // The first name matches with an underscore after the word; the second does not, since the
        // same letters sit inside a longer word.
        assertTrue(MessageTranslator.isHateSpeech("Kill_bill", "login", null));
        assertFalse(MessageTranslator.isHateSpeech("skillful", "login", null));
    }
}
