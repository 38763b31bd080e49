/*
 * Static helpers behind a profile card's friend and chat buttons. changeFriendStatus sends the
 * request through SocialApi, moves the Friend's status to its next value locally without waiting
 * for the reply, and redraws the button through updateFriendStatusUi; startChat builds the chat
 * intent from the Friend. updateFriendButton, onAddFriendClick and openChat only forward to them.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.s95.randomchat.api.SocialApi;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.Friend;

/**
 * The add-friend and chat buttons of a profile card (friends list, hot game, profile screen).
 * Friend status: 0 none, 1 a request from them waits for me, 2 my request waits, 3 friends. The
 * unused argument is null at every call site.
 */
public class FriendStatusHelper {

    /**
     * Shows the status on the button: add friend, accept, request sent or friends. The check
     * icon shows only for friends.
     */
    public static void updateFriendStatusUi(Friend friend, Activity activity, Object unused, LinearLayout button, TextView text, ImageView icon) {
        // Indexed by the status, so it must be 0 to 3: status 2 shows label_friend_request_sent,
        // and any other value throws ArrayIndexOutOfBoundsException.
        int[] labels = {R.string.action_add_friend, R.string.action_accept, R.string.label_friend_request_sent, R.string.label_friends};
        text.setText(labels[friend.getFriendStatus()]);
        icon.setVisibility(friend.getFriendStatus() == 3 ? View.VISIBLE : View.GONE);
    }

    public static void updateFriendButton(Friend friend, Activity activity, Object unused, LinearLayout button, TextView text, ImageView icon) {
        updateFriendStatusUi(friend, activity, unused, button, text, icon);
    }

    /**
     * Sends the request (status 0) or accepts theirs (status 1); otherwise withdraws the request
     * or ends the friendship; the button then shows the status the server keeps (2, 3 or 0).
     * Nothing happens when detached is true (the caller's screen is gone). The toasts go to
     * activity, or to the button's screen when activity is null.
     */
    public static void changeFriendStatus(Friend friend, Activity activity, boolean detached, Object unused, LinearLayout button, TextView text, ImageView icon) {
        if (detached) return;
        int status = friend.getFriendStatus();
        // For status 1, add is true and the status becomes 3; for status 3, add is false and it
        // becomes 0.
        boolean add = status < 2;
        // When activity is null, the button's context is cast to Activity, so the button must then
        // sit on an activity's screen or the cast throws.
        new SocialApi(button.getContext()).sendFriendRequest(add, friend.getId(), friend.getName(), activity != null ? activity : (Activity) button.getContext());
        // Set right after the request is queued, not on its reply, so the button changes at once
        // whether or not the server accepts.
        friend.setFriendStatus(status == 0 ? 2 : status == 1 ? 3 : 0);
        updateFriendStatusUi(friend, activity, unused, button, text, icon);
    }

    public static void onAddFriendClick(Friend friend, Activity activity, boolean detached, Object unused, LinearLayout button, TextView text, ImageView icon) {
        changeFriendStatus(friend, activity, detached, unused, button, text, icon);
    }

    /**
     * Opens the chat with this account as the conversations list does. The button stays off for a
     * second against double taps.
     */
    public static void startChat(Friend friend, Activity activity, LinearLayout button) {
        if (!button.isEnabled()) return;
        button.setEnabled(false);
        // After 1000 ms the button is enabled again; taps while it is off return at the check
        // above.
        button.postDelayed(() -> button.setEnabled(true), 1000);
        Intent chatIntent = new Intent(activity, ChatActivity.class);
        chatIntent.putExtra("profileId", friend.getId());
        chatIntent.putExtra("withProfile", friend.getName());
        chatIntent.putExtra("with_user_username", friend.getUsername());
        chatIntent.putExtra("with_user_fullname", friend.getName());
        chatIntent.putExtra("with_user_photo_url", friend.getPhotoUrl());
        // fromUserId is my account id and toUserId the friend's; the name goes in both withProfile
        // and with_user_fullname.
        chatIntent.putExtra("fromUserId", App.getInstance().getId());
        chatIntent.putExtra("toUserId", friend.getId());
        activity.startActivity(chatIntent);
    }

    public static void openChat(Friend friend, Activity activity, LinearLayout button) {
        startChat(friend, activity, button);
    }
}
