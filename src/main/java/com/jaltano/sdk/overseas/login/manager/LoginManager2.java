/*
 * Coordinates account sign-up, password and third-party login, verification-code sending and
 * account-info changes for the SDK through one shared singleton. Third-party flows (Facebook,
 * Google, Naver) first get a token from their model, wrap it in a LoginInfo and funnel it into
 * login(), which also serves password and token logins from loginWithParams. login() parses the
 * server reply, updates analytics and stored accounts, and reports to loginListener. signUpAuto()
 * first asks the server for generated credentials and then calls signUp(), which reports to
 * callback. The shared activity, loginListener and callback fields must be set through init(),
 * setLoginListener() and setCallback() before the flows that use them run.
 */
package com.jaltano.sdk.overseas.login.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.util.RC4;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.data.LocalDataStore;
import com.jaltano.sdk.overseas.entity.AnalyticsInfo;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.SignInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.model.BindModel;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.login.iapi.LoginResultCallback;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.network.OkHttpClientInstance;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.OsAppsFlyer;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * OS SDK 登录管理
 * */
public final class LoginManager2
{
    /**
     * Created eagerly when the class loads, so getInstance() always returns this same object and
     * the fields below are shared by every caller.
     */
    private static LoginManager2 instance = new LoginManager2();
    /**
     * Set only by the first init() call and used as the host for error dialogs and the bind-email
     * prompt; stays null until init() runs.
     */
    public Activity activity;
    /**
     * Receives the outcome of login() and the three third-party flows; every use below checks it
     * for null first, so leaving it unset only drops the notifications.
     */
    private LoginListener loginListener;
    /**
     * Receives sign-up results from signUp() and signUpAuto(); it is called without a null check,
     * so setCallback() must come before either of those is used.
     */
    private LoginResultCallback callback;

    public static LoginManager2 getInstance()
    {
        return instance;
    }

    public final void setCallback(LoginResultCallback callback) {
        this.callback = callback;
    }

    public final void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Runs its setup only while activity is still null, so a later call with a different Activity
     * is ignored. Naver is prepared only when the SDK type string equals "Kr", so Naver login
     * depends on that configuration.
     */
    public final void init(Activity activity)
    {
        if (this.activity == null)
        {
            this.activity = activity;
            FacebookLoginModel.getInstance().registerLoginCallback();
            GoogleLoginModel.getInstance().init(activity);
            if (SdkInfo.getInstance().getSdkType(activity).equals("Kr"))
                NaverLoginModel.getInstance().init(activity);
        }
    }

    /**
     * Numeric login-type codes stored in LoginInfo and sent with login requests;
     * getLoginTypeName() turns these same numbers back into names.
     */
    public final class LoginType
    {
        private static int EMAIL = 0;
        private static int UNKNOWN = -1;
        private static int USER_NAME = 1;
        private static int PHONE = 2;
        private static int FACEBOOK = 3;
        private static int GOOGLE = 4;
        private static int PHONE_CODE = 8;
        private static int NAVER = 9;

        private LoginType() {}
    }

    /**
     * Numeric sign-up type codes; signUp() sends QUICK_REG and QUICK_REG_AUTO to the server as
     * reg_type 1 and sends the other codes unchanged.
     */
    public final class SignType
    {
        private static int USER_NAME = 1;
        private static int QUICK_REG = 0;
        private static int EMAIL = 2;
        private static int QUICK_REG_AUTO = -1;
        private static int PHONE = 4;

        private SignType() {}
    }

