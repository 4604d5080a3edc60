/* Stand-in for Google Sign-In (Play services), a sign-in service that is not rebuilt here: see GoogleSignInApi. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
