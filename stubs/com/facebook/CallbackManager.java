/*
 * Stand-in for the Facebook SDK, a sign-in and ad service that is not rebuilt here. LoginManager
 * opens the login screen with startActivityForResult, as on a device; the screen's answer comes
 * back through the activity's onActivityResult to onActivityResult here: RESULT_OK with the
 * extras access_token, user_id, application_id and expires_in (seconds, 60 days when left out),
 * RESULT_OK with an extra error instead of a token for a failure, RESULT_CANCELED for a cancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.Date;

public class CallbackManager {
    /** The request code the login screen is started with. */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final long DEFAULT_EXPIRES_IN_SECONDS = 60L * 24 * 60 * 60;

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns whether the result was the login screen's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (data == null || data.getStringExtra("access_token") == null) {
            loginCallback.onError(new FacebookException(data == null ? "Login failed" : data.getStringExtra("error")));
        } else {
            long expiresIn = data.getLongExtra("expires_in", DEFAULT_EXPIRES_IN_SECONDS);
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("application_id"),
                    data.getStringExtra("user_id"), new Date(System.currentTimeMillis() + expiresIn * 1000));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
