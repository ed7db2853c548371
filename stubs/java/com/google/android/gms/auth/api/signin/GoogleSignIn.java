/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth). The real
 * sign-in runs in Google Play services against Google's servers, which this host does not have.
 * Here the sign-in screen is not shown: getSignInIntent() only records the request, and
 * getSignedInAccountFromIntent(data) answers it as the sign-in service would:
 * - `answerStatusCode` CommonStatusCodes.SUCCESS (the default): the one local test account
 *   (TEST_ACCOUNT_NAME, TEST_ACCOUNT_EMAIL) with what the options asked for: id always, profile
 *   names, email, an ID token for the web client id (an unsigned JWT made from the account) and a
 *   one-time server auth code; it becomes the last signed-in account until signOut();
 * - any other code (only tests set it, e.g. GoogleSignInStatusCodes.SIGN_IN_CANCELLED or
 *   SIGN_IN_FAILED): a failed Task with ApiException of that code;
 * - no sign-in intent made since the last answer: ApiException INTERNAL_ERROR.
 * Every answer is printed to the log (tag "GoogleSignIn").
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";
    public static final String TEST_ACCOUNT_NAME = "Test Player";
    public static final String TEST_ACCOUNT_EMAIL = "test.player@example.com";

    /** What the next sign-in answers: SUCCESS signs in the test account, another code fails with it. */
    public static volatile int answerStatusCode = CommonStatusCodes.SUCCESS;

    private static GoogleSignInOptions pendingRequest;
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInOptions options;
        synchronized (GoogleSignIn.class) {
            options = pendingRequest;
            pendingRequest = null;
        }
        int status = options == null ? CommonStatusCodes.INTERNAL_ERROR : answerStatusCode;
        if (status != CommonStatusCodes.SUCCESS) {
            Log.i(TAG, "sign-in failed: " + GoogleSignInStatusCodes.getStatusCodeString(status));
            return Tasks.forException(new ApiException(new Status(status)));
        }
        GoogleSignInAccount account = testAccount(options);
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        Log.i(TAG, "signed in " + account.getId() + " " + account.getEmail());
        return Tasks.forResult(account);
    }

    static synchronized void requestSignIn(GoogleSignInOptions options) {
        pendingRequest = options;
    }

    static synchronized void signOut() {
        lastAccount = null;
        Log.i(TAG, "signed out");
    }

    private static GoogleSignInAccount testAccount(GoogleSignInOptions options) {
        String id = "10" + (TEST_ACCOUNT_NAME.hashCode() & 0xffffffffL);
        String email = options.email ? TEST_ACCOUNT_EMAIL : null;
        String idToken = null;
        if (options.idTokenClientId != null) {
            try {
                JSONObject claims = new JSONObject().put("iss", "accounts.google.com")
                        .put("aud", options.idTokenClientId).put("sub", id)
                        .put("email", TEST_ACCOUNT_EMAIL).put("name", TEST_ACCOUNT_NAME);
                idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        String serverAuthCode = options.serverClientId != null ? "authcode-" + UUID.randomUUID() : null;
        if (options.profile) {
            return new GoogleSignInAccount(id, email, TEST_ACCOUNT_NAME, "Test", "Player", idToken, serverAuthCode);
        }
        return new GoogleSignInAccount(id, email, null, null, null, idToken, serverAuthCode);
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
