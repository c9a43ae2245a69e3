// Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which no registry serves: the
// entry point the launcher TentataVendita uses to get the shared BarcodeReader. There is no
// scanner service here, so "connecting" only means handing a manager back on the main thread.
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AidcManager {

    /** Told once the manager is ready. */
    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    private AidcManager() {
    }

    /** The manager is handed to the callback later, on the main thread, as a service connection would. */
    public static void create(Context context, final CreatedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCreated(new AidcManager());
            }
        });
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }
}
