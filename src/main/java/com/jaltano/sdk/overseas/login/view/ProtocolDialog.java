/*
 * Shows an HTML message passed in the fragment arguments under "errorMsg" in a WebView with an OK
 * button, inside a centred container styled by the SDK UI type. onCreateView builds this layout in
 * code once: a 300dp-wide vertical LinearLayout holding a 120dp-high WebView and a 35dp button,
 * added to the frame container from the inflated layout. The BaseWebView reports page close and
 * navigation requests back through interceptClos and interceptGo. The WebView is torn down in
 * onDestroy.
 */
package com.jaltano.sdk.overseas.login.view;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.BaseWebView;

public final class ProtocolDialog extends BaseDialogFragment implements View.OnClickListener, BaseWebView.OnBnInterceptListener {
    private View rootView;
    private FrameLayout container;
    private WebView webView;
    private Button okButton;
    private String errorMsg;
    /**
     * Read from SDKManager; 4 selects the orange button style, and any other value selects blue
     * with white text.
     */
    private int sdkUiType;

    @Override
    protected int getLayoutResId() {
        return UIManager.getLayout(this.getActivity(), "bn_os_fragment_container");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView guards against rebuilding, so the views are added to the container only
            // once per fragment instance.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                sdkUiType = SDKManager.getInstance().getSdkUiType();
                this.container = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_frameLayout"));

                int margin = UIManager.dip2px(this.getActivity(), 10f);
                RelativeLayout.LayoutParams frameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(UIManager.dip2px(this.getActivity(), 300f), LinearLayout.LayoutParams.WRAP_CONTENT);
                // The WebView fills the column's width at a fixed 120dp height, and the button
                // below it is 35dp high.
                RelativeLayout.LayoutParams HybirdwebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIManager.dip2px(this.getActivity(), 120f));
                RelativeLayout.LayoutParams btnOkLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIManager.dip2px(this.getActivity(), 35f));

                LinearLayout linear = new LinearLayout(this.getActivity());
                linear.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setMargins(margin, margin, margin, margin);
                linear.setLayoutParams(linearLayout);

                BaseWebView protocolWebView = new BaseWebView(this.getActivity(), "protocol");
                // The listener is set before getWebView is taken, so close and navigation actions
                // from the page reach this dialog.
                protocolWebView.setOnBnInterceptListener(this);
                webView = protocolWebView.getWebView();
                webView.setLayoutParams(HybirdwebView);

                okButton = new Button(this.getActivity());
                okButton.setText(UIManager.getText("bn_os_btn_ok"));
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // Both branches give the container the same background; only the button's drawable
                // and text colour differ.
                if (sdkUiType == 4) {
                    okButton.setBackgroundResource(UIManager.getDrawable(this.getActivity(), "bn_os_button_orange_defaul_legend"));
                    this.container.setBackgroundResource(UIManager.getDrawable(this.getActivity(), "bn_os_activity_container"));
                } else {
                    okButton.setBackgroundResource(UIManager.getDrawable(this.getActivity(), "bn_os_button_blue"));
                    this.container.setBackgroundResource(UIManager.getDrawable(this.getActivity(), "bn_os_activity_container"));
                    okButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
                okButton.setOnClickListener(this);
                btnOkLayout.topMargin = UIManager.dip2px(this.getActivity(), 5f);
                okButton.setLayoutParams(btnOkLayout);

                // With both centring rules and wrap_content size, the container sits in the middle
                // of its parent at the size of its content.
                frameLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                frameLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                this.container.setLayoutParams(frameLayout);

                // The dialog window gets a translucent colour so only the container's drawable is
                // visible around the content.
                getDialog().getWindow().setBackgroundDrawableResource(UIManager.getColor(this.getActivity(), "bn_os_translucent"));

                linear.addView(webView);
                linear.addView(okButton);
                this.container.addView(linear);
                // Without the key, errorMsg keeps its current value, null on first creation, and
                // that is what gets loaded.
                if (getBundleInfo().containsKey("errorMsg")) {
                    errorMsg = getBundleInfo().getString("errorMsg");
                }
                // The message is loaded as UTF-8 HTML with a null base URL and a null history URL.
                webView.loadDataWithBaseURL(null, errorMsg, "text/html", "UTF-8", null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
        return rootView;
    }

    /**
     * Builds the same layout as onCreateView but sets no intercept listener on its BaseWebView;
     * rootView and the dialog must already exist, or the lookups throw.
     */
    private void setupViews(){
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        container = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_frameLayout"));

        int margin = UIManager.dip2px(this.getActivity(), 10f);
        RelativeLayout.LayoutParams frameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(UIManager.dip2px(this.getActivity(), 300f), LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams HybirdwebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIManager.dip2px(this.getActivity(), 120f));
        RelativeLayout.LayoutParams btnOkLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIManager.dip2px(this.getActivity(), 35f));

        LinearLayout linear = new LinearLayout(this.getActivity());
        linear.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setMargins(margin, margin, margin, margin);
        linear.setLayoutParams(linearLayout);

        webView = new BaseWebView(this.getActivity(), "protocol").getWebView();
        webView.setLayoutParams(HybirdwebView);

        okButton = new Button(this.getActivity());
        okButton.setText(UIManager.getText("bn_os_btn_ok"));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (sdkUiType == 4) {
            okButton.setBackgroundResource(UIManager.getDrawable(this.getActivity(), "bn_os_button_orange_defaul_legend"));
            container.setBackgroundResource(UIManager.getDrawable(this.getActivity(), "bn_os_activity_container"));
        } else {
            okButton.setBackgroundResource(UIManager.getDrawable(this.getActivity(), "bn_os_button_blue"));
            container.setBackgroundResource(UIManager.getDrawable(this.getActivity(), "bn_os_activity_container"));
            okButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
        okButton.setOnClickListener(this);
        btnOkLayout.topMargin = UIManager.dip2px(this.getActivity(), 5f);
        okButton.setLayoutParams(btnOkLayout);

        frameLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        container.setLayoutParams(frameLayout);

        getDialog().getWindow().setBackgroundDrawableResource(UIManager.getColor(this.getActivity(), "bn_os_translucent"));

        linear.addView(webView);
        linear.addView(okButton);
        container.addView(linear);
        loadErrorMsg();
    }

    /**
     * webView must be set before this runs, since loadDataWithBaseURL is called on it.
     */
    private void loadErrorMsg(){
        if (getBundleInfo().containsKey("errorMsg")) {
            errorMsg = getBundleInfo().getString("errorMsg");
        }
        webView.loadDataWithBaseURL(null, errorMsg, "text/html", "UTF-8", null);
    }

    @Override
    public void interceptClos(int actionType) {
        this.dismiss();
    }

    @Override
    public void interceptGo(String url, String datamsg) {
        try {
            // Opens the requested URL in a new BaseWebView with headers built from datamsg; its
            // listener is this dialog, so its close and navigation requests return here as well.
            // Failures are only printed.
            BaseWebView BaseWebView = new BaseWebView(this.getActivity(), "bulletin_board");
            BaseWebView.setOnBnInterceptListener(this);
            BaseWebView.getWebView().loadUrl(url, BaseWebView.getHeaders(datamsg));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The OK button is the only view given this listener, so a match dismisses the dialog.
        if (id == okButton.getId()) {
            this.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // webView is null when onCreateView failed before creating it; otherwise its child
            // views are removed and it is destroyed after super.onDestroy, and any error is
            // reported.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }
}
