/*
 * A plain mutable holder for a registration request, filled through setters and read back through
 * getters. No setter validates or transforms its value. Unset fields stay null and checkProtocol
 * stays false. An unset signType reads 0, the quick-registration value, so a flow must set
 * signType itself.
 */
package com.jaltano.sdk.overseas.entity;

/**
 * 注册信息.
 * signType: -1 auto-reg, 0 quick reg, 1 user name, 2 email, 4 phone.
 */
public class SignInfo {

    private int signType;   //注册类型
    private String userName;   //用户名
    private String password;   //密码
    /**
     * As in LoginInfo, the plain and digested passwords are separate fields that the caller must
     * keep consistent.
     */
    private String md5Pass;   //md5后的密码
    private String emailCode;   //邮箱验证码
    private String area_code;   //区号
    private String phone;   //手机号
    private String telCode;   //验证码
    private boolean checkProtocol;   //是否勾选协议

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getEmailCode() {
        return emailCode;
    }

    public void setEmailCode(String emailCode) {
        this.emailCode = emailCode;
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

    public boolean isCheckProtocol() {
        return checkProtocol;
    }

    public void setCheckProtocol(boolean checkProtocol) {
        this.checkProtocol = checkProtocol;
    }
}