    /// <summary>
    /// 获取登录类型名称
    /// </summary>
    /// <param name="loginType"></param>
    /// <returns></returns>
    public static String getLoginTypeName(int loginType)
    {
        // Unmatched codes return the empty string; that includes PHONE (2), because only
        // PHONE_CODE (8) maps to "phone". UNKNOWN (-1, used after quick registration) and
        // USER_NAME (1) both give "userName". For example, 4 gives "google". The names serve as
        // keys for the "swChannel" preferences and the stored third-party accounts in login().
        String loginTypeName = "";
        switch (loginType)
        {
            case 4:
                loginTypeName = "google";
                break;
            case 8:
                loginTypeName = "phone";
                break;
            case 0:
                loginTypeName = "email";
                break;
            case -1:
            case 1:
                loginTypeName = "userName";
                break;
            case 3:
                loginTypeName = "facebook";
                break;
            case 9:
                loginTypeName = "naver";
                break;
        }
        return loginTypeName;
    }

    /// <summary>
    /// 带参数登录
    /// </summary>
    /// <param name="map"></param>
    public final void loginWithParams(HashMap<String, Object> map) {
        // All eight keys must be present with non-null values, because each toString() call throws
        // on a null entry. When that happens the catch below ends the call, so no login request is
        // sent and no listener is told.
        try {
            LoginInfo loginInfo = new LoginInfo();
            String loginType = map.get("loginType").toString();
            String userName = map.get("userName").toString();
            String email = map.get("email").toString();
            String token = map.get("token").toString();
            String md5Password = map.get("md5Pass").toString();
            String password = map.get("normalPass").toString();
            String tel = map.get("tel").toString();
            String areaCode = map.get("areaCode").toString();
            // Used as-is when the loginType string matches none of the cases below, so an
            // unrecognised value logs in as a user-name account.
            int userType = LoginType.USER_NAME;
            switch (loginType)
            {
                case "phone":
                    userType = LoginType.PHONE_CODE;
                    break;
                case "userName":
                    userType = LoginType.USER_NAME;
                    break;
                case "email":
                    userType = LoginType.EMAIL;
                    break;
                // 第三方账号不在此处登录
                case "facebook":
                case "google":
                case "naver":
                    return;
            }
            // A non-empty token turns this into a token login. In login(), every failure path then
            // goes to loginFromStoredUserListener instead of onLoginFail.
            if (!TextUtils.isEmpty(token))
            {
                loginInfo.setTokenLogin(true);
                loginInfo.setToken(token);
            }
            loginInfo.setUserName(userName);
            loginInfo.setPassword(password);
            loginInfo.setMd5Pass(md5Password);
            loginInfo.setEmail(email);
            loginInfo.setLoginType(userType);
            loginInfo.setPhone(tel);
            loginInfo.setArea_code(areaCode);
            loginInfo.setAutoLogin(true);
            login(loginInfo);
        }
        catch (Throwable e) { }
    }

