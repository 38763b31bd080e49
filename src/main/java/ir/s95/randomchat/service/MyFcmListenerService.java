/*
 * Receives Firebase Cloud Messaging data messages and turns each one into app state changes,
 * broadcasts or system notifications. onMessageReceived sends "rvc" payloads to the video chat
 * screen when it is showing, and passes everything else to handleDataMessage, which switches on
 * the numeric type. Most types first check that a user is signed in and that accountId matches
 * that user, then raise a counter in App, check the matching per-category permission, and call
 * showNotification. Types 3, 77 and 31 keep throttle state in shared preferences, so several
 * events can collapse into one notification per period. Static references on MainActivity,
 * AppActivity and CallActivity are used directly; if one is null, the exception reaches the catch
 * in onMessageReceived and the message is dropped.
 */
package ir.s95.randomchat.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.s95.randomchat.AppActivity;
import ir.s95.randomchat.BalanceActivity;
import ir.s95.randomchat.DialogsFragment;
import ir.s95.randomchat.FriendsActivity;
import ir.s95.randomchat.MainActivity;
import ir.s95.randomchat.MatchesActivity;
import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.call.activity.CallActivity;
import ir.s95.randomchat.menu.Constants;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state apart from what FirebaseMessagingService provides. Dispatch and
 * notification run in static methods, so showNotification can also be called with any Context.
 */
public class MyFcmListenerService extends FirebaseMessagingService implements Constants {


    /**
     * Removed from the msg of "rvc" payloads before the text is broadcast to the video chat. It is
     * public and static, so it can be read from other classes.
     */
    public static String videoMessageMarker = "h@os@sad5wq#e45@";

