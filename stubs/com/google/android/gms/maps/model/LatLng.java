// Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer that needs Play
// services and an API key: a point on the earth in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
