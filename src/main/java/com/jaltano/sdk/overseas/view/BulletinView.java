/*
 * Builds and shows an announcement as a dialog that can't be cancelled, with an HTML message from
 * the init data's board section rendered in a web view. The constructor reads the board type and
 * message, registers this view for the web view's button, HTTP and progress events, then initView
 * lays out a header, the content area and a bottom button. showDialog either goes straight to the
 * callback when the message is empty or shows the dialog. The close button dismisses the dialog
 * and notifies the callback, while the bottom quit button finishes the activity and kills the
 * process. After a page loads, a short timer re-measures the web view and clamps the content
 * height.
 */
package com.jaltano.sdk.overseas.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.BaseWebView;
import com.jaltano.sdk.overseas.view.webview.WebViewManager;

public class BulletinView extends LinearLayout implements BaseWebView.OnBnInterceptListener, BaseWebView.OnHttpInterceptListener, BaseWebView.OnProgressListener {

    private BaseWebView baseWebView;
    private WebView webView;
    private CountDownTimer countDownTimer;
    private AlertDialog dialog;
    private Activity mContext;
    private ICallback callback;
    private LinearLayout view;
    private int headerWidth = 350;
    private int textWidth = 290;
    private Button btn_close;
    private LinearLayout l_text;
    private String msgText = "";
    private LinearLayout.LayoutParams textLayoutParams;
    /**
     * Board type: "1" means a forced bulletin (quit button only, no close), and any other value
     * shows only the close button. The constructor overwrites this default.
     */
    private String forceMsg = "2";

