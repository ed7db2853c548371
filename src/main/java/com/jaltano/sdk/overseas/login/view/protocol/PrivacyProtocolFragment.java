/*
 * Shows the privacy page in a full-screen WebView inside a fragment, and swaps in a bundled HTML
 * copy when the remote page fails or is slow. onCreateView inflates the container once and calls
 * initViews, which adds a centred spinner and then calls initWebView; initWebView builds the
 * remote URL from SDK identifiers, loads it and posts a 10-second timeout. The WebView callbacks
 * share handler, timeoutTask, pageUrl and webView: progress above 60 hides the spinner, a finished
 * page cancels the timeout, and the error callback or the timeout loads the asset page chosen by
 * uiType and device language. onDestroy cancels the timeout before destroying the WebView.
 */
package com.jaltano.sdk.overseas.login.view.protocol;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltano.sdk.overseas.buy.iapi.BuyInterface;
import com.jaltano.sdk.overseas.buy.manager.BuyManager;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.AndroidOSInfo;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.BaseWebView;

import java.net.URLEncoder;

// 隐私协议
public final class PrivacyProtocolFragment extends SdkFragment implements
        View.OnClickListener, BaseWebView.OnBnInterceptListener,
        BaseWebView.OnHttpInterceptListener, BaseWebView.OnProgressListener {


    /**
     * Inflated once and cached, so a repeated onCreateView on the same instance returns the
     * existing tree instead of building a second WebView.
     */
    private View rootView;


    /**
     * Remote URL as finally loaded, colour suffix included; onReceivedError compares the WebView's
     * current URL with it to decide whether to fall back.
     */
    private String pageUrl;


    private RelativeLayout fragmentLayout;


    private FrameLayout frameLayout;


    private BaseWebView baseWebView;


    private WebView webView;


    private ProgressBar progressBar;


    /**
     * Posted 10 s after the first load and removed by onPageFinished or onDestroy, whichever runs
     * first.
     */
    private Runnable timeoutTask;


    /**
     * Read once in initViews; the value 4 selects the dark colours, the extra colour query
     * parameters and the legend asset folder.
     */
    private int uiType;


    /**
     * Order matters: getLanguageCode keeps the last entry found in the system language, so a
     * string containing both "zh" and "ko" yields "ko".
     */
    private String[] languages = {"en", "zh", "ko"};

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * fragment, and the timeout runs there.
     */
    private Handler handler = new Handler();


    private int getContainerLayout() {
        return UIManager.getLayout(getActivity(), "bn_os_fragment_container");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure is absorbed here: a load-failure toast is shown, the error is reported, and
        // rootView is returned even if null or only partly set up.
        try {
            if (rootView == null) {
                rootView = inflater.inflate(getContainerLayout(), null);
                initViews();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }


    private void initViews() {
        uiType = SDKManager.getInstance().getSdkUiType();
        fragmentLayout = rootView.findViewById(UIManager.getID(getActivity(), "bn_os_layout_fragment"));
        frameLayout = rootView.findViewById(UIManager.getID(getActivity(), "bn_os_frameLayout"));

        // 50 dp square spinner centred in fragmentLayout, not in the frame that later holds the
        // WebView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIManager
                .dip2px(getActivity(), 50), UIManager.dip2px(getActivity(), 50));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(params2);
        fragmentLayout.setLayoutParams(params2);
        fragmentLayout.addView(progressBar);
        initWebView();
    }


    private void initWebView() {
        // The spinner stays visible until onProgressChanged reports more than 60.
        setProgressVisibility(View.VISIBLE);
        baseWebView = new BaseWebView(getActivity(), "full_screen");
        // Text zoom 70 renders page text at 70% of its normal size.
        baseWebView.getWebView().getSettings().setTextZoom(70);
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(layoutParams);
        // The four SDK identifiers are concatenated into the query without URL encoding.
        pageUrl = ApiUrls.ApiEndpoints.PRIVACY + "?app_id=" + SDKManager.getInstance().getAppID() +
                "&game_version=" + SDKManager.getInstance().getGameVersion() + "&sdk_version=" +
                SDKManager.getInstance().getSDKVersion() + "&game_id=" + SDKManager.getInstance().getGameID();

        String urlSuffix = "";

        // Only the colour values are encoded, turning "#" into "%23", e.g.
        // "&font_color=%23CCCCCC&background_color=%232A2A2A"; if encoding throws, the suffix stays
        // empty and the plain URL loads.
        if (uiType == 4) {
            webView.setBackgroundColor(Color.parseColor("#2A2A2A"));
            try {
                String fontColor = "#CCCCCC";
                String backColor = "#2A2A2A";
                urlSuffix = "&font_color=" + URLEncoder.encode(fontColor, "UTF-8") +
                        "&background_color=" + URLEncoder.encode(backColor, "UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        pageUrl += urlSuffix;

        // Page scripts reach a BuyInterface under the name "android", with BuyManager set as its
        // quit handler.
        BuyInterface buyInterface = new BuyInterface();
        buyInterface.setQuitInterface(BuyManager.getInstance());
        webView.addJavascriptInterface(buyInterface, "android");
        frameLayout.addView(webView);
        webView.loadUrl(pageUrl, baseWebView.getHeaders(""));

        // Fall back to the bundled page if loading has not finished within 10 seconds
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Null request and error are acceptable because onReceivedError reads only the
                    // view's URL; the swap happens only if the WebView is still on the remote
                    // page.
                    onReceivedError(webView, null, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        };
        handler.postDelayed(timeoutTask, 10000L);
    }


    @Override
    public void interceptGo(String url, String referrerUrl) {
        try {
            BaseWebView baseWebView2 = new BaseWebView(getActivity(), "full_screen");
            baseWebView2.setOnBnInterceptListener(this);
            baseWebView2.getWebView().loadUrl(url, baseWebView2.getHeaders(referrerUrl));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interceptClos(int closeType) {

    }


    /**
     * The null check makes calls made before initViews creates the spinner do nothing.
     */
    private void setProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The spinner is hidden before loading completes and nothing in this fragment shows it
        // again for later navigations.
        if (newProgress > 60) {
            setProgressVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Stops the 10 s fallback so a page that loaded is not replaced by the bundled copy.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        try {
            // The decision uses the WebView's current URL, not the failing request, which is also
            // what lets the timeout pass nulls.
            String url = view.getUrl();
            String requestUrl = pageUrl;
            if (requestUrl != null && requestUrl.contains("?")) {
                requestUrl = requestUrl.substring(0, requestUrl.indexOf("?")) + "/" + requestUrl.substring(requestUrl.indexOf("?"));
            }
            // No current URL means nothing to compare, so no fallback happens.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The bundled page loads only when the current URL equals pageUrl, the slash variant,
            // or that variant plus a trailing "/"; any other current URL is left alone.
            if ((url.equals(requestUrl) || url.equals(requestUrl + "/") || url.equals(pageUrl)) && webView != null) {
                if (uiType == 4) {
                    // Path combines the legend folder for uiType 4 with the language folder, e.g.
                    // "ko" gives ".../protocol/legend/ko/privacyProtocol.html".
                    webView.loadUrl("file:///android_asset/bnsdk/config/protocol/legend/" + getLanguageCode() + "/privacyProtocol.html");
                } else {
                    webView.loadUrl("file:///android_asset/bnsdk/config/protocol/" + getLanguageCode() + "/privacyProtocol.html");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


    private String getLanguageCode() {
        // Defaults to "en" when the system language contains no entry; matching is by substring,
        // so "ko_KR" gives "ko".
        String lang = "en";
        String language = AndroidOSInfo.getLanguage(activity);
        for (int i = 0; i < languages.length; i++) {
            if (language.contains(languages[i])) {
                lang = languages[i];
            }
        }
        return lang;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the timeout first keeps it from calling onReceivedError on a destroyed WebView.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void interceptHttp(String url) {
        try {
            if (webView != null && baseWebView != null) {
                webView.loadUrl(url, baseWebView.getHeaders(""));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
