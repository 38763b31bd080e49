/*
 * Tests the social features: friend requests, likes and matches, guests, blocking, own profile
 * attributes, list paging and reports. Each test first sets up state directly on the backend
 * through call, then signs the app in as one of the accounts with signIn. It opens screens with an
 * intent that carries an account id and waits with waitFor until their asynchronous loads show. It
 * checks what the views, toasts and dialogs show, and confirms the server side by reading
 * profile.get, blacklist.get or the backend's recorded reports.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static ir.s95.randomchat.TwoAccounts.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.s95.randomchat.app.App;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/**
 * The social lists and the profile screen as the menu and the lists open them, against the backend
 * stand-in with accounts made there; the app is signed in as one of them at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * ann and bob are the two accounts TwoAccounts makes for each test; other accounts are added
     * as a test needs them.
     */
    private TwoAccounts accounts;
    private JSONObject ann, bob;

    @Before
    public void signUp() throws Exception {
        accounts = new TwoAccounts();
        ann = accounts.me;
        bob = accounts.partner;
    }

    @After
    public void stop() throws Exception {
        TwoAccounts.stop(accounts.backend);
    }

    /**
     * The second argument is the upper-cased username, so "catty" passes "CATTY".
     */
    private JSONObject account(String username) throws Exception {
        return TwoAccounts.signUp(accounts.backend, username, username.toUpperCase());
    }

    /**
     * as is the acting account whose credentials go with the call; fields are name and value
     * pairs, one after the other.
     */
    private JSONObject call(String method, JSONObject as, String... fields) throws Exception {
        return accounts.call(method, as, fields);
    }

    /**
     * The response of account.authorize is handed to App.authorize, so every screen opened
     * afterwards acts as this account until the next signIn.
     */
    private void signIn(JSONObject account) throws Exception {
        App.getInstance().authorize(call("account.authorize", account));
    }

    /** Whether the account sees other with this friend status. */
    private boolean status(JSONObject as, JSONObject other, int status) {
        // In these tests a sent request reads as 1 and a withdrawn, rejected or ended friendship
        // as 0. Any failure of the call is rethrown unchecked with its cause, so callers need not
        // handle it.
        try {
            return call("profile.get", as, "profileId", other.getString("accountId")).getInt("friendStatus") == status;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private <T extends Activity> T open(Class<T> screen, String extra, JSONObject account) throws Exception {
        // The name of the extra differs between screens: most take "profileId", while
        // LikedActivity takes "itemId".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, account.getLong("accountId"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A profile screen once it shows the account's name and age. */
    private ProfileActivity profile(JSONObject account) throws Exception {
        ProfileActivity profile = open(ProfileActivity.class, "profileId", account);
        TextView title = profile.findViewById(R.id.title_label);
        String name = account.getString("fullname");
        // Only the title is compared; it equals the fullname once the profile has loaded.
        waitFor(() -> title.getText().toString().equals(name));
        return profile;
    }

    /** The titles of the list's rows once it shows count of them, "|" after each. */
    private String rows(Activity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waits for exactly count child views, so a list that shows fewer or more rows than
        // expected never passes.
        waitFor(() -> list.getChildCount() == count);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Titles are read in child order; for ann alone the result is her fullname followed by
            // "|".
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.title_label)).getText()).append('|');
        }
        return titles.toString();
    }

    /** The list shows the account's row alone, and a tap on it opens the account's profile. */
    private void showsOnly(Activity screen, JSONObject account) throws Exception {
        assertEquals(account.getString("fullname") + "|", rows(screen, 1));
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account.getLong("accountId"), next.getLongExtra("profileId", 0));
    }

    /**
     * Idling the main looper runs the work the click posted, so the button text can be read right
     * afterwards.
     */
    private void tapFriendButton(Activity profile) {
        profile.findViewById(R.id.linearAddFriendBtn).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String friendButton(Activity profile) {
        return ((TextView) profile.findViewById(R.id.txtAddFriend)).getText().toString();
    }

    /** Checks the row of the dialog just shown and presses its positive button. */
    private AlertDialog choose(int row) {
        // The dialog appears only after the main looper has run; the chosen row is checked before
        // the positive button reads the choice.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().setItemChecked(row, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Reports the profile for the reason (a row of the dialog) and returns the message shown after. */
    private String report(Activity profile, int reason) throws Exception {
        profile.findViewById(R.id.report_button).performClick();
        AlertDialog reasons = choose(reason);
        // The report's answer comes as a new dialog, so the test waits until the latest dialog is
        // no longer the one with the reasons.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != reasons);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void requestAcceptedMakesFriendsOnBothSides() throws Exception {
        signIn(ann);
        ProfileActivity bobProfile = profile(bob);
        // Each button state has its own text: "Add friend", "Request sent", "Accept" and
        // "Friends".
        assertEquals("Add friend", friendButton(bobProfile));
        tapFriendButton(bobProfile);
        waitFor(() -> "Friend request sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Request sent", friendButton(bobProfile));

        signIn(bob);
        ProfileActivity annProfile = profile(ann);
        assertEquals("Accept", friendButton(annProfile));
        tapFriendButton(annProfile);
        // Item 0 of the answer dialog accepts the request; item 1 rejects it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "Me is now your friend.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Friends", friendButton(annProfile));

        // The friendship appears on both sides: bob's friends list shows ann, and after ann signs
        // in her list shows bob.
        showsOnly(open(FriendsActivity.class, "profileId", bob), ann);
        signIn(ann);
        showsOnly(open(FriendsActivity.class, "profileId", ann), bob);
    }

    @Test
    public void likesBothWaysShowInFansLikedAndMatches() throws Exception {
        // Likes in both directions make ann appear in bob's fans, in the accounts he liked and in
        // his matches; the match also appears on ann's side.
        call("profile.like", ann, "profileId", bob.getString("accountId"));
        call("profile.like", bob, "profileId", ann.getString("accountId"));
        signIn(bob);
        showsOnly(open(LikesActivity.class, "profileId", bob), ann);
        showsOnly(open(LikedActivity.class, "itemId", bob), ann);
        showsOnly(open(MatchesActivity.class, "profileId", bob), ann);
        signIn(ann);
        showsOnly(open(MatchesActivity.class, "profileId", ann), bob);
    }

    @Test
    public void guestsShowWhoOpenedMyProfile() throws Exception {
        // Opening ann's profile while signed in as bob records bob as her guest.
        signIn(bob);
        profile(ann);
        signIn(ann);
        showsOnly(open(GuestsActivity.class, "profileId", ann), bob);
    }

    @Test
    public void anotherProfileOpensChatAndBlocks() throws Exception {
        signIn(ann);
        ProfileActivity profile = profile(bob);
        // The chat button starts ChatActivity for the shown profile and passes its accountId as
        // profileId.
        profile.findViewById(R.id.linearChatBtn).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getLong("accountId"), chat.getLongExtra("profileId", 0));

        profile.findViewById(R.id.block_button).performClick();
        shadowOf(getMainLooper()).idle();
        // Blocking needs a confirmation; after it the button reads "Unblock" and ann's blacklist
        // on the server holds one item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Unblock".equals(((TextView) profile.findViewById(R.id.block_button)).getText().toString()));
        assertEquals(1, call("blacklist.get", ann).getJSONArray("items").length());
    }

    @Test
    public void myAttributesChangeWithTheirDialogs() throws Exception {
        signIn(ann);
        ProfileActivity profile = open(ProfileActivity.class, "profileId", ann);
        LinearLayout rows = profile.findViewById(R.id.attributes_layout);
        // 11 attributes, then my feeling and my gallery
        waitFor(() -> rows.getChildCount() == 13);
        // On one's own profile the action buttons are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.actions_layout).getVisibility());

        rows.getChildAt(1).performClick();
        choose(2);
        // Row 1 is the relationship status; choosing dialog row 2 shows relationship_status_2 and
        // stores 2 on the server.
        String relationship = profile.getString(R.string.account_relationship_status) + ": " + profile.getString(R.string.relationship_status_2);
        waitFor(() -> ((TextView) rows.getChildAt(1)).getText().toString().equals(relationship));
        // orientation rows count from 0, its values from 1
        rows.getChildAt(10).performClick();
        choose(0);
        String orientation = profile.getString(R.string.account_settings_sex_orientation) + ": " + profile.getString(R.string.sex_orientation_1);
        waitFor(() -> ((TextView) rows.getChildAt(10)).getText().toString().equals(orientation));

        JSONObject saved = call("profile.get", ann, "profileId", ann.getString("accountId"));
        assertEquals(2, saved.getInt("relationshipStatus"));
        assertEquals(1, saved.getInt("sexOrientation"));
    }

    @Test
    public void friendStatusWithdrawRejectAndUnfriend() throws Exception {
        signIn(ann);
        ProfileActivity bobProfile = profile(bob);
        // The first tap sends a request (bob sees status 1), the second withdraws it (0), and the
        // third sends it again (1).
        tapFriendButton(bobProfile);
        waitFor(() -> status(bob, ann, 1));
        tapFriendButton(bobProfile);
        // The button text changes back as soon as the tap is handled, before the server has
        // confirmed the withdrawal.
        assertEquals("Add friend", friendButton(bobProfile));
        waitFor(() -> status(bob, ann, 0));
        tapFriendButton(bobProfile);
        waitFor(() -> status(bob, ann, 1));

        signIn(bob);
        ProfileActivity annProfile = profile(ann);
        tapFriendButton(annProfile);
        // bob rejects the pending request, which sets the status back to 0 on the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Add friend", friendButton(annProfile));
        waitFor(() -> status(ann, bob, 0));

        // Requests sent by both sides make the two accounts friends, so the reopened profile shows
        // "Friends" and a tap ends the friendship.
        call("friends.sendRequest", bob, "profileId", ann.getString("accountId"), "add", "1");
        call("friends.sendRequest", ann, "profileId", bob.getString("accountId"), "add", "1");
        annProfile = profile(ann);
        assertEquals("Friends", friendButton(annProfile));
        tapFriendButton(annProfile);
        assertEquals("Add friend", friendButton(annProfile));
        waitFor(() -> status(ann, bob, 0));
    }

    @Test
    public void fansComeTwentyAPageByTheItemIdCursor() throws Exception {
        // 21 fans are one more than the 20 rows of the first page.
        for (int i = 0; i < 21; i++) call("profile.like", account("fan" + i + "xx"), "profileId", bob.getString("accountId"));
        signIn(bob);
        Activity fans = open(LikesActivity.class, "profileId", bob);
        String firstPage = rows(fans, 20);
        ((View) fans.findViewById(R.id.nested_view)).scrollTo(0, 1 << 20);
        // The second page is appended, so the first 20 titles keep their order ahead of the new
        // one.
        assertTrue(rows(fans, 21).startsWith(firstPage));
    }

    @Test
    public void fansAndLikedPageOnAfterTheScreenIsRecreated() throws Exception {
        for (int i = 0; i < 21; i++) {
            JSONObject other = account("fan" + i + "xx");
            call("profile.like", other, "profileId", bob.getString("accountId"));
            // bob also likes every fan, so his liked list has 21 entries to page through as well.
            call("profile.like", bob, "profileId", other.getString("accountId"));
        }
        signIn(bob);
        pagesOnAfterRecreation(LikesActivity.class, "profileId");
        pagesOnAfterRecreation(LikedActivity.class, "itemId");
    }

    /** The list, recreated with its first page shown, brings the second on a scroll to the end. */
    private void pagesOnAfterRecreation(Class<? extends Activity> screen, String extra) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, bob.getLong("accountId"));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // The first page is loaded before recreation, and the recreated screen must show the same
        // 20 rows and still load the 21st on a scroll.
        rows(controller.get(), 20);
        controller.recreate();
        rows(controller.get(), 20);
        ((View) controller.get().findViewById(R.id.nested_view)).scrollTo(0, 1 << 20);
        rows(controller.get(), 21);
    }

    @Test
    public void aPhotoThatCannotBeReadLeavesThePlaceholder() throws Exception {
        // ann's like puts her in bob's fans list, which is where her photo is shown.
        call("profile.like", ann, "profileId", bob.getString("accountId"));
        // ann's photo: bytes no decoder reads, as a device finds them
        HttpURLConnection upload = (HttpURLConnection) new URL(accounts.backend.url() + "/randomchat/api/v2/method/profile.uploadImg?accountId="
                + ann.getLong("accountId") + "&accessToken=" + ann.getString("accessToken")).openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = upload.getOutputStream()) {
            out.write("--b\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\"a.jpg\"\r\n\r\nno picture\r\n--b--\r\n".getBytes(UTF_8));
        }
        // Reading the response makes the upload finish before the app asks for the photo.
        upload.getInputStream().close();
        // Robolectric's BitmapFactory now fails on bytes it cannot decode instead of returning a
        // bitmap, so the photo fails to load as it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        signIn(bob);
        Activity fans = open(LikesActivity.class, "profileId", bob);
        rows(fans, 1);
        TwoAccounts.settle();
        ImageView photo = ((RecyclerView) fans.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.photo_image);
        // The row still holds a drawable, meaning the placeholder stays after the load fails.
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void reportsAreNotRepeatedAndTwoADay() throws Exception {
        // A third account to report once the daily limit is reached.
        JSONObject cat = account("catty");
        signIn(ann);
        ProfileActivity bobProfile = profile(bob);
        assertEquals("Thank you, your report has been sent.", report(bobProfile, 2));
        // The backend records each report it receives; the first one carries reason 2.
        assertEquals(2, accounts.backend.reports().get(0).getInt("reason"));
        // the same profile and reason again: the same answer, nothing sent
        assertEquals("Thank you, your report has been sent.", report(bobProfile, 2));
        // Another reason for the same profile counts as a second report.
        report(bobProfile, 3);
        assertEquals("You may report at most 2 profiles a day.", report(profile(cat), 1));
        // The short sleep gives any request still on its way time to reach the backend before the
        // reports are counted.
        Thread.sleep(100);
        // Only two reports arrived: the repeated one and the one over the limit were not sent.
        assertEquals(2, accounts.backend.reports().size());
    }
}
