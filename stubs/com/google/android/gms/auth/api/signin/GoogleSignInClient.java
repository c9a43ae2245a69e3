// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a service of the Play
// services app, which is not here; this one signs in no one over the network: makes the Intent of the
// sign-in screen. No screen answers it here (under Robolectric, startActivityForResult only
// records it); the Intent lists the scopes asked for, for whoever looks at it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    private static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_REQUEST_EMAIL = "requestEmail";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(ACTION_SIGN_IN)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes)
                .putExtra(EXTRA_REQUEST_EMAIL, options.isEmailRequested());
    }
}
