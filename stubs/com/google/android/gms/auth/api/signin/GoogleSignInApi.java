/*
 * Stand-in for Google Sign-In (Play services), a sign-in service that is not rebuilt here.
 * GoogleSignInClient's intent opens the sign-in screen with startActivityForResult, as on a
 * device; its answer comes back through the activity's onActivityResult. The screen answers with
 * the extras status (a status code: 0 success, 16 cancelled, any other a failure; 8 when left
 * out) and, on success, id_token.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final int INTERNAL_ERROR = 8;

    /** Null when the screen gave no data. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        int code = data.getIntExtra("status", INTERNAL_ERROR);
        if (code == Status.RESULT_SUCCESS.getStatusCode()) {
            return new GoogleSignInResult(Status.RESULT_SUCCESS, new GoogleSignInAccount(data.getStringExtra("id_token")));
        }
        return new GoogleSignInResult(new Status(code), null);
    }
}
