/*
 * Holds the logged-in user's session data in one shared instance that getInstance makes lazily:
 * ids, names, contact details, passwords, login type, time, token and a fast-login flag. All
 * fields start as empty strings or false, so readers get empty values rather than null until
 * setters run. onLogout ends the session. It records a logout lifecycle event and swaps the shared
 * instance for an empty one. It then clears saved login data, removes the float widget, clears
 * BN_Platform.userInfo and signs out of Facebook, Naver and Google.
 */
package com.jaltano.sdk.overseas.entity;

import android.text.TextUtils;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.floatwidget.FloatWidgetView;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public class UserInfo {
    private static UserInfo instance = null;

    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public void onLogout() {
        StatisticsReporter.getInstance().setLifecycle("logout");
        // Only the shared reference is replaced; the fields of this object, including the
        // loginType read below, keep their values.
        instance = new UserInfo();
        //清除自动登录信息
        AccountLoginHelper.clearAutoLoginInfo();
        AccountLoginHelper.clearLoginCache();
        //删除Float Widget
        if(FloatWidgetView.getInstance() != null){
            FloatWidgetView.getInstance().hideFloat();
            FloatWidgetView.getInstance().removeFloat();
        }
        BN_Platform.userInfo = null;
        // 切换账号 退出第三方登录
        try {
            FacebookLoginModel.prepareLogout();
            FacebookLoginModel.logOut();
        } catch (Throwable e) {
        }
        try {
            NaverLoginModel.getInstance().logout();
        } catch (Throwable e) {
        }
        try {
            GoogleLoginModel.getInstance().signOut();
        } catch (Throwable e) {
        }
        // loginType is read from this object, not from the new shared one, so it names the
        // provider of the session being ended; these calls sit outside any try block, so a throw
        // here reaches the caller.
        if(!TextUtils.isEmpty(loginType)){
            switch (loginType){
                case "google":
                    GoogleLoginModel.getInstance().signOut();
                    break;
                case "naver":
                    NaverLoginModel.getInstance().logout();
                    break;
            }
        }
        Log.d("logout Success");
    }

    private String uid = "";
    private String userName = "";
    private String email = "";
    private String thirdName = "";//第三方帐号名字

    private String phone = ""; //手机号
    private String normalPass = "";//登录密码
    private String md5Pass = "";//md5处理后的的密码
    private String loginType = "";//登录类型
    private String time = "";
    private String token = "";
    private boolean isFastLogin = false;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNormalPass() {
        return normalPass;
    }

    public void setNormalPass(String normalPass) {
        this.normalPass = normalPass;
    }

    public String getMd5Pass() {
        return md5Pass;
    }

    public void setMd5Pass(String md5Pass) {
        this.md5Pass = md5Pass;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isFastLogin() {
        return isFastLogin;
    }

    public void setFastLogin(boolean fastLogin) {
        isFastLogin = fastLogin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }
}
