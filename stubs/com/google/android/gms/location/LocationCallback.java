// Stand-in for Google Play services location (com.google.android.gms.location), which needs the
// Play services app on the device: what FusedLocationProviderClient calls with each new fix.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
