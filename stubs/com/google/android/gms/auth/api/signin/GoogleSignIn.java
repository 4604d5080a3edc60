/* Stand-in for Google Sign-In (Play services), a sign-in service that is not rebuilt here: see GoogleSignInApi. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
