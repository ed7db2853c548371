/*
 * Shows a full-screen dialog that hosts a WebView for the share-activity page. The page URL comes
 * from the init data and gets role, user, app and token query parameters added to it. The page
 * loads with network images blocked and a 10-second timeout. Progress callbacks cancel the timeout
 * once progress passes 60 and unblock images at 80. Page actions reach this fragment through
 * BaseWebView listener callbacks: close, open a URL, share to Facebook or Kakao, or invite
 * Facebook friends. Each share or invite result goes back to the page through sendDataToJs, and
 * onDestroy cancels the timeout and destroys the WebView.
 */
package com.jaltano.sdk.overseas.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.ShareEntity;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.BaseWebView;
import com.jaltano.sdk.overseas.view.webview.WebViewManager;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements four BaseWebView listener interfaces, so this one instance receives load progress,
 * link interception and share requests from the hosted page.
 */
public class ShareActivitiesFragment extends BaseDialogFragment implements BaseWebView.OnBnInterceptListener, BaseWebView.OnBnShareActListener, BaseWebView.OnHttpInterceptListener, BaseWebView.OnProgressListener {

    private String TAG = "[ShareActivitiesFragment]:";

    private View rootView;

    /**
     * baseWebView owns the listeners and request headers; webView is the WebView inside it, which
     * this fragment adds to its layout and destroys in onDestroy.
     */
    private BaseWebView baseWebView;
    private WebView webView;
    private int width;
    private int height;
    private double size = 0.9;
    /**
     * handler and run hold the load timeout, so onProgressChanged and onDestroy can cancel the
     * same Runnable; both stay null if initData returns early because the URL is empty.
     */
    private Handler handler;
    private Runnable run;

    /**
     * Set to true together with setBlockNetworkImage(true) in initData, then cleared at 80%
     * progress so that images are unblocked only once.
     */
    private boolean blockLoadingNetworkImage = false;//在打开页面时，不加载网络图片

