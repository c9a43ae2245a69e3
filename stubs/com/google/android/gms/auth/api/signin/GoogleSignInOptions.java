// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a service of the Play
// services app, which is not here; this one signs in no one over the network: what a sign-in asks for:
// the scopes (Scope is the real class from play-services-basement) and whether the e-mail is wanted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GoogleSignInOptions {

    /** The basic sign-in: the user's profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton(new Scope("profile")), false);

    private final Set<Scope> scopes;
    private final boolean emailRequested;

    private GoogleSignInOptions(Set<Scope> scopes, boolean emailRequested) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.emailRequested = emailRequested;
    }

    List<Scope> getScopes() {
        return new ArrayList<>(scopes);
    }

    boolean isEmailRequested() {
        return emailRequested;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean emailRequested;

        /** Starts from what the given options already ask for. */
        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            emailRequested = options.emailRequested;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, emailRequested);
        }
    }
}
