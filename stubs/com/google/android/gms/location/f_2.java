// Stand-in for com.google.android.gms.location.f_2 (Play services' LocationServices, obfuscated name):
// a(activity) is getFusedLocationProviderClient.
package com.google.android.gms.location;

import android.app.Activity;

public class f_2 {
    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }
}
