// Stand-in for Play services' LocationServices: hands out the location client, forwarding to its
// obfuscated twin f_2.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(f_2.a(activity));
    }
}
