/*
 * Hosts the account deactivation screen: a toolbar whose up button closes the activity, with a
 * DeactivateFragment placed in the container_body view. On recreation the same fragment instance
 * is fetched back from the saved state under the key "currentFragment", where onSaveInstanceState
 * put it. A new fragment is created only on the first start.
 */
package ir.s95.randomchat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.ProgressActivity;

public class DeactivateActivity extends ProgressActivity {

    Toolbar toolbar;

    Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deactivate);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        // Reusing the saved instance keeps the fragment's own state instead of starting a fresh
        // deactivation screen.
        if (savedInstanceState != null)
           currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
        else
           currentFragment = new DeactivateFragment();

        getSupportFragmentManager()
           .beginTransaction().replace(R.id.container_body, currentFragment)
           .commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow simply finishes this activity, returning to whichever screen opened it.
        if (id == android.R.id.home) {

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putFragment stores a reference the manager can resolve in getFragment; it works because
        // onCreate added currentFragment through the replace transaction.
        getSupportFragmentManager().putFragment(outState, "currentFragment", currentFragment);
    }
}
