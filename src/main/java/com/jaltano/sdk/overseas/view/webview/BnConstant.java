/*
 * String keys that the web view code matches against: URL schemes, the user-agent token, the
 * external link types that externalInterceptResult switches on, and the action names expected as
 * item 1 of an intercepted command.
 */
package com.jaltano.sdk.overseas.view.webview;

/**
 * @Description web常量
 */
public class BnConstant {


    // http
    public static final String HTTP = "http";
    public static final String HTTPS = "https";   //web安全类型
    /**
     * BaseWebView appends this token to the WebView user agent after a space.
     */
    public static final String INTERCEPT = "f23ed13e";     //拦截的文字
    public static final String WEIXIN = "weixin";          //微信
    public static final String UNKNOWN = "unknown";        //其他App的链接

    //WEB 操作
    public static final String COLOSE_WEB = "pclose"; //web 关闭
    public static final String GO_WEB = "go";         //web页面跳转
    public static final String FLY_WEB = "fly";       //web 第三方跳转
    public static final String CHGPWD_WEB = "chgpwd";  //修改密码
    /**
     * Dispatched by interceptResult to interceptSetInputText, which passes the decoded text to the
     * game spirit listener.
     */
    public static final String INPUT_TEXT = "itext";
    public static final String COPY_WEB = "copy";

    /**
     * These three action names are dispatched by interceptResult to the matching
     * OnBnShareActListener methods.
     */
    public static final String SHARE_FB = "share_fb";
    public static final String INVITE_FB = "invite_fb";
    public static final String SHARE_KAKAO = "share_kakao";


}