    /**
     * Dispatches one FCM data payload by its numeric "type". The keys msg, type, id and accountId
     * must be present, and type must parse as an integer. Otherwise toString() or Integer.valueOf
     * throws, the exception reaches the catch-all in onMessageReceived, which logs it, and the
     * message is dropped.
     */
    private static void handleDataMessage(Context context, Map data) {

        // title is replaced by the generic label before the switch. text stays empty for any type
        // that does not set it.
        String title = "";
        String text = "";


        String msg = "";
        String type = "";
        String id = "";
        String accountId = "";
        String msgId = "";
        String msgFromUserId = "";
        String msgFromUserState = "";
        String msgFromUserVerify = "";
        String msgFromUserUsername = "";
        String msgFromUserFullname = "";
        String msgFromUserPhotoUrl = "";
        String msgMessage = "";
        String msgImgUrl = "";
        String stickerImgUrl = "";
        String stickerId = "";
        // Read only in type 9. In that type it is always overwritten from the payload, because
        // msgCreateAt is a required key there.
        String msgCreateAt = "0";
        String msgDate = "";
        String msgTimeAgo = "";
        String msgRemoveAt = "";


        // msg holds the type-specific body. It is a ##-delimited notification for type 1, a
        // timestamp for 15, 27 and 28, a ___-delimited triple for 31, and plain display text for 2
        // and 8.
        msg = data.get("msg").toString();
        type = data.get("type").toString();
        id = data.get("id").toString();
        accountId = data.get("accountId").toString();

        // Chat messages (type 9) also carry sender and message fields. msgId, the sender id, state
        // and verify, and the four time fields are required. Username, full name, photo URL,
        // message body, image and sticker are optional and stay empty when absent.
        if (Integer.valueOf(type) == 9) {
            msgId = data.get("msgId").toString();
            msgFromUserId = data.get("msgFromUserId").toString();
            msgFromUserState = data.get("msgFromUserState").toString();
            msgFromUserVerify = data.get("msgFromUserVerify").toString();
            msgFromUserUsername = "";
            msgFromUserFullname = "";
            msgFromUserPhotoUrl = "";

            if (data.containsKey("msgFromUserUsername"))
                msgFromUserUsername = data.get("msgFromUserUsername").toString();
            if (data.containsKey("msgFromUserFullname"))
                msgFromUserFullname = data.get("msgFromUserFullname").toString();
            if (data.containsKey("msgFromUserPhotoUrl"))
                msgFromUserPhotoUrl = data.get("msgFromUserPhotoUrl").toString();

            if (data.containsKey("msgMessage"))
                msgMessage = data.get("msgMessage").toString();

            if (data.containsKey("msgImgUrl"))
                msgImgUrl = data.get("msgImgUrl").toString();

            if (data.containsKey("stickerImgUrl"))
                stickerImgUrl = data.get("stickerImgUrl").toString();

            if (data.containsKey("stickerId"))
                stickerId = data.get("stickerId").toString();

            msgCreateAt = data.get("msgCreateAt").toString();
            msgDate = data.get("msgDate").toString();
            msgTimeAgo = data.get("msgTimeAgo").toString();
            msgRemoveAt = data.get("msgRemoveAt").toString();

        }


        // Every notification starts with this generic title. Types 1, 3, 9, 31 and 77 may replace
        // it. All the others show it unchanged.
        title = context.getString(R.string.label_gcm_message);

        // Every case ends in a return on each path, so no case falls through to the next one.
        // Unknown types reach default and are ignored.
        switch (Integer.valueOf(type)) {
            case 1:

                // Type 1 has no sign-in or accountId check. msg is tested against two marker
                // strings first, and only when neither occurs is it treated as a ##-delimited
                // notification.
                if (msg.contains("rrr55iiii77oooo88")) {
                    // restart the app screen and close the running call
                    if (!AppActivity.activeCall.equals("")) {
                        Intent restartIntent = new Intent(context, AppActivity.class);

                        // The restart is started from MainActivity's instance rather than the
                        // service Context. An Activity context needs no FLAG_ACTIVITY_NEW_TASK to
                        // start another activity.
                        MainActivity.activity.startActivity(restartIntent);
                        MainActivity.activity.finish();
                        CallActivity.activeActivity.finish();
                    }

                } else if (msg.contains("rrrqwe213asdqwe123y21oo88")) {

                    String balanceId = "";
                    // The balance id is whatever remains after every occurrence of the marker is
                    // removed. For example, the marker followed by "42" gives "42". Any text
                    // before the marker is kept as well.
                    balanceId = msg.replace("rrrqwe213asdqwe123y21oo88", "");
                    Intent balanceIntent = new Intent(context, BalanceActivity.class);
                    // The marker itself is reused as the extra key, so BalanceActivity has to read
                    // the same string to get the id.
                    balanceIntent.putExtra("rrrqwe213asdqwe123y21oo88", balanceId);
                    MainActivity.activity.startActivity(balanceIntent);

                } else {

                    JSONObject json = null;
                    try {
                        // parsePayload never returns null. With fewer than three ## parts it
                        // throws ArrayIndexOutOfBoundsException, which is not a JSONException, so
                        // it escapes this catch and is handled in onMessageReceived.
                        json = parsePayload(msg);

                        title = json.getString("title");
                        text = json.getString("text");
                        // lang is "" when the payload has no fifth part. That differs from any
                        // non-empty app language, so such payloads are always sent through
                        // translation.
                        if (!json.getString("lang").equals(App.getInstance().getLanguage())) {
                            String translatedTitle = MainActivity.translateText(json.getString("title"));
                            String translatedText = MainActivity.translateText(json.getString("text"));
                            // A translation replaces the original only when it is non-empty and
                            // different. An empty or identical result keeps the sender's own text.
                            if (translatedTitle.length() > 0 && !translatedTitle.equals(title))
                                title = translatedTitle;
                            if (translatedText.length() > 0 && !translatedText.equals(text))
                                text = translatedText;
                        }

                        // Fixed id 1, so a newer type-1 notification replaces one that is still
                        // showing. Link and sound settings come from the payload.
                        showNotification(1, json.getString("link"), title, text, json.getString("sound_vibrate"), 0, context);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;


            case 2:

                // Type 2 shows msg verbatim to any signed-in user. It does not compare accountId
                // and does not raise any counter.
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {

                    text = msg;
                    showNotification(2, "", title, text, "", 0, context);

                    return;
                }

            case 3:

                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    // The payload is ignored unless it is addressed to the signed-in user.
                    // accountId is compared as a string, so "007" would not match id 7.
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        // The counter is raised before the permission check, so likes are counted
                        // even when their notifications are turned off.
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowLikesGCM() != 1) return;
                    } else return;


                    // Seconds since the epoch, the same unit as the stored previous time and the
                    // period.
                    Long timeNowSec = System.currentTimeMillis() / 1000;

                    // likes are counted and shown together at most once per period
                    if (!App.getPrefs().contains(App.getInstance().getKeyPrefix() + "3previus_gcm_like")) {
                        // First use for this key prefix. Previous time 0 lets the first like
                        // notify at once when the app is in the background, and the stack starts
                        // at 1 to count this like.
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3previus_gcm_like", 0).apply();
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", 1).apply();
                    }

                    // These keys carry App's key prefix, but "pogcms" does not, so one period
                    // value applies to every prefix and to type 77 as well.
                    long previousDate = App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "3previus_gcm_like", 0);
                    long period = 3600;//one hour
                    // A stored "pogcms" value overrides the one-hour default. A value of 0 makes
                    // every background like notify.
                    if (App.getPrefs().contains("pogcms")) {
                        period = App.getPrefs().getLong("pogcms", 0);
                    }

                    // Example: previous 1000, period 3600, now 4601 gives 4600 < 4601, so it
                    // notifies; at now 4600 the like is stacked instead. In the foreground, likes
                    // only ever stack.
                    if (MainActivity.inBackground && previousDate + period < timeNowSec) {

                        // %n becomes the stacked count. Resetting to 1 afterwards pre-counts the
                        // like that next triggers a notification. For example, reset to 1, then
                        // two stacked likes make 3, and the like that notifies shows 3: the two
                        // stacked likes plus itself.
                        text = context.getString(R.string.label_likes_profile).replace("%n", "" + App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", 0));

                        showNotification(3, "", context.getString(R.string.new_likes), text, "", 0, context);

                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3previus_gcm_like", timeNowSec).apply();
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", 1).apply();
                    } else {
                        // Each like that does not notify adds one to the stack. The read and the
                        // write are separate preference calls.
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", 0) + 1).apply();
                    }

                    return;

                }

            // Same guard as type 3: the user must be signed in, the message must be addressed to
            // this user, the counter is raised, and then the comments permission decides whether a
            // notification appears.
            case 6:

                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowCommentsGCM() != 1) return;
                    } else return;

                    text = context.getString(R.string.label_gcm_comment);
                    showNotification(6, "", title, text, "", 0, context);

                }
                return;
            // Each friend request notifies on its own with a fixed count of 1 in the label. Type
            // 77 uses the same label with a stacked count.
            case 7:

                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowFriendsRequestsGCM() != 1) return;
                    } else return;

                    text = context.getString(R.string.label_gcm_friend_request).replace("%n", "1");
                }

                showNotification(7, "", title, text, "", 0, context);
                return;
            // Type 8 checks only the recipient. No counter or permission applies, and msg is shown
            // as it is.
            case 8:

                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    // A matching accountId simply continues to the notification below.
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {


                    } else return;
                }

                text = msg;

                showNotification(8, "", title, text, "", 0, context);
                return;

            // Chat message. It is saved locally, the dialogs list is told to refresh, and then it
            // is either pushed to the open chat or may raise a notification.
            case 9:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    // The Long is unboxed, so this is a numeric comparison. A non-numeric
                    // accountId throws NumberFormatException, which drops the message in
                    // onMessageReceived.
                    if (Long.valueOf(accountId) != App.getInstance().getId()) return;
                }


                try {
                    // The parsed body must have an "action" entry; get throws JSONException when
                    // it is missing. Any JSONException in this block drops the message without a
                    // trace.
                    JSONObject parsedMessage = DialogsFragment.parseMessage(msgMessage);

                    String action = parsedMessage.get("action").toString();


                    // One-letter keys make up the record handed to saveIncomingMessages: c created
                    // time, u username, n full name, g translation, p photo path, m raw body, t
                    // recipient id, f sender id.
                    JSONObject storedMessage = new JSONObject();

                    storedMessage.put("c", msgCreateAt);
                    storedMessage.put("u", msgFromUserUsername);
                    storedMessage.put("n", msgFromUserFullname);
                    String translation = "";
                    // Translation runs only for actions "e" and "s", which then need a "message"
                    // entry. Any other action stores an empty g.
                    if (action.equals("e") || action.equals("s")) {
                        translation = MainActivity.translateText(parsedMessage.get("message").toString());
                    }
                    storedMessage.put("g", translation);
                    // Only the part after a fixed host prefix is stored. A photo URL without that
                    // prefix is stored whole.
                    storedMessage.put("p", msgFromUserPhotoUrl.replace("https://chat.example/randomchat/photo/", ""));
                    storedMessage.put("m", msgMessage);
                    storedMessage.put("t", accountId);
                    storedMessage.put("f", msgFromUserId);

                    JSONArray messages = new JSONArray();
                    messages.put(storedMessage);

                    // The message is saved before any broadcast, so the refresh and the open chat
                    // both run after it is stored.
                    DialogsFragment.saveIncomingMessages(messages, null);

                    Intent refreshIntent = new Intent("byh.refresh");
                    // Sent in both branches below, whether or not the sender's chat is open.
                    context.sendBroadcast(refreshIntent);

                    // The open chat id is compared with the sender id. When that chat is open, the
                    // message goes straight to the screen and no notification or counter change
                    // follows.
                    if (App.getInstance().getCurrentChatId() == Long.valueOf(msgFromUserId)) {

                        Intent intent = new Intent("byh.chat");
                        // The text and sender go to this app's own receivers only.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("task", 0);
                        intent.putExtra("status", 100);

                        // Numeric extras are parsed here. A non-numeric msgId, state, verify or
                        // msgCreateAt throws NumberFormatException, which this catch does not
                        // handle. The message has already been saved by then.
                        intent.putExtra("msgId", Integer.valueOf(msgId));
                        intent.putExtra("msgFromUserId", Long.valueOf(msgFromUserId));
                        intent.putExtra("msgFromUserState", Integer.valueOf(msgFromUserState));
                        intent.putExtra("msgFromUserVerify", Integer.valueOf(msgFromUserVerify));
                        intent.putExtra("msgFromUserUsername", msgFromUserUsername);
                        intent.putExtra("msgFromUserFullname", msgFromUserFullname);
                        intent.putExtra("msgFromUserPhotoUrl", msgFromUserPhotoUrl);
                        intent.putExtra("msgMessage", msgMessage);
                        // Read back from the stored record, so the open chat gets the same
                        // translation that was saved.
                        intent.putExtra("msgTranslate", storedMessage.getString("g"));
                        intent.putExtra("msgCreateAt", Integer.valueOf(msgCreateAt));
                        intent.putExtra("msgDate", msgDate);
                        context.sendBroadcast(intent);

                        return;
                    } else {
                        // When pageIndex is 5 and the app is in the foreground, both the counter
                        // and the notification are skipped.
                        if (MainActivity.pageIndex != 5 || MainActivity.inBackground) {

                            // The count only moves from 0 to 1, so this path never raises it above
                            // 1.
                            if (App.getInstance().getMessagesCount() == 0)
                                App.getInstance().setMessagesCount(App.getInstance().getMessagesCount() + 1);


                            if (App.getInstance().getAllowMessagesGCM() == 1) {//if show notification

                                // Only action "s" notifies. Other actions have already been saved
                                // and counted by this point.
                                if (!parsedMessage.getString("action").equals("s"))
                                    return;


                                String notificationText = "";
                                String notificationTitle = "";
                                // An empty message text falls back to the image label.
                                if (parsedMessage.getString("message").length() > 0)
                                    notificationText = parsedMessage.getString("message");
                                else notificationText = context.getString(R.string.image);

                                if (msgFromUserFullname.length() > 0)
                                    notificationTitle = msgFromUserFullname;
                                else notificationTitle = title;

                                // All chat notifications share id 9, so each new one replaces the
                                // one before.
                                showNotification(9, "", notificationTitle, notificationText, "", 0, context);
                            }

                            return;
                        } else {
                            return;
                        }
                    }


                } catch (JSONException e) {
                    return;
                }


            // Replies use the comments permission together with the reply label. Type 18 does the
            // same.
            case 10:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowCommentsGCM() != 1) return;
                    } else return;

                    text = context.getString(R.string.label_gcm_comment_reply);
                    showNotification(10, "", title, text, "", 0, context);

                }
                return;
            // Raises the new-friends count instead of the general notifications count. The
            // friend-requests permission decides whether to notify.
            case 12:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNewFriendsCount(App.getInstance().getNewFriendsCount() + 1);

                        if (App.getInstance().getAllowFriendsRequestsGCM() != 1) return;
                    } else return;

                    text = context.getString(R.string.label_gcm_friend_request_accepted);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(text);

                    Intent resultIntent = new Intent(context, FriendsActivity.class);
                    resultIntent.putExtra("gcm", true);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(FriendsActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    builder.setContentIntent(resultPendingIntent);

                    // Posted through showNotification with id 12 and an empty link, so tapping it
                    // opens AppActivity.
                    showNotification(12, "", title, text, "", 0, context);
                }
                return;
            // Gifts have their own permission flag. The notification count is raised first either
            // way.
            case 14:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowGiftsGCM() != 1) return;
                    } else return;

                    text = context.getString(R.string.label_gcm_gift);
                }

                showNotification(14, "", title, text, "", 0, context);
                return;

            // Seen receipt. msg must be a decimal timestamp, parsed with Long.parseLong, and it is
            // stored under lastSeen_ plus the other user's id, whichever chat is open.
            case 15:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.valueOf(accountId) == App.getInstance().getId()) {

                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "lastSeen_" + id, Long.parseLong(msg)).apply();

                        // The byh.seen broadcast goes out only when that chat is open. It carries
                        // just task and status, with no id or time.
                        if (App.getInstance().getCurrentChatId() != Long.valueOf(id)) return;


                        Intent intent = new Intent("byh.seen");
                        intent.putExtra("task", 0);
                        intent.putExtra("status", 100);

                        context.sendBroadcast(intent);
                        return;

                    } else return;
                }

            // Unlike type 10, text is set before leaving the if, but the outcome is the same: the
            // comments permission decides, and the reply label is shown.
            case 18:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowCommentsGCM() != 1) return;

                        text = context.getString(R.string.label_gcm_comment_reply);

                    } else return;
                }

                showNotification(18, "", title, text, "", 0, context);
                return;

            // Uses the comments permission with the plain comment label, like type 6.
            case 19:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowCommentsGCM() != 1) return;
                    } else return;

                    text = context.getString(R.string.label_gcm_comment);
                }

                showNotification(19, "", title, text, "", 0, context);
                return;

            // Single like notified without stacking. It shares the likes permission with the
            // stacked type 3.
            case 20:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowLikesGCM() != 1) return;
                    } else return;

                    text = context.getString(R.string.label_gcm_like);
                }

                showNotification(20, "", title, text, "", 0, context);
                return;

            // Raises the new-matches count. The matches permission decides whether to notify.
            case 25:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNewMatchesCount(App.getInstance().getNewMatchesCount() + 1);

                        if (App.getInstance().getAllowMatchesGCM() != 1) return;
                    } else return;

                    text = context.getString(R.string.label_gcm_new_match_found);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(text);


                    Intent resultIntent = new Intent(context, MatchesActivity.class);
                    resultIntent.putExtra("gcm", true);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MatchesActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    builder.setContentIntent(resultPendingIntent);

                    // Posted through showNotification with id 25 and an empty link, so tapping it
                    // opens AppActivity.
                    showNotification(25, "", title, text, "", 0, context);
                }

                return;

            // Typing start also refreshes lastSeen_ with msg as the time, as type 15 does. The
            // broadcast goes out only for the open chat.
            case 27:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {

                    if (Long.valueOf(accountId) == App.getInstance().getId()) {


                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "lastSeen_" + id, Long.parseLong(msg)).apply();

                        if (App.getInstance().getCurrentChatId() != Long.valueOf(id)) return;


                        Intent intent = new Intent("byh.typing_start");
                        intent.putExtra("task", 0);
                        intent.putExtra("status", 100);

                        context.sendBroadcast(intent);
                        return;

                    } else return;
                }

            // Typing end stores lastSeen_ the same way and signals the open chat to stop its
            // typing state.
            case 28:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {

                    if (Long.valueOf(accountId) == App.getInstance().getId()) {


                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "lastSeen_" + id, Long.parseLong(msg)).apply();

                        if (App.getInstance().getCurrentChatId() != Long.valueOf(id)) return;


                        Intent intent = new Intent("byh.typing_end");
                        intent.putExtra("task", 0);
                        intent.putExtra("status", 100);

                        context.sendBroadcast(intent);
                        return;

                    } else return;
                }

            // Stacked friend requests. They use the same scheme as type 3 with their own
            // 77-prefixed keys but share the "pogcms" period.
            case 77:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowFriendsRequestsGCM() != 1) return;
                    } else return;


                    Long timeNowSec = System.currentTimeMillis() / 1000;

                    // friend requests are counted and shown together at most once per period
                    if (!App.getPrefs().contains(App.getInstance().getKeyPrefix() + "77previus_gcm_friend")) {
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77previus_gcm_friend", 0).apply();
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", 1).apply();
                    }

                    long previousDate = App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "77previus_gcm_friend", 0);
                    long period = 3600;//one hour
                    if (App.getPrefs().contains("pogcms")) {
                        period = App.getPrefs().getLong("pogcms", 0);
                    }

                    if (MainActivity.inBackground && previousDate + period < timeNowSec) {

                        // %n becomes the stacked request count, which includes the current
                        // request, counted the same way as for likes.
                        text = context.getString(R.string.label_gcm_friend_request).replace("%n", "" + App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", 0));

                        showNotification(77, "", context.getString(R.string.friend_request), text, "", 0, context);

                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77previus_gcm_friend", timeNowSec).apply();
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", 1).apply();
                    } else {
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", 0) + 1).apply();
                    }

                    return;
                }

            // Only validates the recipient. Both outcomes return without any effect.
            case 30:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {

                    } else return;
                }

                return;

            // No sign-in or accountId check. Throttling uses the sender's own timestamps instead
            // of the device clock.
            case 31:

                try {
                    // payload: notification data, interval in hours, send time
                    String[] msgParts = msg.split("___");
                    String notificationData = msgParts[0];
                    // Hours are converted to seconds; for example, "24" gives 86400. Missing parts
                    // throw ArrayIndexOutOfBoundsException and a non-number throws
                    // NumberFormatException. Neither is a JSONException, so both reach
                    // onMessageReceived.
                    int interval = Integer.parseInt(msgParts[1]) * 60 * 60;
                    long sendTime = Long.parseLong(msgParts[2]);

                    // Only link and sound_vibrate are taken from this payload. The title and text
                    // come from string resources.
                    JSONObject json = parsePayload(notificationData);

                    // The first daily message only seeds the stored time. With a non-negative
                    // interval, previous + interval < sendTime is then false, so that message
                    // never notifies.
                    if (!App.getPrefs().contains("hhh2previus_time"))
                        App.getPrefs().edit().putLong("hhh2previus_time", sendTime).apply();

                    long previousTime = App.getPrefs().getLong("hhh2previus_time", 0);


                    // Example: stored 1000, interval 86400, sendTime 87401 gives 87400 < 87401, so
                    // it notifies and stores 87401. In the foreground nothing is stored, so a
                    // later background message can still notify.
                    if (MainActivity.inBackground && previousTime + interval < sendTime) {

                        String dailyTitle = context.getString(R.string.daily_notif_title);
                        String dailyText = context.getString(R.string.daily_notif_text);

                        showNotification(31, json.getString("link"), dailyTitle, dailyText, json.getString("sound_vibrate"), 0, context);

                        App.getPrefs().edit().putLong("hhh2previus_time", sendTime).apply();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                return;

            // Moderation results (1001 to 1008) have no permission check. Once addressed to this
            // user, they always raise the count and notify.
            case 1001:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    text = context.getString(R.string.label_gcm_media_approve);
                }

                showNotification(1001, "", title, text, "", 0, context);
                return;

            case 1002:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    text = context.getString(R.string.label_gcm_media_reject);
                }

                showNotification(1002, "", title, text, "", 0, context);
                return;

            case 1003:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    text = context.getString(R.string.label_gcm_profile_photo_approve);
                }

                showNotification(1003, "", title, text, "", 0, context);
                return;

            case 1004:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                        // A rejected profile photo also clears the photo URL held in App.
                        App.getInstance().setPhotoUrl("");
                    } else return;

                    text = context.getString(R.string.label_gcm_profile_photo_reject);
                }

                showNotification(1004, "", title, text, "", 0, context);
                return;

            // Shows the same approval label as 1003 under its own notification id.
            case 1005:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    text = context.getString(R.string.label_gcm_profile_photo_approve);
                }

                showNotification(1005, "", title, text, "", 0, context);
                return;

            // Shows the same rejection label as 1004, but it leaves the stored photo URL as it is.
            case 1006:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    text = context.getString(R.string.label_gcm_profile_photo_reject);
                }

                showNotification(1006, "", title, text, "", 0, context);
                return;

            case 1007:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    text = context.getString(R.string.label_gcm_profile_cover_approve);
                }

                showNotification(1007, "", title, text, "", 0, context);
                return;

            case 1008:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                        // A rejected cover also clears the cover URL held in App.
                        App.getInstance().setCoverUrl("");
                    } else return;

                    text = context.getString(R.string.label_gcm_profile_cover_reject);
                }

                showNotification(1008, "", title, text, "", 0, context);
                return;

            default:
                return;
        }

    }

    /**
     * Splits a ##-delimited string into title, text, sound_vibrate and the optional link and lang.
     * For example, "Hi##Body##10" gives an empty link and lang. Trailing empty parts are dropped
     * by split, and fewer than three parts throws ArrayIndexOutOfBoundsException, because only
     * JSONException is caught.
     */
    private static JSONObject parsePayload(String payload) {
        JSONObject json = new JSONObject();
        try {
            String[] parts = payload.split("##");

            json.put("title", parts[0]);
            json.put("text", parts[1]);
            json.put("sound_vibrate", parts[2]);
            // Defaults are put first, so callers can read "link" and "lang" with getString without
            // getting a JSONException.
            json.put("link", "");
            if (parts.length > 3) json.put("link", parts[3]);
            json.put("lang", "");
            if (parts.length > 4) json.put("lang", parts[4]);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }

    }

    /**
     * Posts one notification under the given id, replacing any earlier one with the same id. A
     * link longer than one character opens in a viewer when tapped; otherwise AppActivity opens.
     * Any exception is printed and nothing is posted.
     */
    public static void showNotification(int id, String link, String title, String text, String sound_vibrate, int show_vibrate, Context c) {

        try {


            Intent inAppIntent = null;


            RemoteViews remoteViews = new RemoteViews(c.getPackageName(), R.layout.custom_push);
            remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);

            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, text);


            NotificationCompat.Builder builder;

            // The channel id starts as the numeric id, but on Android O and later it is replaced
            // with "com.myApp". Each notification is marked as a summary of the same group.
            builder = new NotificationCompat.Builder(c, String.valueOf(id))
                    .setGroup("group_key")
                    .setGroupSummary(true)
                    .setAutoCancel(true)

                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher);


            // Uri.parse accepts an empty link, so this intent is built every time. It is used only
            // when link has more than one character.
            Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            resultIntent.setAction(Intent.ACTION_VIEW);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            inAppIntent = new Intent(c, AppActivity.class);
            inAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            // addParentStack adds the parent activities declared for AppActivity, so Back from the
            // opened screen returns through them.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
            stackBuilder.addParentStack(AppActivity.class);

            // a link opens in a viewer, otherwise the app is opened
            if (link.length() > 1) {
                stackBuilder.addNextIntent(resultIntent);
            } else {
                stackBuilder.addNextIntent(inAppIntent);
            }


            // Request code 0 with FLAG_UPDATE_CURRENT. A matching PendingIntent that already
            // exists gets its extras updated instead of a new one being created.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            builder.setContentIntent(resultPendingIntent);


            final NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("com.myApp");
            }

            // Creating the channel on every post is harmless. Android treats a second creation
            // with the same id as an update of its name and description only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "com.myApp";
                NotificationChannel channel = new NotificationChannel(channelId, "My App", NotificationManager.IMPORTANCE_DEFAULT);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }


            // "10" gives the default sound, "01" the default vibration, and "11" both. Any other
            // value, including "", leaves the defaults unset.
            if (sound_vibrate.equals("10")) builder.setDefaults(Notification.DEFAULT_SOUND);
            else if (sound_vibrate.equals("01"))
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            else if (sound_vibrate.equals("11"))
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);


            notificationManager.notify(id, builder.build());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has an empty body, so the two callbacks below pass their descriptions here and nothing
     * further happens.
     */
    private void logMessage(String message) {

    }

    @Override
    public void onMessageSent(String msgId) {
        logMessage("Upstream message sent. Id=" + msgId);
    }

    @Override
    public void onDeletedMessages() {
        logMessage("Deleted messages on server");
    }

    /**
     * "rvc" messages bypass handleDataMessage. Every other payload goes through it. Any exception,
     * including a missing "type", is logged and the message is lost.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map data = remoteMessage.getData();

            if (data.get("type").toString().equals("rvc")) {

                // Since Android 5.0, getRunningTasks reports only the caller's own tasks. The top
                // activity of this app's task is what gets compared.
                Activity activity = MainActivity.activity;
                String currentActivityClassName = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningTasks(1).get(0).topActivity.getClassName();
                // isVideoChatActive also lets the message through when RandomVideoChat is not on
                // top. Otherwise the message is dropped.
                if (currentActivityClassName.equals("ir.s95.randomchat.RandomVideoChat")
                        || MainActivity.isVideoChatActive) {
                    Intent intent = new Intent("receivedVideoChatMessage");
                    // The marker is removed wherever it occurs in msg. LocalBroadcastManager
                    // delivers only to receivers registered in this process.
                    intent.putExtra("message", data.get("msg").toString().replace(videoMessageMarker, ""));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                }
            } else {
                // Every type other than "rvc" goes here with the application context.
                handleDataMessage(getApplicationContext(), data);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewToken(String token) {

        // The token is only handed to App.setGcmToken; this service does nothing else with it.
        App.getInstance().setGcmToken(token);
    }

}
