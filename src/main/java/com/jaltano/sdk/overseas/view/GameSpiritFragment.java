/*
 * Shows a web page full-screen inside a dialog fragment. It is built on a BaseWebView that reports
 * progress, page events, load errors and intercepted links back to this class through four
 * listener interfaces. onCreateView builds the view once: initView attaches the WebView, and
 * initData configures it, appends role details to the configured URL, loads the page and arms a
 * ten-second timeout. The timeout is cancelled once progress passes 60. A load error or a timeout
 * shows the failure text and dismisses the dialog. Script injected after each page finishes
 * reports taps on input fields, and setInputText later writes the popup's text back into the last
 * tapped field.
 */
package com.jaltano.sdk.overseas.view;

import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.BaseWebView;
import com.jaltano.sdk.overseas.view.webview.WebInputFragmentManager;
import com.jaltano.sdk.overseas.view.webview.WebViewManager;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;

public class GameSpiritFragment extends BaseDialogFragment implements BaseWebView.OnBnGameSpiritListener, BaseWebView.OnBnInterceptListener, BaseWebView.OnHttpInterceptListener,
        BaseWebView.OnProgressListener {

    /**
     * Created once and kept, so a later onCreateView call returns the same frame and WebView
     * instead of building them again.
     */
    private View rootView;
    private BaseWebView baseWebView;
    private WebView webView;
    private double size = 0.90;
    private int width;
    private int height;
    /**
     * Timeout handler and task, both created in initData only after the URL check passes; they
     * stay null when no URL is configured, which is why onDestroy checks for null.
     */
    private Handler handler;
    private Runnable run;
    /**
     * True while network images are held back for the first load; onProgressChanged clears it at
     * 80 percent so the images are unblocked only once.
     */
    private boolean blockLoadingNetworkImage = false;
    /**
     * Last text taken from a tapped web field or pushed back from the input popup.
     */
    private String inputText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure here dismisses the dialog, shows the load-failure text and reports the
        // error; the returned rootView may then be null or only partly built.
        try {
            // 初始化视图
            // 判断是否需要要生成赋值了。
            if (null == rootView) {
                rootView = new FrameLayout(getActivity());
                initView();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }


    @Override
    protected int getLayoutResId() {
        // Zero because nothing is inflated; onCreateView builds the view in code.
        return 0;
    }

    public void initView() {
        // 创建webview
        FrameLayout frame = (FrameLayout) rootView;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        frame.setLayoutParams(params);
        // Each listener below is this fragment, so the web view's callbacks land in the overrides
        // further down.
        baseWebView = new BaseWebView(getActivity(), "game_spirit");
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnHttpInterceptListener(this);
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.setOnBnGameSpiritListener(this);
        baseWebView.setFragment(this);
        webView = baseWebView.getWebView();
        width = ScreenUtils.getScreenWidth(getActivity());
        height = ScreenUtils.getScreenHeight(getActivity());
        int orientation = getActivity().getResources().getConfiguration().orientation;
        // 全屏显示游戏精灵
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(layoutParams);
        // A transparent background lets whatever lies behind the dialog show through the
        // transparent parts of the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        frame.addView(webView);
        initData();
    }

    public void initData() {
        // 加载web页面
        WebSettings webSettings = webView.getSettings();

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until onProgressChanged lifts the block at 80 percent
        // progress.
        webSettings.setBlockNetworkImage(true);
        blockLoadingNetworkImage = true;

        //设置适应Html5 的一些方法
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sets the default zoom by screen density: 240, 320 and 213 dpi use FAR, 120 uses CLOSE,
        // and 160 or any other value uses MEDIUM.
        int densityDpi = metrics.densityDpi;
        if (densityDpi == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == 320) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 213) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Exposes JavaInterface to page script as window.yhGameSpirit, which gives the page
        // copyText, setInputText and closeWebView.
        webView.addJavascriptInterface(new JavaInterface(), "yhGameSpirit");

        // 加载地址
        HashMap roleInfo = SDKManager.getInstance().getRole_info();
        String url = InitData.getInitData().getContent().getGameSpiritUrl();
        // With no configured URL nothing is loaded and the dialog closes, so the timeout below is
        // never armed.
        if (TextUtils.isEmpty(url)) {
            closeDialog();
            return;
        }
        // Role details are added only when SDKManager has them. The keys rid, sid, rn, vl and rl
        // become role_id, service_id, role_name, vip and role_rank, and only role_name is
        // URL-encoded. If any key is missing, the exception is caught before url is reassigned, so
        // the page loads without role parameters.
        if (roleInfo != null) {
            try {
                String info = "role_id=" + roleInfo.get("rid").toString() +
                        "&user_id=" + UserInfo.getInstance().getUid() +
                        "&service_id=" + roleInfo.get("sid").toString() +
                        "&role_name=" + URLEncoder.encode(roleInfo.get("rn").toString(), "UTF-8") +
                        "&vip=" + roleInfo.get("vl").toString() +
                        "&role_rank=" + roleInfo.get("rl").toString();
                // A URL that already holds '?' gets '&' before the parameters, and one without
                // gets '?'. For example, …/p?a=1 becomes …/p?a=1&role_id=…, while …/p becomes
                // …/p?role_id=….
                url = url + (url.contains("?") ? "&" : "?") + info;
                Log.d("[GameSpiritFragment]:url = " + url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        webView.loadUrl(url, baseWebView.getHeaders(""));

        // 设置超时
        handler = new Handler();
        run = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("[GameSpiritFragment] 游戏精灵 访问超时");
                    // A timeout is treated exactly like a load error, with null request and error:
                    // the failure text is shown and the dialog closes.
                    onReceivedError(webView, null, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        };
        // Ten seconds. The task is removed once progress passes 60, or in onDestroy.
        handler.postDelayed(run, 10 * 1000);
    }


    @Override
    public void setInputText(String inputText) {
        super.setInputText(inputText);
        this.inputText = inputText;
        // 转义输入内容，作为js字符串参数
        String param = "setInputValue(" + JSONObject.quote(this.inputText) + ");";
        // 直接调用js
        try{
            if(null != webView){
                // A javascript: URL is percent-decoded before it runs, so each '%' becomes '%25'
                // to survive as a literal. For example, 50% reaches the page as 50% and is not
                // read as an escape sequence.
                webView.loadUrl("javascript:" + param.replace("%", "%25"));
            }
        }catch(Throwable e){
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        try{
            // The timeout is cleared once progress passes 60, not only when loading ends, so it
            // guards just the early part of the load.
            if (newProgress > 60) {
                handler.removeCallbacks(run);
            }
            if (newProgress >= 80 && blockLoadingNetworkImage){
                blockLoadingNetworkImage = false;
                if (null != webView) {
                    webView.getSettings().setBlockNetworkImage(false);
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Runs after every page load, including navigation inside the page, so each new page gets the
     * input hooks again.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        try{
            // 注册输入框回调
            StringBuilder param = new StringBuilder();
            param.append("javascript:");
            // getInputID gives every input except file inputs a click handler. The handler records
            // the field's index in inputID and navigates to a custom-scheme URL carrying the
            // field's current value, URI-encoded, which the web view layer can intercept.
            param.append("var inputList; var inputID; function getInputID() {");
            param.append("    inputList = document.getElementsByTagName('input');");
            param.append("   for (var i = 0; i < inputList.length; i++) {");
            param.append("       (function(i){");
            param.append("           if(inputList[i].type != 'file') {");
            param.append("                inputList[i].onclick = function () {");
            param.append("                   inputID = i;");
            param.append("                   window.location.href='f23ed13e://itext/' + encodeURI(inputList[i].value)");
            param.append("               }");
            param.append("           }");
            param.append("       })(i);");
            param.append("   }");
            param.append("}");
            // Writes the text into the field recorded by the last click. It then fires an input
            // event so the page's own listeners see the change as if it had been typed.
            param.append("function setInputValue(text) {");
            param.append("   inputList[inputID].value = text;");
            param.append("   inputList[inputID].dispatchEvent(new Event('input'));");
            param.append("}");
            param.append("getInputID();");
            // Inputs added after the first scan have no onclick yet. A body click on such an input
            // rescans the page and re-dispatches the click, so the newly attached handler fires.
            param.append("document.body.onclick = function(e) {");
            param.append("   if(e.target.nodeName.toLowerCase() == 'input') {");
            param.append("       if(e.target.onclick == null) {");
            param.append("           getInputID();");
            param.append("           e.target.dispatchEvent(new Event('click'));");
            param.append("           console.log('当前输入框没有点击事件(添加)');");
            param.append("       }");
            param.append("   }");
            param.append("}");
            webView.loadUrl(param.toString());
        }catch(Throwable e){
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Also called by the timeout task with null request and error, so only the fact of the call is
     * used, never its arguments.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try{
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            closeDialog();
        }catch(Throwable e){
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void interceptClos(int code) {
        closeDialog();
    }

    @Override
    public void interceptGo(String url, String head) {
        try{
            // 拦截弹窗回跳，用新的webview加载对应地址
            BaseWebView baseWebView = new BaseWebView(getActivity(), "game_spirit");
            baseWebView.setOnBnInterceptListener(this);
            WebView webView = baseWebView.getWebView();
            webView.loadUrl(url, baseWebView.getHeaders(head));
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void interceptHttp(String httpUrl) {
        try{
            WebViewManager manager = WebViewManager.getInstance();
            manager.showFullScreeWebView(getActivity(), httpUrl);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void setWebInputText(String text) {
        Log.d("[GameSpiritFragment] Web input onClick , text : " + text);
        try{
            // 拉起一个浮动窗口展示输入信息
            inputText = text;
            WebInputFragmentManager pop = new WebInputFragmentManager();
            pop.setViewType("gameSpirit"); // 游戏精灵的类型
            pop.setEnableTouchCancel(true);
            // 禁用掉返回键
            pop.disableBackPress(true);
            pop.setShowEditText(true);
            pop.setGameSpititFragment(GameSpiritFragment.this, text);
            FragmentManager manager = getActivity().getFragmentManager();
            pop.show(manager, "gameSpirit");
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the dismiss to the main looper so it can be called from any thread, such as the
     * JavaScript bridge thread or the timeout task; any failure during the dismiss is reported.
     */
    public void closeDialog() {
        Handler mainHand = new Handler(Looper.getMainLooper());
        mainHand.post(new Runnable() {
            @Override
            public void run() {
                try{
                    dismiss();
                }catch(Throwable e){
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if (null != baseWebView) {
                baseWebView.onActivityResult(requestCode, resultCode, data);
            }
        }catch(Throwable e){
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if (null != handler) {
                handler.removeCallbacks(run);
            }
            if (null != webView) {
                webView.removeAllViews();
                webView.destroy();
            }
        }catch(Throwable e){
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Bridge object named yhGameSpirit. Its methods are called by page script on the WebView's
     * JavaScript thread, not the UI thread, which is why closeWebView goes through closeDialog.
     */
    private class JavaInterface {

        @JavascriptInterface
        public void copyText(String text) {
            try{
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only when the clipboard service is available, and confirms with a short
                // toast.
                if (null != cm) {
                    cm.setText(text);
                    Toast.makeText(getActivity(), UIManager.getText("bn_os_copy_success"), Toast.LENGTH_SHORT).show();
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setInputText(String text) {
            Log.d("[GameSpiritFragment] Web input onClick");
            try{
                inputText = text; // 记录输入框内容
                WebInputFragmentManager pop = new WebInputFragmentManager();
                pop.setViewType("gameSpirit"); // 游戏精灵的类型
                pop.setEnableTouchCancel(true);
                // 禁用掉返回键
                pop.disableBackPress(true);
                pop.setShowEditText(true);
                pop.setGameSpititFragment(GameSpiritFragment.this, text);
                FragmentManager manager = getActivity().getFragmentManager();
                pop.show(manager, "gameSpirit");
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            closeDialog();
        }

    }
}
