/*
 * Every search or call gets a session number. startSearch posts call.search, and each reply goes
 * to onPoll, which schedules the next call.poll under the same number. stopCall and endCall bump
 * the number, so late replies are dropped and the loop ends. A match fills the static partner
 * fields before any message is handled. Messages from the poll and from pushes meet in onRelayed,
 * which removes duplicates by id before onMessage acts on them. The static views, handlers and
 * channel names are shared with the fragment.
 */
package ir.s95.randomchat.call.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.s95.randomchat.AppActivity;
import ir.s95.randomchat.H.LActivity;
import ir.s95.randomchat.MainActivity;
import ir.s95.randomchat.ProfileActivity;
import ir.s95.randomchat.R;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.api.SocialApi;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.dialog.ReportReasonDialog;
import ir.s95.randomchat.videocall.VideoCallFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;

/**
 * The video-call screen: hosts VideoCallFragment and does what it asks through CallControls.
 * activeActivity is the running one, which the restart push finishes while a call is connected
 * (AppActivity.activeCall). The partner is found and the call's messages go through the backend
 * (call.search, call.poll, call.send, call.end), polled while a search or a call is open; the
 * partner's messages may also come as "rvc" pushes. No camera, microphone or renderer can be had
 * here, so no media flows: a match is connected at once and the camera, mic and scaling controls
 * only keep their state.
 */
