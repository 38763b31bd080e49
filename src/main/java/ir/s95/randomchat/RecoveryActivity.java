/*
 * Shows one fixed text in a padded TextView built in code, with no layout file and no actions.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Account recovery, the target of the phone verification screen's link (which that screen keeps
 * hidden). The server offers no recovery method, so it only says how to get back in.
 */
public class RecoveryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The TextView is the whole content view; 48 pixels of padding keep the text away from the
        // screen edges.
        TextView info = new TextView(this);
        info.setPadding(48, 48, 48, 48);
        info.setText(R.string.recovery_info);
        setContentView(info);
    }
}
