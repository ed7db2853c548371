/*
 * Shows an update prompt whose content comes from the init data's update section: a header, the
 * update message rendered as HTML in a web view, and a download button beside a cancel/quit
 * button. Download checks whether the URL's last path segment contains ".apk". If so, it downloads
 * into the app's external "download" folder with a progress dialog and then launches the package
 * installer. If not, it opens the link in a browser chooser, and download failures offer the same
 * browser fallback. Cancelling kills the process in forced mode and otherwise reports through the
 * callback passed to showDialog, so showDialog must run before any button can be used. When the
 * message page finishes loading, a short timer resizes the text area to the measured page height.
 */
package com.jaltano.sdk.overseas.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.common.util.Cryptography;
import com.jaltano.sdk.overseas.entity.FilePoint;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.download.DownloadListener;
import com.jaltano.sdk.overseas.manager.download.DownloadTask;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.BaseWebView;
import com.jaltano.sdk.overseas.view.webview.WebViewManager;

import java.io.File;

/**
 * Used as the dialog's content view and also registered as the web view's intercept and progress
 * listener, so close, jump and http requests from the HTML message come back to this class.
 */
public class UpdateView extends LinearLayout implements
        BaseWebView.OnBnInterceptListener,
        BaseWebView.OnHttpInterceptListener,
        BaseWebView.OnProgressListener {

    private Activity mContext;
    private String updateUrl;
    private String updateText;
    private DownloadTask downloadTask;
    private ProgressDialog progressDialog;
    private String appName;
    private String sdCard;
    /**
     * Overwritten by init() from the update data; it is compared with equals when the buttons are
     * built and clicked, so it must be non-null by then. Only "1" selects forced mode.
     */
    private String isForce = "2"; //1 is force update ,2 is normal
    private LinearLayout view;
    private ICallback updateCallback;
    private LinearLayout l_text;
    private int uiType;
    private AlertDialog dialog;
    private WebView webView;
    private BaseWebView baseWebView;
    private CountDownTimer countDownTimer;
    /**
     * Retry counter for updateWebView, capped at 5; it is set to zero only in the constructor.
     */
    int number;
    /**
     * Layout params of the text container, shared with updateWebView, which changes their height;
     * they exist only after initUpdateView has run.
     */
    private LinearLayout.LayoutParams layout_etx_k;

    /**
     * Wires this object as all three listeners of the bulletin-board web view and then reads the
     * update fields. Any Throwable is swallowed, so a failure leaves later fields null.
     */
    public UpdateView(Activity context) {
        super(context);
        number = 0;
        try {
            mContext = context;
            view = this;
            baseWebView = new BaseWebView(mContext, "bulletin_board");
            baseWebView.setOnBnInterceptListener(this);
            baseWebView.setOnHttpInterceptListener(this);
            baseWebView.setOnProgressListener(this);
            webView = baseWebView.getWebView();
            init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads update type, link and message from the InitData singleton; the call chain assumes init
     * data has already been loaded.
     */
    public void init() {
        isForce = InitData.getInitData().getContent().getUpdate().getUpdate_type();
        updateUrl = InitData.getInitData().getContent().getUpdate().getLink();
        updateText = InitData.getInitData().getContent().getUpdate().getMsg();
    }

    /**
     * Rebuilds every child on each call (removeAllViews below), so a second showDialog replaces
     * the previous layout instead of stacking it. uiType 4 selects the orange theme; any other
     * value gets blue.
     */
    public void initUpdateView() {
        uiType = SDKManager.getInstance().getSdkUiType();
        int textHeigith = UIManager.dip2px(mContext, 200);
        LinearLayout.LayoutParams layoutParamsHead = new LinearLayout.LayoutParams(UIManager.dip2px(mContext, 350),
                UIManager.dip2px(mContext, 45));
        layout_etx_k = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeigith);
        LinearLayout l_header = new LinearLayout(mContext);
        l_header.setLayoutParams(layoutParamsHead);
        TextView updateTips = new TextView(mContext);
        updateTips.setTextColor(Color.parseColor("#FFFFFF"));
        updateTips.setText(UIManager.getText("bn_os_tv_update_bulletin_text"));
        updateTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        l_header.setGravity(Gravity.CENTER);

        if (uiType == 4) {
            l_header.setBackgroundColor(Color.parseColor("#FE942B"));
        } else {
            l_header.setBackgroundColor(Color.parseColor("#1E80CB"));
        }
        l_header.addView(updateTips);
        l_text = new LinearLayout(mContext);
        int padding = UIManager.dip2px(mContext, 8);
        l_text.setPadding(padding, padding, padding, padding);
        l_text.setLayoutParams(layout_etx_k);
        // An empty message falls back to a localized prompt, which is then loaded as HTML like any
        // server message.
        if (TextUtils.isEmpty(updateText)) {
            updateText = UIManager.getText("bn_os_tv_update_prompt_text");
        }
        baseWebView.setWebViewInfo(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With a null base URL the HTML loads as about:blank, so relative links in the message
        // have no site to resolve against.
        webView.loadDataWithBaseURL(null, updateText, "text/html", "UTF-8", null);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The same WebView instance is reused on every rebuild, and a view that still has a parent
        // cannot be added again, so it is detached first.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        l_text.addView(webView);

        // Button row is 300x40 dp; each button has weight 1 of a weight sum of 2, giving equal
        // halves separated by the 5 dp inner margins.
        LinearLayout.LayoutParams layoutParamButtons = new LinearLayout.LayoutParams(UIManager.dip2px(mContext, 300), UIManager.dip2px(mContext, 40));
        layoutParamButtons.bottomMargin = UIManager.dip2px(mContext, 10);
        LinearLayout.LayoutParams layoutParamsDown = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsDown.weight = 1;
        Button download = new Button(mContext);
        download.setText(UIManager.getText("bn_os_btn_download"));
        download.setTextColor(Color.WHITE);
        download.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        if (uiType == 4) {
            download.setBackgroundResource(UIManager.getDrawable(mContext, "bn_os_button_orange_defaul_legend"));
        } else {
            download.setBackgroundResource(UIManager.getDrawable(mContext, "bn_os_button_blue"));
        }
        layoutParamsDown.rightMargin = UIManager.dip2px(mContext, 5);
        download.setLayoutParams(layoutParamsDown);

        LinearLayout.LayoutParams layoutParamsCanel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsCanel.weight = 1;
        Button canelLayout = new Button(mContext);
        // In forced mode the second button quits the game instead of postponing.
        if (isForce.equals("1")) {
            canelLayout.setText(UIManager.getText("bn_os_btn_quit_game_text"));
        } else {
            canelLayout.setText(UIManager.getText("bn_os_btn_later"));
        }
        canelLayout.setTextColor(Color.BLACK);
        canelLayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        canelLayout.setBackgroundResource(UIManager.getDrawable(mContext, "bn_os_button_gray"));
        layoutParamsCanel.leftMargin = UIManager.dip2px(mContext, 5);
        canelLayout.setLayoutParams(layoutParamsCanel);

        LinearLayout l_button = new LinearLayout(mContext);
        l_button.setWeightSum(2);
        l_button.setLayoutParams(layoutParamButtons);
        l_button.addView(download);
        l_button.addView(canelLayout);

        // Root is a vertical 350x300 dp column stacking header, text area and buttons in that
        // order.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIManager.dip2px(mContext, 350), UIManager.dip2px(mContext, 300));
        view.setLayoutParams(layoutParams);
        view.setGravity(Gravity.CENTER);
        view.setOrientation(LinearLayout.VERTICAL);
        view.removeAllViews();
        view.addView(l_header);
        view.addView(l_text);
        view.addView(l_button);
        view.setBackgroundColor(Color.parseColor("#FCFCFC"));
        // Any exception from starting the download closes the progress dialog, shows a failure
        // toast and offers the browser fallback.
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startDown();
                } catch (Throwable e) {
                    e.printStackTrace();
                    closeUpdateDialog();
                    MyCommon.showText(mContext, UIManager.getText("bn_os_download_fail"));
                    showUpdateFailText();
                }
            }
        });
        // The update dialog is closed first in both modes. Forced mode finishes the activity and
        // then kills this process; normal mode continues init through callBackInit.
        canelLayout.setOnClickListener(new OnClickListener() { //stop update
            @Override
            public void onClick(View v) {
                closeDialog();
                if (isForce.equals("1")) {
                    mContext.finish();
                    int mPid = android.os.Process.myPid();
                    if (mPid != 0) {
                        android.os.Process.killProcess(mPid);
                    }
                } else {
                    callBackInit();
                }
            }
        });
    }

    /**
     * Stores the callback before anything else so the buttons and callBackInit can use it. An
     * existing dialog is reshown with the freshly rebuilt view. The first time, it is made
     * non-cancelable with the back-key listener attached.
     */
    public void showDialog(ICallback callback) {
        try {
            updateCallback = callback;
            initUpdateView();
            if (dialog != null) {
                dialog.show();
                return;
            }
            dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            dialog.setOnKeyListener(keylistener);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            Window window = dialog.getWindow();
            window.setLayout(UIManager.dip2px(mContext, 350),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Set after show(), because the alert builds its own layout when first shown; setting
            // the content afterwards replaces that layout with this view.
            dialog.setContentView(view);
            // Clearing this flag lets the dialog window take input-method focus.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //start down load
    private void startDown() {
        // The second assignment uses the app-specific external "download" folder; an exception
        // here reaches the download button's catch block.
        sdCard = "" + Environment.getExternalStorageDirectory();
        sdCard = mContext.getExternalFilesDir("download").getPath();
        if (TextUtils.isEmpty(sdCard)) {
            Log.d("Download Fail , SD Card Failed To Get");
            showUpdateFailText();
            MyCommon.showText(mContext, UIManager.getText("bn_os_get_sd_card_fail"));
            return;
        }
        if (TextUtils.isEmpty(updateUrl)) {
            Log.d("Download Fail , Url is Null");
            MyCommon.showText(mContext, UIManager.getText("bn_os_no_download_link"));
            return;
        }
        // Takes the last path segment. For example, ".../files/game.apk" gives "game.apk" and
        // downloads, while ".../get?id=7" goes to the browser. The test uses contains, so
        // "game.apk?v=2" also downloads.
        String[] split = updateUrl.split("/");
        String s = split[split.length - 1];
        if (s.contains(".apk")) {
            // The local name is the MD5 of the full URL plus ".apk", so the same URL always maps
            // to the same file and different URLs get different names.
            String name = Cryptography.md5(updateUrl) + ".apk";
            appName = name;
            File file = new File(sdCard);
            file.mkdirs();

            // A non-cancelable horizontal dialog with a 0–100 range; the download can only be
            // stopped through the task's own callbacks.
            progressDialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setTitle(UIManager.getText("bn_os_tv_game_update"));
            progressDialog.setMessage(UIManager.getText("bn_os_tv_download_in"));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(100);
            downloadTask = new DownloadTask(new FilePoint(updateUrl, sdCard, appName), new DownloadListener() {
                @Override
                public void onProgress(float progress) {
                    // Truncates the float to int, for example 42.9 to 42; this assumes the
                    // listener reports a percentage matching the max of 100.
                    progressDialog.setProgress((int) progress);
                }

                @Override
                public void onComplete() {

                    try {
                        Log.d("Download Success , ApkPath : " + sdCard + "/" + appName);
                        // Dismisses the progress dialog, then checks that the file really exists
                        // before handing its path to the installer.
                        closeUpdateDialog();
                        File apkFile = new File(sdCard + "/" + appName);
                        if (!apkFile.exists()) {
                            MyCommon.showText(mContext, UIManager.getText("bn_os_open_apk_error"));
                            return;
                        }
                        MyCommon.showText(mContext, UIManager.getText("bn_os_download_finish"));
                        install(sdCard + "/" + appName);
                    } catch (Throwable e) {
                        Log.d("Download Success , Open Fail");
                        e.printStackTrace();
                        MyCommon.showText(mContext, UIManager.getText("bn_os_open_apk_error"));
                        showUpdateFailText();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Log.d("Download Fail");
                    closeUpdateDialog();
                    String text = UIManager.getText("bn_os_download_fail");
                    // A non-empty error message is appended after the localized failure text,
                    // separated by " , ".
                    if (!TextUtils.isEmpty(errorMessage)) {
                        text = text + " , " + errorMessage;
                    }
                    MyCommon.showText(mContext, text);
                    showUpdateFailText();
                }

                @Override
                public void onPause() {
                    Log.d("Download Pause");
                    MyCommon.showText(mContext, UIManager.getText("bn_os_download_pause"));
                }

                // On cancel the partial file is removed, the progress dialog closed and the
                // browser fallback offered.
                @Override
                public void onCancel() {
                    Log.d("Download Fail , Download Exception");
                    MyCommon.showText(mContext, UIManager.getText("bn_os_download_canel"));
                    delete();
                    closeUpdateDialog();
                    showUpdateFailText();
                }
            });
            downloadTask.startDownload();
        } else {
            Log.d("Download Fail , Download FileName Does Not Contain .Apk");
            openBrowser(updateUrl);
        }

    }

    private void cancel() {
    }

    //delete download
    private void delete() {
        // Rebuilds the same path the download wrote to; the toast reports whether a file was there
        // to delete.
        File apkFile = new File(sdCard + "/" + appName);
        if (apkFile.exists()) {
            MyCommon.showText(mContext, UIManager.getText("bn_os_del_apk_success"));
            apkFile.delete();
        } else {
            MyCommon.showText(mContext, UIManager.getText("bn_os_del_apk_fail"));
        }
    }

    /**
     * Opens the URL through a chooser; any failure, such as no app handling the URI, is only
     * printed.
     */
    private void openBrowser(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            mContext.startActivity(Intent.createChooser(intent, UIManager.getText("bn_os_select_browser")));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the system installer for the given APK path; errors show a toast instead of
     * propagating.
     */
    private void install(String filePath) {
        Log.i("开始执行安装: " + filePath);
        try {
            File file = new File(filePath);
    
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.w("Android版本大于 N(7.0) ，开始使用 fileProvider 进行安装");
                String packageName = SDKManager.getInstance().getApkPackageName();
                Uri contentUri = FileProvider.getUriForFile(mContext, packageName + ".fileprovider", file);
                // setFlags replaces rather than adds, so on this branch the intent carries only
                // the read-URI grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Log.w("正常进行安装");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            mContext.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            MyCommon.showText(mContext, UIManager.getText("bn_os_open_apk_error"));
        }
    }

    /**
     * A back event whose repeat count is exactly 1 is consumed; any other back event returns
     * false. The dialog is non-cancelable, so back does not dismiss it either way.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    if (event.getRepeatCount() == 1) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
            return false;
        }
    };

    /**
     * Dismisses only the download progress dialog; the update dialog itself is closed by
     * closeDialog.
     */
    public void closeUpdateDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fallback dialog: "yes" opens the update link in a browser chooser and "no" simply dismisses.
     */
    private void showUpdateFailText() {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(UIManager.getText("bn_os_download_error"))
                .setMessage(UIManager.getText("bn_os_browser_open_download"))
                .setPositiveButton(UIManager.getText("bn_os_btn_yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Download Link : " + updateUrl);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(updateUrl);
                        intent.setData(uri);
                        mContext.startActivity(Intent.createChooser(intent, UIManager.getText("bn_os_select_browser")));
                    }
                })
                .setNegativeButton(UIManager.getText("bn_os_btn_no"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Board status "1" reports code 1 to the callback; a missing or other status reports 0. It
     * requires updateCallback from showDialog.
     */
    public void callBackInit() { //callback init
        String has_bulletin = InitData.getInitData().getContent().getBoard().getStatus();
        if (!TextUtils.isEmpty(has_bulletin) && has_bulletin.equals("1")) {
            updateCallback.onFinished(1, null);
            return;
        }
        updateCallback.onFinished(0, null); //continue init next step
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A close request from the page is honoured only in normal mode: the dialog closes and init
     * continues. In forced mode it is ignored.
     */
    @Override
    public void interceptClos(int bnInterceptTyp) { //墙截截到关闭
        try {
            if (!isForce.equals("1")) {
                closeDialog();
                callBackInit();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Loads the target URL with verification headers in a new bulletin-board web view that has
     * this as its intercept listener; that view is not added to this layout.
     */
    @Override
    public void interceptGo(String url, String verification) { //墙截截到跳转
        try {
            BaseWebView baseWebView = new BaseWebView(mContext, "bulletin_board");
            baseWebView.setOnBnInterceptListener(this);
            WebView webView = baseWebView.getWebView();
            webView.loadUrl(url, baseWebView.getHeaders(verification));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * http links from the message open in the full-screen web view instead of the small dialog.
     */
    @Override
    public void interceptHttp(String url) { //打开http全屏页面
        try {
            WebViewManager.getInstance().showFullScreeWebView(mContext, url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each finished page creates a new 10 ms one-shot timer and stores it in the field, so
     * updateWebView runs shortly after load.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        countDownTimer = new CountDownTimer(10, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    updateWebView(2);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Landscape screens skip resizing. measure(0, 0) uses UNSPECIFIED specs, so the web view
     * reports its natural content height. Mode 2 comes from the timer; mode 1 cancels a pending
     * timer once a height is known.
     */
    private void updateWebView(int url) {
        boolean land = ScreenUtils.isLandscape(mContext);
        if (land) {
            return;
        }
        webView.measure(0, 0);
        int webHeight = webView.getMeasuredHeight();
        // A zero height after load is retried up to 5 more times, about 10 ms apart, before the
        // clamp below is applied anyway.
        if (url == 2 && webHeight <= 0) {
            if (number < 5) {
                number++;
                // Restarts the same timer stored by onPageFinished, so onFinish calls back into
                // this method.
                countDownTimer.start();
                return;
            }
        }
        if (url == 1 && webHeight > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
        // Clamps the text area to 200–400 dp and uses wrap-content in between. At density 2, a
        // height of 0 after the retries gives 400 px, 900 px gives 800 px, and 600 px gives
        // wrap-content.
        if (webHeight < UIManager.dip2px(mContext, 200)) {
            layout_etx_k.height = UIManager.dip2px(mContext, 200);
        } else if (webHeight > UIManager.dip2px(mContext, 400)) {
            layout_etx_k.height = UIManager.dip2px(mContext, 400);
        } else {
            layout_etx_k.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        l_text.setLayoutParams(layout_etx_k);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
