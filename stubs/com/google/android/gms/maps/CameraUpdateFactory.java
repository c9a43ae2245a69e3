// Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer that needs Play
// services and an API key: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on the point. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate();
    }
}