    /**
     * Returns 0 because onCreateView builds the content view in code rather than inflating a
     * layout.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView is kept when the view is created again, so initView and its URL load run
            // only the first time.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
        return rootView;
    }

    private void initView() {
        FrameLayout frameLayout = ((FrameLayout) rootView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(params);
        baseWebView = new BaseWebView(getActivity(), "game_activity");
        // The listeners are registered before any load starts, so callbacks from the first page
        // load already reach this fragment.
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnHttpInterceptListener(this);
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.setOnBnShareActListener(this);
        baseWebView.setFragment(this);
        webView = baseWebView.getWebView();


        width = ScreenUtils.getScreenWidth(getActivity());
        height = ScreenUtils.getScreenHeight(getActivity());

        int screenOrientation = getActivity().getResources().getConfiguration().orientation;
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(webParams);
        // A colour value of 0 is fully transparent, so only the page content is drawn.
        webView.setBackgroundColor(0);
        frameLayout.addView(webView);
        // initData loads the URL, so it runs only after the WebView has been added to the frame.
        initData();
    }

    /**
     * Configures the WebView settings, builds the URL, starts the load and arms the 10-second
     * timeout, in that order.
     */
    private void initData() {
        WebSettings ws = webView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until onProgressChanged reports at least 80% progress.
        ws.setBlockNetworkImage(true);
        blockLoadingNetworkImage = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // High, extra-high and TV densities use FAR, low density uses CLOSE, and medium or any
        // other density falls back to MEDIUM.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            //默认设置为中等像素密度
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        HashMap roleMap = SDKManager.getInstance().getRole_info();
        String url = InitData.getInitData().getContent().getShareActUrl();
        // An empty URL closes the dialog and returns before the handler is created, so no timeout
        // is armed.
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG + "shareActUrl is empty");
            closeDialog();
            return;
        }
        // Without role info, the share URL is loaded unchanged, with no query parameters.
        if (roleMap != null) {
            try {
                // Each value is URL-encoded as UTF-8 so that it cannot break the query string; for
                // example, the role name "A B" becomes "A+B".
                String rid = URLEncoder.encode(roleMap.get("rid").toString(), "UTF-8");
                String uid = URLEncoder.encode(UserInfo.getInstance().getUid(), "UTF-8");
                String sid = URLEncoder.encode(roleMap.get("sid").toString(), "UTF-8");
                String rname = URLEncoder.encode(roleMap.get("rn").toString(), "UTF-8");
                String rlevel = URLEncoder.encode(roleMap.get("rl").toString(), "UTF-8");
                String sname = URLEncoder.encode(roleMap.get("sn").toString(), "UTF-8");
                String appid = URLEncoder.encode(SdkInfo.getInstance().getAppID(getActivity()), "UTF-8");
                String token = URLEncoder.encode(UserInfo.getInstance().getToken(), "UTF-8");
                String os_type = URLEncoder.encode("android", "UTF-8");

                StringBuilder builder = new StringBuilder();
                builder.append(url);
                builder.append(url.contains("?") ? "&" : "?");
                builder.append("role_id").append("=").append(rid).append("&")
                        .append("user_id").append("=").append(uid).append("&")
                        .append("service_id").append("=").append(sid).append("&")
                        .append("role_name").append("=").append(rname).append("&")
                        .append("role_level").append("=").append(rlevel).append("&")
                        .append("service_name").append("=").append(sname).append("&")
                        .append("app_id").append("=").append(appid).append("&")
                        .append("access_token").append("=").append(token).append("&")
                        .append("os").append("=").append(os_type);

                // url is reassigned only after every value is encoded. If a map entry is missing
                // (toString on null throws) or encoding fails, the catch leaves url as the bare
                // share URL.
                url = builder.toString();
                // 日志中隐藏access_token
                Log.d("[ShareActivitesFragment]:url = " + url.replace("access_token=" + token, "access_token=***"));
            } catch (Throwable e) {
                e.printStackTrace();
                Log.d(TAG + e.getMessage());
            }
        }

        // Loads the page with the headers that BaseWebView builds from an empty parameter string.
        webView.loadUrl(url, baseWebView.getHeaders(""));
        // A Handler created without a looper binds to the calling thread, which here is the thread
        // running onCreateView.
        handler = new Handler();
        run = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("[ShareActivitesFragment] \u5206\u4eab\u6e38\u620f\u6846 \u8bbf\u95ee\u8d85\u65f6");
                    // The timeout reuses onReceivedError with a null request and error; that
                    // method only shows the failure text and closes the dialog.
                    onReceivedError(webView, null, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        };
        // Fires after 10 000 ms unless onProgressChanged sees progress above 60 first, or
        // onDestroy removes it.
        handler.postDelayed(run, 10000L);
    }

    @Override
    public void interceptClos(int code) {
        // Every close code closes the dialog, because the code is ignored.
        closeDialog();
    }


    /**
     * 拦截跳转
     */
    @Override
    public void interceptGo(String url, String jsonParamString) {
        try {
            // Loads the URL in a new BaseWebView, with headers built from jsonParamString; only
            // the intercept listener is registered on it.
            BaseWebView baseWebView = new BaseWebView(getActivity(), "game_activity");
            baseWebView.setOnBnInterceptListener(this);
            baseWebView.getWebView().loadUrl(url, baseWebView.getHeaders(jsonParamString));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 拦截http跳转
     */
    @Override
    public void interceptHttp(String url) {
        // Opens the URL in a full-screen web view through WebViewManager and leaves this dialog
        // open.
        WebViewManager.getInstance().showFullScreeWebView(getActivity(), url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("onPageStarted");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("onPageFinished");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            // The timeout Runnable also calls this method with null arguments, so request and
            // error must not be read here.
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            closeDialog();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        try {
            // For example, progress 45 keeps the timeout armed and 61 cancels it. Removing a
            // Runnable that has already run or was already removed has no effect.
            if (newProgress > 60) {
                handler.removeCallbacks(run);
            }
            //加载进度达到80后再加载网络图片
            if (newProgress >= 80 && blockLoadingNetworkImage) {
                blockLoadingNetworkImage = false;
                if (webView != null) {
                    webView.getSettings().setBlockNetworkImage(false);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }


    public void closeDialog() {
        // Posting to the main looper lets callers on any thread close the dialog; dismiss then
        // runs later, after the current main-thread work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (baseWebView != null) {
                // Passes activity results on to the web view wrapper so that it can finish any
                // request it started.
                baseWebView.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null && run != null) {
                // Cancels the timeout so that it cannot call onReceivedError after the fragment is
                // destroyed.
                handler.removeCallbacks(run);
            }
            if (webView != null) {
                // Child views are removed before destroy so the WebView holds no attached children
                // when it is torn down.
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 拦截分享到Facebook
     */
    @Override
    public void interceptShareFb(String msg) {
        try {
            // Every exit from this method and its callback calls window.shareCallback, passing an
            // empty string on failure, so the page always gets an answer.
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(getActivity(), UIManager.getText("bn_os_share_text_not_exist"), Toast.LENGTH_SHORT).show();
                sendDataToJs("window.shareCallback", "");
                return;
            }
            // msg must be JSON object text that contains imgUrl; text that is not JSON throws a
            // JSONException, which the outer catch handles.
            JSONObject jsonObject = new JSONObject(msg);
            String imgUrl = jsonObject.optString("imgUrl");
            if (TextUtils.isEmpty(imgUrl)) {
                Log.d("interceptShareFb:imgUrl is empty");
                Toast.makeText(getActivity(), UIManager.getText("bn_os_share_text_not_exist"), Toast.LENGTH_SHORT).show();
                sendDataToJs("window.shareCallback", "");
                return;
            }
            ShareEntity entity = new ShareEntity();
            entity.setPlatform("fbShare");
            entity.getFbShare().setShareType("fbShareImg");
            // Marks the image as a URL; setImgPath then receives the page-supplied image URL.
            entity.getFbShare().setImgUrl(true);
            entity.getFbShare().setImgPath(imgUrl);
            BN_Platform.getInstance().onBnShareApi(getActivity(), entity, new ICallback() {
                @Override
                public void onFinished(int code, JSONObject message) {
                    try {
                        // Only code 17 forwards the platform's message JSON to the page; any other
                        // code shows the share-failure text and calls back with no argument.
                        if (code != 17) {
                            Log.d("interceptInviteFb:" + message);
                            Toast.makeText(getActivity(), UIManager.getText("bn_os_share_fail"), Toast.LENGTH_SHORT).show();
                            sendDataToJs("window.shareCallback", "");
                            return;
                        }
                        sendDataToJs("window.shareCallback", message.toString());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        sendDataToJs("window.shareCallback", "");
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("interceptShareFb fail");
            sendDataToJs("window.shareCallback", "");
        }
    }

    /**
     * 拦截分享到kakao
     */
    @Override
    public void interceptShareKakao(String msg) {
        try {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(getActivity(), UIManager.getText("bn_os_share_text_not_exist"), Toast.LENGTH_SHORT).show();
                sendDataToJs("window.shareCallback", "");
                return;
            }
            JSONObject jsonObject = new JSONObject(msg);
            Log.d(jsonObject.toString());
            String imgUrl = jsonObject.optString("imgUrl");
            String storeUrl = jsonObject.optString("storeUrl");
            // A Kakao link share needs both an image URL and a store URL; if either is missing,
            // the page gets the failure callback.
            if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(storeUrl)) {
                Log.d("interceptShareKakao:imgUrl or storeUrl is empty");
                Toast.makeText(getActivity(), UIManager.getText("bn_os_share_text_not_exist"), Toast.LENGTH_SHORT).show();
                sendDataToJs("window.shareCallback", "");
                return;
            }
            ShareEntity entity = new ShareEntity();
            entity.setPlatform("kakaoShare");
            entity.getKaKoShare().setShareType("kakaoShareLink");
            entity.getKaKoShare().setImgUrl(imgUrl);
            entity.getKaKoShare().setShareUrl(storeUrl);
            entity.getKaKoShare().setIsImgUrl(true);
            BN_Platform.getInstance().onBnShareApi(getActivity(), entity, new ICallback() {
                @Override
                public void onFinished(int code, JSONObject message) {
                    // The same code-17 rule as the Facebook image share applies here.
                    if (code == 17) {
                        sendDataToJs("window.shareCallback", message.toString());
                    } else {
                        Log.d("interceptInviteFb:" + message);
                        Toast.makeText(getActivity(), UIManager.getText("bn_os_share_fail"), Toast.LENGTH_SHORT).show();
                        sendDataToJs("window.shareCallback", "");
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("interceptShareKakao fail");
            sendDataToJs("window.shareCallback", "");
        }
    }

    /**
     * 拦截分享到Facebook好友
     */
    @Override
    public void interceptInviteFb(String msg) {
        try {
            // Invitations answer through window.invitationCallback instead of
            // window.shareCallback, on success and on every failure path.
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(getActivity(), UIManager.getText("bn_os_share_text_not_exist"), Toast.LENGTH_SHORT).show();
                sendDataToJs("window.invitationCallback", "");
                return;
            }
            JSONObject jsonObject = new JSONObject(msg);
            // The invite text comes from the "msg" field of the JSON payload, and an empty value
            // is rejected.
            String msgString = jsonObject.optString("msg");
            if (TextUtils.isEmpty(msgString)) {
                Toast.makeText(getActivity(), UIManager.getText("bn_os_share_text_not_exist"), Toast.LENGTH_SHORT).show();
                sendDataToJs("window.invitationCallback", "");
                return;
            }
            ShareEntity entity = new ShareEntity();
            entity.setPlatform("fbShare");
            entity.getFbShare().setShareType("fbShareFriend");
            entity.getFbShare().setMsg(msgString);
            BN_Platform.getInstance().onBnShareApi(getActivity(), entity, new ICallback() {
                @Override
                public void onFinished(int code, JSONObject message) {
                    if (code == 17) {
                        sendDataToJs("window.invitationCallback", message.toString());
                    } else {
                        Log.d("interceptInviteFb:" + message);
                        Toast.makeText(getActivity(), UIManager.getText("bn_os_share_fail"), Toast.LENGTH_SHORT).show();
                        sendDataToJs("window.invitationCallback", "");
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("interceptInviteFb fail");
            sendDataToJs("window.invitationCallback", "");
        }
    }

    public void sendDataToJs(String jsMethod, String jsString) {
        // jsString is inserted without quoting. ("window.shareCallback", "") gives
        // window.shareCallback(), a call with no argument. A message {"a":1} gives
        // window.shareCallback({"a":1}), because JSON object text is a valid JavaScript object
        // literal.
        final String scriptStr = "javascript:" + jsMethod + "(" + jsString + ")";
        try {
            // evaluateJavascript exists only from KitKat (API 19) on, so older versions run the
            // script through loadUrl, which returns no result.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                webView.loadUrl(scriptStr);
            } else {
                webView.evaluateJavascript(scriptStr, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // value is the script's result as a JSON string, and it is only logged.
                        Log.d(TAG + "sendDataToJs:" + value);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG + "sendDataToJs throwable:" + e.getMessage());
        }
    }
}
