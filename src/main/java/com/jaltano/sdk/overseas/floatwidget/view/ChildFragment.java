/*
 * Shows one web page inside the float widget's host dialog. The page is built once, in
 * onCreateView. It is a FrameLayout root holding the WebView of a BaseWebView, whose kind comes
 * from the child bundle's "type" and whose address comes from its "url". refreshPage can be called
 * again after the bundle changes, and it swaps in a fresh WebView. BaseWebView sends close and
 * navigation requests back through interceptClos and interceptGo, and activity results are passed
 * on to it.
 */
package com.jaltano.sdk.overseas.floatwidget.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.BaseWebView;

/**
 * 悬浮窗的网页页面（个人中心、礼品、活动、论坛、客服）。
 * childFragmentBundle: "type" 网页类型(BaseWebView 的 tag), "url" 页面地址
 */
public final class ChildFragment extends SdkFragment implements BaseWebView.OnBnInterceptListener {

    private FrameLayout rootView;
    private BaseWebView baseWebView;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The root and its page are built only on the first call; later calls return the same
            // root with the page already loaded instead of loading it again.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                refreshPage();
            }
        } catch (Throwable e) {
            // A failure anywhere while building the page shows the load-failure text and reports
            // the error; the root, possibly empty, is still returned.
            e.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    /**
     * 按当前 bundle 重新加载；页面还没创建时由 onCreateView 加载
     */
    public void refreshPage() {
        Bundle bundle = getChildFragmentBundle();
        if (rootView == null || bundle == null) {
            return;
        }
        // The old WebView is taken out of the layout and destroyed before the new one is added, so
        // the root holds one WebView at a time.
        if (webView != null) {
            rootView.removeView(webView);
            webView.destroy();
        }
        baseWebView = new BaseWebView(getActivity(), bundle.getString("type"));
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.setFragment(this);
        webView = baseWebView.getWebView();
        rootView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = bundle.getString("url");
        // With no url, the new empty WebView stays in the layout and only the failure text is
        // shown.
        if (TextUtils.isEmpty(url)) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            return;
        }
        // The first load asks for headers with an empty referer; later navigations in interceptGo
        // pass the referer that BaseWebView reports.
        webView.loadUrl(url, baseWebView.getHeaders(""));
    }

    @Override
    public void interceptClos(int type) {
        // The type argument is not read: any close request dismisses the whole host dialog, if
        // there is one.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void interceptGo(String url, String referer) {
        if (webView != null) {
            webView.loadUrl(url, baseWebView.getHeaders(referer));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (baseWebView != null) {
            baseWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed with the fragment, so its page does not keep running after the
        // page is gone.
        if (webView != null) {
            webView.destroy();
        }
    }
}
