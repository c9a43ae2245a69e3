// Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer that needs Play
// services and an API key: the map a SupportMapFragment hands out. Nothing is drawn: it keeps
// the markers added, the point the camera was moved to and the minimum zoom asked for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float minZoomPreference;

    GoogleMap() {
    }

    /** Puts a marker where the options say; options without a position are refused. */
    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.getTarget();
    }

    public void setMinZoomPreference(float zoom) {
        minZoomPreference = zoom;
    }

    /** The markers added so far, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Where the camera was last moved to, or null. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getMinZoomPreference() {
        return minZoomPreference;
    }
}
