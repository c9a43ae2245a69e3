// Stand-in for Google Play services auth (com.google.android.gms.auth), which needs the Play
// services app: the real google-api-client-android GoogleAccountCredential links against it.
// Play services missing or out of date, with its status code. GoogleAccountCredential catches it by
// type; this stand-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