    public BulletinView(Activity activity) {
        super(activity);
        try {
            mContext = activity;
            view = this;
            // If any step of this chain throws, the catch below swallows it and initView never
            // runs, leaving this layout empty.
            forceMsg = InitData.getInitData().getContent().getBoard().getBoard_type();
            msgText = InitData.getInitData().getContent().getBoard().getMsg();
            baseWebView = new BaseWebView(mContext,"bulletin_board");
            baseWebView.setOnBnInterceptListener(this);
            baseWebView.setOnHttpInterceptListener(this);
            baseWebView.setOnProgressListener(this);
            webView = baseWebView.getWebView();
            // setCallBack must be called before showDialog or any close action, because
            // callBackInit calls the callback without a null check.
            initView();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void initView(){
        // 225dp is only the starting height of the content area; updateWebView replaces it once
        // the loaded page can be measured.
        int webViewHeight = UIManager.dip2px(mContext,225);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(UIManager.dip2px(mContext,headerWidth),UIManager.dip2px(mContext,45f));
        textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,webViewHeight);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(UIManager.dip2px(mContext,20f),UIManager.dip2px(mContext,20f));

        //title部分
        RelativeLayout l_head = new RelativeLayout(mContext);
        l_head.setLayoutParams(headerParams);
        TextView tv_title = new TextView(mContext);
        tv_title.setTextColor(Color.parseColor("#FFFFFF"));
        tv_title.setText(UIManager.getText("bn_os_tv_bulletin_title_text"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tv_title.setLayoutParams(titleParams);
        btn_close = new Button(mContext);
        btn_close.setBackgroundResource(UIManager.getDrawable(mContext,"bn_os_btn_close_white"));
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.rightMargin = UIManager.dip2px(mContext,25);
        btn_close.setLayoutParams(closeParams);
        // UI type 4 selects the orange theme for the header here and for the quit button below;
        // every other type uses blue.
        if (SDKManager.getInstance().getSdkUiType()==4) {
            l_head.setBackgroundColor(Color.parseColor("#FE942B"));
        }else {
            l_head.setBackgroundColor(Color.parseColor("#1E80CB"));
        }
        l_head.addView(tv_title);
        l_head.addView(btn_close);

        //内容部分
        l_text = new LinearLayout(mContext);
        int dip2px = UIManager.dip2px(mContext,8);
        l_text.setPadding(dip2px,dip2px,dip2px,dip2px);
        l_text.setLayoutParams(textLayoutParams);
        baseWebView.setWebViewInfo(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // With an empty message nothing is loaded, and showDialog never displays the dialog in
        // that case.
        if (!TextUtils.isEmpty(msgText)) {
            webView.loadDataWithBaseURL(null,msgText,"text/html","UTF-8",null);
        }
        l_text.addView(webView);

        //底部按钮
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(UIManager.dip2px(mContext,300),UIManager.dip2px(mContext,40));
        bottomParams.bottomMargin = UIManager.dip2px(mContext,10);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout bottomlayout = new LinearLayout(mContext);
        Button btn_play = new Button(mContext);
        btn_play.setTextColor(Color.WHITE);
        btn_play.setText(UIManager.getText("bn_os_btn_quit_game_text"));
        if (SDKManager.getInstance().getSdkUiType()==4) {
            btn_play.setBackgroundResource(UIManager.getDrawable(mContext,"bn_os_button_orange_defaul_legend")); //橙色背景
        }else {
            btn_play.setBackgroundResource(UIManager.getDrawable(mContext,"bn_os_button_blue"));              //蓝色背景
        }
        btn_play.setLayoutParams(btnParams);
        bottomlayout.setLayoutParams(bottomParams);
        bottomlayout.addView(btn_play);

        LinearLayout.LayoutParams mainViewParams = new LinearLayout.LayoutParams(UIManager.dip2px(mContext,350),UIManager.dip2px(mContext,100));
        view.setLayoutParams(mainViewParams);
        view.setGravity(Gravity.CENTER);
        view.setOrientation(VERTICAL);
        view.addView(l_head);
        view.addView(l_text);
        view.addView(bottomlayout);
        view.setBackgroundColor(Color.parseColor("#FCFCFC"));

        // Exactly one of the two exits stays visible: forced bulletins hide the close button,
        // others hide the whole bottom row.
        if (forceMsg.equals("1")) {//关闭按钮
            btn_close.setVisibility(GONE);
        } else {
            bottomlayout.setVisibility(GONE);
        }
        //强制公告关闭公告即关闭游戏按钮
        btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                mContext.finish();
                // The process is killed after finish() so the game cannot continue past a forced
                // bulletin; the check skips a pid of 0.
                int myPid = Process.myPid();
                if (myPid != 0) {
                    Process.killProcess(myPid);
                }
            }
        });
        //btn_close关闭公告
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                // Closing reports code 0 with no data, the same result showDialog gives when there
                // is no message.
                callBackInit();
            }
        });
    }

    //为dialog的按键设置监听
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyevent) {
            try {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //如果点击的是返回键
                    // Only an event with repeat count exactly 1 is consumed. The first press
                    // (count 0) and later repeats return false, and the dialog still stays open
                    // because it is not cancelable.
                    if (keyevent.getRepeatCount() == 1) {   //重复触发的返回键被拦截
                        return true;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(t);
            }
            return false;
        }
    };

    public void showDialog() {
        try {
            if (TextUtils.isEmpty(msgText)) {
                callBackInit();
                return;
            }
            // The dialog is built once, and later calls simply re-show it with the same content
            // view.
            if (dialog != null) {
                dialog.show();
                return;
            }
            dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            dialog.setOnKeyListener(keylistener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The window is sized and the custom view installed only after show(), so they replace
            // the alert's default layout; width is fixed at 350dp and height wraps the content.
            dialog.show();
            dialog.getWindow().setLayout(UIManager.dip2px(mContext,350), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(view);
            // Clearing this flag lets the input method appear for text fields inside the web
            // content.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * 关闭公告弹窗
     */
    public void closeDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setCallBack(ICallback callback) {
        this.callback = callback;
    }

    public void callBackInit() {
        // Throws NullPointerException if setCallBack was never called.
        callback.onFinished(0, null);
    }

    /**
     * id 1 comes from timer ticks and id 2 from the timer's finish. In landscape the method
     * returns at once and the content stays at 225dp.
     */
    private void updateWebView(int id) {
        if (ScreenUtils.isLandscape(mContext)) {//横屏
            return;
        }

        try {
            if (webView != null) {
                // Passing 0 for both specs measures with UNSPECIFIED, giving the page's natural
                // height unconstrained by the dialog.
                webView.measure(0, 0);
                int height = webView.getMeasuredHeight();
                Log.d("1当前高度 : " + height + " , 当前 id : " + id);
                // On the final call a zero height means the page never measured, so the current
                // layout is kept as it is.
                if (id == 2 && (height <= 0)) {//当前id 为 timerID =  2 ，且高度为 0 的时候不进行操作，公告高度显示高度在225-400间
                    return;
                }
                // The first positive height during ticks stops the timer, so onFinish (id 2) does
                // not run afterwards.
                if (id == 1 && (height > 0) && (countDownTimer != null)) { // 当前 id 为 timerID = 1 且获取到的高度大于0  取消计时
                    countDownTimer.cancel();
                }
                // Worked example at density 2, where 220dp is 440px and 400dp is 800px: a measured
                // height of 300px gives 450px (225dp), 600px gives WRAP_CONTENT, and 1000px is
                // capped at 800px. Heights from 440 up to 449px also wrap, so they can end up
                // slightly below the 225dp floor.
                if (height < UIManager.dip2px(mContext,220)) { // 当前的高度 小于 220 就将高度置为 225  225 为最小显示高度
                    textLayoutParams.height = UIManager.dip2px(mContext,225);
                } else if (height > UIManager.dip2px(mContext,400)) {// 当前高度大于 400 就将高度置为 400
                    textLayoutParams.height = UIManager.dip2px(mContext,400);
                } else {
                    textLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                l_text.setLayoutParams(textLayoutParams);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    @Override
    public void interceptClos(int type) {
        try {
            // A close request from the page is ignored for forced bulletins; otherwise it takes
            // the same path as tapping the close button.
            if (!forceMsg.equals("1")) {
                btn_close.performClick();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void interceptGo(String url, String extKeyValue) {
        try {
            // The target URL loads in a new web view that is never added to this layout, with
            // headers built from extKeyValue; only the button listener is attached to it.
            BaseWebView webView = new BaseWebView(mContext,"bulletin_board");
            webView.setOnBnInterceptListener(this);
            webView.getWebView().loadUrl(url, webView.getHeaders(extKeyValue));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void interceptHttp(String url) {
        try {
            // HTTP links from the bulletin open in a separate full-screen web view, leaving this
            // dialog in place.
            WebViewManager.getInstance().showFullScreeWebView(mContext,url);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Ticks come about every 20ms over a 100ms window, so the page gets several chances to
        // report a height before the final check.
        countDownTimer = new CountDownTimer(100,20) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    updateWebView(1);
                } catch (Throwable t) {
                    t.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(t);
                }
            }

            @Override
            public void onFinish() {
                try {
                    updateWebView(2);
                } catch (Throwable t) {
                    t.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(t);
                }
            }
        }.start();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }
}
