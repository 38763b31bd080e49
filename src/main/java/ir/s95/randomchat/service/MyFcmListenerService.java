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
import androidx.core.app.NotificationManagerCompat;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService implements Constants {


    /**
     * Removed from video chat message text before forwarding. It is public and mutable, so other
     * code can change what gets stripped.
     */
    public static String videoMessageMarker = "h@os@sad5wq#e45@";

    /**
     * Dispatches one FCM data payload by its numeric "type". The keys msg, type, id and accountId
     * must be present, and type must parse as an integer. Otherwise toString() or Integer.valueOf
     * throws, the exception reaches the catch-all in onMessageReceived, which logs it, and the
     * message is dropped.
     */
    private static void handleDataMessage(Context context, Map data) {

        String appName = context.getString(R.string.app_name);
        String ttl = "";
        String tip = "";


        String key_msg = "";
        String key_type = "";
        String key_id = "";
        String key_accountId = "";
        String key_msgId = "";
        String key_msgFromUserId = "";
        String key_msgFromUserState = "";
        String key_msgFromUserVerify = "";
        String key_msgFromUserUsername = "";
        String key_msgFromUserFullname = "";
        String key_msgFromUserPhotoUrl = "";
        String key_msgMessage = "";
        String key_msgImgUrl = "";
        String key_stickerImgUrl = "";
        String key_stickerId = "";
        String key_msgCreateAt = "0";
        String key_msgDate = "";
        String key_msgTimeAgo = "";
        String key_msgRemoveAt = "";


        key_msg = data.get("msg").toString();
        key_type = data.get("type").toString();
        key_id = data.get("id").toString();
        key_accountId = data.get("accountId").toString();

        // Only type 9 carries the per-message fields. msgId, msgFromUserId, msgFromUserState,
        // msgFromUserVerify, msgCreateAt, msgDate, msgTimeAgo and msgRemoveAt are then mandatory,
        // and the rest fall back to "".
        if (Integer.valueOf(key_type) == 9) {
            key_msgId = data.get("msgId").toString();
            key_msgFromUserId = data.get("msgFromUserId").toString();
            key_msgFromUserState = data.get("msgFromUserState").toString();
            key_msgFromUserVerify = data.get("msgFromUserVerify").toString();
            key_msgFromUserUsername = "";
            key_msgFromUserFullname = "";
            key_msgFromUserPhotoUrl = "";

            if (data.containsKey("msgFromUserUsername"))
                key_msgFromUserUsername = data.get("msgFromUserUsername").toString();
            if (data.containsKey("msgFromUserFullname"))
                key_msgFromUserFullname = data.get("msgFromUserFullname").toString();
            if (data.containsKey("msgFromUserPhotoUrl"))
                key_msgFromUserPhotoUrl = data.get("msgFromUserPhotoUrl").toString();

            if (data.containsKey("msgMessage"))
                key_msgMessage = data.get("msgMessage").toString();

            if (data.containsKey("msgImgUrl"))
                key_msgImgUrl = data.get("msgImgUrl").toString();

            if (data.containsKey("stickerImgUrl"))
                key_stickerImgUrl = data.get("stickerImgUrl").toString();

            if (data.containsKey("stickerId"))
                key_stickerId = data.get("stickerId").toString();

            key_msgCreateAt = data.get("msgCreateAt").toString();
            key_msgDate = data.get("msgDate").toString();
            key_msgTimeAgo = data.get("msgTimeAgo").toString();
            key_msgRemoveAt = data.get("msgRemoveAt").toString();

        }


        long openNotifTime = System.currentTimeMillis();
        ttl = context.getString(R.string.label_gcm_message);

        // Every case ends in a return, so no case falls through into the next one. Keep that true
        // when adding a type. Unknown types reach default and are ignored.
        switch (Integer.valueOf(key_type)) {
            case 1:

                Intent mainIntent = new Intent(context, AppActivity.class);
                long myUserId = App.getInstance().getId();

                // The call is closed only when AppActivity.activeCall is non-empty. This depends
                // on MainActivity.activity and CallActivity.activeActivity being live, or it
                // throws to the outer catch.
                if (key_msg.contains("rrr55iiii77oooo88")) {
                    // restart the app screen and close the running call
                    if (!AppActivity.activeCall.equals("")) {
                        Intent openActivity1 = new Intent(context, AppActivity.class);

                        MainActivity.activity.startActivity(openActivity1);
                        MainActivity.activity.finish();
                        CallActivity.activeActivity.finish();
                    }

                } else if (key_msg.contains("rrrqwe213asdqwe123y21oo88")) {

                    String balanceId = "";
                    // replace removes every occurrence of the marker, so a marker followed by "42"
                    // gives balanceId "42".
                    balanceId = key_msg.replace("rrrqwe213asdqwe123y21oo88", "");
                    Intent openActivity1 = new Intent(context, BalanceActivity.class);
                    openActivity1.putExtra("rrrqwe213asdqwe123y21oo88", balanceId);
                    // This starts from MainActivity.activity, not the service context, so a
                    // MainActivity instance must exist.
                    MainActivity.activity.startActivity(openActivity1);
                    String text = "idpay: " + balanceId;

                } else {

                    JSONObject json = null;
                    try {
                        json = parsePayload(key_msg);

                        ttl = json.getString("title");
                        tip = json.getString("text");
                        // A missing lang is "" after parsePayload, so it differs from any
                        // non-empty app language and translation is attempted.
                        if (!json.getString("lang").equals(App.getInstance().getLanguage())) {
                            String ttl_temp = MainActivity.translateText(json.getString("title"));
                            String tip_temp = MainActivity.translateText(json.getString("text"));
                            // A translation replaces the original only if it is non-empty and
                            // actually differs.
                            if (ttl_temp.length() > 0 && !ttl_temp.equals(ttl))
                                ttl = ttl_temp;
                            if (tip_temp.length() > 0 && !tip_temp.equals(tip))
                                tip = tip_temp;
                        }

                        showNotification(1, json.getString("link"), ttl, tip, json.getString("sound_vibrate"), 0, context);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;


            case 2:

                // Id 0 means no signed-in user. Type 2 has no account or setting check beyond
                // that.
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {

                    tip = key_msg;
                    NotificationCompat.Builder builder2 = new NotificationCompat.Builder(context, "my_channel_01")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(ttl)
                            .setContentText(tip);
                    Intent openActivity = new Intent(context, AppActivity.class);
                    openActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    showNotification(2, "", ttl, tip, "", 0, context);

                    return;
                }

            case 3:

                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    // The account match is a string comparison, so an accountId with leading zeros
                    // or spaces does not match. Type 9 and the seen and typing types compare
                    // numerically instead.
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        // The count is raised before the setting check, so disabled notifications
                        // still count.
                        if (App.getInstance().getAllowLikesGCM() != 1) return;
                    } else return;


                    // These are seconds, so they are compatible with the stored timestamp and with
                    // "pogcms".
                    Long timeNowSec = System.currentTimeMillis() / 1000;

                    // likes are counted and shown together at most once per period
                    if (!App.getPrefs().contains(App.getInstance().getKeyPrefix() + "3previus_gcm_like")) {
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3previus_gcm_like", 0).apply();
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", 1).apply();
                    }

                    long previusDate = App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "3previus_gcm_like", 0);
                    long period = 3600;//one hour
                    // "pogcms" overrides the period for both the like and the friend-request
                    // throttles. It is read as a long in seconds and is not prefixed per user.
                    if (App.getPrefs().contains("pogcms")) {
                        period = App.getPrefs().getLong("pogcms", 0);
                    }

                    // With period 3600 and the last notification at 10000, a like at 12000 only
                    // increments the counter because 13600 < 12000 is false. A like at 14000 shows
                    // the accumulated count.
                    if (MainActivity.inBackground && previusDate + period < timeNowSec) {

                        // %n in the label is replaced by the accumulated counter value.
                        tip = context.getString(R.string.label_likes_profile).replace("%n", "" + App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", 0));

                        showNotification(3, "", context.getString(R.string.new_likes), tip, "", 0, context);

                        // After showing, the timestamp moves to now and the counter restarts at 1,
                        // not 0.
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3previus_gcm_like", timeNowSec).apply();
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", 1).apply();
                    } else {
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "3stack_gcm_like", 0) + 1).apply();
                    }

                    return;

                }

            case 6:

                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowCommentsGCM() != 1) return;
                    } else return;

                    tip = context.getString(R.string.label_gcm_comment);
                    showNotification(6, "", ttl, tip, "", 0, context);

                }
                return;
            case 7:

                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowFriendsRequestsGCM() != 1) return;
                    } else return;

                    tip = context.getString(R.string.label_gcm_friend_request).replace("%n", "1");
                }

                showNotification(7, "", ttl, tip, "", 0, context);
                return;
            case 8:

                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    // Type 8 checks only the account and has no counter or setting gate.
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {


                    } else return;
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_01")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(ttl)
                        .setContentText(key_msg);


                tip = key_msg;
                Intent openActivity = new Intent(context, AppActivity.class);
                openActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                showNotification(8, "", ttl, tip, "", 0, context);
                return;

            case 9:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.valueOf(key_accountId) != App.getInstance().getId()) return;
                }


                try {
                    JSONObject json_obj = DialogsFragment.parseMessage(key_msgMessage);

                    String message_type = json_obj.get("action").toString();


                    // Single-letter keys: c is create time, u is username, n is full name, g is
                    // translation, p is photo URL without the fixed server prefix, m is the raw
                    // message, t is the receiving account and f is the sender id.
                    JSONObject json_in_object = new JSONObject();

                    json_in_object.put("c", key_msgCreateAt);
                    json_in_object.put("u", key_msgFromUserUsername);
                    json_in_object.put("n", key_msgFromUserFullname);
                    String page2 = "";
                    // Only actions "e" and "s" get a translation. The others store "" in g.
                    if (message_type.equals("e") || message_type.equals("s")) {
                        page2 = MainActivity.translateText(json_obj.get("message").toString());
                    }
                    json_in_object.put("g", page2);
                    json_in_object.put("p", key_msgFromUserPhotoUrl.replace("https://chat.example/randomchat/photo/", ""));
                    json_in_object.put("m", key_msgMessage);
                    json_in_object.put("t", key_accountId);
                    json_in_object.put("f", key_msgFromUserId);

                    JSONArray json_array = new JSONArray();
                    json_array.put(json_in_object);

                    // The message is saved before the refresh broadcast so receivers that reload
                    // already see it. This happens whether or not a notification follows.
                    DialogsFragment.saveIncomingMessages(json_array, null);

                    Intent brodcastRefresh = new Intent("byh.refresh");
                    // This is a global broadcast, unlike the LocalBroadcastManager path for video
                    // chat. Receivers must register on a Context.
                    context.sendBroadcast(brodcastRefresh);

                    // If the sender's chat is open, the message goes straight to the chat screen
                    // and no unread count or notification follows. msgId, state, verify and
                    // msgCreateAt must fit in an int, or Integer.valueOf throws outside the
                    // JSONException catch.
                    if (App.getInstance().getCurrentChatId() == Long.valueOf(key_msgFromUserId)) {

                        Intent intent = new Intent("byh.chat");
                        // The text and sender go to this app's own receivers only.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("task", 0);
                        intent.putExtra("status", 100);

                        intent.putExtra("msgId", Integer.valueOf(key_msgId));
                        intent.putExtra("msgFromUserId", Long.valueOf(key_msgFromUserId));
                        intent.putExtra("msgFromUserState", Integer.valueOf(key_msgFromUserState));
                        intent.putExtra("msgFromUserVerify", Integer.valueOf(key_msgFromUserVerify));
                        intent.putExtra("msgFromUserUsername", key_msgFromUserUsername);
                        intent.putExtra("msgFromUserFullname", key_msgFromUserFullname);
                        intent.putExtra("msgFromUserPhotoUrl", key_msgFromUserPhotoUrl);
                        intent.putExtra("msgMessage", key_msgMessage);
                        intent.putExtra("msgTranslate", json_in_object.getString("g"));
                        intent.putExtra("msgCreateAt", Integer.valueOf(key_msgCreateAt));
                        intent.putExtra("msgDate", key_msgDate);
                        context.sendBroadcast(intent);

                        return;
                    } else {
                        // The unread count and notification are skipped only when the app is in
                        // the foreground with pageIndex 5.
                        if (MainActivity.pageIndex != 5 || MainActivity.inBackground) {

                            // The count only moves from 0 to 1 here. Further messages leave it
                            // unchanged.
                            if (App.getInstance().getMessagesCount() == 0)
                                App.getInstance().setMessagesCount(App.getInstance().getMessagesCount() + 1);


                            if (App.getInstance().getAllowMessagesGCM() == 1) {//if show notification

                                // Only action "s" produces a notification. Other actions end here
                                // after being saved.
                                if (!json_obj.getString("action").equals("s"))
                                    return;


                                String notificationTip = "";
                                String notificationTtl = "";
                                // A message with empty text is shown with the image label.
                                if (json_obj.getString("message").length() > 0)
                                    notificationTip = json_obj.getString("message");
                                else notificationTip = context.getString(R.string.image);

                                if (key_msgFromUserFullname.length() > 0)
                                    notificationTtl = key_msgFromUserFullname;
                                else notificationTtl = ttl;

                                Intent openActivity1 = new Intent(context, AppActivity.class);
                                openActivity1.putExtra("pageId", 5);
                                openActivity1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                showNotification(9, "", notificationTtl, notificationTip, "", 0, context);
                            }

                            return;
                        } else {
                            return;
                        }
                    }


                } catch (JSONException e) {
                    String text = "";
                    text = "  JSONException: " + e.toString();
                    return;
                }


            case 10:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowCommentsGCM() != 1) return;
                    } else return;

                    tip = context.getString(R.string.label_gcm_comment_reply);
                    showNotification(10, "", ttl, tip, "", 0, context);

                }
                return;
            case 12:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        // Accepted requests raise the new-friends count, not the notifications
                        // count.
                        App.getInstance().setNewFriendsCount(App.getInstance().getNewFriendsCount() + 1);

                        if (App.getInstance().getAllowFriendsRequestsGCM() != 1) return;
                    } else return;

                    tip = context.getString(R.string.label_gcm_friend_request_accepted);

                    NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context, "my_channel_01")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(ttl)
                            .setContentText(tip);

                    Intent resultIntent1 = new Intent(context, FriendsActivity.class);
                    resultIntent1.putExtra("gcm", true);
                    resultIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(context);
                    stackBuilder1.addParentStack(FriendsActivity.class);
                    stackBuilder1.addNextIntent(resultIntent1);
                    PendingIntent resultPendingIntent1 =
                            stackBuilder1.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    builder1.setContentIntent(resultPendingIntent1);

                    showNotification(12, "", ttl, tip, "", 0, context);
                }
                return;
            case 14:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowGiftsGCM() != 1) return;
                    } else return;

                    tip = context.getString(R.string.label_gcm_gift);
                }

                showNotification(14, "", ttl, tip, "", 0, context);
                return;

            case 15:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.valueOf(key_accountId) == App.getInstance().getId()) {

                        // This records the partner's last-seen value under lastSeen_<id>. msg must
                        // be numeric. A broadcast follows only if that partner's chat is open.
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "lastSeen_" + key_id, Long.parseLong(key_msg)).apply();

                        if (App.getInstance().getCurrentChatId() != Long.valueOf(key_id)) return;


                        Intent intent = new Intent("byh.seen");
                        intent.putExtra("task", 0);
                        intent.putExtra("status", 100);

                        context.sendBroadcast(intent);
                        return;

                    } else return;
                }

            case 18:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowCommentsGCM() != 1) return;

                        tip = context.getString(R.string.label_gcm_comment_reply);

                    } else return;
                }

                showNotification(18, "", ttl, tip, "", 0, context);
                return;

            case 19:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowCommentsGCM() != 1) return;
                    } else return;

                    tip = context.getString(R.string.label_gcm_comment);
                }

                showNotification(19, "", ttl, tip, "", 0, context);
                return;

            case 20:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowLikesGCM() != 1) return;
                    } else return;

                    tip = context.getString(R.string.label_gcm_like);
                }

                showNotification(20, "", ttl, tip, "", 0, context);
                return;

            case 25:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        // Matches raise their own count, not the notifications count.
                        App.getInstance().setNewMatchesCount(App.getInstance().getNewMatchesCount() + 1);

                        if (App.getInstance().getAllowMatchesGCM() != 1) return;
                    } else return;

                    tip = context.getString(R.string.label_gcm_new_match_found);

                    NotificationCompat.Builder builder25 = new NotificationCompat.Builder(context, "my_channel_01")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(ttl)
                            .setContentText(tip);


                    Intent resultIntent1 = new Intent(context, MatchesActivity.class);
                    resultIntent1.putExtra("gcm", true);
                    resultIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    TaskStackBuilder stackBuilder25 = TaskStackBuilder.create(context);
                    stackBuilder25.addParentStack(MatchesActivity.class);
                    stackBuilder25.addNextIntent(resultIntent1);
                    PendingIntent resultPendingIntent1 =
                            stackBuilder25.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    builder25.setContentIntent(resultPendingIntent1);

                    showNotification(25, "", ttl, tip, "", 0, context);
                }

                return;

            case 27:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {

                    if (Long.valueOf(key_accountId) == App.getInstance().getId()) {


                        // Typing events also refresh the last-seen value, with the same numeric
                        // msg rule as type 15.
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "lastSeen_" + key_id, Long.parseLong(key_msg)).apply();

                        if (App.getInstance().getCurrentChatId() != Long.valueOf(key_id)) return;


                        Intent intent = new Intent("byh.typing_start");
                        intent.putExtra("task", 0);
                        intent.putExtra("status", 100);

                        context.sendBroadcast(intent);
                        return;

                    } else return;
                }

            case 28:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {

                    if (Long.valueOf(key_accountId) == App.getInstance().getId()) {


                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "lastSeen_" + key_id, Long.parseLong(key_msg)).apply();

                        if (App.getInstance().getCurrentChatId() != Long.valueOf(key_id)) return;


                        Intent intent = new Intent("byh.typing_end");
                        intent.putExtra("task", 0);
                        intent.putExtra("status", 100);

                        context.sendBroadcast(intent);
                        return;

                    } else return;
                }

            case 77:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                        if (App.getInstance().getAllowFriendsRequestsGCM() != 1) return;
                    } else return;


                    Long timeNowSec = System.currentTimeMillis() / 1000;

                    // friend requests are counted and shown together at most once per period
                    if (!App.getPrefs().contains(App.getInstance().getKeyPrefix() + "77previus_gcm_friend")) {
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77previus_gcm_friend", 0).apply();
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", 1).apply();
                    }

                    long previusDate = App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "77previus_gcm_friend", 0);
                    long period = 3600;//one hour
                    if (App.getPrefs().contains("pogcms")) {
                        period = App.getPrefs().getLong("pogcms", 0);
                    }

                    if (MainActivity.inBackground && previusDate + period < timeNowSec) {

                        tip = context.getString(R.string.label_gcm_friend_request).replace("%n", "" + App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", 0));

                        showNotification(77, "", context.getString(R.string.friend_request), tip, "", 0, context);

                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77previus_gcm_friend", timeNowSec).apply();
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", 1).apply();
                    } else {
                        App.getPrefs().edit().putLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", App.getPrefs().getLong(App.getInstance().getKeyPrefix() + "77stack_gcm_friend", 0) + 1).apply();
                    }

                    return;
                }

            case 30:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    // Type 30 only validates the account and then does nothing.
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {

                    } else return;
                }

                return;

            case 31:

                Intent openActivity2 = new Intent(context, AppActivity.class);
                long MyUserIdDaynotif = App.getInstance().getId();
                try {
                    // payload: notification data, interval in hours, send time
                    String[] key_msg_array = key_msg.split("___");
                    // The payload is split on "___" into notification data, interval and send
                    // time. Fewer than three parts throws ArrayIndexOutOfBoundsException, and a
                    // non-numeric part throws NumberFormatException. Neither is a JSONException,
                    // so both escape to onMessageReceived.
                    String key_msg_1 = key_msg_array[0];
                    // The interval arrives in hours and is turned into seconds to compare with the
                    // send time, so "24" becomes 86400. Because the product is an int, any value
                    // above 596523 hours overflows.
                    int key_msg_2 = Integer.parseInt(key_msg_array[1]) * 60 * 60;
                    long key_msg_3 = Long.parseLong(key_msg_array[2]);

                    JSONObject json = parsePayload(key_msg_1);

                    // The first payload only records its send time and is never shown. For
                    // example, if the first arrives at T with 24h, T + 86400 < T is false. The
                    // next one at T + 90000 is shown and becomes the new reference. The key has no
                    // user prefix, so it is shared across accounts.
                    if (!App.getPrefs().contains("hhh2previus_time"))
                        App.getPrefs().edit().putLong("hhh2previus_time", key_msg_3).apply();

                    long previusDate2 = App.getPrefs().getLong("hhh2previus_time", 0);


                    // This compares the server-supplied send time, not the device clock, and shows
                    // the notification only while the app is in the background.
                    if (MainActivity.inBackground && previusDate2 + key_msg_2 < key_msg_3) {

                        json.getString("title");
                        json.getString("text");

                        String ttl_dayNotif = context.getString(R.string.daily_notif_title);
                        String tip_dayNotif = context.getString(R.string.daily_notif_text);

                        showNotification(31, json.getString("link"), ttl_dayNotif, tip_dayNotif, json.getString("sound_vibrate"), 0, context);

                        App.getPrefs().edit().putLong("hhh2previus_time", key_msg_3).apply();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    String cat = "JSONException: ";
                    cat += e.toString();
                    return;
                }

                return;

            case 1001:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        // Types 1001 to 1008 have no per-type setting. They always notify the
                        // matching account.
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    tip = context.getString(R.string.label_gcm_media_approve);
                }

                showNotification(1001, "", ttl, tip, "", 0, context);
                return;

            case 1002:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    tip = context.getString(R.string.label_gcm_media_reject);
                }

                showNotification(1002, "", ttl, tip, "", 0, context);
                return;

            case 1003:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    tip = context.getString(R.string.label_gcm_profile_photo_approve);
                }

                showNotification(1003, "", ttl, tip, "", 0, context);
                return;

            case 1004:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                        // A rejected photo clears the stored photo URL.
                        App.getInstance().setPhotoUrl("");
                    } else return;

                    tip = context.getString(R.string.label_gcm_profile_photo_reject);
                }

                showNotification(1004, "", ttl, tip, "", 0, context);
                return;

            case 1005:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    tip = context.getString(R.string.label_gcm_profile_photo_approve);
                }

                showNotification(1005, "", ttl, tip, "", 0, context);
                return;

            case 1006:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    tip = context.getString(R.string.label_gcm_profile_photo_reject);
                }

                showNotification(1006, "", ttl, tip, "", 0, context);
                return;

            case 1007:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                    } else return;

                    tip = context.getString(R.string.label_gcm_profile_cover_approve);
                }

                showNotification(1007, "", ttl, tip, "", 0, context);
                return;

            case 1008:
                if (App.getInstance().getId() == 0) {// current user is none
                    return;
                } else {
                    if (Long.toString(App.getInstance().getId()).equals(key_accountId)) {
                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);
                        // A rejected cover clears the stored cover URL.
                        App.getInstance().setCoverUrl("");
                    } else return;

                    tip = context.getString(R.string.label_gcm_profile_cover_reject);
                }

                showNotification(1008, "", ttl, tip, "", 0, context);
                return;

            default:
                return;
        }

    }

    /**
     * Turns "title##text##sound_vibrate[##link[##lang]]" into a JSONObject. link and lang default
     * to "". For example, "Hi##Body##11" gives title "Hi", text "Body", sound_vibrate "11" and
     * link "". Fewer than three parts throws ArrayIndexOutOfBoundsException, which this catch does
     * not handle. String.split drops trailing empty parts, so "a##b##11##" still yields three.
     */
    private static JSONObject parsePayload(String pl) {
        JSONObject json = new JSONObject();
        try {
            String[] key_msg_array = pl.split("##");

            json.put("title", key_msg_array[0]);
            json.put("text", key_msg_array[1]);
            json.put("sound_vibrate", key_msg_array[2]);
            json.put("link", "");
            if (key_msg_array.length > 3) json.put("link", key_msg_array[3]);
            json.put("lang", "");
            if (key_msg_array.length > 4) json.put("lang", key_msg_array[4]);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }

    }

    /**
     * Shows a notification whose id is also the notify id, so a new notification of the same type
     * replaces the previous one. Every exception is swallowed, so a failure shows nothing.
     */
    public static void showNotification(int id, String link, String title, String text, String sound_vibrate, int show_vibrate, Context c) {

        try {


            Intent inAppIntent = null;


            String notificationStr = "";
            notificationStr += link + "   " + title + "   " + text + "   ";

            RemoteViews remoteViews = new RemoteViews(c.getPackageName(), R.layout.custom_push);
            remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);

            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, text);


            NotificationCompat.Builder builder;

            builder = new NotificationCompat.Builder(c, String.valueOf(id))
                    .setGroup("group_key")
                    .setGroupSummary(true)
                    .setAutoCancel(true)

                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher);


            Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            resultIntent.setAction(Intent.ACTION_VIEW);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            inAppIntent = new Intent(c, AppActivity.class);
            inAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
            stackBuilder.addParentStack(AppActivity.class);

            // a link opens in a viewer, otherwise the app is opened
            if (link.length() > 1) {
                stackBuilder.addNextIntent(resultIntent);
            } else {
                stackBuilder.addNextIntent(inAppIntent);
            }


            // Request code 0 with FLAG_UPDATE_CURRENT: when the intents match an earlier
            // notification's intents, the existing PendingIntent is updated rather than a new one
            // being created.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            builder.setContentIntent(resultPendingIntent);


            final NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O a channel is mandatory. The String.valueOf(id) channel given to the
            // builder is overridden, so all types share "com.myApp".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("com.myApp");
            }

            // This runs on every notification. Creating a channel that already exists does not
            // reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "com.myApp";
                NotificationChannel channel = new NotificationChannel(channelId, "My App", NotificationManager.IMPORTANCE_DEFAULT);
                if (mNotificationManager != null)
                    mNotificationManager.createNotificationChannel(channel);
            }


            // Two flags, sound then vibrate: "10" is sound, "01" is vibrate and "11" is both. Any
            // other value, including "", leaves defaults unset.
            if (sound_vibrate.equals("10")) builder.setDefaults(Notification.DEFAULT_SOUND);
            else if (sound_vibrate.equals("01"))
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            else if (sound_vibrate.equals("11"))
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);


            int notID = new Random().nextInt(9999);
            NotificationManagerCompat.from(c);
            mNotificationManager.notify(id, builder.build());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logMessage(String message) {

    }

    @Override
    public void onMessageSent(String s) {
        logMessage("Upstream message sent. Id=" + s);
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
    public void onMessageReceived(RemoteMessage rm) {
        try {
            Map data = rm.getData();

            if (data.get("type").toString().equals("rvc")) {

                Activity activity = MainActivity.activity;
                getApplicationContext();
                // This needs MainActivity.activity to be non-null and at least one running task to
                // be reported. Otherwise it throws and the message is dropped.
                String currentActivityClassName = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningTasks(1).get(0).topActivity.getClassName();
                // Forwarding happens only when that screen is on top or
                // MainActivity.isVideoChatActive is set. Otherwise the message is discarded.
                if (currentActivityClassName.equals("ir.s95.randomchat.RandomVideoChat")
                        || MainActivity.isVideoChatActive) {
                    Intent intent = new Intent("receivedVideoChatMessage");
                    // The marker is stripped from the text before it is forwarded. Receivers must
                    // register through LocalBroadcastManager to get it.
                    intent.putExtra("message", data.get("msg").toString().replace(videoMessageMarker, ""));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                }
            } else {
                handleDataMessage(getApplicationContext(), data);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewToken(String s) {

        // The new token is only stored here and is not sent anywhere from this class.
        App.getInstance().setGcmToken(s);
    }

}
