/*
 * Dialog that runs a web payment page. onStart parses the bundle's "orderInfo" JSON, builds the
 * pay URL, and creates a WebView with a JavaScript bridge to BuyManager and a nav bar, then loads
 * the page. It also registers itself with BuyManager, so BuyManager can call sendCpData and the
 * result methods on it. The page's close commands arrive through interceptClos, and each outcome
 * passes code 32, 33 or 34 to the callback and dismisses. A per-load countdown treats a page that
 * has not passed 60% progress within timeoutSeconds as a load error. Errors on the pay URL itself
 * are reloaded at most twice before failing.
 */
package com.jaltano.sdk.overseas.buy.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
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
import com.jaltano.sdk.overseas.buy.iapi.BuyResultInterface;
import com.jaltano.sdk.overseas.buy.manager.BuyManager;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.BaseWebView;
import com.jaltano.sdk.overseas.view.webview.NavBarView;

import java.net.URLDecoder;

import org.json.JSONObject;

public final class BuyFragment extends BaseDialogFragment implements View.OnClickListener, BuyResultInterface, BaseWebView.OnBnInterceptListener, BaseWebView.OnProgressListener {
    private NavBarView navBar;
    private View rootView;
    private RelativeLayout rootLayout;
    private FrameLayout containerLayout;
    private ProgressBar progressBar;
    private BaseWebView baseWebView;
    /**
     * The WebView inside baseWebView. sendCpData, the timer and onDestroy all act on it.
     */
    WebView webView;
    private CountDownTimer timer;
    
    private String amount;
    private String currency;
    private String productName;
    private String productId;
    private String notifyUrl;
    private String roleId;
    private String cpOrderId;
    private String serverId;
    private String roleName;
    private String payUrl;
    private long startTime;
    /**
     * Shared by onReceivedError and retryLoad. It allows two reloads, so the pay page gets at most
     * three attempts.
     */
    private int retryCount = 0;
    /**
     * Turned into the countdown length in onPageStarted: 10 gives 10000 ms.
     */
    private long timeoutSeconds = 10;
    /**
     * Set true only when the countdown finishes, and reset on every tick of a new countdown. While
     * true, onProgressChanged no longer hides the spinner.
     */
    boolean timedOut = false;

