/*
 * Shows a full-screen dialog that loads the URL from its arguments into a BaseWebView, with a
 * centered spinner and a navigation bar. The view is built once in onCreateView, which runs
 * initView and then initData. initData registers this fragment as the progress and intercept
 * listener and exposes a BuyInterface to page scripts before it loads the page. Progress above 60
 * hides the spinner, and intercept callbacks close the dialog or load further URLs. onDestroy
 * tears down the web view and reports to the caller's callback.
 */
package com.jaltano.sdk.overseas.view.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.json.JSONObject;

/**
 * fullscreen webview
 */

public class WebViewFragment extends BaseDialogFragment implements View.OnClickListener,BaseWebView.OnBnInterceptListener,BaseWebView.OnHttpInterceptListener ,BaseWebView.OnProgressListener{

    private ProgressBar progressBar;
    private BaseWebView baseWebView;
    /**
     * This is the inner WebView of baseWebView. It stays null when no URL was given, which is why
     * later handlers check it.
     */
    private WebView webView;
    private String url,productName,amount;
    private NavBarView navBarView;
    private long time;
    private RelativeLayout layout_fragment;
    private FrameLayout frameLayout;
    private View rootView;

    @Override
    protected int getLayoutResId() {
        // The layout is resolved by resource name at runtime, so the ids looked up in initView
        // must exist in that layout.
        return UIManager.getLayout(getActivity(), "bn_os_fragment_container");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The inflated tree is kept in rootView and reused, so a second onCreateView call
            // returns the same views without re-running initView or reloading the page.
            if(rootView==null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                initView();
            }
        }catch (Throwable e){
            e.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    public void initView(){
        layout_fragment=rootView.findViewById(UIManager.getID(getActivity(),"bn_os_layout_fragment"));
        frameLayout=rootView.findViewById(UIManager.getID(getActivity(),"bn_os_frameLayout"));
        // The spinner is 50x50 dp converted to pixels and centered both ways inside
        // layout_fragment.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(UIManager.dip2px(getActivity(),50),UIManager.dip2px(getActivity(),50));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar=new ProgressBar(getActivity(),null,android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(layoutParams);
        // One MATCH_PARENT params object is shared by both containers so each fills the screen.
        RelativeLayout.LayoutParams parmas=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(parmas);
        layout_fragment.setLayoutParams(parmas);
        layout_fragment.addView(progressBar);
        initData();
    }

    public void initData() {
        // The spinner is shown before the URL check, so with an empty URL it stays visible and no
        // web view is created.
        showProgress(View.VISIBLE);
        Bundle bundle=getBundleInfo();
        url=bundle.getString("url");
        if(TextUtils.isEmpty(url)){
            return;
        }
        baseWebView= new BaseWebView(getActivity(),"full_screen");
        // Listeners are set before loadUrl so the first progress and intercept events reach this
        // fragment.
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.setFragment(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView=baseWebView.getWebView();
        webView.setLayoutParams(layoutParams);

        // Page scripts can call the BuyInterface methods through the global object named android,
        // and BuyManager is given to it as the quit handler.
        BuyInterface buyInterface = new BuyInterface();
        buyInterface.setQuitInterface(BuyManager.getInstance());
        webView.addJavascriptInterface(buyInterface, "android");

        // navBarView is assigned before loadUrl, so onProgressChanged can rely on it being set.
        navBarView=new NavBarView(getActivity(),"",webView,this);
        frameLayout.addView(navBarView);
        webView.loadUrl(url,baseWebView.getHeaders(""));
    }

    @Override
    public void interceptClos(int homePage) {
        // Any close intercept dismisses the dialog whatever homePage value is passed; onDestroy
        // then fires the callback.
        dismiss();
    }

    @Override
    public void interceptGo(String url, String userAgent) {
        // The target is loaded in a new BaseWebView with headers built for the given user agent;
        // that view is not added to this layout or stored in the fields.
        BaseWebView webView=new BaseWebView(getActivity(),"full_screen");
        webView.setOnBnInterceptListener(this);
        webView.getWebView().loadUrl(url,webView.getHeaders(userAgent));
    }

    public void showProgress(int visible){
        if(progressBar!=null) {
            progressBar.setVisibility(visible);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // At 61 or above the title is copied from the page and the spinner is hidden, and this
        // repeats on each later progress step.
        if(newProgress>60) {
            navBarView.setWebViewTitle(webView.getTitle());
            showProgress(View.GONE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        //only report a failure of the page that was opened, not of its sub-resources
        String tempurl=view.getUrl();
        String temp=url;
        if(url!=null&&url.contains("?")){
            temp=url.substring(0,url.indexOf("?"));
            String temp1=url.substring(url.indexOf("?"));
            temp=temp+"/"+temp1;
        }
        if(TextUtils.isEmpty(tempurl)){
            return;
        }

        // The loaded address must match with or without a trailing slash; an error while the view
        // shows any other address displays nothing.
        if(tempurl.equals(temp)||tempurl.equals(temp+"/")) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // webView is null when no URL was given. Its child views are removed before destroy is
            // called.
            if(webView!=null){
                webView.removeAllViews();
                webView.destroy();
            }
            ICallback callback = getCallBack();
            if(callback!=null) {
                JSONObject json = new JSONObject();
                // The callback receives code 1 and an empty JSON object on every destroy, however
                // the dialog was closed.
                callback.onFinished(1, json);
            }
        }catch (Throwable e){
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void interceptHttp(String url) {
        // Both stay null when initData returned early for an empty URL, so the intercept is
        // ignored then.
        if(webView==null||baseWebView==null){
            return;
        }
        // The intercepted address loads in the same web view with the headers from getHeaders("").
        webView.loadUrl(url, baseWebView.getHeaders(""));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(baseWebView!=null){
                // Results are passed on to BaseWebView, and errors there are only printed.
                baseWebView.onActivityResult(requestCode,resultCode,data);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
