/*
 * Shows only the ludo_unavailable text in a bare TextView and keeps static game fields: three
 * message strings and two flags. isRunning is true from onCreate to onDestroy, so it tells whether
 * an instance is alive; with two instances, the first one destroyed already sets it false.
 */
package ir.s95.randomchat.H;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ir.s95.randomchat.R;

/**
 * Plain stand-in for the Ludo game screen: the game itself (a whole game engine) is not rebuilt
 * here, so the screen only says so. It holds the messages a video call sends on its game channel
 * to invite the partner and to accept an invitation, whether it was opened with the partner, and
 * whether it is running (the call then tells it its notes by a local broadcast, which it ignores).
 */
public class LActivity extends Activity {

    public static boolean withPartner;
    public static boolean isRunning;
    public static String inviteMessage = "ludo_invite";
    public static String acceptMessage = "ludo_accept";
    public static String broadcastAction = "ir.s95.randomchat.ludo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.ludo_unavailable);
        setContentView(text);
        isRunning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }
}