    @Override
    protected final int getLayoutResId() {
        return UIManager.getLayout(getActivity(), "bn_os_fragment_container");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView is kept, so the layout and the centred 50dp spinner are built once per
            // fragment instance, even if the view is requested again.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                rootLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_layout_fragment"));
                containerLayout = (FrameLayout) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_frameLayout"));
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(), 50), UIManager.dip2px(getActivity(), 50));
                progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
                progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
                progressBar.setLayoutParams(progressParams);
                RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                containerLayout.setLayoutParams(rootParams);
                rootLayout.setLayoutParams(rootParams);
                rootLayout.addView(progressBar);
            }
        } catch (Throwable e) {
            // On failure the dialog closes with a toast, and the returned rootView may be null.
            e.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    private void initViews() {
        // rootView must already be set, since every lookup goes through it.
        rootLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_layout_fragment"));
        containerLayout = (FrameLayout) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_frameLayout"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(), 50), UIManager.dip2px(getActivity(), 50));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(params);
        RelativeLayout.LayoutParams containerLayout1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerLayout.setLayoutParams(containerLayout1);
        rootLayout.setLayoutParams(containerLayout1);
        rootLayout.addView(progressBar);
    }

    @Override
    public final void onStart() {
        super.onStart();
        try {
            String orderInfo = getBundleInfo().getString("orderInfo");
            // Re-registered on every start, even when the early return below skips rebuilding.
            // This keeps BuyManager pointed at this fragment.
            BuyManager.getInstance().setResultInterface(this);
            // A non-null baseWebView means the page was already built, so returning to the dialog
            // does not reload it.
            if (baseWebView != null) {
                return;
            }
            setProgressVisible(View.VISIBLE);
            try {
                // Null or malformed orderInfo fails here. Missing keys do not, because optString
                // returns "", so they surface later as an empty pay URL.
                JSONObject order_Info = new JSONObject(orderInfo);
                this.amount = order_Info.optString("amount");
                this.productName = order_Info.optString("product_name");
                // The start time is taken at parse time and goes into the pay URL.
                this.startTime = TimeUtil.unixTime();
                this.currency = order_Info.optString("currency");
                this.serverId = order_Info.optString("server_id");
                this.productId = order_Info.optString("product_id");
                this.roleId = order_Info.optString("role_id");
                this.roleName = order_Info.optString("role_name");
                this.cpOrderId = order_Info.optString("cp_order_id");
                this.notifyUrl = order_Info.optString("notify_url");
            } catch (Throwable e) {
                e.printStackTrace();
                onBuyFail(UIManager.getText("bn_os_missing_parameter"));
                return;
            }
            this.payUrl = OverseasApiClient.buildWebPayUrl(this.amount, this.currency, this.productName, this.startTime, this.serverId, this.productId, this.roleName, this.roleId, this.cpOrderId, this.notifyUrl);
            if (TextUtils.isEmpty(this.payUrl)) {
                onBuyFail(UIManager.getText("bn_os_missing_parameter"));
                return;
            }
            baseWebView = new BaseWebView(getActivity(), "buy");
            baseWebView.setOnProgressListener(this);
            baseWebView.setOnBnInterceptListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webView = baseWebView.getWebView();
            webView.setLayoutParams(params);
            BuyInterface syInterface = new BuyInterface();
            // Calls that the page makes to window.android.sendCpData reach BuyManager, not this
            // fragment directly.
            syInterface.setQuitInterface(BuyManager.getInstance());
            webView.addJavascriptInterface(syInterface, BuyInterface.INTERFACE_NAME);
            navBar = new NavBarView(getActivity(), "buyView", this.webView, this);
            containerLayout.addView(navBar);
            // Uses headers with an empty referer. Later reloads in onReceivedError and retryLoad
            // use the same headers.
            webView.loadUrl(this.payUrl, baseWebView.getHeaders(""));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("BuyFragmentManager initData err");
        }
    }

    private void loadBuyPage() {
        // Rebuilds everything onStart builds, without its already-built check. Each call creates a
        // new WebView and adds another NavBarView to the container.
        setProgressVisible(View.VISIBLE);//显示加载动画
        String orderInfo = getBundleInfo().getString("orderInfo");
        BuyManager.getInstance().setResultInterface(this);
        // 取出订单参数
        try {
            JSONObject order_Info = new JSONObject(orderInfo);
            this.amount = order_Info.optString("amount");
            this.productName = order_Info.optString("product_name");
            this.startTime = TimeUtil.unixTime();
            this.currency = order_Info.optString("currency");
            this.serverId = order_Info.optString("server_id");
            this.productId = order_Info.optString("product_id");
            this.roleId = order_Info.optString("role_id");
            this.roleName = order_Info.optString("role_name");
            this.cpOrderId = order_Info.optString("cp_order_id");
            this.notifyUrl = order_Info.optString("notify_url");
        } catch (Throwable e) {
            e.printStackTrace();
            onBuyFail(UIManager.getText("bn_os_missing_parameter"));
            return;
        }
        this.payUrl = OverseasApiClient.buildWebPayUrl(this.amount, this.currency, this.productName, this.startTime, this.serverId, this.productId, this.roleName, this.roleId, this.cpOrderId, this.notifyUrl);
        if (TextUtils.isEmpty(this.payUrl)) {
            onBuyFail(UIManager.getText("bn_os_missing_parameter"));
            return;
        }
        // 创建并加载支付webview
        baseWebView = new BaseWebView(getActivity(), "buy");
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(params);
        BuyInterface syInterface = new BuyInterface();
        syInterface.setQuitInterface(BuyManager.getInstance());
        webView.addJavascriptInterface(syInterface, BuyInterface.INTERFACE_NAME);
        navBar = new NavBarView(getActivity(), "buyView", this.webView, this);
        containerLayout.addView(navBar);
        webView.loadUrl(this.payUrl, baseWebView.getHeaders(""));  // 地址，webView
    }

    @Override
    public final void sendCpData(final String funName, final String funParams) {
        Log.d("sendCpData , data : " + funParams);

        // Posted to the main looper because a WebView may only be used on the UI thread, and this
        // method can be reached from other threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // funParams is inserted verbatim as the argument list. For example, funName
                    // "cb" and funParams {"a":1} load javascript:cb({"a":1}).
                    webView.loadUrl("javascript:" + funName + "(" + funParams + ")");
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        });
    }


    @Override
    public final void onBuySuccess() {
        Log.d("Buy Success");
        // Runs on the caller's thread, unlike onBuyFail, and assumes a callback was set.
        getCallBack().onFinished(32, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_success")));
        dismiss();
    }

    @Override
    public final void onBuyFail(final String msg) {
        Log.d("Buy Fail , Msg : " + msg);

        // Posted to the UI thread so the callback and dismiss run there, whichever thread reports
        // the failure.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCallBack().onFinished(33, MyCommon.jsonMsg(msg));
                dismiss();
            }
        });
    }

    @Override
    public final void onBuyCancel() {
        Log.d("Buy Cancel");
        getCallBack().onFinished(34, MyCommon.jsonMsg(UIManager.getText("bn_os_buy_cancel")));
        dismiss();
    }

    @Override
    public final void interceptClos(int order) {
        // 1 means success and 2 means failure. Any other value, including 0, is treated as a
        // cancel.
        switch (order) {
            case 1:
                onBuySuccess();
                break;

            case 2:
                onBuyFail(UIManager.getText("bn_os_buy_fail"));
                break;

            default: {
                onBuyCancel();
                break;
            }
        }
    }

    @Override
    public final void interceptGo(String url, String referer) {
        Log.d("Buy interceptGo , url : " + url);
        // Loads the URL with the given referer in a separate BaseWebView that is not added to the
        // layout here, and gives it no progress listener, so the timeout logic does not cover it.
        BaseWebView web = new BaseWebView(getActivity(), "buy");
        web.setOnBnInterceptListener(this);
        web.getWebView().loadUrl(url, web.getHeaders(referer));
    }

    private void setProgressVisible(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Cancelling the previous countdown keeps at most one timeout pending per fragment.
        if (timer != null) {
            timer.cancel();
        }
        // Ticks every second. Each tick clears timedOut, so a new load undoes the flag left by an
        // earlier timeout.
        timer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timedOut = false;
            }
            @Override
            public void onFinish() {
                // Posted to the main looper because it stops the WebView. Passing null request and
                // error makes onReceivedError judge the timeout by the WebView's current URL.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 标记超时
                            timedOut = true;
                            // 停止网页加载
                            webView.stopLoading();
                            // 按加载失败处理
                            onReceivedError(webView, null, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            StatisticsReporter.getInstance().uploadErrorInfo(e);
                        }
                    }
                });
            }
        };
        timer.start();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Progress above 60 counts as loaded: the title is shown, the spinner is hidden and the
        // countdown stops. After a timeout this is skipped. timer must be non-null here, which
        // holds once onPageStarted has run.
        if (newProgress > 60) {
            if (!timedOut) {
                navBar.setWebViewTitle(view.getTitle());
                setProgressVisible(View.GONE);
                timer.cancel();
            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        timer.cancel();
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // If decoding fails, the raw URL is kept.
        String encodeUrl = view.getUrl();
        try {
            encodeUrl = URLDecoder.decode(view.getUrl(), "utf-8");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (!TextUtils.isEmpty(encodeUrl)) {
            if (this.payUrl == null) {
                return;
            }
            // Only errors on the pay page itself count, with or without a trailing slash. Errors
            // from other pages or resources are ignored. For example, with retryCount 0 the first
            // error reloads and sets it to 1, the second reloads and sets it to 2, and the third
            // calls onBuyFail.
            if (encodeUrl.equals(this.payUrl) || encodeUrl.equals(this.payUrl + "/")) {
                // 只处理支付页本身的加载错误，最多重试两次
                if (retryCount < 2) {
                    retryCount++;
                    if (this.webView != null) {
                        if (this.payUrl != null) {
                            this.webView.loadUrl(this.payUrl, baseWebView.getHeaders(""));
                        }
                    }
                } else {
                    onBuyFail(UIManager.getText("bn_os_page_loading_fail"));
                }
            }
        }
    }

    private void retryLoad() {
        // Same two-reload limit and retryCount as onReceivedError, so both paths use the same
        // budget.
        if (retryCount < 2) {
            retryCount++;
            if (this.webView != null) {
                if (this.payUrl != null) {
                    this.webView.loadUrl(this.payUrl, baseWebView.getHeaders(""));
                }
            }
        } else {
            onBuyFail(UIManager.getText("bn_os_page_loading_fail"));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from stopping a WebView that is about to be
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (this.webView == null) {
                // do nothing
            } else {
                // Child views are removed before destroy, and a failure is only reported, so
                // onDestroy always completes.
                this.webView.removeAllViews();
                this.webView.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
