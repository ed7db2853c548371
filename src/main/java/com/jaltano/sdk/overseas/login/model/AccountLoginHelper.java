/*
 * Drives the account-login screens and keeps the local account state behind them. Most static show
 * helpers build a fresh LoginFragmentManager, QuitFragment or ProtocolDialog, fill it with a tag,
 * view type, bundle and callback, and show it, printing failures rather than throwing. The eager
 * singleton's init must run before the instance methods, since it supplies the Context and the
 * UserDao that saveLoginInfo, the stored-user logins and the user queries rely on. saveLoginInfo
 * ties the pieces together: it maps the numeric login type to a stored key, rewrites the database
 * row, fills UserInfo, writes the autoLoginInfo preferences and reports analytics. Per-user prompt
 * state lives in the privacyPromptInfo and bindEmailInfo preferences, reached through
 * OverseasSDK's init activity.
 */
package com.jaltano.sdk.overseas.login.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.database.user.UserDao;
import com.jaltano.sdk.overseas.entity.AnalyticsInfo;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.FloatWidgetView;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.login.manager.LoginFragmentManager;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.login.view.AutoLoginFragment;
import com.jaltano.sdk.overseas.login.view.QuitFragment;
import com.jaltano.sdk.overseas.login.view.WelcomeView;
import com.jaltano.sdk.overseas.login.view.ProtocolDialog;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.statistics.BN_AnalyticsSDK;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号登录的相关 View 开启
 * 信息配置
 * 登录帮助工具
 * **/
public final class AccountLoginHelper {

    /**
     * Created eagerly when the class loads; getInstance returns this object, and clearLoginCache
     * also uses it directly.
     */
    private static AccountLoginHelper instance = new AccountLoginHelper();

    public static AccountLoginHelper getInstance() {
        return instance;
    }

    /**
     * Set only by init and null until then, which is why clearLoginCache checks it before touching
     * the database.
     */
    private UserDao userDb;

    /**
     * Also set by init; getLoginTypeIcon and showLoginSuccessWindow resolve resources through it,
     * so both need init to have run first.
     */
    private Context context;

    /**
     * Must run before any instance method that reads userDb or context; calling it again replaces
     * both with objects built on the new Context.
     */
    public final void init(Context context) {
        this.context = context;
        userDb = new UserDao(context);
    }

    /**
     * 打开自动登录的对应 Fragment
     *
     * **/
    public static void autoLogin (Activity act, Bundle bundle, ICallback callBack) {
        // A new manager is made on every call, so nothing from an earlier login screen carries
        // over; the fixed tag "autoLogin" is what sets this apart from startLogin, which shows the
        // same loginView under a caller-given tag.
        LoginFragmentManager loginFragmentManager = new LoginFragmentManager();
        loginFragmentManager.setCurrentTag("autoLogin");
        loginFragmentManager.setCallBack(callBack);
        loginFragmentManager.disableBackPress(false);
        loginFragmentManager.setBundleInfo(bundle);
        loginFragmentManager.setViewType(LoginViewNames.loginViewTag);
        try {
            if (!TextUtils.isEmpty(loginFragmentManager.getCurrentTag())) {
                loginFragmentManager.show(act.getFragmentManager(), LoginViewNames.loginViewTag);
            }
        } catch (Throwable throwable) {
            // Failures from show are only printed, so the caller never receives an exception.
            throwable.printStackTrace();
        }
    }

