/*
 * Stacks an inflated bar above a given WebView and wires the bar's three buttons. Back steps
 * through the page history and dismisses the dialog fragment when none is left, refresh reloads
 * the page, and close dismisses the fragment at once.
 */
package com.jaltano.sdk.overseas.view.webview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * @Description 全屏网页：顶部导航栏（返回、刷新、关闭、标题），下面是网页
 */
public class NavBarView extends LinearLayout implements View.OnClickListener {

    private WebView webView;
    private BaseDialogFragment fragment;
    private TextView titleText;
    private View backButton;
    private View refreshButton;
    private View closeButton;

    public NavBarView(Activity activity, String title, WebView webView, BaseDialogFragment fragment) {
        super(activity);
        this.webView = webView;
        this.fragment = fragment;
        setOrientation(VERTICAL);
        // Inflated with this view as parent, so the bar's children are attached here and found by
        // findViewById. All four ids must exist, or the calls that follow throw on null.
        LayoutInflater.from(activity).inflate(UIManager.getLayout(activity, "bn_os_nav_bar_view"), this);
        titleText = findViewById(UIManager.getID(activity, "bn_os_tv_web_title"));
        backButton = findViewById(UIManager.getID(activity, "bn_os_btn_back"));
        refreshButton = findViewById(UIManager.getID(activity, "bn_os_btn_refresh"));
        closeButton = findViewById(UIManager.getID(activity, "bn_os_btn_close"));
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setWebViewTitle(title);
        // Zero height with weight 1 lets the WebView fill whatever height the bar leaves. It is
        // added after inflation so it sits below the bar, and it must not already have a parent.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setWebViewTitle(String title) {
        titleText.setText(title == null ? "" : title);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            //网页能后退时后退，否则关闭
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                fragment.dismiss();
            }
        } else if (v == refreshButton) {
            webView.reload();
        } else if (v == closeButton) {
            fragment.dismiss();
        }
    }
}
