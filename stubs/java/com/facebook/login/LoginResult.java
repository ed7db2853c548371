/*
 * Stand-in for com.facebook.login.LoginResult (Facebook Android SDK, facebook-login): the success
 * answer of the LoginManager stand-in.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
