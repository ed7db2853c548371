/*
 * Wraps a WebView built on the application context, configures its settings, and registers itself
 * as the intercept and progress receiver of a BnWebViewClient, while a BnWebChromeClient handles
 * chrome events. The client reports back three kinds of navigation: external app links through
 * externalInterceptResult, http URLs through httpInterceptResult, and in-page commands through
 * interceptResult. A command arrives as a string array whose item 1 names the action and whose
 * later items carry the arguments, mostly URL-encoded. Each action becomes an intent, a clipboard
 * write, an account update, or a call on one of the optional listeners that the host sets. The tag
 * given at construction decides how http links are handled.
 */
package com.jaltano.sdk.overseas.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.AndroidOSInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.iapi.BnOnProgressListener;
import com.jaltano.sdk.overseas.view.webview.iapi.BnWebExternalIntercept;
import com.jaltano.sdk.overseas.view.webview.iapi.BnWebHttpIntercept;
import com.jaltano.sdk.overseas.view.webview.iapi.BnWebIntercept;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description web配置的基类
 */

public class BaseWebView implements BnOnProgressListener, BnWebExternalIntercept, BnWebHttpIntercept, BnWebIntercept {

    /**
     * Holds one of the constants below. httpInterceptResult sends http links from BULLETIN,
     * UPDATE, GAME_SPIRIT and GAME_ACTIVITY views to the host listener and loads all other links
     * in place.
     */
    private String tag;                               //控制拦截规则
    private Activity activity;
    private WebSettings mWebSettings;
    private WebView mWebView;
    private BnWebViewClient bnWebViewClient;
    private BnWebChromeClient bnWebChromeClient;

    /**
     * These are the possible tag values. Only BULLETIN, UPDATE, GAME_SPIRIT and GAME_ACTIVITY
     * change behaviour inside this class.
     */
    public static final String GIFT = "gift";                                     //礼包
    public static final String UPDATE = "update";                                 //游戏更新
    public static final String FORUM = "forum";                                   //论坛首页
    public static final String GAME_ACTIVITY = "game_activity";                   //活动首页
    public static final String PROTOCOL = "protocol";                             //用户协议
    public static final String PERSONAL_CENTER = "personal_center";               //用户中心
    public static final String BULLETIN = "bulletin_board";                       //公告
    public static final String GAME_SPIRIT = "game_spirit";
    public static final String H5_GAME = "h5_game";                               //H5游戏
    public static final String TEL_SERVICE = "tel_service";
    public static final String EXERCOSE = "exercise";
    public static final String BUY = "buy";                                       //H5商店
    public static final String FULL_SCREEN = "full_screen";                       //全屏H5类型
    /**
     * All listeners stay null until their setter is called. Most handlers return without acting
     * when the listener they need is absent.
     */
    private OnProgressListener onProgressListener;
    private OnBnInterceptListener onBnInterceptListener;
    private OnBnGameSpiritListener onBnGameSpiritListener;
    private OnHttpInterceptListener onHttpInterceptListener;
    private OnExternalInterceptListener onExternalInterceptListener;
    private OnBnShareActListener onBnShareActListener;


    public BaseWebView(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
        init();
    }

    private void init() {
        // initSetting reads mWebView, so initView must run first. An exception in either step is
        // swallowed silently.
        try {
            initView();
            initSetting();
        } catch (Throwable e) {
        }
    }

    private void initView() {
        mWebView = new WebView(activity.getApplicationContext());
    }

