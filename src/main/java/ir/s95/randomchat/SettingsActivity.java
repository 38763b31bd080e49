/*
 * Fills a plain list with the TITLES strings and, on a tap, starts the screen at the same index in
 * SCREENS.
 */
package ir.s95.randomchat;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's settings, opened from the menu and the call screen: a list whose rows open the
 * settings screens.
 */
public class SettingsActivity extends ListActivity {

    // The rows in order: each title and the screen it opens.
    private static final int[] TITLES = {
            R.string.title_activity_change_password,
            R.string.title_activity_black_list,
            R.string.title_activity_referrals,
            R.string.title_activity_call_settings,
            R.string.title_activity_deactivate};

    /**
     * Paired with TITLES by index, so both arrays need the same length and order; a row past the
     * end of SCREENS would throw on tap. The fourth entry is the call package's own
     * SettingsActivity, written in full because it shares this class's name.
     */
    private static final Class<?>[] SCREENS = {
            ChangePasswordActivity.class,
            BlackListActivity.class,
            ReferralsActivity.class,
            ir.s95.randomchat.call.activity.SettingsActivity.class,
            DeactivateActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] titles = new String[TITLES.length];
        // Resource ids become strings here because ArrayAdapter shows each element's text.
        for (int i = 0; i < TITLES.length; i++) titles[i] = getString(TITLES[i]);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent(this, SCREENS[position]));
    }
}
