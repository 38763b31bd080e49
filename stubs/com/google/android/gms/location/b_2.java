// Stand-in for com.google.android.gms.location.b_2 (Play services' FusedLocationProviderClient,
// obfuscated name): location is a device, so n() (getLastLocation) reports the platform's newest last
// known location, or null.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import c.d.b.d.h.i_2;

public class b_2 {
    private final Activity activity;

    b_2(Activity activity) {
        this.activity = activity;
    }

    public i_2<Location> n() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return new i_2<>(newest, null);
    }
}
