/*
 * Walks RegisterActivity through its pager pages under Robolectric, against a backend started
 * fresh for each test and stopped after it. signUp fills the first page, picks a generated photo,
 * chooses an age and a gender, and presses next on each page. It leaves the sign-up request
 * running; awaitStarted then waits for the activity the screen starts on success. The tests cover
 * local field checks, per-page requirements and the backend's refusals of taken names, emails,
 * phones and devices. They also cover what a signed-in app opens from the launcher and the terms
 * link. await adapts TwoAccounts.waitFor to tests that declare no checked exceptions.
 */
package ir.s95.randomchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.call.activity.CallActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
    }

    @After
    public void stopBackend() throws Exception {
        TwoAccounts.stop(backend);
    }

    @Test
    public void goodInputSignsInAndOpensMainScreen() {
        RegisterActivity register = signUp("sara_smith", "sara@mail.example", "09121234567");
        Intent main = awaitStarted(register);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        long id = App.getInstance().getId();
        // The stored token must match the one the backend issued for this account id.
        assertEquals(backend.account(id).getAccessToken(), App.getInstance().getAccessToken());
        assertTrue(App.getInstance().getPhotoUrl().startsWith("https://api.example/randomchat/photo/"));
        // The password typed on the first page must not be stored among the preferences.
        assertFalse(App.getPreferences().getAll().containsValue("password1"));
    }

    @Test
    public void launcherOpensMessagesPageWhenSignedIn() {
        // Empty email and phone still sign up successfully.
        awaitStarted(signUp("sara_smith", "", ""));
        // Built after sign-in, so the launcher forwards straight to the main screen.
        Activity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("pageId", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        MainActivity.bottomNav.setSelectedItemId(R.id.nav_videochat);
        // Choosing the video chat tab starts CallActivity instead of switching pages.
        assertEquals(CallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsLinkShowsTheTermsPage() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        a.findViewById(R.id.button_terms).performClick();
        // The terms screen is built from the intent the link started, just as the system would
        // launch it.
        Activity terms = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(a.getText(R.string.signup_label_terms_and_policies), terms.getTitle());
        // The WebView is the first child of the content root.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://api.example/randomchat/api/v2/method/app.terms", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void eachFieldCheckShowsItsError() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Columns: username, full name, password, email, the field expected to show the error, and
        // the error text's id; the phone is always empty.
        Object[][] cases = {
                {"", "Sara", "password1", "", R.id.username_edit, R.string.error_field_empty},
                {"sara", "Sara", "password1", "", R.id.username_edit, R.string.error_small_username},
                {"sara smith", "Sara", "password1", "", R.id.username_edit, R.string.error_wrong_format},
                {"sara_smith", "", "password1", "", R.id.fullname_edit, R.string.error_field_empty},
                {"sara_smith", "S", "password1", "", R.id.fullname_edit, R.string.error_small_fullname},
                {"sara_smith", "Sara", "", "", R.id.password_edit, R.string.error_field_empty},
                {"sara_smith", "Sara", "pass1", "", R.id.password_edit, R.string.error_small_password},
                {"sara_smith", "Sara", "pass word1", "", R.id.password_edit, R.string.error_wrong_format},
                {"sara_smith", "Sara", "password1", "sara@", R.id.email_edit, R.string.error_email},
        };
        // One activity serves every case; each case overwrites all five fields, so a leftover
        // value from the case before cannot mask the check.
        for (Object[] c : cases) {
            firstPage(a, (String) c[0], (String) c[1], (String) c[2], (String) c[3], "");
            // A failed check keeps the pager on page 0.
            assertEquals(0, page(a));
            assertEquals(a.getString((Integer) c[5]), ((EditText) a.findViewById((Integer) c[4])).getError().toString());
        }

        // Taken ones are marked while typing, once the backend has answered.
        awaitStarted(signUp("taken_name", "", "09121234567"));
        a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText username = a.findViewById(R.id.username_edit);
        username.setText("taken_name");
        // Advances the main looper clock by 1.5 s so any check queued by typing runs, then waits
        // for the backend's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> username.getError() != null);
        assertEquals(a.getString(R.string.error_login_taken), username.getError().toString());
        EditText phone = a.findViewById(R.id.phone_edit);
        phone.setText("09121234567");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> phone.getError() != null);
        assertEquals(a.getString(R.string.error_phone_taken), phone.getError().toString());
    }

    @Test
    public void laterPagesNeedPhotoAgeAndGender() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Valid first-page input moves to page 1.
        firstPage(a, "sara_smith", "Sara", "password1", "", "");
        next(a);
        assertEquals(a.getString(R.string.register_screen_2_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(a));
        pickPhoto(a);
        // The first next moves on, and the second, with no age chosen, shows the page's toast and
        // stays put.
        next(a);
        next(a);
        assertEquals(a.getString(R.string.register_screen_3_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(2, page(a));
        chooseAge(a);
        next(a);
        next(a);
        assertEquals(a.getString(R.string.register_screen_4_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(3, page(a));
    }

    @Test
    public void serverRefusalsShowTheirErrors() {
        awaitStarted(signUp("sara_smith", "sara@mail.example", "09121234567"));
        // Each case reuses exactly one of the first account's username, email and phone, and
        // expects the matching error.
        Object[][] cases = {
                {"sara_smith", "other@mail.example", "09127654321", R.string.error_login_taken},
                {"other_user", "sara@mail.example", "09127654321", R.string.error_email_taken},
                {"other_user", "other@mail.example", "09121234567", R.string.error_phone_taken},
        };
        for (Object[] c : cases) {
            RegisterActivity a = signUp((String) c[0], (String) c[1], (String) c[2]);
            String error = a.getString((Integer) c[3]);
            await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // After a refusal the pager is back on page 0.
            assertEquals(0, page(a));
        }

        // 500: one account per device.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        awaitStarted(signUp("device_one", "", ""));
        signUp("device_two", "", "");
        // The dialog names the account already made on this device.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("device_one"));
    }

    /**
     * Returns once the last page is submitted, without waiting for the backend; callers use
     * awaitStarted or await for the outcome.
     */
    private static RegisterActivity signUp(String username, String email, String phone) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        firstPage(a, username, "Sara Smith", "password1", email, phone);
        pickPhoto(a);
        next(a);
        chooseAge(a);
        next(a);
        ((RadioButton) a.findViewById(R.id.radio_male)).setChecked(true);
        // The final next submits the sign-up.
        next(a);
        return a;
    }

    private static void firstPage(Activity a, String username, String fullname, String password, String email, String phone) {
        ((EditText) a.findViewById(R.id.username_edit)).setText(username);
        ((EditText) a.findViewById(R.id.fullname_edit)).setText(fullname);
        ((EditText) a.findViewById(R.id.password_edit)).setText(password);
        ((EditText) a.findViewById(R.id.email_edit)).setText(email);
        ((EditText) a.findViewById(R.id.phone_edit)).setText(phone);
        // Continue runs the local field checks and moves to page 1 only if all pass.
        a.findViewById(R.id.button_continue).performClick();
    }

    // Picks a photo from the gallery, as the chooser would return it.
    private static void pickPhoto(Activity a) {
        a.findViewById(R.id.photo_image).performClick();
        // Clicking the photo starts a chooser, whose intent is taken here so a result can be
        // returned to it.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encodes a real 64x64 JPEG, so the screen receives image bytes that decode.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // Registers the bytes so opening this URI through the content resolver returns them.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static void chooseAge(Activity a) {
        a.findViewById(R.id.button_choose_age).performClick();
        // Picks the eighth item of the age dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
    }

    private static void next(Activity a) {
        a.findViewById(R.id.button_next).performClick();
    }

    private static int page(Activity a) {
        return ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private static Intent awaitStarted(Activity a) {
        // Peeks so waiting does not consume the intent, then takes it, leaving the queue for later
        // checks.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void await(BooleanSupplier done) {
        try {
            TwoAccounts.waitFor(done, Duration.ZERO);
        } catch (Exception e) {
            // Rethrows as an unchecked exception so tests without throws clauses can use it inside
            // lambdas and helpers.
            throw new IllegalStateException(e);
        }
    }
}
