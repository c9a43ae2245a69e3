// Stand-in for Google Play services auth (com.google.android.gms.auth), which needs the Play
// services app: the real google-api-client-android GoogleAccountCredential links against it.
// There is no token service here, so no OAuth token is ever issued: getToken refuses (the
// credential turns that into an IOException of the Drive call), and clearToken has nothing to clear.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        throw new GoogleAuthException("no sign-in service here: no token for " + accountName + " (" + scope + ")");
    }

    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
    }
}