    /**
     * 根据不同的类型，开启不同的登录界面
     * **/
    public static void startLogin(Activity act, String currentTag, Bundle bundle, ICallback callBack){
        LoginFragmentManager loginFragmentManager = new LoginFragmentManager();
        loginFragmentManager.setCurrentTag(currentTag);
        loginFragmentManager.setCallBack(callBack);
        loginFragmentManager.setBundleInfo(bundle);
        loginFragmentManager.setViewType(LoginViewNames.loginViewTag);
        try {
            // A null or empty currentTag means no screen is shown at all.
            if (!TextUtils.isEmpty(loginFragmentManager.getCurrentTag())) {
                loginFragmentManager.show(act.getFragmentManager(), LoginViewNames.loginViewTag);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 打开 快速注册成功之后的提示界面
     *
     * **/
    public static void showSignUpPrompt(Activity act, Bundle signUpInfo, ICallback callBack) {
        LoginFragmentManager loginFragmentManager = new LoginFragmentManager();
        loginFragmentManager.setCurrentTag("signUpPrompt");
        loginFragmentManager.disableBackPress(false);
        loginFragmentManager.setCallBack(callBack);
        loginFragmentManager.setBundleInfo(signUpInfo);
        // The sign-up prompt uses its own view type and fragment tag and, unlike autoLogin,
        // startLogin and showFloatWidget, is shown without a tag check.
        loginFragmentManager.setViewType(LoginViewNames.signUpPromptViewTag);
        try {
            loginFragmentManager.show(act.getFragmentManager(), LoginViewNames.signUpPromptViewTag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 显示浮标
     * **/
    public static LoginFragmentManager showFloatWidget(Activity act){
        // The manager is returned so the caller keeps a handle on the shown screen;
        // showPrivacyProtocol, for example, takes such a manager and shows its page through that
        // manager's activity.
        LoginFragmentManager loginFragmentManager = new LoginFragmentManager();
        loginFragmentManager.setCurrentTag("float_widget");
        loginFragmentManager.setEnableTouchCancel(true);
        loginFragmentManager.setViewType(LoginViewNames.floatViewTag);
        try {
            if (!TextUtils.isEmpty(loginFragmentManager.getCurrentTag())) {
                loginFragmentManager.show(act.getFragmentManager(), LoginViewNames.floatViewTag);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return loginFragmentManager;
    }

    /**
     * 显示隐私政策
     *
     *
     * **/
    public static void showPrivacyProtocol (LoginFragmentManager loginFragmentManager, String userName, ICallback callBack) {
        // The flag is kept per user name in privacyPromptInfo and defaults to true, so a name that
        // was never recorded still gets the protocol; setPrivacyPromptShown writes the same key.
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("privacyPromptInfo", Context.MODE_PRIVATE);
        boolean isPrompt = sp.getBoolean(userName, true);
        if (isPrompt) {
            Bundle args = new Bundle();
            args.putString("userName", userName);
            try {
                // The privacyProtocol page is shown only while the manager's activity is alive; if
                // that activity is destroyed, nothing is shown and the callback is not called from
                // here.
                if (!loginFragmentManager.getActivity().isDestroyed()) {
                    loginFragmentManager.showFragment(loginFragmentManager.getActivity(), "privacyProtocol", args);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            // When the user's flag is false, the protocol step is skipped and the callback
            // receives code 21 with no data right away.
            callBack.onFinished(21, null);
        }
    }


    /**
     * 邮箱注册 登录界面
     * **/

    public static void showEmailLogin (Activity act, Bundle bundle, ICallback callBack) {

        // The email screen is shown through a QuitFragment rather than a LoginFragmentManager,
        // under the emailView tag.
        QuitFragment quitFragment = new QuitFragment();
        quitFragment.setViewType(LoginViewNames.emailViewTag);
        quitFragment.setBundleInfo(bundle);
        quitFragment.setCallBack(callBack);
        try {
            quitFragment.show(act.getFragmentManager(), LoginViewNames.emailViewTag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 点击两次后退按钮退出游戏
     *
     * 第一次点击时在屏幕上提示，并记下一个标记
     *
     * **/
    boolean exitPrompted = false;
    /**
     * Runs the check on the UI thread. The exitPrompted flag is shared with ExitPromptRunnable and
     * ResetExitFlagRunnable, so a second press within 2.5 seconds reports quitting through
     * callBack, while a later press only shows the prompt again.
     */
    public final void handleBackPress (Activity act, ICallback callBack) {
        act.runOnUiThread(new ExitPromptRunnable(this, callBack, act));
    }

    /**
     * 显示错误信息界面
     * **/
    public static void showErrorDialog (Activity act, String errorMsg) {
        // If the dialog cannot be shown, the same message falls back to a toast so the error still
        // reaches the user.
        ProtocolDialog protocolDialog = new ProtocolDialog();
        Bundle bundle = new Bundle();
        bundle.putString("errorMsg", errorMsg);
        protocolDialog.setBundleInfo(bundle);
        protocolDialog.setViewType(LoginViewNames.errorViewTag);
        try {
            protocolDialog.show(act.getFragmentManager(), LoginViewNames.errorViewTag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MyCommon.showText(act, errorMsg);
        }
    }


    /**
     * Each value serves both as the view type handed to a screen and as the fragment tag that
     * screen is shown under.
     */
    public final class LoginViewNames {
        private static String loginViewTag = "loginView";
        private static String signUpPromptViewTag = "signUpPromptView";
        private static String floatViewTag = "floatView";
        private static String emailViewTag = "emailView";
        private static String quitViewTag = "quitView";
        private static String errorViewTag = "errorView";

        private LoginViewNames() {}
    }

    /**利用用户名登录**/
    public final void loginFromStoredUser (String userName, String errorMsg, AutoLoginFragment autoLoginFragment) {
        // The token is cleared before the query, so the row passed to loginWithParams already
        // carries an empty token; swapping the two calls would log in with the old token.
        userDb.updateUser("token", "", "userName", userName);
        List<HashMap<String, Object>> hashMaps = userDb.queryUsers("user", "userName", userName);
        // Only the first matching row is used; when no row exists for the name, the fragment is
        // told the login failed, with errorMsg.
        if (hashMaps.size() > 0) {
            LoginManager2.getInstance().loginWithParams(hashMaps.get(0));
        } else {
            autoLoginFragment.forwardLoginFail(errorMsg);
        }
    }

    /**
     * Follows the same steps as loginFromStoredUser, but reports a missing user to a LoginListener
     * instead of a fragment.
     */
    public final void loginFromStoredUserListener(String userName, String errorMsg, LoginListener loginListener){
        userDb.updateUser("token", "", "userName", userName);
        List<HashMap<String, Object>> hashMaps = userDb.queryUsers("user", "userName", userName);
        if (hashMaps.size() > 0) {
            LoginManager2.getInstance().loginWithParams(hashMaps.get(0));
        } else {
            loginListener.onLoginFail(errorMsg);
        }
    }

    /**
     * Login method names as they appear in the configured login list; getLoginButtonInfo maps
     * every one of them except bind_account to a button.
     */
    public final class LoginMethodNames{
        private static String quickRegType = "quickreg";
        private static String userNameType = "username";
        private static String phoneType = "phone";
        private static String mailType = "mail";
        private static String facebookType = "facebook";
        private static String googleType = "google";
        private static String naverType = "naver";
        private static String bindAccountType = "bind_account";

        private LoginMethodNames() {}
    }

    /**
     * Keys saved as the login way in the user table and in the autoLoginInfo preferences, and
     * matched by getLoginTypeIcon.
     */
    public final class LoginTypeKeys{
        private static String userNameType = "userName";
        private static String emailType = "email";
        private static String facebookType = "facebook";
        private static String googleType = "google";
        private static String naverType = "naver";
        private static String phoneType = "phone";

        private LoginTypeKeys() {}
    }

    /**
     * 登录按钮的提示信息和按钮背景图 获取
     *
     * **/
    public final List<HashMap<String, Object>> getLoginButtons(Activity act){
        // The server-provided list wins; only when it is null or empty do the built-in order and
        // then the saved gameInfo list come into play.
        String[] strArray = InitData.getInitData().getContent().getLogins();
        List<HashMap<String,Object>> result = new ArrayList<HashMap<String,Object>>();
        if (strArray == null || strArray.length <= 0) {
            strArray = new String[]{LoginMethodNames.quickRegType, LoginMethodNames.facebookType, LoginMethodNames.googleType,
                    LoginMethodNames.naverType, LoginMethodNames.userNameType,LoginMethodNames.mailType,
                    LoginMethodNames.phoneType};
            // A saved loginList JSON array replaces the built-in order. arr is assigned only after
            // every element has been read, so any failure while reading or parsing keeps the
            // built-in order, while a saved empty array yields no buttons at all.
            try {
                SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
                String loginListStr = sp.getString("loginList", "");
                JSONArray jsonArray = new JSONArray(loginListStr);
                String[] arr = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i ++){
                    arr[i] = jsonArray.getString(i);
                }
                strArray = arr;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        // Types lacking either a text or an image are skipped, including any type
        // getLoginButtonInfo does not know, since it leaves both entries null. Each kept map holds
        // the resource id as a string under image, plus the text and the raw type, in list order.
        for (String type : strArray) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            String[] strs = getLoginButtonInfo(act, type);
            if (TextUtils.isEmpty(strs[0]) || TextUtils.isEmpty(strs[1])) {
                continue;
            }
            item.put("image", strs[1]);
            item.put("text", strs[0]);
            item.put("type", type);
            result.add(item);
        }
        return result;
    }

    /**
     * 根据给定的值的不同，分别配置不同的按钮提示语和背景
     *
     * */

    public static String[] getLoginButtonInfo(Activity act, String type) {
        // Slot 0 holds the button text and slot 1 the drawable resource id turned into a string;
        // both stay null for an unknown type.
        String[] info = new String[2];

        char c;
        // The first switch turns the type string into a small code and the second picks the
        // resources for it, so adding a type needs a case in both; for example "mail" gives 4,
        // which selects the email text and bn_os_btn_email_login.
        switch (type) {
            case "google":
                c = 5;
                break;
            case "quickreg":
                c = 0;
                break;
            case "username":
                c = 2;
                break;
            case "mail":
                c = 4;
                break;
            case "naver":
                c = 6;
                break;
            case "phone":
                c = 3;
                break;
            case "facebook":
                c = 1;
                break;
            default:
                c = '\uffff';
                break;
        }
        switch (c) {
            case 0:
                info[0] = UIManager.getText("bn_os_fast_game_text");
                info[1] = UIManager.getDrawable(act, "bn_os_btn_fast_reg") + "";
                break;
            case 1:
                info[0] = UIManager.getText("bn_os_fb_login_text");
                info[1] = UIManager.getDrawable(act, "bn_os_btn_facebook_login") + "";
                break;
            case 2:
                info[0] = UIManager.getText("bn_os_user_login_text");
                info[1] = UIManager.getDrawable(act, "bn_os_btn_user_login") + "";
                break;
            case 3:
                info[0] = UIManager.getText("bn_os_phone_login_text");
                info[1] = UIManager.getDrawable(act, "bn_os_btn_tel_login") + "";
                break;
            case 4:
                info[0] = UIManager.getText("bn_os_email_login_text");
                info[1] = UIManager.getDrawable(act, "bn_os_btn_email_login") + "";
                break;
            case 5:
                info[0] = UIManager.getText("bn_os_google_login_text");
                // This google button uses a different drawable name from the one getLoginTypeIcon
                // uses for the same type.
                info[1] = UIManager.getDrawable(act, "os_btn_google_login_2_legend") + "";
                break;
            case 6:
                info[0] = UIManager.getText("bn_os_naver_login_text");
                info[1] = UIManager.getDrawable(act, "bn_os_btn_naver_login") + "";
                break;
        }
        return info;
    }

    /**
     * 本地保存用户信息
     * **/
    public final void saveLoginInfo(LoginInfo loginInfo, boolean isCompatible) {
        // The existing row for this user name is read first, because the compatible path compares
        // its time and the normal path deletes it before inserting.
        List<HashMap<String, Object>> list = queryUsers("userName", loginInfo.getUserName());
        String md5Pass = "";

        // Only a non-empty password is hashed; otherwise an empty string is passed to insertUser.
        if (!TextUtils.isEmpty(loginInfo.getPassword())) {
            md5Pass = md5Password(loginInfo.getPassword());
        }
        boolean isQuickReg = false;
        String loginWay = "userName";
        // Maps the numeric login type to a key: -1 is quick registration, saved as userName; 0 is
        // email when an email is present and userName otherwise; 8 is phone, 3 facebook, 4 google
        // and 9 naver. Any other number keeps the userName default.
        if (-1 == loginInfo.getLoginType()) {
            loginWay = LoginTypeKeys.userNameType;
            isQuickReg = true;
        } else if (0 == loginInfo.getLoginType()) {
            if (!TextUtils.isEmpty(loginInfo.getEmail())) {
                loginWay = LoginTypeKeys.emailType;
            } else {
                loginWay = LoginTypeKeys.userNameType;
            }
        } else if (8 == loginInfo.getLoginType()) {
            loginWay = LoginTypeKeys.phoneType;
        } else if (3 == loginInfo.getLoginType()) {
            loginWay = LoginTypeKeys.facebookType;
        } else if (4 == loginInfo.getLoginType()) {
            loginWay = LoginTypeKeys.googleType;
        } else if (9 == loginInfo.getLoginType()) {
            loginWay = LoginTypeKeys.naverType;
        }

        // Accounts of the three third-party types are not written to the user table, but the later
        // UserInfo, preference and analytics steps still run for them.
        if (loginWay.equals(LoginTypeKeys.facebookType) || loginWay.equals(LoginTypeKeys.googleType) || loginWay.equals(LoginTypeKeys.naverType)) {
            Log.d("[savaUserInfo] Platform Login ,  do not save user info");
        } else if (loginWay.equals(LoginTypeKeys.userNameType) || loginWay.equals(LoginTypeKeys.emailType) || loginWay.equals(LoginTypeKeys.phoneType)) {
            if (list.size() > 0) {
                // In compatible mode an older record never overwrites a newer one: with a stored
                // time of 1000 and a ts of 900 the method returns without changing anything, while
                // with a ts of 1200 the row is replaced.
                if (isCompatible) {
                    long time = Long.parseLong(list.get(0).get("time").toString());
                    if (loginInfo.getTs() < time) {
                        return;
                    }
                }
                deleteUser(loginInfo.getUserName());
            }
            userDb.insertUser(loginInfo, md5Pass, loginWay);
        } else {
            Log.d("[savaUserInfo] Unknown Login Type ,  do not save user info");
        }

        // The compatible path ends here, so it changes at most the database and never UserInfo,
        // the auto-login preferences or analytics.
        if (isCompatible) {
            Log.d("迁移则直接不走下面上报逻辑");
            return;
        }

        String userName = loginInfo.getUserName();
        String email = loginInfo.getEmail();
        String thirdName = loginInfo.getThirdName();
        String password = loginInfo.getPassword();
        // UserInfo receives the plain and hashed password and an empty token, and is marked as a
        // fast login only for type -1.
        setUserInfoWithPass(userName, email, thirdName, password, loginWay, isQuickReg);

        String autoLoginUserName = loginInfo.getUserName();
        String autoLoginEmail = loginInfo.getEmail();
        String autoLoginThirdName = loginInfo.getThirdName();
        String autoLoginPhone = loginInfo.getPhone();
        String autoLoginAreaCode = loginInfo.getArea_code();
        saveAutoLoginInfo(autoLoginUserName, autoLoginEmail, autoLoginThirdName, autoLoginPhone, autoLoginAreaCode, loginWay);

        //上报登录统计
        AnalyticsInfo analyticsInfo = new AnalyticsInfo();
        // The uid is read from UserInfo, which this method does not set, so it reports whatever
        // uid UserInfo already holds.
        analyticsInfo.login.uid = UserInfo.getInstance().getUid();
        analyticsInfo.login.userName = loginInfo.getUserName();
        analyticsInfo.login.type = loginWay;
        // A sign-up event is sent only when loginInfo is a sign-up; the login event is sent every
        // time this point is reached.
        analyticsInfo.register.isSuccess = true;
        if (loginInfo.isSignUp()) {
            BN_AnalyticsSDK.getInstance().signUp(analyticsInfo);
        }
        BN_AnalyticsSDK.getInstance().login(analyticsInfo);
        if (FloatWidgetView.getInstance() != null) {
            FloatWidgetView.getInstance().removeFloat();
        }
    }

    /**
     * Sets the same fields as setUserInfoWithPass except the password, the token and the
     * fast-login flag.
     */
    private static void setUserInfo(String userName, String email, String thirdName, String type){
        UserInfo.getInstance().setUserName(userName);
        UserInfo.getInstance().setEmail(email);
        UserInfo.getInstance().setThirdName(thirdName);
        UserInfo.getInstance().setLoginType(type);
    }

    /**
     * The hash is computed again here from the raw password, independently of the md5Pass computed
     * in saveLoginInfo.
     */
    private void setUserInfoWithPass(String userName, String email, String thirdName, String password, String type, boolean isQuickReg){
        UserInfo.getInstance().setUserName(userName);
        UserInfo.getInstance().setEmail(email);
        UserInfo.getInstance().setThirdName(thirdName);
        UserInfo.getInstance().setNormalPass(password);
        UserInfo.getInstance().setMd5Pass(md5Password(password));
        UserInfo.getInstance().setLoginType(type);
        UserInfo.getInstance().setToken("");
        UserInfo.getInstance().setFastLogin(isQuickReg);
    }

    /**
     *
     * 存储信息到SharePreferences中
     * **/
    private static void saveAutoLoginInfo(String userName, String email, String thirdName,
                                          String tel, String areaCode,String type){
        // Each call writes all six keys from the latest login, replacing whatever the previous
        // login stored.
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userName", userName);
        editor.putString("email",email);
        editor.putString("thirdName", thirdName);
        editor.putString("areaCode", areaCode);
        editor.putString("tel", tel);
        editor.putString("type", type);
        editor.apply();
    }

    /**
     * Returns an empty string for a key that was never saved or has been removed by
     * clearAutoLoginInfo.
     */
    public static String getAutoLoginInfo(String key){
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void clearAutoLoginInfo(){
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 退出登录时清除本地保存的登录 token, 之后用账号密码登录
     * **/
    public static void clearLoginCache(){
        // Without init there is no database to update, so the call does nothing.
        if (instance.userDb == null) {
            return;
        }
        // Every stored user's token is blanked while the saved rows stay in place, so a later
        // login has to go through the password.
        for (HashMap<String, Object> user : instance.getAllUsers()) {
            instance.saveUser("token", "", "userName", String.valueOf(user.get("userName")));
        }
    }

    /**
     * A stored true keeps the protocol showing for this user in showPrivacyProtocol; a stored
     * false suppresses it.
     */
    public static void setPrivacyPromptShown(String userName, boolean isShown) {
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("privacyPromptInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(userName, isShown);
        editor.apply();
    }

    private static boolean isPrivacyPromptEnabled(String userName) {
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("privacyPromptInfo", Context.MODE_PRIVATE);
        return sp.getBoolean(userName, true);
    }


    private static boolean isBindEmailPromptEnabled(String userName) {
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("bindEmailInfo", Context.MODE_PRIVATE);
        return sp.getBoolean(userName, true);
    }

    /**
     * 将用户名 和 时间存入到 SharedPreferences 中
     * **/
    public static void recordBindEmailPrompt(String userName){
        // The value has the form "first,last": the first part is kept from any earlier record and
        // the second is always the current time, so the first call takes both parts from the
        // current time.
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("bindEmailInfo", Context.MODE_PRIVATE);
        String info = sp.getString(userName, "");
        String defaultDate = TimeUtil.unixTimeString();
        String currenDate = TimeUtil.unixTimeString();
        if (!TextUtils.isEmpty(info)){
            defaultDate = info.split(",")[0];
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(userName, defaultDate + "," + currenDate);
        editor.apply();
    }

    /**
     * 根据给定用户名，删除对应的绑定邮箱提示信息
     * **/
    public static void clearBindEmailPrompt(String userName){
        // Removing the record makes shouldShowBindEmailPrompt treat the user as never prompted, so
        // it returns true.
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("bindEmailInfo", Context.MODE_PRIVATE);
        if (sp.contains(userName)){
            Log.d("删除 提示 绑定手机的提示信息");
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(userName);
            editor.apply();
        }
    }

    /**
     * 是否显示绑定邮箱提示
     * **/
    public static boolean shouldShowBindEmailPrompt(String userName){
        SharedPreferences sp = OverseasSDK.getInstance().getInitActivity().getSharedPreferences("bindEmailInfo", Context.MODE_PRIVATE);

        // Works in whole days, using integer division of time differences read as seconds. No
        // record, or fewer than two parts, means show; under 7 days since the first prompt means
        // don't show. After that, a user prompted only once is shown again; otherwise at least 2
        // days must have passed since the last prompt. For example, with the first prompt on day 0
        // and the last on day 8, day 9 gives a gap of 1 and returns false, while day 10 gives 2
        // and returns true.
        String info = sp.getString(userName, "");
        long currentTime = TimeUtil.unixTime();
        if (!TextUtils.isEmpty(info)){
            String[] arr = info.split(",");
            if (arr.length >= 2){
                long startTime = Long.parseLong(arr[0]);
                long endTime = Long.parseLong(arr[1]);
                long diff = (currentTime - startTime) / 60 / 60 / 24;
                if (diff < 7) {
                    Log.d("小于7天 : " + diff);
                    return false;
                } else {
                    if (startTime == endTime){
                        Log.d("大于7天且为第一次 : " + diff);
                        return true;
                    } else {
                        Log.d("大于7天 : " + diff);
                        long diff2 = (currentTime - endTime) / 60 / 60 / 24;
                        if (diff2 < 2) {
                            Log.d("大于7天 但未再次超过两天 , 当前为 : " + diff2 + " 天");
                            return false;
                        } else {
                            Log.d("大于7天 且 再次过了 " + diff2 + " 天");
                            return true;
                        }
                    }
                }
            }

        }

        return true;
    }


    /**
     * 获取本地保存的用户信息
     * **/
    public final List<HashMap<String, Object>> getAllUsers(){
        return userDb.queryUsers("user", "", "");
    }

    public final void saveUser(String colName, String colValue, String keyName, String keyValue){
        userDb.updateUser(colName, colValue, keyName, keyValue);
    }

    public final List<HashMap<String, Object>> queryUsers(String selection, String selectionArgs){
        return userDb.queryUsers("user", selection, selectionArgs);
    }

    public final void deleteUser(String userName){
        userDb.deleteUser(userName);
    }

    /**
     * Icons are keyed by the stored login way (the LoginTypeKeys values), not by the method names
     * used for the buttons; an unknown key falls back to the user-login drawable, which is also
     * the starting value.
     */
    public final int getLoginTypeIcon(String loginType) {
        char c;
        switch (loginType) {
            case "google":
                c = 0x0004;
                break;
            case "userName":
                c = 0x0000;
                break;
            case "email":
                c = 0x0001;
                break;
            case "naver":
                c = 0x0005;
                break;
            case "phone":
                c = 0x0002;
                break;
            case "facebook":
                c = 0x0003;
                break;
            default:
                c = '\uffff';
                break;
        }

        int resId = UIManager.getDrawable(context, "bn_os_btn_user_login");
        switch (c) {
            case 0x0000:
                resId = UIManager.getDrawable(context, "bn_os_btn_user_login");
                break;
            case 0x0001:
                resId = UIManager.getDrawable(context, "bn_os_btn_email_login");
                break;
            case 0x0002:
                resId = UIManager.getDrawable(context, "bn_os_btn_tel_login");
                break;
            case 0x0003:
                resId = UIManager.getDrawable(context, "bn_os_btn_facebook_login");
                break;
            case 0x0004:
                resId = UIManager.getDrawable(context, "bn_os_btn_google_login");
                break;
            case 0x0005:
                resId = UIManager.getDrawable(context, "bn_os_btn_naver_login");
                break;
        }
        return resId;
    }

    /**
     * The password is concatenated with its own MD5 and hashed again, so "abc" becomes md5("abc" +
     * md5("abc")); this is the form passed to insertUser and kept in UserInfo.
     */
    public static String md5Password(String pass) {
        return Cryptography.md5(pass + Cryptography.md5(pass));
    }

    /**
     * 封装登录成功之后的回调通知信息
     * **/
    public static JSONObject buildLoginResult(String extra, String sid, String msg) {
        JSONObject result = new JSONObject();
        try {
            // Null or empty extra and sid become empty strings, and an empty msg becomes the
            // localized success text; a failed put is only printed, and the partly filled object
            // is still returned.
            result.put("extra", TextUtils.isEmpty(extra) ? "" : extra);
            result.put("sid", TextUtils.isEmpty(sid)?"":sid);

            result.put("msg", TextUtils.isEmpty(msg) ? UIManager.getText("bn_os_login_success") : msg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    public final void showLoginSuccessWindow(final Activity act) {
        WelcomeView welcomeView = new WelcomeView(act);
        final PopupWindow popupWindow = new PopupWindow(welcomeView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.update();
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        try {
            final View parent = act.getWindow().getDecorView();
            // Without a decor view, or on any failure while showing, the user gets a success toast
            // instead of the popup.
            if (parent != null) {
                // The animation style is resolved through the context field set by init, not
                // through act.
                popupWindow.setAnimationStyle(UIManager.getStyle(context, "bn_os_login_popwin_anim_style"));
                popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Handler() binds to the calling thread's looper, so this method must run on a
                // thread that has one; the popup closes itself after 4 seconds, and a failure at
                // that point is reported to StatisticsReporter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            popupWindow.dismiss();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
                        }
                    }
                }, 4000L);
            } else {
                MyCommon.showText(act, UIManager.getText("bn_os_login_success"));
                Log.d("LoginSuccessWindow getDecorView is Null");
            }
        } catch (Throwable throwable) {
            MyCommon.showText(act, UIManager.getText("bn_os_login_success"));
            Log.d("LoginSuccessWindow Load Fail");
        }
    }

}
