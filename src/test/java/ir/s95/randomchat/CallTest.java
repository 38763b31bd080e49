/*
 * Drives the video chat screen end to end under Robolectric. Each test opens MainActivity with two
 * signed-up accounts, switches to the video tab and builds the CallActivity that the tab starts.
 * It then acts as me through taps on that screen and as the other side through direct backend
 * calls, using waitFor for conditions that cross the backend. Shared state is static on
 * CallActivity and VideoCallFragment, and the process-wide crash handler is restored after each
 * test.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static ir.s95.randomchat.TwoAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.call.activity.CallActivity;
import ir.s95.randomchat.model.UserSession;
import ir.s95.randomchat.videocall.VideoCallFragment;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The random video chat from its screen, with a second account searching and talking through the
 * backend stand-in by plain backend calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private TwoAccounts accounts;
    private JSONObject partner;
    private MainActivity main;
    private ActivityController<CallActivity> screen;
    private CallActivity call;
    /**
     * Captured before the screen opens, so stop can put back the handler that the call screen
     * replaces.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void open() throws Exception {
        accounts = new TwoAccounts();
        partner = accounts.partner;
        main = TwoAccounts.launch().get();
        // Selecting the video tab makes MainActivity start CallActivity; that intent is taken from
        // main's started activities and built with setup, which runs create, start and resume.
        MainActivity.bottomNav.setSelectedItemId(R.id.nav_videochat);
        screen = Robolectric.buildActivity(CallActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        call = screen.get();
        // Idles the main looper so work the screen posted while opening has run before a test
        // starts.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception {
        screen.destroy();
        // The call screen installs its crash handler for the whole process.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        TwoAccounts.stop(accounts.backend);
    }

    /**
     * Sends a backend call as the partner account; fields alternate name and value, as in "sex",
     * "3".
     */
    private JSONObject partnerCall(String method, String... fields) throws Exception {
        return accounts.call(method, partner, fields);
    }

    private void tap(int id) {
        call.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    /** The other account searches for anyone and my search is matched with it. */
    private void matchWith(JSONObject other, String fullname) throws Exception {
        // The other account searches while mine is already running, so its search is the one that
        // pairs.
        accounts.call("call.search", other, "sex", "3", "appVCode", "1");
        waitMatched(fullname);
    }

    private void waitMatched(String fullname) throws Exception {
        // The name check tells this match from an earlier one, so waiting on the status alone is
        // not enough when tests match again right after next; the idle lets UI work posted for the
        // match run.
        waitFor(() -> VideoCallFragment.chatStatus.equals(VideoCallFragment.matchedStatus) && text(R.id.friend_fullname).equals(fullname));
        shadowOf(getMainLooper()).idle();
    }

    /** I start searching and am matched with the partner. */
    private void match() throws Exception {
        // My search starts first, then the partner's search pairs with it.
        tap(R.id.btn_start);
        matchWith(partner, "Partner");
    }

    private JSONObject account(String username, String sex) throws Exception {
        // The full name is the username upper-cased, so account("sarah", "1") shows as SARAH once
        // matched.
        return TwoAccounts.signUp(accounts.backend, username, username.toUpperCase(), "sex", sex);
    }

    private String dialogMessage() {
        // Idles first so a dialog posted to the main looper exists before the latest one is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String started() {
        // Consumes the next started intent, so repeated calls walk the started screens in order;
        // an implicit intent such as a chooser has no component and yields its action.
        Intent intent = shadowOf(call).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Collects every channel:message line the partner's polls return, so a message seen by an
     * earlier poll still counts later; JUnit makes a fresh instance, and so a fresh inbox, for
     * each test.
     */
    private final StringBuilder partnerInbox = new StringBuilder();

    /** Whether the partner's polls have brought the message on the channel. */
    private boolean partnerGot(String channel, String message) {
        try {
            JSONArray messages = partnerCall("call.poll").getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                partnerInbox.append(messages.getJSONObject(i).getString("channel")).append(':').append(messages.getJSONObject(i).getString("message")).append('\n');
            }
            // The trailing newline stops a prefix from matching: "hi" does not match a received
            // "hi there".
            return partnerInbox.toString().contains(channel + ":" + message + "\n");
        } catch (Exception e) {
            // Rethrown unchecked so the method can be used inside waitFor conditions.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void searchMatchesAnotherSearchingAccountAndChats() throws Exception {
        match();
        assertEquals(partner.getLong("accountId"), CallActivity.partnerData.getLong("user_id"));
        assertEquals(View.VISIBLE, call.findViewById(R.id.linearChatBox).getVisibility());

        ((EditText) call.findViewById(R.id.chatBoxEdtMsg)).setText("hello");
        tap(R.id.sendMessage);
        waitFor(() -> partnerGot(CallActivity.chatChannel, "hello"));
        partnerCall("call.send", "channel", CallActivity.chatChannel, "message", "hi there");
        ListView list = call.findViewById(R.id.chatBoxlistView);
        // Two rows: my own message first, then the partner's reply, each tagged with its sender's
        // id.
        waitFor(() -> list.getAdapter().getCount() == 2);
        UserSession mine = (UserSession) list.getAdapter().getItem(0), theirs = (UserSession) list.getAdapter().getItem(1);
        assertEquals(App.getInstance().getId(), mine.getUserId());
        assertEquals("hi there", theirs.getMessage());
        assertEquals(partner.getLong("accountId"), theirs.getUserId());
    }

    @Test
    public void nextEndsTheCallOnBothSidesAndSearchesAgainUntilCancelled() throws Exception {
        match();
        // Next tells the partner bye on the control channel, ends the call on the backend so the
        // partner's next poll reports ended, and starts a new search on my side.
        tap(R.id.btn_next);
        waitFor(() -> partnerGot(CallActivity.controlChannel, "bye"));
        assertTrue(partnerCall("call.poll").getBoolean("ended"));
        waitFor(() -> VideoCallFragment.chatStatus.equals(VideoCallFragment.searchingStatus));

        tap(R.id.btn_cancel);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.btn_start).getVisibility());
        // my search is gone from the backend: a new one waits alone
        waitFor(() -> {
            try {
                return !partnerCall("call.search", "sex", "3", "appVCode", "1").getBoolean("paired");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void byeFromThePartnerEndsMyCall() throws Exception {
        match();
        partnerCall("call.send", "channel", CallActivity.controlChannel, "message", "bye");
        // An empty chatStatus means idle: the start button is back and the chat box is hidden.
        waitFor(() -> VideoCallFragment.chatStatus.equals(""));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.linearChatBox).getVisibility());
        assertEquals(call.getString(R.string.otherone_canceled_call), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void genderFilterNeedsCoinsAndThenMatchesOnlyThatGender() throws Exception {
        Spinner filter = call.findViewById(R.id.spin_choose_gender);
        // Item 2 is a paid filter: with no coins the screen shows the upgrade dialog and puts the
        // selection back to 0.
        filter.setSelection(2);
        assertEquals(call.getString(R.string.upgrade_pro_mode_desc_coin), dialogMessage());
        assertEquals(0, filter.getSelectedItemPosition());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(BalanceActivity.class.getName(), started());

        // With exactly unlimitedTalkCost credits the same choice is kept and stored in the
        // preferences under the key shown.
        accounts.buy(App.unlimitedTalkCost);
        filter.setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, App.getPrefs().getInt("cc1f32g24", 0));
        // both want men: without the filter I would meet the partner, who searched first
        partnerCall("call.search", "sex", "0", "appVCode", "1");
        // sarah signs up with sex 1 and searches after the partner, so being matched with her
        // proves the filter was applied.
        accounts.call("call.search", account("sarah", "1"), "sex", "0", "appVCode", "1");
        tap(R.id.btn_start);
        waitMatched("SARAH");
        assertEquals(1, CallActivity.partnerData.getInt("gender"));
    }

    @Test
    public void freeCallEndsWhenTimeRunsOutUnlessPaidWithCoins() throws Exception {
        match();
        TextView timer = call.findViewById(R.id.timer_text);
        // Stops one minute before the free limit; for example, with freeCallMinutes 3 that is 120
        // s, and the later 61 s bring the call to 181 s, just past the limit.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(App.freeCallMinutes * 60 - 60));
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Tapping the timer without enough coins offers the upgrade instead of extending the call.
        timer.performClick();
        assertEquals(call.getString(R.string.upgrade_pro_mode_desc_coin), dialogMessage());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Running out of time ends the call with bye to the partner.
        waitFor(() -> partnerGot(CallActivity.controlChannel, "bye"));

        // searching again: matched anew, this time paid for
        accounts.buy(App.unlimitedTalkCost + 5);
        // No tap on start: after the time-out my side is searching, so only the partner has to
        // search.
        matchWith(partner, "Partner");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(App.freeCallMinutes * 60 - 60));
        // Now the tap pays: the timer hides, the partner is told on the control channel, and the
        // cost leaves 5 of the unlimitedTalkCost + 5 bought.
        timer.performClick();
        assertEquals(View.GONE, timer.getVisibility());
        waitFor(() -> partnerGot(CallActivity.controlChannel, "ppfswu")
                && accounts.backend.account(App.getInstance().getId()).getBalance() == 5);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 61 s past the point where the free call ended before, the paid call is still matched.
        assertEquals(VideoCallFragment.matchedStatus, VideoCallFragment.chatStatus);
    }

    @Test
    public void reportSendsThePartnerWithTheChosenReason() throws Exception {
        match();
        tap(R.id.btnReport);
        shadowOf(getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // Checking row 2 sends reason 2: the checked index goes to the backend unchanged.
        reasons.getListView().setItemChecked(2, true);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> accounts.backend.reports().size() == 1);
        JSONObject report = accounts.backend.reports().get(0);
        assertEquals(partner.getLong("accountId"), report.getLong("profileId"));
        assertEquals(2, report.getInt("reason"));
    }

    @Test
    public void historyKeepsEachPartnerOnceNewestLast() throws Exception {
        match();
        tap(R.id.btn_next);
        matchWith(account("third", "0"), "THIRD");
        tap(R.id.btn_next);
        matchWith(partner, "Partner");
        // Partner, third, then partner again leaves two entries, third then partner: a repeat
        // partner moves to the end instead of being added twice.
        JSONArray history = new JSONArray(App.getPrefs().getString(App.getInstance().getPrefKeyPrefix() + "hhh1", ""));
        assertEquals(2, history.length());
        assertEquals("third", history.getJSONObject(0).getString("login"));
        assertEquals("partner", history.getJSONObject(1).getString("login"));
    }

    @Test
    public void aMessagePushedDuringTheCallShowsOnce() throws Exception {
        match();
        TwoAccounts.settle();
        partnerCall("call.send", "channel", CallActivity.chatChannel, "message", "hi there");
        // the platform reports the running task, as the push's path asks
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = call.getComponentName();
        shadowOf((ActivityManager) call.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        List<JSONObject> pushes = accounts.backend.pushes(App.getInstance().getId());
        // The last push queued for my account is the one for the partner's message.
        PushTest.handOver(pushes.get(pushes.size() - 1));
        shadowOf(getMainLooper()).idle();
        ListView list = call.findViewById(R.id.chatBoxlistView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hi there", ((UserSession) list.getAdapter().getItem(0)).getMessage());

        // the poll brings it too
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        TwoAccounts.settle();
        // Still one row: the copy the poll brings is not added again.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theRestartPushClosesAConnectedCallOnly() throws Exception {
        // The push payload as the push path receives it, all values strings, addressed to my
        // account.
        JSONObject restart = new JSONObject().put("type", "1").put("msg", "rrr55iiii77oooo88").put("id", "0")
                .put("accountId", Long.toString(App.getInstance().getId()));
        PushTest.handOver(restart);
        assertFalse(call.isFinishing());
        match();
        PushTest.handOver(restart);
        assertTrue(call.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(AppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMatchShowsThePartnersDistance() throws Exception {
        accounts.call("account.saveSettings", accounts.me, "lat", "35.7", "lng", "51.4");
        // The partner is 0.018 degrees of latitude further north at the same longitude, about 2.0
        // km, shown as 2.
        partnerCall("account.saveSettings", "lat", "35.718", "lng", "51.4");
        tap(R.id.btn_start);
        partnerCall("call.search", "sex", "3", "appVCode", "1");
        // waitMatched cannot be used here: with locations set, the name field reads "Partner, 0",
        // not "Partner".
        waitFor(() -> text(R.id.friend_fullname).equals("Partner, 0"));
        assertEquals("2 " + call.getString(R.string.km), text(R.id.friend_distance));
    }

    @Test
    public void theFormerPartnersNewSearchOutlivesMine() throws Exception {
        match();
        tap(R.id.btn_next);
        waitFor(() -> VideoCallFragment.chatStatus.equals(VideoCallFragment.searchingStatus));
        TwoAccounts.settle();
        // the partner, told "bye" but not polled yet, searches again and meets me
        assertTrue(partnerCall("call.search", "sex", "3", "appVCode", "1").getBoolean("paired"));
        waitMatched("Partner");
    }

    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        tap(R.id.parentLikesCount);
        assertEquals(LikesActivity.class.getName(), started());
        tap(R.id.parentGuestsCount);
        assertEquals(GuestsActivity.class.getName(), started());
        tap(R.id.parentSettings);
        assertEquals(SettingsActivity.class.getName(), started());
        tap(R.id.parentBalance);
        assertEquals(BalanceActivity.class.getName(), started());
        tap(R.id.parentMoreCoin);
        dialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The dialog's positive button opens a chooser, an implicit intent, so started() returns
        // its action.
        assertEquals(Intent.ACTION_CHOOSER, started());
        tap(R.id.parentHistory);
        Intent messages = shadowOf(call).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(5, messages.getIntExtra("pageId", 0));
        assertTrue(call.isFinishing());
    }

    @Test
    public void aCrashOfAnotherThreadIsLoggedAndShown() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("no camera");
        });
        // join makes sure the handler has run before the looper is idled to show the dialog it
        // posted.
        thread.start();
        thread.join();
        shadowOf(getMainLooper()).idle();
        assertEquals("Fatal error: no camera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The same crash is also logged under the CrashHandler tag.
        assertTrue(ShadowLog.getLogsForTag("CrashHandler").get(0).msg.contains("IllegalStateException: no camera"));
    }
}
