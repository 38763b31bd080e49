// Stand-in for Play services' FusedLocationProviderClient: location is a device, so getLastLocation
// reports what its obfuscated twin b_2 reads, the platform's newest last known location (or null).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final b_2 client;

    FusedLocationProviderClient(b_2 client) {
        this.client = client;
    }

    public Task<Location> getLastLocation() {
        return new Task<>(client.n().o(), null);
    }
}
