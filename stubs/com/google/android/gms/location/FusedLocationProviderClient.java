// Stand-in for Google Play services location (com.google.android.gms.location), which needs the
// Play services app on the device. This client hands on to the platform's
// android.location.LocationManager instead: it asks every location provider the device has (GPS,
// network, ...; not the passive one, which would repeat the others' fixes) for updates at the
// request's interval, and forwards each fix to the LocationCallback, as a LocationResult, on the
// given Looper.
// Under Robolectric, ShadowLocationManager.simulateLocation feeds these providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<Forwarder>> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Starts updates for the callback, replacing any it already has. Fails (SecurityException) when no provider may be used. */
    @SuppressWarnings("MissingPermission")
    public synchronized Task<Void> requestLocationUpdates(LocationRequest request,
            final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Looper target = looper != null ? looper
                : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();

        List<Forwarder> listeners = new ArrayList<>();
        SecurityException refused = null;
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Forwarder listener = new Forwarder(callback);
            try {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, target);
                listeners.add(listener);
            } catch (SecurityException e) {
                refused = e;
            }
        }
        if (listeners.isEmpty() && refused != null) {
            return Tasks.forException(refused);
        }
        registrations.put(callback, listeners);

        return Tasks.forResult(null);
    }

    /** Stops the callback's updates; a callback without updates is left as it is. */
    public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<Forwarder> listeners = registrations.remove(callback);
        if (listeners != null) {
            for (Forwarder listener : listeners) {
                listener.active = false;
                locationManager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }

    /** Hands each fix of one provider to the callback, until its updates are removed. */
    private static final class Forwarder implements LocationListener {
        private final LocationCallback callback;
        volatile boolean active = true;

        Forwarder(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (active) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        }

        @Override
        public void onLocationChanged(List<Location> locations) {
            if (active && !locations.isEmpty()) {
                callback.onLocationResult(LocationResult.create(locations));
            }
        }
    }
}
