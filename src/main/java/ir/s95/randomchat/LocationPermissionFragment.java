/*
 * Sends the user to the system location settings and, on return, finishes its activity with
 * RESULT_OK. The button starts the settings screen with request code 1, and onActivityResult acts
 * only on that code. If the GPS provider is on and fine location permission is granted, it asks
 * the fused location client for the last known location and passes a non-null result to
 * MainActivity.keepLocation. The activity is finished right after that request is issued, without
 * waiting for the location task.
 */
package ir.s95.randomchat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import ir.s95.randomchat.menu.Constants;

public class LocationPermissionFragment extends Fragment implements Constants {
    TextView promptView;
    Button openSettingsButton;
    /**
     * Created only in onActivityResult, when GPS is on and permission is granted.
     */
    private FusedLocationProviderClient locationClient;
    private Location lastLocation;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 matches the code the settings button uses; other results only reach super.
        if (requestCode == 1) {

            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // Both checks must pass: the GPS provider on and ACCESS_FINE_LOCATION granted,
            // otherwise no location is asked for.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                locationClient.getLastLocation().addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // A failed task or a null result passes nothing to
                        // MainActivity.keepLocation.
                        if (!task.isSuccessful()) return;

                        if (task.getResult() != null) {

                            MainActivity.keepLocation(task.getResult());
                        }
                    }
                });

            }

            // Runs whether or not a location was requested, so returning from settings always ends
            // the activity with RESULT_OK and an empty intent.
            Intent returnIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
       super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, fields included, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_location, container, false);

        promptView = (TextView) rootView.findViewById(R.id.prompt);

        openSettingsButton = (Button) rootView.findViewById(R.id.openSettings);
        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The system's location-source settings action; request code 1 routes the return
                // to onActivityResult.
                Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");

                startActivityForResult(settingsIntent, 1);
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