    /**
     * Always sends Accept-Language with the device language. Referer is added only when it is
     * non-empty, so getHeaders("") yields Accept-Language alone.
     */
    public HashMap<String, String> getHeaders(String referer) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Accept-Language", AndroidOSInfo.getLanguage(activity));
        if (!TextUtils.isEmpty(referer)) {
            map.put("Referer", referer);
        }
        return map;
    }

    /**
     * 配置webview属性
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting() {
        /*****WebSetting******/
        mWebSettings = mWebView.getSettings();
        // 支持javascript
        mWebSettings.setJavaScriptEnabled(true);
        // 开启应用缓存
        mWebSettings.setAppCacheEnabled(true);
        // Fixing text zoom at 100 keeps the system font scale from resizing page text.
        mWebSettings.setTextZoom(100);
        // Appends BnConstant.INTERCEPT to the default user agent after a space, so pages can tell
        // that a request comes from this view.
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " " + BnConstant.INTERCEPT);
        mWebSettings.setDomStorageEnabled(true);

        // 支持使用JS打开新窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 播放权限
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        // 接受cookies
        CookieManager.getInstance().setAcceptCookie(true);
        // 可调试的包开启WebView调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Web contents debugging is enabled only when the app's FLAG_DEBUGGABLE bit is set.
            // The switch is static and applies to every WebView in the process.
            if (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        //web client 初始化
        bnWebViewClient = new BnWebViewClient(activity);
        // This same object receives all four kinds of client callback, so the routing in the
        // methods below is the single place where intercepted navigation is handled.
        bnWebViewClient.setBnWebIntercept(this);
        bnWebViewClient.setBnWebExternalIntercept(this);
        bnWebViewClient.setBnWebHttpIntercept(this);
        bnWebViewClient.setBnOnProgressListener(this);
        mWebView.setWebViewClient(bnWebViewClient);

        //web chrome client 初始化
        bnWebChromeClient = new BnWebChromeClient(activity);
        mWebView.setWebChromeClient(bnWebChromeClient);
    }



    /**
     * Only WEIXIN and UNKNOWN types are handled; any other type is ignored.
     */
    @Override
    public void externalInterceptResult(String type, String url) {
        switch (type) {
            case BnConstant.WEIXIN:
                interceptFromWx(url);
                break;
            case BnConstant.UNKNOWN://拦截的是其他App
                interceptFromApp(url);
                break;
        }
    }

    @Override
    public boolean httpInterceptResult(String url) {
        String[] urlSplit = url.split("\\.");
        if (WebFileType.getInstance().isWebFileType(urlSplit[urlSplit.length - 1])) {
            MyCommon.showText(activity, UIManager.getText("bn_os_web_download_open_browser"));
            // Matching files go to an external ACTION_VIEW handler after a toast, and are not
            // loaded in this view.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }
        switch (this.tag) {
            case BULLETIN:
            case UPDATE:
            case GAME_SPIRIT:
            case GAME_ACTIVITY:
                interceptFromHttp(url);
                break;
            default:
                // Other tags reload the URL in this same WebView with only the Accept-Language
                // header.
                mWebView.loadUrl(url, getHeaders(""));
                break;
        }
        // Returns true on every path, telling the client that the navigation was handled here.
        return true;
    }

    @Override
    public void interceptResult(String[] result) {
        Log.d("interceptResult result:" + Arrays.toString(result));
        // Item 1 is the action name, so the array needs at least two items. Unknown actions are
        // dropped.
        switch (result[1]) {
            case BnConstant.GO_WEB:
                interceptFromGo(result);
                break;
            case BnConstant.COLOSE_WEB:
                interceptFromClose(result);
                break;
            case BnConstant.FLY_WEB:
                interceptFromFly(result);
                break;
            case BnConstant.CHGPWD_WEB:
                interceptFromChgpwd(result);
                break;
            case BnConstant.COPY_WEB:
                interceptFromCopy(result);
                break;
            case BnConstant.INPUT_TEXT:
                interceptSetInputText(result);
                break;
            case BnConstant.INVITE_FB:
                interceptInviteFb(result);
                break;
            case BnConstant.SHARE_FB:
                interceptShareFb(result);
                break;
            case BnConstant.SHARE_KAKAO:
                interceptShareKakao(result);
                break;
            default:
                break;
        }
    }


    /**
     * 进行fb分享
     */
    protected void interceptShareFb(String[] result) {
        // Sends {"imgUrl": decoded item 2} as JSON text, or an empty imgUrl when there is no item
        // 2. Without a share listener, nothing happens.
        if (onBnShareActListener == null) {
            return;
        }
        JSONObject jsonSendResult = new JSONObject();
        try {
            if (result.length >= 3) {
                jsonSendResult.put("imgUrl", URLDecoder.decode(result[2], "UTF-8"));
            } else {
                jsonSendResult.put("imgUrl", "");
            }
            onBnShareActListener.interceptShareFb(jsonSendResult.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * 进行fb邀请好友
     */
    protected void interceptInviteFb(String[] result) {
        // Sends the decoded item 2 under "msg", or an empty msg when it is missing.
        if (onBnShareActListener == null) {
            return;
        }
        JSONObject jsonInviteResult = new JSONObject();
        try {
            if (result.length >= 3) {
                Log.d("interceptInviteFb" + URLDecoder.decode(result[2], "UTF-8"));
                jsonInviteResult.put("msg", URLDecoder.decode(result[2], "UTF-8"));
            } else {
                jsonInviteResult.put("msg", "");
            }
            onBnShareActListener.interceptInviteFb(jsonInviteResult.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 进行kakao分享
     */
    protected void interceptShareKakao(String[] result) {
        if (onBnShareActListener == null) {
            return;
        }
        Log.d("interceptShareKakao" + Arrays.toString(result));
        JSONObject jsonSendResult = new JSONObject();
        try {
            // With exactly 3 items only imgUrl is set; with 4 or more, storeUrl is set too; with
            // fewer than 3, both are empty strings. For example, item 2 "a%20b" gives {"imgUrl":"a
            // b"}.
            if (result.length >= 3) {
                jsonSendResult.put("imgUrl", URLDecoder.decode(result[2], "UTF-8"));
                if (result.length >= 4) {
                    jsonSendResult.put("storeUrl", URLDecoder.decode(result[3], "UTF-8"));
                }
            } else {
                jsonSendResult.put("storeUrl", "");
                jsonSendResult.put("imgUrl", "");
            }
            onBnShareActListener.interceptShareKakao(jsonSendResult.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 拦截关闭接口
     *
     * @param result 第3项为关闭类型，缺省为0
     */
    protected void interceptFromClose(String[] result) {
        if (onBnInterceptListener == null) {
            return;
        }
        // Close type mapping: a missing item 2 gives 0, "1" gives 1, "2" gives 2, and any other
        // value gives 0.
        if (result.length <= 2) {
            onBnInterceptListener.interceptClos(0);
            return;
        }
        if (result[2].equals("1")) {
            onBnInterceptListener.interceptClos(1);
        } else if (result[2].equals("2")) {
            onBnInterceptListener.interceptClos(2);
        } else {
            onBnInterceptListener.interceptClos(0);
        }
    }


    /**
     * 拦截前往哪切页面
     */
    protected void interceptFromGo(String[] result) {
        if (onBnInterceptListener == null) {
            return;
        }
        try {
            // Item 2 is the destination. Only 3-item and 4-item arrays reach the listener, and
            // item 3, when present, is decoded into itemId. Decode errors are printed.
            String urlStr = URLDecoder.decode(result[2], "utf-8");
            if (result.length == 3) {
                onBnInterceptListener.interceptGo(urlStr, "");
            } else if (result.length == 4) {
                String itemId = URLDecoder.decode(result[3], "utf-8");
                onBnInterceptListener.interceptGo(urlStr, itemId);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * 飞出模式
     */
    protected void interceptFromFly(String[] result) {
        // Opens the decoded item 2 in an external ACTION_VIEW handler. Failures, such as no app
        // that can handle the URL, are printed and otherwise ignored.
        try {
            if (result.length > 2) {
                try {
                    String url = URLDecoder.decode(result[2], "utf-8");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(browserIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
        }
    }


    /**
     * 拦截修改密码结果
     *
     * @param result 参数
     */
    protected void interceptFromChgpwd(String[] result) {
        try {
            // Needs more than three items and a logged-in user name; only item 2, the new
            // password, is read, and it is not decoded. Steps run in this order: store the plain
            // password, store its md5 form, clear the session, show a toast, then report code 6 to
            // the game's login callback. Any exception is swallowed.
            if (result.length > 3) {
                String userName = UserInfo.getInstance().getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    //1、更新用户名对应的普通密码
                    AccountLoginHelper.getInstance().saveUser("normalPass", result[2], "userName", userName);
                    //2、更新用户名对应的md5密码
                    AccountLoginHelper.getInstance().saveUser("md5Pass", AccountLoginHelper.getInstance().md5Password(result[2]), "userName", userName);
                    //3、用户模型清空
                    UserInfo.getInstance().onLogout();
                    //4、toast提示弹框
                    MyCommon.showText(activity, UIManager.getText("bn_os_chg_pwd_logout"));
                    //5、回调游戏login
                    if (OverseasSDK.getInstance().getLoginCallBack() != null) {
                        // Code 6 is sent with the localized logout message wrapped by
                        // MyCommon.jsonMsg.
                        OverseasSDK.getInstance().getLoginCallBack().onFinished(6, MyCommon.jsonMsg(UIManager.getText("bn_os_logout_success")));
                    }
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * 复制剪贴板操作
     */

    protected void interceptFromCopy(String[] result) {
        // Copies the decoded item 2 to the clipboard as plain text labelled "text", then shows a
        // success toast.
        if (result.length > 2) {
            try {
                String urls;
                urls = URLDecoder.decode(result[2], "utf-8");
                ClipboardManager clipboard;
                clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", urls);
                clipboard.setPrimaryClip(clip);
                MyCommon.showText(activity, UIManager.getText("bn_os_copy_success"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 游戏完成操作后，回调webView输入框文字
     */
    protected void interceptSetInputText(String[] result) {
        if (result.length > 2) {
            try {
                String inputText = URLDecoder.decode(result[2], "utf-8");
                onBnGameSpiritListener.setWebInputText(inputText);
                return;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // This is reached when item 2 is missing or when decoding or the callback failed, and it
        // sets the input text to empty.
        if (onBnGameSpiritListener != null) {
            onBnGameSpiritListener.setWebInputText("");
        }
    }

    /**
     * 拦截微信的链接，交给微信打开
     */
    protected void interceptFromWx(String result) {
        try {
            // When no app can handle the link, startActivity throws ActivityNotFoundException and
            // the catch shows the localized install prompt instead.
            Intent wxIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
            activity.startActivity(wxIntent);
        } catch (Throwable throwable) {
            MyCommon.showText(activity, UIManager.getText("bn_os_is_installed_wechat"));
        }
    }

    /**
     * 拦截Web以外的交互，交给其他App打开
     */
    protected void interceptFromApp(String result) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
            activity.startActivity(intent);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Receives http links for the four tags listed under tag. They are dropped when no listener is
     * set.
     */
    protected void interceptFromHttp(String result) {
        if (onHttpInterceptListener != null) {
            onHttpInterceptListener.interceptHttp(result);
        }
    }


    public void setOnBnShareActListener(OnBnShareActListener onBnShareActListener) {
        this.onBnShareActListener = onBnShareActListener;
    }

    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener) {
        this.onBnInterceptListener = onBnInterceptListener;
    }

    public void setOnBnGameSpiritListener(OnBnGameSpiritListener onBnGameSpiritListener) {
        this.onBnGameSpiritListener = onBnGameSpiritListener;
    }

    public void setOnExternalInterceptListener(OnExternalInterceptListener onExternalInterceptListener) {
        this.onExternalInterceptListener = onExternalInterceptListener;
    }

    public void setOnHttpInterceptListener(OnHttpInterceptListener onHttpInterceptListener) {
        this.onHttpInterceptListener = onHttpInterceptListener;
    }

    /**
     * web内部交互
     */
    public interface OnBnInterceptListener {
        /**
         * 关闭web
         *
         * @param type 关闭类型 : 0,1,2
         */
        void interceptClos(int type);

        /**
         * 跳转到游戏的某一功能
         *
         * @param goWhere 将要跳转的模式
         * @param itemId  商品的itemId
         */
        void interceptGo(String goWhere, String itemId);
    }

    public interface OnBnGameSpiritListener {
        /**
         * SDK或者游戏设置Webview输入框的文字
         */
        void setWebInputText(String inputText);
    }


    public interface OnExternalInterceptListener {
    }

    public interface OnHttpInterceptListener {
        void interceptHttp(String url);
    }

    public interface OnBnShareActListener {
        void interceptShareFb(String jsonSendResult);

        void interceptInviteFb(String jsonInviteResult);

        void interceptShareKakao(String jsonSendResult);
    }

    /**
     * Each of the three progress callbacks is forwarded only when a progress listener is set.
     */
    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        if (onProgressListener != null) {
            onProgressListener.onPageStarted(webView, s, bitmap);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        if (onProgressListener != null) {
            onProgressListener.onPageFinished(webView, s);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if (onProgressListener != null) {
            onProgressListener.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }


    /**
     * 设置进度条
     */
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        // The chrome client gets the same listener. This class itself never calls
        // onProgressChanged.
        this.bnWebChromeClient.setOnProgressListener(onProgressListener);
    }

    /**
     * 将Fragment交给WebChromeClient
     */
    public void setFragment(Fragment fragment) {
        // The chrome client keeps this fragment for its own use; nothing in this class reads it.
        bnWebChromeClient.setFragment(fragment);
    }

    /**
     * 将页面返回结果交给WebChromeClient处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed through unchanged to the chrome client.
        bnWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取webview
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 设置相对大小
     *
     * @param width  宽度(dp)，不大于0时直接使用
     * @param height 高度(dp)，不大于0时直接使用
     */
    public void setWebViewInfo(int width, int height) {
        // Only positive values are converted. For example, setWebViewInfo(300, -1) at density 2
        // gives a width of 600 px and a height of -1, which the layout reads as MATCH_PARENT; -2
        // would be read as WRAP_CONTENT.
        int painWidth = width;
        int painHeight = height;

        if (painWidth > 0) {
            painWidth = UIManager.dip2px(activity, painWidth);
        }
        if (painHeight > 0) {
            painHeight = UIManager.dip2px(activity, painHeight);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(painWidth, painHeight);
        mWebView.setLayoutParams(layoutParams);
    }

    /**
     * 进度条监听
     */
    public interface OnProgressListener {

        void onPageStarted(WebView webView, String s, Bitmap bitmap);

        void onPageFinished(WebView webView, String s);

        void onProgressChanged(WebView webView, int i);

        void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError);

    }
}
