/*
 * A HostActivity whose content is a new LocationPermissionFragment; the result reaching
 * HotGameFragment is set by that fragment, not here.
 */
package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

import ir.s95.randomchat.base.HostActivity;

/**
 * Asks for the location to be switched on. HotGameFragment opens it for result 101; the
 * LocationPermissionFragment it shows sets the result and finishes it.
 */
public class LocationActivity extends HostActivity {

    @Override
    protected Fragment newFragment() {
        return new LocationPermissionFragment();
    }
}
