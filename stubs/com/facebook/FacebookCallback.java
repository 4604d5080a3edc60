/* Stand-in for the Facebook SDK, which is not rebuilt here: see CallbackManager. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
