/*
 * A plain mutable holder that a login, reset or bind flow fills through setters and the request
 * side reads back through getters. No setter checks or transforms its value, and nothing here ties
 * fields together, so which fields matter depends on loginType or bindType. Unset object fields
 * stay null, the ints and the long stay 0, and the booleans stay false.
 */
package com.jaltano.sdk.overseas.entity;

/**
 * 登录信息: what a login, password reset or binding request sends.
 * loginType: -1 auto/quick, 0 email, 1 user name, 3 facebook, 4 google, 8 phone, 9 naver.
 */
public class LoginInfo {

    /**
     * An unset loginType reads 0, which is also the email-login value, so every flow must set it
     * explicitly rather than rely on the default.
     */
    private int loginType;   //登录类型
    private String userName;   //用户名
    private String email;   //邮箱
    private String password;   //密码
    /**
     * The plain and digested passwords are separate fields that are not kept in step here. A
     * caller that changes one must set the other itself.
     */
    private String md5Pass;   //md5后的密码
    private String area_code;   //区号
    private String phone;   //手机号
    private String telCode;   //验证码
    private String fbID;
    private String fbToken;
    private String g_token;   //google token
    private String n_token;   //naver token
    private String thirdName;   //第三方名称
    private String token;   //登录token
    /**
     * tokenLogin and autoLogin are independent flags with no default other than false. Setting one
     * does not change the other, or token.
     */
    private boolean tokenLogin;   //是否token登录
    private boolean autoLogin;   //是否自动登录
    private boolean checkProtocol;   //是否勾选协议
    private boolean signUp;   //是否注册
    /**
     * This holds seconds, so a value taken from System.currentTimeMillis() must be divided by 1000
     * before it is stored.
     */
    private long ts;   //登录时间(秒)
    /**
     * Also reads 0 until set. BindModel passes the whole object to one
     * OverseasApiClient.bindAccount call for both binding and unbinding, so the values in this
     * object are what the request side receives for either case.
     */
    private int bindType;   //绑定类型

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMd5Pass() {
        return md5Pass;
    }

    public void setMd5Pass(String md5Pass) {
        this.md5Pass = md5Pass;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTelCode() {
        return telCode;
    }

    public void setTelCode(String telCode) {
        this.telCode = telCode;
    }

    public String getFbID() {
        return fbID;
    }

    public void setFbID(String fbID) {
        this.fbID = fbID;
    }

    public String getFbToken() {
        return fbToken;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public String getG_token() {
        return g_token;
    }

    public void setG_token(String g_token) {
        this.g_token = g_token;
    }

    public String getN_token() {
        return n_token;
    }

    public void setN_token(String n_token) {
        this.n_token = n_token;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isTokenLogin() {
        return tokenLogin;
    }

    public void setTokenLogin(boolean tokenLogin) {
        this.tokenLogin = tokenLogin;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isCheckProtocol() {
        return checkProtocol;
    }

    public void setCheckProtocol(boolean checkProtocol) {
        this.checkProtocol = checkProtocol;
    }

    public boolean isSignUp() {
        return signUp;
    }

    public void setSignUp(boolean signUp) {
        this.signUp = signUp;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }
}
