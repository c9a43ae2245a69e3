// Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer that needs Play
// services and an API key: the map a SupportMapFragment hands out. Nothing is drawn: it takes
// markers, camera moves and the minimum zoom, and shows none of them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void setMinZoomPreference(float zoom) {
    }
}
