package ir.s95.randomchat.call.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The video-call screen. activeActivity is the running one, which the restart push finishes.
 */
public class CallActivity extends Activity {

    public static Activity activeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeActivity = this;
    }
}
