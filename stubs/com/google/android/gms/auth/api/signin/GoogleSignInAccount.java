// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a service of the Play
// services app, which is not here; this one signs in no one over the network: a signed-in user, known by
// the device account it stands for.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
