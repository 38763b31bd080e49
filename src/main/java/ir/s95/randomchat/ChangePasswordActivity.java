/*
 * Hosts ChangePasswordFragment and adds the menu_change_password menu to the action bar.
 */
package ir.s95.randomchat;

import android.view.Menu;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * Changes my password (ChangePasswordFragment); the menu's action_set_password submits it.
 */
public class ChangePasswordActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new ChangePasswordFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_password, menu);
        // Returning true shows the inflated menu; no item handler is overridden in this class.
        return true;
    }
}
