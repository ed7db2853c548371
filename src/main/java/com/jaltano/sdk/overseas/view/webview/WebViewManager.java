/*
 * An eagerly created singleton opens WebViewFragment as a full-screen dialog for a URL, optionally
 * with a callback that the fragment invokes when it is destroyed.
 */
package com.jaltano.sdk.overseas.view.webview;

import android.app.Activity;
import android.os.Bundle;

import com.jaltano.sdk.overseas.iapi.ICallback;

/**
 * fullscreen webview manager
 */

public class WebViewManager {

    /**
     * Used both as the fragment's view type and as its fragment-manager tag.
     */
    private static final String TYPE = "fsWebView";

    public static final WebViewManager instance=new WebViewManager();

    public static WebViewManager getInstance(){
        return instance;
    }

    /**
     * Any Throwable while building or showing the dialog is caught and dropped, so the caller gets
     * no sign of failure.
     */
    public void showFullScreeWebView(Activity context,String url){
        try {
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setBundleInfo(bundle);
            fragment.setViewType(TYPE);
            fragment.show(context.getFragmentManager(),TYPE);
        }catch (Throwable e){

        }
    }

    /**
     * Same as the two-argument form, but it also hands the callback to the fragment, which calls
     * onFinished(1, ...) from onDestroy.
     */
    public void showFullScreeWebView(Activity context, String url, ICallback callback){
        try {
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setBundleInfo(bundle);
            fragment.setViewType(TYPE);
            fragment.setCallBack(callback);
            fragment.show(context.getFragmentManager(),TYPE);
        }catch (Throwable e){

        }
    }
}
