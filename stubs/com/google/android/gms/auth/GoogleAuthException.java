// Stand-in for Google Play services auth (com.google.android.gms.auth), which needs the Play
// services app: the real google-api-client-android GoogleAccountCredential links against it.
// A token that could not be had.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
