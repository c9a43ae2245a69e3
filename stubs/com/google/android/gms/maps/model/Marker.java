// Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer that needs Play
// services and an API key: a marker GoogleMap.addMarker put on the map.
package com.google.android.gms.maps.model;

public final class Marker {
}
