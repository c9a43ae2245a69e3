// Stand-in for Google Play services location (com.google.android.gms.location), which needs the
// Play services app on the device: hands out the FusedLocationProviderClient (an Activity is a
// Context, so one method serves both callers).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
