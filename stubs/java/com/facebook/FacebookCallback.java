/*
 * Stand-in for com.facebook.FacebookCallback (Facebook Android SDK): the result callback of the
 * login, share and game-request stand-ins. See FacebookSdk for why the SDK is replaced.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
