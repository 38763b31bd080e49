/*
 * Drives ChatActivity end to end under Robolectric. Before each test, two accounts are signed up
 * on the backend held by TwoAccounts and both phones are verified. Each test opens the chat with
 * the extras the conversations list puts, then works through real views: the field and send
 * button, the message menus, the attach sheet, the options menu and broadcasts. It checks both
 * what the list shows and what chat.get returns for either account. The helpers all act on the
 * activity in the chat field, so open must run before send, menu, attach or shown, and anything
 * the server decides is awaited with TwoAccounts.waitFor.
 */
package ir.s95.randomchat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.ChatMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat as the conversations list opens it, against the backend stand-in with two accounts made
 * there: me (signed in on the app) and the partner.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Created anew before every test, so no messages, blocks or pushes carry over from one test to
     * the next.
     */
    private TwoAccounts accounts;
    private Backend backend;
    private JSONObject me, partner;
    private long partnerId;
    /**
     * Holds the activity from the latest open call; a second open replaces it without finishing
     * the first, as textReachesThePartnersChat does.
     */
    private Activity chat;

    @Before
    public void signUp() throws Exception {
        accounts = new TwoAccounts();
        backend = accounts.backend;
        me = accounts.me;
        partner = accounts.partner;
        // Kept apart because pushes, the lastSeen preference key and the expected reply suffix all
        // use the partner's id.
        partnerId = partner.getLong("accountId");
        // Both phones are verified up front; a send from an unverified account ends in the
        // verification dialog, as unverifiedPhoneIsSentToVerification shows with a third account.
        backend.verifyPhone(me.getLong("accountId"), "9120000001");
        backend.verifyPhone(partnerId, "9120000002");
    }

    @After
    public void stop() throws Exception {
        TwoAccounts.stop(backend);
    }

    /** The encoded texts of the account's records as chat.get returns them, "|" after each. */
    private String synced(JSONObject as) {
        try {
            // Asks the backend directly as the given account, so the result is what the server
            // holds, not what the screen shows. Each record's "m" is the encoded form, the text
            // after a two-letter prefix: "hello" typed comes back as "sthello".
            JSONArray messages = accounts.call("chat.get", as).getJSONArray("messages");
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < messages.length(); i++) texts.append(messages.getJSONObject(i).getString("m")).append('|');
            return texts.toString();
        } catch (Exception e) {
            // Rethrown unchecked so that callers, including the lambdas given to waitFor, need not
            // handle checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** The partner sends through the backend, and my app stores the sync as the list does. */
    private void partnerSends(String text, long createAt) throws Exception {
        accounts.send(partner, me, text, createAt);
        // Saves my whole sync, not just this message, so messages from earlier partnerSends calls
        // are saved again; the chat opens on stored messages, so without this save nothing would
        // show.
        DialogsFragment.saveIncomingMessages(accounts.call("chat.get", me).getJSONArray("messages"), null);
    }

    private void open() throws Exception {
        open(partner);
    }

    /** Opens the chat with the extras DialogsFragment puts, and waits for its stored messages. */
    private void open(JSONObject with) throws Exception {
        // position 3 is echoed back in the result when the chat is deleted, and fromUserId is
        // whoever App has signed in, so after re-authorizing as the partner this same method opens
        // the chat from the other side.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("position", 3).putExtra("chatId", 0).putExtra("profileId", with.getLong("accountId"))
                .putExtra("withProfile", with.getString("fullname")).putExtra("with_user_username", with.getString("username"))
                .putExtra("with_user_fullname", with.getString("fullname")).putExtra("with_user_photo_url", "")
                .putExtra("with_user_state", 0).putExtra("with_user_verified", 0L).putExtra("blocked", false)
                .putExtra("fromUserId", App.getInstance().getId()).putExtra("toUserId", with.getLong("accountId"))
                .putExtra("haveNewMessage", 0);
        // setup runs create, start and resume, but the stored messages load afterwards, so the
        // wait for contentScreen to turn visible must come before any list read.
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TwoAccounts.waitFor(() -> chat.findViewById(R.id.contentScreen).getVisibility() == View.VISIBLE);
    }

    private ListView list() {
        return chat.findViewById(R.id.listView);
    }

    /** The messages on screen, "|" after each (the list's header comes first). */
    private String shown() {
        StringBuilder texts = new StringBuilder();
        // Starts at 1 to skip the header at adapter position 0, so message index i sits at adapter
        // position i + 1, which menu also assumes.
        for (int i = 1; i < list().getAdapter().getCount(); i++) {
            texts.append(((ChatMessage) list().getAdapter().getItem(i)).getMessage()).append('|');
        }
        return texts.toString();
    }

    private void send(String text) {
        TextView field = chat.findViewById(R.id.messageText);
        // The user types in the field, so it has the focus (Robolectric's activity reports it only when told).
        shadowOf(chat).setCurrentFocus(field);
        field.setText(text);
        // The click reads the field as it is now; an empty field gives the "enter message" toast
        // and sends nothing.
        chat.findViewById(R.id.sendMessage).performClick();
    }

    private void sendAndWait(String text, String synced) throws Exception {
        send(text);
        // The expected value is the partner's entire sync, so it must include earlier records,
        // e.g. "sthow are you|stfine...|"; settle then runs before the caller checks the screen.
        TwoAccounts.waitFor(() -> synced(partner).equals(synced));
        TwoAccounts.settle();
    }

    /** Taps the text of the message at index and picks the item of its menu. */
    private void menu(int index, int item) {
        // Builds a fresh row for index + 1 instead of reading a laid-out child; the text view is
        // picked by which background is visible, since my messages use the right-hand views and
        // the partner's the left.
        View row = list().getAdapter().getView(index + 1, null, list());
        View text = row.findViewById(row.findViewById(R.id.linear_bg_right).getVisibility() == View.VISIBLE ? R.id.right_message : R.id.left_message);
        text.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the attach sheet and taps one of its buttons. */
    private void attach(int button) {
        chat.findViewById(R.id.actionContainerImg).performClick();
        // The sheet is the latest dialog, so button must be an id inside it, such as
        // gallery_button or stickers_button.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The message of the latest framework alert, "" while there is none. */
    private String latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Only framework AlertDialogs are tracked here; the androidx dialogs, such as the message
        // menu, are read through ShadowDialog instead.
        return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Taps the positive button of the latest dialog (the delete dialog's check box starts on "for both"). */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the work the click posts to the main looper runs before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void textReachesThePartnersChat() throws Exception {
        open();
        sendAndWait("hello", "sthello|");
        assertEquals("hello|", shown());
        // Besides the stored record, the send must have queued a push to the partner, checked by
        // the type of the first one.
        assertEquals("27", backend.pushes(partnerId).get(0).getString("type"));

        // Switches the app's session to the partner, then stores the partner's sync so that the
        // reversed chat opens on saved data.
        App.getInstance().authorize(accounts.call("account.authorize", partner));
        DialogsFragment.saveIncomingMessages(accounts.call("chat.get", partner).getJSONArray("messages"), null);
        // My account is now the chat partner while fromUserId is the partner's id, so the same
        // message shows from the receiving side.
        open(me);
        assertEquals("hello|", shown());
    }

    /** Picks a photo in the gallery through the attach sheet (no storage prompt first: from Android 13 on none is granted). */
    private void pickPhoto() {
        // The URI gets real JPEG bytes registered on the content resolver, so the activity can
        // read the picked image through it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 bitmap encoded as JPEG at quality 90 gives a small valid image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        attach(R.id.gallery_button);
        // The gallery button starts a chooser for a result; answering that same intent with the
        // URI delivers it to onActivityResult.
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The visible preview container means the photo is attached, and the next send carries it
        // with the text as caption.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.container_img).getVisibility());
    }

    @Test
    public void photoFromTheGalleryIsUploadedAndSent() throws Exception {
        open();
        pickPhoto();
        send("look");
        // The uploaded file name is generated, so only its form is matched: "si", the uploaded
        // URL, a comma, then the caption.
        TwoAccounts.waitFor(() -> synced(partner).matches("sihttps://photos.example/randomchat/photo/\\S+\\.jpg,look\\|"));

        // Adapter position 1 is the first message; it is mine, so its image is on the right.
        list().getAdapter().getView(1, null, list()).findViewById(R.id.right_img).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        ImageView photo = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get().findViewById(R.id.photo_image);
        // The photo screen loads the image asynchronously, so the test waits until a bitmap
        // drawable appears.
        TwoAccounts.waitFor(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void refusedPhotoUploadTakesTheWaitDown() throws Exception {
        open();
        pickPhoto();
        accounts.call("account.deactivate", me, "password", "12345678"); // the server refuses this session from now on
        send("look");
        // The progress dialog shows as soon as the upload starts; the wait passes only if the
        // refused upload dismisses it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TwoAccounts.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoInARowThatShowedAStickerTakesThePhotoWidth() throws Exception {
        String sticker = "sshttps://cdn.example/randomchat/photo/sticker2.png,2", photo = "sihttps://photos.example/randomchat/photo/p.jpg";
        accounts.send(me, partner, sticker, 5000);
        accounts.send(me, partner, photo, 5001);
        partnerSends(sticker, 5002);
        partnerSends(photo, 5003);
        open();
        // mine on the right, the partner's on the left: the list hands the row of a sticker to the photo after it
        int[] sides = {R.id.right_img, R.id.left_img};
        for (int i = 0; i < 2; i++) {
            // For i = 0 this is position 1 (sticker) and 2 (photo); for i = 1 it is 3 and 4.
            View stickerRow = list().getAdapter().getView(1 + 2 * i, null, list());
            int width = list().getAdapter().getView(2 + 2 * i, null, list()).findViewById(sides[i]).getLayoutParams().width;
            // Reuses the sticker row as the convert view for the photo; its width must equal that
            // of a freshly inflated photo row, so the sticker's size does not carry over.
            assertEquals(width, list().getAdapter().getView(2 + 2 * i, stickerRow, list()).findViewById(sides[i]).getLayoutParams().width);
        }
    }

    @Test
    public void stickerPickedFromTheBackendListIsSent() throws Exception {
        open();
        attach(R.id.stickers_button);
        RecyclerView stickers = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // The sheet lists eight stickers from the backend; child 1 is the second, whose record
        // ends in sticker id 2.
        TwoAccounts.waitFor(() -> stickers.getChildCount() == 8);
        stickers.getChildAt(1).performClick();
        TwoAccounts.waitFor(() -> synced(partner).equals("sshttps://cdn.example/randomchat/photo/sticker2.png,2|"));
        assertEquals(2, ((ChatMessage) list().getAdapter().getItem(1)).getStickerId());
    }

    @Test
    public void replyCarriesTheRepliedMessagesKey() throws Exception {
        partnerSends("sthow are you", 5000);
        open();
        // Replying to the partner's message appends "_spl_r", its createAt 5000, "_" and the
        // partner's id to the sent record, while the screen still shows plain "fine".
        menu(0, 0);
        sendAndWait("fine", "sthow are you|stfine_spl_r5000_" + partnerId + "|");
        assertEquals("how are you|fine|", shown());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        partnerSends("sthow are you", 5000);
        open();
        // Copy is item 1 of the message menu.
        menu(0, 1);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("how are you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void editRewritesTheMessageOnBothSides() throws Exception {
        open();
        sendAndWait("helo", "sthelo|");
        // Edit puts the text back in the field; the next send replaces the message, so the
        // partner's sync holds one record "sthello", not two.
        menu(0, 3);
        assertEquals("helo", ((TextView) chat.findViewById(R.id.messageText)).getText().toString());
        sendAndWait("hello", "sthello|");
        assertEquals("hello|", shown());
    }

    /** A chat message from the partner as the push service broadcasts it while the chat is open. */
    private void pushed(String text, int createAt) {
        // The prefix of msgMessage picks a new message, an edit or a delete, and msgCreateAt names
        // the message that an edit or delete targets.
        chat.sendBroadcast(new Intent("byh.chat").putExtra("msgFromUserId", partnerId).putExtra("msgFromUserUsername", "partner")
                .putExtra("msgCreateAt", createAt).putExtra("msgMessage", text));
        // Idles so the receiver registered by the chat runs before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void partnersNewEditedAndDeletedMessagesArriveLive() throws Exception {
        open();
        pushed("stnew", 6000);
        pushed("stnext", 6001);
        assertEquals("new|next|", shown());
        // createAt 6000 matches the first message, so it is rewritten in place and the order
        // stays.
        pushed("etedited", 6000);
        assertEquals("edited|next|", shown());
        pushed("dth", 6000);
        assertEquals("next|", shown());
    }

    @Test
    public void deleteForMeStaysLocal() throws Exception {
        partnerSends("sthi", 5000);
        open();
        // Deleting the partner's message removes it only here; the partner's server copy stays
        // "sthi".
        menu(0, 2);
        confirm();
        assertEquals("", shown());
        assertEquals("sthi|", synced(partner));
    }

    @Test
    public void deleteForBothRemovesItAtThePartner() throws Exception {
        open();
        sendAndWait("oops", "stoops|");
        menu(0, 2);
        confirm();
        // Deleting my own message for both replaces the partner's record with "dth".
        TwoAccounts.waitFor(() -> synced(partner).equals("dth|"));
        assertEquals("", shown());
    }

    @Test
    public void deleteForBothRefusedOfflineLeavesTheNextSendPlain() throws Exception {
        open();
        sendAndWait("oops", "stoops|");
        ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat itself as offline for the delete.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu(0, 2);
        confirm();
        // The refused delete ends in a network toast; once the network is back, the next send must
        // go out as a plain new message and "oops" stays on both sides.
        assertEquals(chat.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        sendAndWait("hi", "stoops|sthi|");
        assertEquals("oops|hi|", shown());
    }

    @Test
    public void deleteChatRemovesItAndClosesWithTheResult() throws Exception {
        open();
        sendAndWait("hello", "sthello|");
        shadowOf(chat).clickMenuItem(R.id.action_chat_delete);
        // Deleting the chat finishes the activity once the server answers, so the result is read
        // only after isFinishing turns true.
        TwoAccounts.waitFor(() -> chat.isFinishing());
        assertEquals("", synced(me));
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
        assertEquals("Delete", shadowOf(chat).getResultIntent().getStringExtra("action"));
        // 3 is the position that open put in the extras.
        assertEquals(3, shadowOf(chat).getResultIntent().getIntExtra("position", 0));
    }

    @Test
    public void blockAndUnblockFromTheMenu() throws Exception {
        open();
        shadowOf(chat).clickMenuItem(R.id.action_block);
        // The block item's title flips to "unblock" only once the server confirms; a send while
        // blocked then brings an alert instead of a message.
        TwoAccounts.waitFor(() -> shadowOf(chat).getOptionsMenu().findItem(R.id.action_block).getTitle().toString().equals(chat.getString(R.string.action_unblock)));
        send("hi");
        TwoAccounts.waitFor(() -> "You have blocked this user.".equals(latestAlert()));
        shadowOf(chat).clickMenuItem(R.id.action_block);
        TwoAccounts.waitFor(() -> shadowOf(chat).getOptionsMenu().findItem(R.id.action_block).getTitle().toString().equals(chat.getString(R.string.label_block)));
        sendAndWait("hi", "sthi|");
    }

    @Test
    public void partnersBlockRefusesTheMessage() throws Exception {
        // The partner blocks me on the server, and my app learns of it only from the refused send.
        accounts.call("blacklist.add", partner, "profileId", me.getString("accountId"));
        open();
        send("hi");
        TwoAccounts.waitFor(() -> "This user has blocked you.".equals(latestAlert()));
        assertEquals("", synced(partner));
    }

    @Test
    public void unverifiedPhoneIsSentToVerification() throws Exception {
        // A fresh account with no verified phone replaces the signed-in session before the chat
        // opens.
        App.getInstance().authorize(TwoAccounts.signUp(accounts.backend, "another", "Another"));
        open();
        send("hi");
        TwoAccounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        assertEquals("ir.s95.randomchat.OtpVerificationActivity", shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noMessagesLeftOffersThePackage() throws Exception {
        // With no messages left, the send is refused without a request: the package alert is there
        // at once, nothing reaches the server, and its positive button opens BalanceActivity.
        App.getInstance().setMessagesCount(0);
        open();
        send("hi");
        assertEquals(chat.getString(R.string.label_upgrades_message_package_desc), latestAlert());
        assertEquals("", synced(partner));
        confirm();
        assertEquals(BalanceActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        open();
        send("");
        assertEquals(chat.getString(R.string.msg_enter_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("", shown());
    }

    @Test
    public void partnersTypingAndSeenShow() throws Exception {
        open();
        sendAndWait("hello", "sthello|");
        // statusText is static on ChatActivity, so it is read from the class rather than found in
        // the layout.
        TextView status = ChatActivity.statusText;
        chat.sendBroadcast(new Intent("byh.typing_start"));
        shadowOf(getMainLooper()).idle();
        assertEquals(chat.getString(R.string.label_typing), status.getText().toString());
        chat.sendBroadcast(new Intent("byh.typing_end"));
        shadowOf(getMainLooper()).idle();
        // typing_end hides the status view rather than clearing its text.
        assertEquals(View.GONE, status.getVisibility());

        // Long.MAX_VALUE is later than any message time, so the seen broadcast marks every message
        // seen, including the one just sent.
        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "lastSeen_" + partnerId, Long.MAX_VALUE).apply();
        chat.sendBroadcast(new Intent("byh.seen"));
        shadowOf(getMainLooper()).idle();
        ImageView seen = list().getAdapter().getView(1, null, list()).findViewById(R.id.seenIcon);
        assertEquals(R.drawable.ic_seen, shadowOf(seen.getDrawable()).getCreatedFromResId());
    }
}
