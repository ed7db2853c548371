/*
 * Stand-in for com.nhn.android.naverlogin.OAuthLogin (Naver ID login SDK 4.x, not served on Maven
 * Central). Signing in needs the Naver app or Naver's login pages, which this host does not have.
 * This one opens no activity: startOauthLoginActivity signs in one local test account (TEST_USER_*)
 * with an access and a refresh token it makes, kept in memory, and sends the handler message what 1
 * on the main looper; a failure sets the last error code and description and sends what 0.
 * refreshAccessToken makes a new access token while a refresh token is kept (else null); logout and
 * logoutAndDeleteToken drop the tokens.
 * Test switch (static, kept until changed): error != null makes the next logins fail with that code
 * (OAuthErrorCode.CLIENT_USER_CANCEL for the user's cancel). Default: success.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.util.UUID;

public class OAuthLogin {
    private static final String TAG = "OAuthLogin";
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    public static final String TEST_USER_ID = "naver-test-user";
    public static final String TEST_USER_NAME = "Naver Test User";

    /** Test switch: when set, the next logins fail with this code. */
    public static volatile OAuthErrorCode error = null;

    private static final OAuthLogin instance = new OAuthLogin();

    private String clientId;
    private String clientName;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public synchronized void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientName = clientName;
        Log.d(TAG, "init (stand-in): client " + clientId + " / " + clientName);
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        boolean success;
        synchronized (this) {
            OAuthErrorCode failure = TextUtils.isEmpty(clientId) ? OAuthErrorCode.CLIENT_ERROR_NO_CLIENTID : error;
            if (failure == null) {
                accessToken = newToken("AT");
                refreshToken = newToken("RT");
                expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
                lastErrorCode = OAuthErrorCode.NONE;
            } else {
                lastErrorCode = failure;
            }
            success = failure == null;
        }
        Log.d(TAG, "login (stand-in) for " + TEST_USER_ID + ": " + (success ? "success" : lastErrorCode.getCode()));
        if (handler != null) {
            handler.sendEmptyMessage(success ? 1 : 0);
        }
    }

    public synchronized OAuthLoginState getState(Context context) {
        if (TextUtils.isEmpty(clientId)) {
            return OAuthLoginState.NEED_INIT;
        }
        return TextUtils.isEmpty(refreshToken) ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized String getRefreshToken(Context context) {
        return refreshToken;
    }

    public synchronized long getExpiresAt(Context context) {
        return expiresAt;
    }

    public synchronized String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastErrorCode.getDesc();
    }

    /** Blocking in the real SDK (a call to Naver's server); here it only makes a new access token. */
    public synchronized String refreshAccessToken(Context context) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(refreshToken)) {
            Log.d(TAG, "refreshAccessToken (stand-in): no refresh token");
            return null;
        }
        accessToken = newToken("AT");
        expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        Log.d(TAG, "refreshAccessToken (stand-in): new access token for " + TEST_USER_ID);
        return accessToken;
    }

    public synchronized void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
        Log.d(TAG, "logout (stand-in)");
    }

    public synchronized boolean logoutAndDeleteToken(Context context) {
        logout(context);
        return true;
    }

    private static String newToken(String kind) {
        return "naver-" + kind + "-" + UUID.randomUUID().toString().replace("-", "");
    }
}
