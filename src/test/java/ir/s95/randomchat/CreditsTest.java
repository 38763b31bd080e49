/*
 * Tests the credit screens: buying credits, spending them on upgrades, paging the history, sending
 * a gift, refusing a cost above the balance, and referrals. Credits come only from accounts.buy or
 * backend.addCredits, and the app's balance and the server's are checked separately, since one
 * test sets them apart on purpose. Screens are built with Robolectric and chained by taking the
 * intent one screen starts and building the next from it, so each step gets the extras real
 * navigation would give it.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import ir.s95.randomchat.app.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Credits as the menu's upgrades entry (BalanceActivity) and a profile's gift entry open them,
 * against the backend stand-in, where only the test adds credits.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

    /**
     * Created anew before every test, so balances and histories start empty.
     */
    private TwoAccounts accounts;
    private Backend backend;
    private JSONObject me, friend;

    @Before
    public void signUp() throws Exception {
        accounts = new TwoAccounts();
        backend = accounts.backend;
        me = accounts.me;
        friend = accounts.partner;
    }

    @After
    public void stop() throws Exception {
        TwoAccounts.stop(backend);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent opens the screen with a bare explicit intent, as when the menu starts it
        // with no extras.
        return Robolectric.buildActivity(screen, intent == null ? new Intent(RuntimeEnvironment.getApplication(), screen) : intent).setup().get();
    }

    /** Taps the view and returns the screen it starts. */
    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles so the click's posted work runs first; the started intent is null if the tap
        // started nothing.
        shadowOf(getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps a cell of the list as a finger does (the gift grid listens to touches, not clicks). */
    private static void tapCell(RecyclerView list, int position) {
        View cell = list.getChildAt(position);
        // getLeft and getTop are relative to the list, so this is the cell's centre in the
        // coordinates the list's touch events use.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 50 ms after the down at the same point reads as a tap, not a drag or long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The history's rows once it shows count of them: amount and label, "|" after each. */
    private String history(Activity balance, int count) throws Exception {
        RecyclerView list = balance.findViewById(R.id.recycler_view);
        // Waits until exactly count rows are laid out, so a page still loading or one too long
        // both keep it waiting.
        TwoAccounts.waitFor(() -> list.getChildCount() == count);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.credits)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.message)).getText()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void eachUpgradeIsBoughtAndTheBalanceAndHistoryShowIt() throws Exception {
        // buy leaves the balance screen open after the purchase, ready to read.
        BalanceActivity balance = accounts.buy(500);
        assertEquals("Balance: 500 credits", text(balance, R.id.labelCredits));
        assertEquals("+500 credits Credits bought (Android)|", history(balance, 1));

        Activity upgrades = open(UpgradesActivity.class, tap(balance, R.id.upgradesBtn));
        int[] buttons = {R.id.ghostModeBtn, R.id.verifiedBadgeBtn, R.id.disableAdsBtn, R.id.messagePackageBtn};
        // Free messages are counted before the purchases, because the message pack must add
        // exactly 100 to this figure.
        int messages = App.getInstance().getFreeMessagesCount();
        int[] toasts = {R.string.msg_success_ghost_mode, R.string.msg_success_verified_badge,
                R.string.msg_success_disable_ads, R.string.msg_success_buy_message_package};
        for (int i = 0; i < buttons.length; i++) {
            String toast = upgrades.getString(toasts[i]);
            upgrades.findViewById(buttons[i]).performClick();
            // Each purchase waits for its own success toast before the next click, so no two
            // requests overlap.
            TwoAccounts.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        // 100 + 150 + 200 + 50 = 500, the whole amount bought, so nothing is left.
        assertEquals("Balance: 0 credits", text(upgrades, R.id.labelCredits));
        assertEquals(View.GONE, upgrades.findViewById(R.id.ghostModeBtn).getVisibility());
        assertEquals(View.GONE, upgrades.findViewById(R.id.verifiedBadgeBtn).getVisibility());
        assertEquals(View.GONE, upgrades.findViewById(R.id.disableAdsBtn).getVisibility());
        assertEquals(messages + 100, App.getInstance().getFreeMessagesCount());
        assertEquals(0, backend.account(me.getLong("accountId")).getBalance());

        balance = open(BalanceActivity.class, null);
        assertEquals("Balance: 0 credits", text(balance, R.id.labelCredits));
        // The history is newest first: the four spends in reverse order of purchase, then the
        // purchase.
        assertEquals("-50 credits Message pack|-200 credits Ads turned off|-150 credits Verified badge|-100 credits Ghost mode|"
                + "+500 credits Credits bought (Android)|", history(balance, 5));
    }

    @Test
    public void anUpgradeRepliedToOnceTheScreenIsLeftIsKept() throws Exception {
        accounts.buy(100);
        ActivityController<UpgradesActivity> upgrades = Robolectric.buildActivity(UpgradesActivity.class).setup();
        // the backend answers only once the screen is gone
        synchronized (backend) {
            upgrades.get().findViewById(R.id.ghostModeBtn).performClick();
            upgrades.pause().stop().destroy();
        }
        // The reply is applied to App even though the activity that asked is gone; 100 credits
        // cover ghost mode exactly, leaving 0.
        TwoAccounts.waitFor(() -> App.getInstance().getGhostMode() == 1);
        assertEquals(0, App.getInstance().getBalance());
    }

    @Test
    public void theHistoryComesTwentyAPage() throws Exception {
        // 25 credits of 1 each give 25 history rows, more than one page.
        for (int i = 0; i < 25; i++) backend.addCredits(me.getLong("accountId"), 1);
        BalanceActivity balance = open(BalanceActivity.class, null);
        String firstPage = history(balance, 20);
        // Scrolling far past the end loads the next page: 20 rows, then 25, with the first page
        // kept unchanged at the top.
        balance.findViewById(R.id.nested_view).scrollTo(0, 1 << 20);
        assertTrue(history(balance, 25).startsWith(firstPage));
    }

    @Test
    public void aGiftIsSentToAnotherAccount() throws Exception {
        accounts.buy(30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("profileId", friend.getLong("accountId"));
        ProfileActivity profile = open(ProfileActivity.class, intent);
        // The profile's actions show only once it has loaded, so the gift button is tapped after
        // that.
        TwoAccounts.waitFor(() -> profile.findViewById(R.id.actions_layout).getVisibility() == View.VISIBLE);
        GiftActivity gifts = open(GiftActivity.class, tap(profile, R.id.gift_button));
        RecyclerView grid = gifts.findViewById(R.id.recycler_view);
        TwoAccounts.waitFor(() -> grid.getChildCount() == 8);
        tapCell(grid, 1);
        // The gift cell starts SendGiftActivity for a result, carrying the friend's id as giftTo.
        Intent send = shadowOf(gifts).getNextStartedActivityForResult().intent;
        assertEquals(friend.getLong("accountId"), send.getLongExtra("giftTo", 0));

        SendGiftActivity confirm = open(SendGiftActivity.class, send);
        // The second gift costs 20, so the 30 bought leave 10.
        assertEquals("Send this gift for 20 credits?", text(confirm, R.id.message));
        confirm.findViewById(R.id.sendBtn).performClick();
        TwoAccounts.waitFor(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        BalanceActivity balance = open(BalanceActivity.class, null);
        assertEquals("Balance: 10 credits", text(balance, R.id.labelCredits));
        assertEquals("-20 credits Gift sent|+30 credits Credits bought (Android)|", history(balance, 2));
        assertEquals(10, backend.account(me.getLong("accountId")).getBalance());
        assertEquals(1, accounts.call("gifts.get", friend, "profileId", friend.getString("accountId")).getJSONArray("items").length());
        // Handing the confirm screen's result back to the gift screen closes it as well.
        shadowOf(gifts).receiveResult(send, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(gifts.isFinishing());
    }

    @Test
    public void aCostAboveTheBalanceOffersCreditsAndSendsNothing() throws Exception {
        // The server has the credits, the app does not know it: a request sent would be granted.
        backend.addCredits(me.getLong("accountId"), 500);
        Activity upgrades = open(UpgradesActivity.class, null);
        upgrades.findViewById(R.id.ghostModeBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The check uses the app's own balance, which is 0, so the alert shows even though the
        // server would grant the request.
        assertEquals(upgrades.getString(R.string.error_credits), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(BalanceActivity.class.getName(), shadowOf(upgrades).getNextStartedActivity().getComponent().getClassName());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("profileId", friend.getLong("accountId"));
        GiftActivity gifts = open(GiftActivity.class, intent);
        RecyclerView grid = gifts.findViewById(R.id.recycler_view);
        TwoAccounts.waitFor(() -> grid.getChildCount() == 8);
        // Cell 0 costs more than the app's balance too, so it alerts instead of starting the send
        // screen.
        tapCell(grid, 0);
        assertEquals(upgrades.getString(R.string.error_credits), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Gives any request that did go out time to arrive before checking that the server's 500
        // and ghost mode are untouched.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(500, backend.account(me.getLong("accountId")).getBalance());
        assertEquals(0, App.getInstance().getGhostMode());
    }

    @Test
    public void myReferralsAndMyLinkAreShown() throws Exception {
        // Signing up with my id as referrer makes this account my one referral.
        JSONObject invited = TwoAccounts.signUp(accounts.backend, "invited", "Invited", "referrer", me.getString("accountId"));
        Activity referrals = open(ReferralsActivity.class, null);
        RecyclerView list = referrals.findViewById(R.id.recycler_view);
        TwoAccounts.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Invited", ((TextView) list.getChildAt(0).findViewById(R.id.title_label)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(invited.getLong("accountId"), shadowOf(referrals).getNextStartedActivity().getLongExtra("profileId", 0));

        String id = me.getString("accountId");
        assertEquals("Your invite code: " + id, text(referrals, R.id.referrals_id));
        // The referral button starts a chooser whose wrapped intent holds the share text with my
        // invite code.
        Intent share = tap(referrals, R.id.linearReferralBtn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me on Random Chat! Use my invite code " + id + " when you sign up. \n\nhttps://app-server.example/u.php?app=ir.s95.randomchat",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
