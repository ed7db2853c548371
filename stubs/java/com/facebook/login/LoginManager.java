/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Android SDK, facebook-login). Signing in
 * needs the Facebook app or Facebook's login pages, which this host does not have. This one opens no
 * activity: logInWithReadPermissions answers the callback given to registerCallback on the main
 * looper, for one local test account (TEST_USER_*) with a token it makes, and sets the current
 * AccessToken and Profile; logOut clears them.
 * Test switches (static, kept until changed): error != null answers onError(new
 * FacebookException(error)); else cancel answers onCancel(); else success. Default: success.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String TAG = "LoginManager";

    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_NAME = "Test User";
    public static final String TEST_USER_EMAIL = "test.user@example.com";
    public static final String APPLICATION_ID = "stand-in-app";

    /** Test switch: when set, the next logins answer onError with this message. */
    public static volatile String error = null;
    /** Test switch: when true (and error is null), the next logins answer onCancel. */
    public static volatile boolean cancel = false;

    private static final LoginManager instance = new LoginManager();
    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Log.d(TAG, "logOut (stand-in)");
    }

    private void logIn(final Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions (stand-in): " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> cb = callback;
                String failure = error;
                if (failure != null) {
                    Log.d(TAG, "login error (stand-in): " + failure);
                    if (cb != null) {
                        cb.onError(new FacebookException(failure));
                    }
                } else if (cancel) {
                    Log.d(TAG, "login cancel (stand-in)");
                    if (cb != null) {
                        cb.onCancel();
                    }
                } else {
                    AccessToken token = new AccessToken("fb-" + UUID.randomUUID().toString().replace("-", ""),
                            APPLICATION_ID, TEST_USER_ID, permissions);
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(TEST_USER_ID, TEST_USER_NAME));
                    Log.d(TAG, "login success (stand-in): user " + TEST_USER_ID);
                    if (cb != null) {
                        cb.onSuccess(new LoginResult(token));
                    }
                }
            }
        });
    }
}
