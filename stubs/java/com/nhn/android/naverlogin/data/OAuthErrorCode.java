/*
 * Stand-in for com.nhn.android.naverlogin.data.OAuthErrorCode (Naver ID login SDK 4.x, not served on
 * Maven Central): the error codes the OAuthLogin stand-in reports. A test sets OAuthLogin.error to
 * one of them to make the next login fail with it (CLIENT_USER_CANCEL is the user's cancel).
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("", "no error"),
    CLIENT_USER_CANCEL("user_cancel", "the user canceled the login"),
    CLIENT_ERROR_NO_CLIENTID("no_client_id", "OAuthLogin.init was not called with a client id");

    private final String code;
    private final String desc;

    OAuthErrorCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
