/*
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK): the error the login, share and
 * game-request stand-ins report. See FacebookSdk for why the SDK is replaced.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
