/*
 * Routes each launch: an account id of 0 means nobody is signed in, so sign-up opens; otherwise
 * the main screen opens on page 5, its messages page.
 */
package ir.s95.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ir.s95.randomchat.app.App;

/**
 * The launcher: opens sign-up when no account is signed in, else the messages page of the main
 * screen.
 */
public class AppActivity extends Activity {

    public static String activeCall = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (App.getInstance().getId() == 0) {
            intent = new Intent(this, RegisterActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("pageId", 5);
        }
        startActivity(intent);
        // Finished at once, so Back from the chosen screen never comes back to this one.
        finish();
    }
}
