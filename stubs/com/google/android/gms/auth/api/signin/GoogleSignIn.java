// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a service of the Play
// services app, which is not here; this one signs in no one over the network: makes the client, and reads
// the result of the sign-in screen. With no sign-in service, a result carries an account only when
// whoever answered the screen (a test) put its name in the extra AccountManager.KEY_ACCOUNT_NAME
// ("authAccount", type optional in "accountType", "com.google" if absent); any other result is a
// failed Task (ApiException SIGN_IN_REQUIRED). The Tasks are the real play-services-tasks ones.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no account signed in")));
        }
        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        if (type == null || type.isEmpty()) {
            type = GOOGLE_ACCOUNT_TYPE;
        }
        return Tasks.forResult(new GoogleSignInAccount(new Account(name, type)));
    }
}