    /// <summary>
    /// 快速注册账号
    /// </summary>
    public final void signUpAuto(boolean autoLogin)
    {
        // The server generates a user name and password, and both are handed to signUp(). The only
        // difference autoLogin makes is which sign type travels through to analytics and the
        // callback: QUICK_REG when false, QUICK_REG_AUTO when true.
        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object data) {
                try {
                    JSONObject jobj = new JSONObject(String.valueOf(data));
                    // A reply without "ret" defaults to 0 and is treated as a failure, with msg
                    // falling back to the localized sign-up-info failure text.
                    int ret = jobj.optInt("ret", 0);
                    String msg = jobj.optString("msg", UIManager.getText("bn_os_get_sign_up_info_fail"));
                    if (ret == 1) {
                        // If "content" is missing, optJSONObject gives null and optString throws.
                        // The catch below then reports the parsing-failure text through callback.
                        String userName = jobj.optJSONObject("content").optString("username");
                        String password = jobj.optJSONObject("content").optString("password");
                        if (!autoLogin) {
                            SignInfo signInfo = new SignInfo();
                            signInfo.setSignType(SignType.QUICK_REG);
                            signInfo.setUserName(userName);
                            signInfo.setPassword(password);
                            signUp(signInfo);
                        } else {
                            SignInfo signInfo = new SignInfo();
                            signInfo.setSignType(SignType.QUICK_REG_AUTO);
                            signInfo.setUserName(userName);
                            signInfo.setPassword(password);
                            signUp(signInfo);
                        }
                    } else {
                        callback.onAccountLoginFail(msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onAccountLoginFail(UIManager.getText("bn_os_sign_up_parsing"));
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
            @Override
            public void onFailure(int requestCode, Call call, String msg) {
                callback.onAccountLoginFail(msg);
            }
        };
        // The sign is computed over every other entry using the pay-sign key and is added last, so
        // it never covers itself. Any new parameter has to be put into the map before getSign() is
        // called, or the request will be sent with that parameter unsigned.
        HashMap<String, Object> param = new HashMap<>();
        param.put("device_id", SDKManager.getInstance().getDeviceId());
        param.put("imei", SDKManager.getInstance().getIMEI());
        param.put("os_version", SDKManager.getInstance().getAndroidVersion());
        param.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        param.put("device_name", SDKManager.getInstance().getDeviceName());
        param.put("app_id", SDKManager.getInstance().getAppID());
        param.put("channel", SDKManager.getInstance().getJHChannel());
        param.put("os", "android");
        param.put("time", TimeUtil.unixTime());
        String sign = MyCommon.getSign(param, SDKManager.getInstance().getPaySign());
        param.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.QUICK_REG, param, OverseasApiClient.createDefaultOkHttpInfo(), callBack);
    }

    /// <summary>
    /// 注册账号
    /// </summary>
    /// <param name="signInfo"></param>
    public final void signUp(final SignInfo signInfo)
    {
        // The MD5 of the plain password is always recomputed here and replaces any md5Pass already
        // set. The request then sends this hash, never the plain password.
        signInfo.setMd5Pass(AccountLoginHelper.getInstance().md5Password(signInfo.getPassword()));
        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack()
        {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object data) {
                try {
                    // Area code, phone and user name are copied before the reply is parsed. Only
                    // the user name is later replaced with the name the server returns.
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setArea_code(signInfo.getArea_code());
                    loginInfo.setPhone(signInfo.getPhone());
                    loginInfo.setUserName(signInfo.getUserName());
                    JSONObject jobj = new JSONObject(String.valueOf(data));
                    int ret = jobj.optInt("ret", 0);
                    String msg = jobj.optString("msg", UIManager.getText("bn_os_sign_up_error"));
                    if (ret == 1) {
                        String code = jobj.optJSONObject("content").optString("authorize_code");
                        String name = jobj.optJSONObject("content").optString("user_name");
                        String uid = jobj.optJSONObject("content").optString("user_id");
                        String thirdNativePass = jobj.optJSONObject("content").optString("password");

                        AnalyticsInfo analyticsInfo = new AnalyticsInfo();

                        // The server's user_id comes RC4-encoded with the pay-sign key and is
                        // decoded only for analytics. The callback below still receives the
                        // encoded uid as it arrived.
                        analyticsInfo.login.uid = RC4.decodeRC4(uid, SDKManager.getInstance().getPaySign());
                        analyticsInfo.login.userName = name;
                        analyticsInfo.register.isSuccess = true;
                        analyticsInfo.register.type = signInfo.getSignType();
                        BN_AnalyticsSDK.getInstance().setUserID(analyticsInfo);
                        loginInfo.setSignUp(true);
                        loginInfo.setUserName(name);
                        loginInfo.setPassword(signInfo.getPassword());
                        // The sign-up type is turned into the login type saved for later logins.
                        // For example, PHONE (4) is saved as PHONE_CODE (8) with the server's
                        // decoded password, because a phone sign-up sends no password of its own.
                        // An email address is kept only when an email code was supplied.
                        if (signInfo.getSignType() == SignType.EMAIL) {
                            if (!TextUtils.isEmpty(signInfo.getEmailCode())) {
                                loginInfo.setEmail(signInfo.getUserName());
                            }
                            loginInfo.setLoginType(LoginType.EMAIL);
                        } else if (signInfo.getSignType() == SignType.PHONE) {
                            loginInfo.setLoginType(LoginType.PHONE_CODE);
                            loginInfo.setPassword(RC4.decodeRC4(thirdNativePass, SDKManager.getInstance().getPaySign()));
                        } else if (signInfo.getSignType() == SignType.QUICK_REG || signInfo.getSignType() == SignType.QUICK_REG_AUTO) {
                            loginInfo.setLoginType(LoginType.UNKNOWN);
                        } else {
                            loginInfo.setLoginType(LoginType.USER_NAME);
                        }
                        // When the user accepted the protocol during sign-up, the privacy prompt
                        // flag for this name is set to false through the helper.
                        if (signInfo.isCheckProtocol()) {
                            AccountLoginHelper.getInstance().setPrivacyPromptShown(name, false);
                        }
                        // The account is saved before the callback fires, so code run by the
                        // callback already finds the new account in storage.
                        AccountLoginHelper.getInstance().saveLoginInfo(loginInfo, false);
                        callback.onAccountLoginResult(signInfo.getSignType(), code, name, signInfo.getPassword(), uid, UIManager.getText("bn_os_sign_up_success"));
                    } else if (ret == 2) {
                        AccountLoginHelper.getInstance().showErrorDialog(activity, msg);
                        callback.onAccountLoginFail("ret=2|" + msg);
                    } else {
                        callback.onAccountLoginFail(msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onAccountLoginFail(UIManager.getText("bn_os_sign_up_parsing"));
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
            @Override
            public void onFailure(int requestCode, Call call, String msg) {
                callback.onAccountLoginFail(msg);
            }
        };
        HashMap<String, Object> param = new HashMap<>();
        // Examples: QUICK_REG (0) and QUICK_REG_AUTO (-1) both send 1; USER_NAME (1) sends 1;
        // EMAIL (2) sends 2; PHONE (4) sends 4.
        param.put("reg_type", (signInfo.getSignType() == SignType.QUICK_REG) || (signInfo.getSignType() == SignType.QUICK_REG_AUTO) ? 1 : signInfo.getSignType());
        // A phone sign-up sends area code, phone and SMS code instead of a name and password hash.
        // An email sign-up sends the name and hash and also the email code.
        if (signInfo.getSignType() == SignType.PHONE) {
            param.put("area_code", signInfo.getArea_code());
            param.put("phone", signInfo.getPhone());
            param.put("code", signInfo.getTelCode());
        } else {
            param.put("name", signInfo.getUserName());
            param.put("password", signInfo.getMd5Pass());
        }
        if (signInfo.getSignType() == SignType.EMAIL) {
            param.put("code", signInfo.getEmailCode());
        }
        param.put("device_id", SDKManager.getInstance().getDeviceId());
        param.put("imei", SDKManager.getInstance().getIMEI());
        param.put("os_version", SDKManager.getInstance().getAndroidVersion());
        param.put("sdk_version", SDKManager.getInstance().getSDKVersion());
        param.put("device_name", SDKManager.getInstance().getDeviceName());
        param.put("time", TimeUtil.unixTime());
        param.put("app_id", SDKManager.getInstance().getAppID());
        param.put("channel", SDKManager.getInstance().getJHChannel());
        param.put("and_id", SDKManager.getInstance().getAndroidID());
        param.put("ad_id", SDKManager.getInstance().getADID());
        param.put("os", "android");
        param.put("game_version", SDKManager.getInstance().getGameVersion());
        param.put("as_did", OsAppsFlyer.getInstance().getAppsFlyerUID());
        String sign = MyCommon.getSign(param, SDKManager.getInstance().getPaySign());
        param.put("sign", sign);
        OkHttpClientInstance.getInstance().post(ApiUrls.ApiEndpoints.USER_REG, param, OverseasApiClient.createDefaultOkHttpInfo(), callBack);
    }

    /// <summary>
    /// 登录
    /// </summary>
    /// <param name="loginInfo">登录信息</param>
    public final void login(LoginInfo loginInfo)
    {
        // The request itself is built by OverseasApiClient; only the reply handling lives here.
        // loginInfo is captured by the callback and is changed in place on success before it is
        // saved.
        OverseasApiClient.getInstance().login(loginInfo, new OkHttpInterface.CallBack()
        {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object data) {
                try {
                    JSONObject jobj = new JSONObject(String.valueOf(data));
                    int ret = jobj.optInt("ret", 0);
                    String msg = jobj.optString("msg", UIManager.getText("bn_os_login_fail"));
                    if (ret == 1) {
                        String loginType = getLoginTypeName(loginInfo.getLoginType());
                        // The "swChannel" preferences are keyed by login-type name. On success a
                        // stored "1" is reset to "0", as the log line says. This reads from
                        // OverseasSDK's init activity, so that activity must be set before a login
                        // completes.
                        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("swChannel", Context.MODE_PRIVATE);
                        if (sp.getString(loginType, "0").equals("1")) {
                            Log.d("已经迁移过,改回状态");
                            SharedPreferences.Editor se_value = sp.edit();
                            se_value.putString(loginType, "0");
                            se_value.apply();
                        }
                        String code = jobj.optJSONObject("content").optString("authorize_code");
                        String name = jobj.optJSONObject("content").optString("user_name");
                        String uid = jobj.optJSONObject("content").optString("user_id");
                        // fst_login equal to "1" marks this login as the account's first. It sets
                        // the sign-up flag on the LoginInfo that is saved below.
                        String tc = jobj.optJSONObject("content").optString("fst_login");
                        String thirdNativePass = jobj.optJSONObject("content").optString("password");
                        // The server may return an RC4-encoded password, decoded with the pay-sign
                        // key. When the decoded result is non-empty it is stored further down as a
                        // third-party account under the login-type name.
                        String password = RC4.decodeRC4(thirdNativePass, SDKManager.getInstance().getPaySign());

                        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
                        analyticsInfo.login.uid = RC4.decodeRC4(uid, SDKManager.getInstance().getPaySign());
                        analyticsInfo.login.userName = name;
                        BN_AnalyticsSDK.getInstance().setUserID(analyticsInfo);

                        if (!TextUtils.isEmpty(tc) && tc.equals("1")) {
                            loginInfo.setSignUp(true);
                        }
                        if (loginInfo.isCheckProtocol()) {
                            AccountLoginHelper.getInstance().setPrivacyPromptShown(name, false);
                        }
                        // For Naver the third-party name is replaced with the server's user_name,
                        // which is the same value that becomes the user name just below.
                        if (loginInfo.getLoginType() == LoginType.NAVER) {
                            String naverResult = jobj.optJSONObject("content").optString("user_name");
                            loginInfo.setThirdName(naverResult);
                        }
                        loginInfo.setUserName(name);
                        AccountLoginHelper.getInstance().saveLoginInfo(loginInfo, false);
                        // The listener gets the authorize code, the server's name and the uid
                        // still in its encoded form, not the decoded value sent to analytics.
                        if (loginListener != null)
                            loginListener.onLoginSuccess(code, name, uid, UIManager.getText("bn_os_login_success"));
                        if (!TextUtils.isEmpty(password)) {
                            LocalDataStore.getInstance().saveThirdAccount(getLoginTypeName(loginInfo.getLoginType()), name, password);
                        }
                        // Only Google, Facebook and Naver logins refresh the "ts" field of their
                        // stored third-party record with the current Unix time.
                        if (getLoginTypeName(loginInfo.getLoginType()).equals("google")
                                || getLoginTypeName(loginInfo.getLoginType()).equals("facebook")
                                || getLoginTypeName(loginInfo.getLoginType()).equals("naver")) {
                            LocalDataStore.getInstance().updateThirdAccountData(getLoginTypeName(loginInfo.getLoginType()), "ts", Long.valueOf(TimeUtil.unixTime()));
                        }
                    } else if (ret == 2) {
                        // Token logins hand the failure message to loginFromStoredUserListener.
                        // Other logins show the server message in a dialog and report it with the
                        // "ret=2|" prefix.
                        if (loginInfo.isTokenLogin()) {
                            AccountLoginHelper.getInstance().loginFromStoredUserListener(loginInfo.getUserName(), msg, loginListener);
                        } else {
                            AccountLoginHelper.getInstance().showErrorDialog(activity, msg);
                            if (loginListener != null)
                                loginListener.onLoginFail("ret=2|" + msg);
                        }
                        // The local user state is logged out after every ret-2 reply, on both the
                        // token and the non-token path.
                        UserInfo.getInstance().onLogout();
                    } else {
                        // Any ret other than 1 or 2, including a missing ret (0), takes the same
                        // token-or-listener route, without a dialog or prefix, and also logs out.
                        if (loginInfo.isTokenLogin()) {
                            AccountLoginHelper.getInstance().loginFromStoredUserListener(loginInfo.getUserName(), msg, loginListener);
                        } else {
                            if (loginListener != null)
                                loginListener.onLoginFail(msg);
                        }
                        UserInfo.getInstance().onLogout();
                    }
                } catch (Throwable e) {
                    // A reply that cannot be parsed is handled like a server failure, including
                    // the logout, and the error is also uploaded through both statistics channels.
                    e.printStackTrace();
                    String msg = UIManager.getText("bn_os_data_parsing_error");
                    if (loginInfo.isTokenLogin()) {
                        AccountLoginHelper.getInstance().loginFromStoredUserListener(loginInfo.getUserName(), msg, loginListener);
                    } else {
                        if (loginListener != null) loginListener.onLoginFail(msg);
                    }
                    UserInfo.getInstance().onLogout();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                    ProtobufUploadData.getInstance().uploadCustomErrInfo("登陆异常-LoginManager Login", e);
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String msg) {
                // A transport failure reports the same way but, unlike the server-failure paths
                // above, does not call UserInfo.onLogout().
                if (loginInfo.isTokenLogin()) {
                    AccountLoginHelper.getInstance().loginFromStoredUserListener(loginInfo.getUserName(), msg, loginListener);
                } else {
                    if (loginListener != null)
                        loginListener.onLoginFail(msg);
                }
            }
        });
    }

    /// <summary>
    /// fb登录
    /// </summary>
    public final void loginWithFacebook(Fragment fragment)
    {
        // The Facebook model runs the sign-in. On success its user id and token are copied into a
        // new LoginInfo and sent through login(), which reports the final result. Failure and
        // cancel are passed straight on to loginListener.
        FacebookLoginModel.getInstance().loginWithFragment(fragment, new LoginListener() {
            @Override
            public void onLoginFail(String msg) {
                if (loginListener != null)
                    loginListener.onLoginFail(msg);
            }
            @Override
            public void onLoginSuccess(String token, String name, String user_id, String msg) {
                try {
                    LoginInfo info = new LoginInfo();
                    info.setFbID(user_id);
                    info.setFbToken(token);
                    info.setThirdName(name);
                    info.setUserName(name);
                    info.setLoginType(LoginType.FACEBOOK);
                    login(info);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
            @Override
            public void onLoginCancel() {
                if (loginListener != null) loginListener.onLoginCancel();
            }
        });
    }

    /// <summary>
    /// google登录
    /// </summary>
    public final void loginWithGoogle(Fragment fragment)
    {
        // The Google model returns a token that is stored as g_token. Unlike Facebook, no user id
        // is kept, and the server login is again done by login().
        GoogleLoginModel.getInstance().signIn(fragment, new LoginListener() {
            @Override
            public void onLoginFail(String msg) {
                if (loginListener != null)
                    loginListener.onLoginFail(msg);
            }
            @Override
            public void onLoginSuccess(String token, String name, String user_id, String msg) {
                try {
                    LoginInfo info = new LoginInfo();
                    info.setThirdName(name);
                    info.setUserName(name);
                    info.setG_token(token);
                    info.setLoginType(LoginType.GOOGLE);
                    login(info);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
            @Override
            public void onLoginCancel() {
                if (loginListener != null) loginListener.onLoginCancel();
            }
        });
    }

    /// <summary>
    /// naver登录
    /// </summary>
    public final void loginWithNaver(Activity activity)
    {
        // The Activity passed here goes only to the Naver model; the activity field set by init()
        // is left as it was. The returned token is stored as n_token before login() is called.
        NaverLoginModel.getInstance().login(activity, new LoginListener()
        {
            @Override
            public void onLoginFail(String msg) {
                if (loginListener != null)
                    loginListener.onLoginFail(msg);
            }
            @Override
            public void onLoginSuccess(String token, String name, String user_id, String msg) {
                try {
                    LoginInfo info = new LoginInfo();
                    info.setThirdName(name);
                    info.setUserName(name);
                    info.setN_token(token);
                    info.setLoginType(LoginType.NAVER);
                    login(info);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
            @Override
            public void onLoginCancel() {
                if (loginListener != null) loginListener.onLoginCancel();
            }
        });
    }

    /// <summary>
    /// 发送邮件验证码
    /// </summary>
    /// <param name="email">邮箱</param>
    /// <param name="eventType">事件类型</param>
    public final void sendEmailCode(String email, final String eventType, OkHttpInterface.CallBack callBack2)
    {
        // The caller's callback must be non-null. On ret 1 it receives the server message, or the
        // localized success text, as its data object; every other outcome reaches its onFailure.
        final OkHttpInterface.CallBack resultCallBack = callBack2;
        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object data) {
                try {
                    JSONObject jobj = new JSONObject(String.valueOf(data));
                    int ret = jobj.optInt("ret", 0);
                    String msg = jobj.optString("msg", UIManager.getText("bn_os_mail_send_fail"));
                    if (ret == 1) {
                        resultCallBack.onSuccess(requestCode, call, response, jobj.optString("msg", UIManager.getText("bn_os_mail_send_success")));
                    } else {
                        resultCallBack.onFailure(requestCode, call, msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    resultCallBack.onFailure(requestCode, call, UIManager.getText("bn_os_server_exception"));
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
            @Override
            public void onFailure(int requestCode, Call call, String msg) {
                String output;
                // The localized send-failure text always leads the message. For example, with msg
                // "timeout" the caller gets "<send-fail text> , timeout"; with an empty msg it
                // gets the base text alone.
                output = UIManager.getText("bn_os_send_fail");
                if (!TextUtils.isEmpty(msg))
                {
                    output += " , " + msg;
                }
                resultCallBack.onFailure(requestCode, call, output);
            }
        };
        OverseasApiClient.getInstance().sendEmailCode(email, eventType, callBack);
    }

    /// <summary>
    /// 发送手机验证码
    /// </summary>
    /// <param name="areaCode">区号</param>
    /// <param name="phone">手机号</param>
    /// <param name="type">类型</param>
    public final void sendPhoneCode(final String areaCode, final String phone, final String type, OkHttpInterface.CallBack callBack2)
    {
        // On success the caller receives the type string as its data rather than the server
        // message, so it can tell which kind of code was sent.
        final OkHttpInterface.CallBack resultCallBack = callBack2;
        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object data) {
                try {
                    JSONObject jobj = new JSONObject(String.valueOf(data));
                    int ret = jobj.optInt("ret", 0);
                    String msg = jobj.optString("msg", UIManager.getText("bn_os_send_fail"));
                    if (ret == 1) {
                        resultCallBack.onSuccess(requestCode, call, response, type);
                    } else if (ret == 5) {
                        if (type.equals("phonereg")) {
                            sendPhoneCode(areaCode, phone, "phonelogin", resultCallBack);// ret=5 时改为发送登录验证码
                        } else {
                            resultCallBack.onFailure(requestCode, call, msg);
                        }
                    } else {
                        resultCallBack.onFailure(requestCode, call, msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    resultCallBack.onFailure(requestCode, call, UIManager.getText("bn_os_server_exception"));
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
            @Override
            public void onFailure(int requestCode, Call call, String msg) {
                String output;
                output = UIManager.getText("bn_os_send_fail");
                if (!TextUtils.isEmpty(msg)) {
                    output += " , " + msg;
                }
                resultCallBack.onFailure(requestCode, call, output);
            }
        };
        OverseasApiClient.getInstance().sendPhoneCode(areaCode, phone, type, callBack);
    }

    // 修改信息
    public final void modifyInfo(LoginInfo loginInfo, final ICallback callback)
    {
        // Inside this method, callback means the ICallback parameter, not the class field. Flag 1
        // hands over the whole reply JSON; flag 0 hands over the message wrapped by
        // MyCommon.jsonMsg.
        OkHttpInterface.CallBack callback1 = new OkHttpInterface.CallBack()
        {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, Object data)
            {
                try
                {
                    JSONObject jobj = new JSONObject(String.valueOf(data));
                    int ret = jobj.optInt("ret", 0);
                    String msg = jobj.optString("msg", UIManager.getText("bn_os_modify_fail"));
                    if (ret == 1) {
                        callback.onFinished(1, jobj);
                    } else {
                        callback.onFinished(0, MyCommon.jsonMsg(msg));
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_data_parsing_error")));
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }

            @Override
            public void onFailure(int requestCode, Call call, String msg)
            {
                callback.onFinished(0, MyCommon.jsonMsg(msg));
            }
        };
        // The change is carried out through OverseasApiClient.resetPassword with the given
        // LoginInfo.
        OverseasApiClient.getInstance().resetPassword(loginInfo, callback1);
    }

    /// <summary>
    /// 检查绑定邮件
    /// </summary>
    /// <param name="email">邮箱</param>
    public final void checkEmailBinding(final String email, final String token)
    {
        // Nothing is checked for fast-login users or for Google, Facebook or Naver logins.
        // UserInfo's login type must be non-null here, because equals() is called on it directly.
        if (UserInfo.getInstance().isFastLogin())
            return;
        if (UserInfo.getInstance().getLoginType().equals("google") || UserInfo.getInstance().getLoginType().equals("facebook") || UserInfo.getInstance().getLoginType().equals("naver"))
            return;

        ICallback rep = new ICallback()
        {
            @Override
            public void onFinished(int flag, JSONObject data)
            {
                // The result's flag and data are ignored; only UserInfo is read once the binding
                // check returns. A non-empty email there clears the prompt record for this address
                // and stops. Otherwise the helper decides whether the email dialog opens on the
                // init() activity.
                boolean showEmailPrompt = !TextUtils.isEmpty(UserInfo.getInstance().getEmail());
                if (showEmailPrompt) {
                    AccountLoginHelper.getInstance().clearBindEmailPrompt(email);
                    return;
                }
                if (AccountLoginHelper.getInstance().shouldShowBindEmailPrompt(email)) {
                    AccountLoginHelper.getInstance().showEmailLogin(activity, null, null);
                }
            }
        };
        BindModel.getInstance().checkBinding(email, token, rep);
    }

    /**
     * Static, so the host can pass on its activity results without going through getInstance().
     * Results go to the Facebook and Google models in that order, and any exception from either is
     * printed and uploaded instead of being thrown back to the caller.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if (FacebookLoginModel.getInstance() != null)
            {
                FacebookLoginModel.getInstance().onLoginActivityResult(requestCode, resultCode, data);
            }
            if (GoogleLoginModel.getInstance() != null)
            {
                GoogleLoginModel.getInstance().onActivityResult(requestCode, data);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
