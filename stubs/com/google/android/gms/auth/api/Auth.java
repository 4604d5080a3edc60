/* Stand-in for Google Sign-In (Play services), a sign-in service that is not rebuilt here: see GoogleSignInApi. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
