/*
 * Robolectric tests of App.authorize: a successful reply stores the account so that a fresh App on
 * the same base context reads it back in onCreate, and an error reply keeps only its error code.
 */
package ir.s95.randomchat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void signedInAccountSurvivesARestart() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(0, app.getId());
        assertTrue(app.authorize(new JSONObject()
                .put("error", false).put("accountId", 42).put("accessToken", "tok42")
                .put("username", "sara_1").put("features", "deeeeeeeeeee")));
        app.setBalance(7);

        // a new process: a fresh App on the same context reads what was stored
        App fresh = new App();
        // attachBaseContext is protected, so reflection gives the new App the first one's base
        // context and with it the same stored preferences.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, app.getBaseContext());
        // The static features is set to another value first, so the check on its first character
        // after onCreate shows it was read back from storage.
        App.features = "eeeeeeeeeeee";
        fresh.onCreate();
        assertEquals(42, App.getInstance().getAccountId());
        assertEquals("tok42", App.getInstance().getAccessToken());
        assertEquals(7, App.getInstance().getBalance());
        // The preference prefix is the stored username.
        assertEquals("sara_1", App.getInstance().getPrefPrefix());
        assertEquals('d', App.features.charAt(0));
    }

    @Test
    public void refusedReplyKeepsItsErrorCodeAndNoAccount() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // An error reply returns false, keeps error_code 300 and leaves the id at 0.
        assertFalse(app.authorize(new JSONObject().put("error", true).put("error_code", 300)));
        assertEquals(300, app.getErrorCode());
        assertEquals(0, app.getId());
        // a reply without an account id signs nobody in
        assertFalse(app.authorize(new JSONObject().put("error", false)));
    }
}
