/*
 * Wraps Naver OAuth login as one shared instance. init registers the client id, secret and app
 * name with the Naver OAuthLogin module and sets isInit; login, refreshAccessToken and logout each
 * check that flag first. login opens Naver's login screen with a LoginHandler that turns the
 * handler message into result 0 or 1 for an ICallback, which reads the stored access token from
 * the module and reports to the login listener. refreshAccessToken runs the token refresh in an
 * AsyncTask and reports to a separate listener. Errors are printed and uploaded to
 * StatisticsReporter.
 */
package com.jaltano.sdk.overseas.login.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.device.ApkInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONObject;

public class NaverLoginModel {
    private String TAG = "[Naver Login]:";
    /**
     * Kept from init for the refresh task and logout; login uses the activity passed to it
     * instead.
     */
    private Activity mActivity;
    private OAuthLogin mOAuthLoginModule;
    private LoginListener loginCallback;
    /**
     * Kept apart from loginCallback so that a token refresh and an interactive login each report
     * to their own listener.
     */
    private LoginListener autoLoginCallback;
    /**
     * True only after init has finished without throwing.
     */
    private boolean isInit = false;
    public static final NaverLoginModel instance = new NaverLoginModel();

    public static NaverLoginModel getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        try {
            // A null activity returns early and leaves isInit as it was.
            if (activity == null) {
                Log.d(TAG + "activity is null,init fail");
                return;
            }
            this.mActivity = activity;
            mOAuthLoginModule = OAuthLogin.getInstance();
            // Client id and secret come from string resources looked up by name; the app name
            // comes from ApkInfo.
            mOAuthLoginModule.init(mActivity
                    , mActivity.getString(UIManager.getString(mActivity, "bn_os_naver_login_client_id"))
                    , mActivity.getString(UIManager.getString(mActivity, "bn_os_naver_login_client_secret"))
                    , ApkInfo.getAppName(mActivity)
            );
            isInit = true;
        } catch (Throwable e) {
            e.printStackTrace();
            // Cleared so that a failed re-init also blocks later login, refresh and logout calls.
            isInit = false;
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public void login(final Activity activity, LoginListener callback) {
        // Stored before the isInit check so the not-initialised failure below still reaches this
        // caller.
        loginCallback = callback;
        if (!isInit) {
            Log.d(TAG + " login fail , no init");
            if (loginCallback != null) {
                loginCallback.onLoginFail(UIManager.getText("bn_os_no_init"));
            }
            return;
        }

        OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {

            }
        };
        try {
            mOAuthLoginModule.startOauthLoginActivity(activity, new LoginHandler(new ICallback() {
                @Override
                public void onFinished(int result, JSONObject data) {
                    try {
                        // LoginHandler sends 0 only when the handler message signals success.
                        if (result == 0) {
                            mOAuthLoginModule.getState(activity);
                            String accessToken = mOAuthLoginModule.getAccessToken(activity);
                            String refreshToken = mOAuthLoginModule.getRefreshToken(activity);
                            long expiresAt = mOAuthLoginModule.getExpiresAt(activity);
                            String tokenType = mOAuthLoginModule.getTokenType(activity);
                            Log.d(TAG + " Login Success");

                            if (loginCallback != null) {
                                // Only the access token is passed on; the email and user id slots
                                // get empty strings.
                                loginCallback.onLoginSuccess(accessToken
                                        , ""
                                        , ""
                                        , UIManager.getText("bn_os_login_success")
                                );
                            }
                        } else {
                            String errorCode = mOAuthLoginModule.getLastErrorCode(activity).getCode();
                            String errorDesc = mOAuthLoginModule.getLastErrorDesc(activity);
                            Log.d(TAG + " Login Fail , Code : " + errorCode + " , Msg : " + errorDesc);
                            // A user cancel goes to onLoginCancel; any other error code goes to
                            // onLoginFail with Naver's error description as the message.
                            if (errorCode.equals(OAuthErrorCode.CLIENT_USER_CANCEL.getCode())) {
                                if (loginCallback != null) {
                                    loginCallback.onLoginCancel();
                                }
                            } else {
                                if (loginCallback != null) {
                                    loginCallback.onLoginFail(errorDesc);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StatisticsReporter.getInstance().uploadErrorInfo(e);
                    }

                }
            }));
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public void refreshAccessToken(LoginListener callback) {
        if (!isInit) {
            Log.d(TAG + " login fail , no init");
            return;
        }
        try {
            autoLoginCallback = callback;
            // The refresh runs off the main thread in doInBackground, and its result is delivered
            // in onPostExecute on the main thread.
            new RefreshTokenTask().execute();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public void logout() {
        if (!isInit) {
            Log.d(TAG + " login fail , no init");
            return;
        }
        try {
            if (mOAuthLoginModule != null) {
                mOAuthLoginModule.logout(mActivity);
                // Both module calls use the activity stored by init, in this order.
                mOAuthLoginModule.logoutAndDeleteToken(mActivity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    private class RefreshTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Uses the activity from init, not one from the caller.
            return OAuthLogin.getInstance().refreshAccessToken(mActivity);
        }

        @Override
        protected void onPostExecute(String Token) {
            // Logs only whether a token arrived, never the token itself.
            Log.d(TAG + "refreshAccessToken Token received : " + !TextUtils.isEmpty(Token));
            try {
                // A null or empty token is treated as failure.
                if (!TextUtils.isEmpty(Token)) {
                    if (autoLoginCallback != null) {
                        autoLoginCallback.onLoginSuccess(Token, "", "", UIManager.getText("bn_os_login_success"));
                    }
                } else {
                    if (autoLoginCallback != null) {
                        autoLoginCallback.onLoginFail("Naver" + UIManager.getText("bn_os_login_data_not_exist"));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }
        }
    }

    /**
     * Adapts Naver's handler messages to an ICallback by sending result 0 or 1 with null data;
     * being static, it holds no reference to the outer model.
     */
    public static class LoginHandler extends OAuthLoginHandler {

        private ICallback callback;

        public LoginHandler(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void run(boolean b) {
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                boolean isSuccess = false;
                Log.d("[Naver Login] handleMessage Code : " + msg.what);
                // what == 1 means the Naver login succeeded
                if (msg.what == 1) {
                    isSuccess = true;
                }
                // Any msg.what other than 1, for example 0, becomes onFinished(1, null), which the
                // login callback treats as a failure and checks for a user cancel.
                if (isSuccess) {
                    if (callback != null) {
                        callback.onFinished(0, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinished(1, null);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }

        }
    }
}
