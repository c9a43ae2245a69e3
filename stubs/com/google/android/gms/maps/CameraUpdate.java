// Stand-in for the Google Maps SDK (com.google.android.gms.maps), a map renderer that needs Play
// services and an API key: a camera move, made by CameraUpdateFactory and applied by
// GoogleMap.moveCamera.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
