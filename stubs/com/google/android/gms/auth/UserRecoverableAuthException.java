// Stand-in for Google Play services auth (com.google.android.gms.auth), which needs the Play
// services app: the real google-api-client-android GoogleAccountCredential links against it.
// A token the user could get by going through a screen (the Intent). GoogleAccountCredential
// catches it by type; this stand-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
