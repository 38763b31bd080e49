/*
 * Tests each row of the settings list with Robolectric. The entry helper taps a row of
 * SettingsActivity, checks which screen the tap started and builds that screen from the very same
 * intent. Each test then acts on the screen's views and checks the result in two places: in the UI
 * (field errors, toasts, list rows, started intents) and on the backend through accounts.call.
 * Fresh accounts are made before every test and the backend is stopped after it. Results that
 * arrive later are awaited with TwoAccounts.waitFor instead of being asserted at once.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import ir.s95.randomchat.app.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Each entry of the settings list (SettingsActivity) does its job against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set again before every test, so no test sees accounts or blacklist entries from another
     * test.
     */
    private TwoAccounts accounts;
    private Backend backend;
    private JSONObject me, partner;

    /**
     * me and partner are the two accounts TwoAccounts makes; the password tests sign in as
     * "myself", which is me.
     */
    @Before
    public void signUp() throws Exception {
        accounts = new TwoAccounts();
        backend = accounts.backend;
        me = accounts.me;
        partner = accounts.partner;
    }

    /**
     * JUnit runs this even when the test fails, so the backend held by this test's TwoAccounts is
     * always stopped.
     */
    @After
    public void stop() throws Exception {
        TwoAccounts.stop(backend);
    }

    /** Opens the settings list, taps its row and returns the screen the row starts. */
    private static <T extends Activity> T entry(int row, Class<T> screen) {
        // setup() runs create, start and resume, so the list has its rows before the tap.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The row number is passed as both the position and the id; no row view is needed for the
        // click to reach the list's listener.
        settings.getListView().performItemClick(null, row, row);
        // The shadow records the intents an activity starts instead of launching them, so the
        // screen the row asked for is read here.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives the new screen any extras the settings row put
        // there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the two passwords, submits with the menu and returns the fields' errors. */
    private static String submit(ChangePasswordActivity screen, String current, String next) {
        EditText currentField = screen.findViewById(R.id.currentPassword), newField = screen.findViewById(R.id.newPassword);
        currentField.setText(current);
        newField.setText(next);
        // The menu as the action bar builds it, its item selected as a tap on it does.
        Menu menu = new RoboMenu(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_set_password));
        // getError() returns null for a field without an error, and concatenation turns that into
        // "null". With no errors the result is "null|null"; with only an empty current field it is
        // the empty-field message followed by "|null".
        return currentField.getError() + "|" + newField.getError();
    }

    /**
     * Expected messages come from the app's string resources, so the assertions hold in whatever
     * locale the resources resolve to.
     */
    private String toast(int id) {
        return App.getInstance().getString(id);
    }

    @Test
    public void thePasswordIsChanged() throws Exception {
        // Row 0 of the settings list opens the password screen.
        ChangePasswordActivity screen = entry(0, ChangePasswordActivity.class);
        // "12345678" is the password the account signs in with elsewhere in this class, so the
        // server accepts this change.
        assertEquals("null|null", submit(screen, "12345678", "new-password"));
        // The screen finishes only after the change succeeds, which is why the toast is checked
        // afterwards.
        TwoAccounts.waitFor(screen::isFinishing);
        assertEquals(toast(R.string.msg_password_changed), ShadowToast.getTextOfLatestToast());
        // The new password must not be kept anywhere in the app's preferences.
        assertFalse(App.getPreferences().getAll().containsValue("new-password"));
        // A sign-in with the new password now succeeds ("error" is false), which shows the server
        // stored it.
        assertFalse(accounts.call("account.signIn", null, "username", "myself", "password", "new-password").getBoolean("error"));
    }

    @Test
    public void eachPasswordCheckAndTheWrongCurrentPassword() throws Exception {
        ChangePasswordActivity screen = entry(0, ChangePasswordActivity.class);
        String empty = toast(R.string.error_field_empty), small = toast(R.string.error_small_password), format = toast(R.string.error_wrong_format);
        // The new password is checked only once the current one passes.
        assertEquals(empty + "|null", submit(screen, "", "new-password"));
        // "12345" has five characters and fails as too short; "123 4567" is long enough but
        // contains a space, so it fails the format check.
        assertEquals(small + "|null", submit(screen, "12345", "new-password"));
        assertEquals(format + "|null", submit(screen, "123 4567", "new-password"));
        // These three cases give a current password that passes, so only the new field gets the
        // error.
        assertEquals("null|" + empty, submit(screen, "12345678", ""));
        // The length rules differ between the fields: "123456" (six characters) passes as the
        // current password, while a new password of seven characters is still too short.
        assertEquals("null|" + small, submit(screen, "123456", "1234567"));
        assertEquals("null|" + format, submit(screen, "123456", "new password"));

        // "123456" passes every local check but is not the account's password. The server
        // therefore refuses it: no field error appears, the error_password toast is shown, the
        // screen stays open and the new password cannot sign in.
        assertEquals("null|null", submit(screen, "123456", "new-password"));
        TwoAccounts.waitFor(() -> toast(R.string.error_password).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(accounts.call("account.signIn", null, "username", "myself", "password", "new-password").getBoolean("error"));
    }

    @Test
    public void aBlockedAccountIsShownAndUnblocked() throws Exception {
        // The block is made on the backend before the screen opens, so the list's first load
        // already contains the partner.
        accounts.call("blacklist.add", me, "profileId", partner.getString("accountId"));
        BlackListActivity screen = entry(1, BlackListActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        TwoAccounts.waitFor(() -> list.getChildCount() == 1);

        // A tap on the blocked user's name opens that user's profile, with the user's accountId as
        // the profileId extra.
        list.getChildAt(0).findViewById(R.id.blockedUserFullname).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(partner.getLong("accountId"), profile.getLongExtra("profileId", 0));

        // blockedAction removes the row from the adapter, and the backend's blacklist, read from
        // itemId 0, is then empty too.
        list.getChildAt(0).findViewById(R.id.blockedAction).performClick();
        TwoAccounts.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, accounts.call("blacklist.get", me, "itemId", "0").getJSONArray("items").length());
    }

    @Test
    public void theBlackListPagesOnAfterTheScreenIsRecreated() throws Exception {
        // 21 blocked accounts are one more than the 20 rows the first load shows, so the last one
        // can only arrive with a second page.
        for (int i = 0; i < 21; i++) {
            JSONObject other = TwoAccounts.signUp(backend, "blocked" + i + "x", "Blocked");
            accounts.call("blacklist.add", me, "profileId", other.getString("accountId"));
        }
        // The screen is built directly rather than through the settings row, because the test
        // needs the controller to recreate it.
        ActivityController<BlackListActivity> controller = Robolectric.buildActivity(BlackListActivity.class).setup();
        ListView first = controller.get().findViewById(R.id.listView);
        TwoAccounts.waitFor(() -> first.getAdapter().getCount() == 20);
        // recreate() destroys the activity and builds a new one, so the list has to be looked up
        // again on the new instance.
        controller.recreate();
        ListView list = controller.get().findViewById(R.id.listView);
        // Selecting row 19, the last of the first page, must make the recreated list fetch the
        // next page, which brings the count to 21.
        list.setSelection(19);
        TwoAccounts.waitFor(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void aCallSettingIsChangedAndItsSummaryFollows() {
        // Row 3 opens the call settings screen; its full name is needed because it shares its
        // simple name with the settings list.
        ir.s95.randomchat.call.activity.SettingsActivity screen = entry(3, ir.s95.randomchat.call.activity.SettingsActivity.class);
        // The preferences live in a PreferenceFragment placed in the activity's content view.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference hud = (CheckBoxPreference) fragment.findPreference(screen.getString(R.string.pref_displayhud_key));
        // The summary reads "disabled" or "enabled" and follows the checkbox state as soon as
        // setChecked changes it.
        assertEquals(screen.getString(R.string.pref_value_disabled), hud.getSummary());
        hud.setChecked(true);
        assertEquals(screen.getString(R.string.pref_value_enabled), hud.getSummary());

        ListPreference bitrate = (ListPreference) fragment.findPreference(screen.getString(R.string.pref_maxvideobitrate_key));
        // The field for the bitrate value stays disabled until the bitrate list is set to
        // "Manual"; the list's summary then shows the chosen value.
        assertFalse(fragment.findPreference(screen.getString(R.string.pref_maxvideobitratevalue_key)).isEnabled());
        bitrate.setValue("Manual");
        assertEquals("Manual", bitrate.getSummary());
        assertTrue(fragment.findPreference(screen.getString(R.string.pref_maxvideobitratevalue_key)).isEnabled());
    }

    @Test
    public void theAccountIsDeactivatedAndCanNoLongerSignIn() throws Exception {
        // Row 4 opens the deactivate screen.
        DeactivateActivity screen = entry(4, DeactivateActivity.class);
        EditText password = screen.findViewById(R.id.deactivatePassword);
        // Submitting an empty password puts the empty-field error on the password field.
        screen.findViewById(R.id.deactivateBtn).performClick();
        assertEquals(toast(R.string.error_field_empty), password.getError().toString());
        // A wrong password gets the error_password toast from the server.
        password.setText("wrong-password");
        screen.findViewById(R.id.deactivateBtn).performClick();
        TwoAccounts.waitFor(() -> toast(R.string.error_password).equals(ShadowToast.getTextOfLatestToast()));

        password.setText("12345678");
        screen.findViewById(R.id.deactivateBtn).performClick();
        // After a successful deactivation the app's account id becomes 0, which the test uses as
        // the sign that the flow has ended.
        TwoAccounts.waitFor(() -> App.getInstance().getId() == 0);
        Intent launcher = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launcher.getComponent().getClassName());
        // The app returns to AppActivity with FLAG_ACTIVITY_CLEAR_TASK, so no screen of the old
        // session stays on the back stack.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A deactivated account can no longer sign in (error_code 3), and its old session is
        // refused with HTTP 401.
        assertEquals(3, accounts.call("account.signIn", null, "username", "myself", "password", "12345678").getInt("error_code"));
        assertEquals(401, accounts.call("account.authorize", me).getInt("error_code"));
    }

    @Test
    public void theDeactivateScreenGetsItsSavedFragmentBackAfterRecreation() {
        // Built directly so the controller can recreate the screen with a fragment already in
        // place.
        ActivityController<DeactivateActivity> controller = Robolectric.buildActivity(DeactivateActivity.class).setup();
        controller.recreate();
        DeactivateActivity screen = controller.get();
        // After recreation currentFragment holds a DeactivateFragment and container_body holds one
        // child, not two.
        assertTrue(screen.currentFragment instanceof DeactivateFragment);
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.container_body)).getChildCount());
        screen.findViewById(R.id.deactivateBtn).performClick();
        // The restored fragment's button and field still work: an empty submit shows the
        // empty-field error again.
        assertEquals(toast(R.string.error_field_empty), ((EditText) screen.findViewById(R.id.deactivatePassword)).getError().toString());
    }
}
