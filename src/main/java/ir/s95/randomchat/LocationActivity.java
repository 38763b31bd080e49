package ir.s95.randomchat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the location to be switched on. HotGameFragment opens it for result 101; the
 * LocationPermissionFragment it shows sets the result and finishes it.
 */
public class LocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            o0().i().p(android.R.id.content, new LocationPermissionFragment()).h();
        }
    }
}