public class CallActivity extends FragmentActivity implements VideoCallFragment.CallControls,
        ReportReasonDialog.ReportReasonListener {

    /**
     * Cleared in onDestroy only while it still points at this instance, so a newer call screen's
     * reference is kept.
     */
    public static Activity activeActivity;
    public static JSONObject partnerData;
    // The partner's distance in km, which the match carries; 0 when unknown (the age is shown instead).
    public static double partnerDistance;
    // 0: the free call counts down and the user may pay to talk on; otherwise paid when it ends.
    public static int autoPayMode;
    public static CountDownTimer callTimer;
    public static TextView timerText;
    public static View warningLayout;
    public static TextView warningText;
    public static Handler searchHandler;
    public static Handler connectHandler;
    public static String chatChannel = "chat";
    public static String controlChannel = "control";
    public static String gameChannel = "game";
    public static boolean ludoRequested;
    public static boolean ludoInviteReceived;

    /**
     * Milliseconds between one reply and the next call.poll.
     */
    static final int POLL_DELAY = 1000;

    VideoCallFragment fragment;
    // Polls during a call; searchHandler polls during a search (the fragment clears it on a match).
    Handler callHandler = new Handler();
    // Counts the searches and calls; a reply of an earlier one is ignored.
    int session;
    boolean micOn = true;
    long reportedId;
    float reportedDistance;
    // The ids of the partner's messages handled: each comes by the poll, and may come as a push too.
    Set<Long> handledMessages = new HashSet<>();
    // A call message that reached the app as an "rvc" push, handled as a polled one is.
    BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                onRelayed(new JSONObject(intent.getStringExtra("message")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        activeActivity = this;

        timerText = (TextView) findViewById(R.id.timer_text);
        warningLayout = findViewById(R.id.warning_layout);
        warningText = (TextView) findViewById(R.id.warning_text);
        searchHandler = new Handler();
        connectHandler = new Handler();

        fragment = new VideoCallFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
        // Registered here and unregistered in onDestroy, so pushes are handled only while this
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("receivedVideoChatMessage"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.isVideoChatActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainActivity.isVideoChatActive = false;
    }

    @Override
    protected void onDestroy() {
        // A non-empty status means a search or call is open, so the backend is told to end it. The
        // reply is ignored.
        if (!VideoCallFragment.chatStatus.equals("")) request("call.end", null);
        stopCall();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        if (activeActivity == this) activeActivity = null;
        super.onDestroy();
    }

    /**
     * Posts a call method with the fields (name, value, ...); the listener gets the reply, or an
     * empty object (an error) when the network fails.
     */
    void request(String method, Response.Listener<JSONObject> listener, String... fields) {
        // On success a null listener becomes a no-op. On error the listener gets an empty object,
        // whose optBoolean("error", true) is true in onPoll, so the poll is simply scheduled
        // again.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/randomchat/api/v2/method/" + method, null,
                listener != null ? listener : response -> { }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) listener.onResponse(new JSONObject());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // The fields must come as name-value pairs. Given ("channel", "chat", "message",
                // "hi"), two params are added.
                for (int i = 0; i < fields.length; i += 2) params.put(fields[i], fields[i + 1]);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Searches with the partner-gender filter the spinner shows (0 anyone, 1 men, 2 women; sent as
     * the gender wanted, 3 for anyone).
     */
    @Override
    public void startSearch() {
        // Bumping the session makes any reply of an earlier search or call be ignored.
        final int current = ++session;
        ludoRequested = false;
        ludoInviteReceived = false;
        fragment.setChatStatus(VideoCallFragment.searchingStatus);
        // The spinner position is mapped to the gender wanted: 0 sends 3, 1 sends 0 and 2 sends 1.
        int filter = fragment.genderSpinner.getSelectedItemPosition();
        int appVCode = 0;
        try {
            // If the package info can't be read, 0 is sent as the version code.
            appVCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The search reply goes through onPoll like a poll reply, which starts the polling loop.
        request("call.search", response -> onPoll(current, response),
                "sex", Integer.toString(filter > 0 ? filter - 1 : 3), "appVCode", Integer.toString(appVCode));
    }

    /**
     * A reply of call.search or call.poll: the partner's messages, the match (the call is connected
     * at once), or the call's end; then the next poll.
     */
    void onPoll(final int current, JSONObject response) {
        // A reply of an ended or replaced session returns before scheduling, which ends that loop.
        if (current != session) return;
        if (!response.optBoolean("error", true)) {
            // "paired" is only acted on while searching, so the flag coming again during a call
            // doesn't reconnect.
            if (VideoCallFragment.chatStatus.equals(VideoCallFragment.searchingStatus) && response.optBoolean("paired")) {
                partnerData = response.optJSONObject("partner");
                partnerDistance = partnerData.optDouble("distance", 0);
                AppActivity.activeCall = partnerData.optString("user_id");
                fragment.onCallConnected();
            }
            // Messages are handled after the match is taken, so partnerData is set before
            // onMessage reads the partner's id.
            JSONArray messages = response.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                onRelayed(messages.optJSONObject(i));
            }
            // stopCall has bumped the session and this returns before rescheduling, so no poll
            // follows.
            if (response.optBoolean("ended")) {
                stopCall();
                fragment.setChatStatus("");
                MainActivity.showToast(this, getString(R.string.otherone_canceled_call), Toast.LENGTH_SHORT);
                return;
            }
        }
        // While the status is matchedStatus the poll goes on callHandler, otherwise on
        // searchHandler. stopCall clears both.
        Handler handler = VideoCallFragment.chatStatus.equals(VideoCallFragment.matchedStatus) ? callHandler : searchHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                request("call.poll", response -> onPoll(current, response));
            }
        }, POLL_DELAY);
    }

    // A relayed message of the partner, handled once whichever way it came.
    void onRelayed(JSONObject message) {
        // Set.add returns false for an id already seen, so a message that came both ways is
        // handled once. A message with no id counts as id 0.
        if (handledMessages.add(message.optLong("id"))) onMessage(message.optString("channel"), message.optString("message"));
    }

    /**
     * A message of the partner: chat text is shown; "ppfswu" (the partner paid to talk on) stops the
     * free-call countdown here too; a game invitation is kept, and the acceptance of mine opens the game.
     */
    void onMessage(String channel, String message) {
        if (channel.equals(chatChannel)) {
            // Shown under the partner's user_id, which keeps it apart from the user's own lines
            // added by sendMessage.
            fragment.addMessage(partnerData.optLong("user_id"), message);
        } else if (channel.equals(controlChannel) && message.equals("ppfswu")) {
            if (callTimer != null) callTimer.cancel();
            timerText.setVisibility(View.GONE);
        } else if (channel.equals(gameChannel) && message.equals(LActivity.inviteMessage)) {
            ludoInviteReceived = true;
        } else if (channel.equals(gameChannel) && message.equals(LActivity.acceptMessage) && ludoRequested) {
            LActivity.withPartner = true;
            startActivity(new Intent(this, LActivity.class));
        }
    }

    /**
     * Stops polling and the free-call countdown.
     */
    void stopCall() {
        // Removing callbacks can't stop a request that is already sent. The session bump makes its
        // reply be ignored.
        session++;
        // With no active call, the restart push no longer finishes this screen.
        AppActivity.activeCall = "";
        searchHandler.removeCallbacksAndMessages(null);
        callHandler.removeCallbacksAndMessages(null);
        if (callTimer != null) callTimer.cancel();
    }

    /**
     * Leaves the search or the call (the partner's call ends with it). Next (MainActivity.isVisible
     * set by the fragment) searches again once the backend has ended it; cancel stays idle.
     */
    @Override
    public void endCall() {
        // The flag is read once and reset, so it applies to this end only.
        final boolean next = MainActivity.isVisible;
        MainActivity.isVisible = false;
        stopCall();
        fragment.setChatStatus("");
        request("call.end", response -> {
            // An error reply also lands here as an empty object, so the next search starts even if
            // call.end fails. It is skipped if the status changed while waiting.
            if (next && VideoCallFragment.chatStatus.equals("")) startSearch();
        });
    }

    @Override
    public void sendMessage(String channel, String message) {
        request("call.send", null, "channel", channel, "message", message);
        // The user's own chat line is shown at once, without waiting for the request.
        if (channel.equals(chatChannel)) fragment.addMessage(App.getInstance().getId(), message);
    }

    /**
     * Asks for the reason, then reports the partner (a known distance goes with the text, as the hot
     * game sends it); no screenshot is sent.
     */
    @Override
    public void sendReport(Bitmap cachedScreenshot, long userId, float partnerDistance) {
        // The dialog answers through onReportReasonSelected, so the target is kept in fields until
        // then.
        reportedId = userId;
        reportedDistance = partnerDistance;
        ProfileActivity.show(getSupportFragmentManager(), new ReportReasonDialog(), 0);
    }

    @Override
    public void onReportReasonSelected(int reason) {
        // A negative reason sends nothing. A distance of 3.5 adds the text "?n=3.5".
        if (reason >= 0)
            new SocialApi(this).reportProfile(reportedId, reason, reportedDistance > 0 ? "?n=" + reportedDistance : "", this);
    }

    /**
     * A bottom-navigation item of the call screen opens that page of the main screen.
     */
    @Override
    public void onNavItemSelected(String id) {
        Intent intent = new Intent(this, MainActivity.class);
        // id is the menu item id as a string. That item's order is passed as pageId. CLEAR_TOP
        // brings back an existing MainActivity, and finish closes this screen.
        intent.putExtra("pageId", fragment.bottomNav.getMenu().findItem(Integer.parseInt(id)).getOrder());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The microphone button turns the (absent) microphone on or off and shows its new state.
     */
    @Override
    public boolean toggleMic() {
        // Flips the flag and returns the new state: true means the mic is on.
        toggleMute();
        return micOn;
    }

    @Override
    public void toggleMute() {
        micOn = !micOn;
    }

    // No camera here: nothing to switch.
    @Override
    public void switchCamera() {
    }

    // No video is rendered here: the mode is not used.
    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    // A match is connected at once (no media to set up), so nothing waits for a timeout.
    @Override
    public void setSearchTimeout(int time) {
    }

    // No camera or renderer to prepare.
    @Override
    public void onViewReady() {
    }

    /**
     * The permissions of the list that are not granted yet; empty when all are.
     */
    public static String[] getUngrantedPermissions(String[] permissions, Activity activity) {
        List<String> ungranted = new ArrayList<>();
        for (String permission : permissions) {
            // For an empty list the result is an empty array.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }
        return ungranted.toArray(new String[0]);
    }
}
