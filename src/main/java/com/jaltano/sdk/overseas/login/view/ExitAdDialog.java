/*
 * Shows an exit-confirmation dialog that can carry an image ad configured in the exit_ad section
 * of InitData. onCreateView builds the views once and reads the ad status and image URL. It then
 * either shows the static cachedAdBitmap at once or enqueues a download whose ExitAdCallback fills
 * adImage and fills the cache. A tap on quit reports code 27 through the base class callback,
 * continue dismisses, and the ad image opens the configured link in the browser. quitText and
 * adImage are package-private so the callback can reach them.
 */
package com.jaltano.sdk.overseas.login.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.network.OkHttpClientInstance;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ExitAdDialog extends BaseDialogFragment implements View.OnClickListener {

    private View rootView;
    private Button quitButton, continueButton;
    TextView quitText;
    ImageButton adImage;
    private String adImageUrl, adUrl;
    private int adStatus;

    /**
     * Static, so a decoded ad outlives this dialog and is shared by every ExitAdDialog; once set,
     * later dialogs show it without a network request.
     */
    public static Bitmap cachedAdBitmap;

    @Override
    protected int getLayoutResId() {
        return UIManager.getLayout(this.getActivity(), "bn_os_fragment_quit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView is kept across calls, so inflation, listener wiring and the ad request
            // happen once per fragment instance, and a later call returns the same tree.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);

                quitText = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_tv_quit_text"));
                adImage = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_iv_quit_img"));
                quitButton = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_btn_quit"));
                continueButton = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_btn_continue"));
                adImage.setOnClickListener(this);
                quitButton.setOnClickListener(this);
                continueButton.setOnClickListener(this);

                // 广告
                try {
                    // Status arrives as a string, so a non-numeric value throws
                    // NumberFormatException, as does a null anywhere along the InitData chain;
                    // both are caught below and the dialog keeps the layout as inflated. Only
                    // status 1 with a non-empty image URL shows the ad.
                    adStatus = Integer.valueOf(InitData.getInitData().getContent().getExit_ad().getStatus());
                    adImageUrl = InitData.getInitData().getContent().getExit_ad().getImg();
                    if (adStatus == 1 && !TextUtils.isEmpty(adImageUrl)) {
                        if (cachedAdBitmap != null) {
                            adImage.setImageBitmap(cachedAdBitmap);
                            adImage.setVisibility(View.VISIBLE);
                            quitText.setVisibility(View.GONE);
                        } else {
                            // A new client is built per request, and OkHttpClientInstance
                            // configures its builder for SSL before build; the call runs
                            // asynchronously and its callback holds this dialog.
                            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                            OkHttpClientInstance.getInstance().setSSL(builder);
                            builder.build().newCall(new Request.Builder().get().url(adImageUrl).build()).enqueue(new ExitAdCallback(this));
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // Any failure while building the view dismisses the dialog, shows a loading-failure
            // message, reports the error and returns rootView, which may still be null.
            t.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
        return rootView;
    }

    /**
     * Repeats the lookups and listener wiring of onCreateView; rootView must already be inflated
     * or findViewById throws NullPointerException.
     */
    private void bindViews(){
        quitText = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_tv_quit_text"));
        adImage = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_iv_quit_img"));
        quitButton = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_btn_quit"));
        continueButton = rootView.findViewById(UIManager.getID(this.getActivity(), "bn_os_btn_continue"));
        adImage.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    /**
     * Same ad decision as onCreateView, with the download handed to loadAdImage; adImage and
     * quitText must already be bound.
     */
    private void loadExitAd(){
        try {
            adStatus = Integer.valueOf(InitData.getInitData().getContent().getExit_ad().getStatus());
            adImageUrl = InitData.getInitData().getContent().getExit_ad().getImg();
            if (adStatus == 1 && !TextUtils.isEmpty(adImageUrl)) {
                if (cachedAdBitmap != null) {
                    adImage.setImageBitmap(cachedAdBitmap);
                    adImage.setVisibility(View.VISIBLE);
                    quitText.setVisibility(View.GONE);
                } else {
                    loadAdImage();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == quitButton.getId()) {
            // Passes 27 and a JSON message built from the quit text to the base class callback;
            // the dialog itself is not dismissed here.
            getCallBack().onFinished(27, MyCommon.jsonMsg(UIManager.getText("bn_os_btn_quit_game_text")));
        }
        if (viewId == continueButton.getId()) {
            this.dismiss();
        }
        if (viewId == adImage.getId()) {
            // The target link is read from InitData at click time; a null or empty link opens
            // nothing.
            adUrl = InitData.getInitData().getContent().getExit_ad().getUrl();
            if (!TextUtils.isEmpty(adUrl)) {
                MyCommon.openBrowser(ExitAdDialog.this.getActivity(), adUrl);
            }
        }
    }

    private void loadAdImage() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        OkHttpClientInstance.getInstance().setSSL(builder);
        builder.build().newCall(new Request.Builder().get().url(adImageUrl).build()).enqueue(new ExitAdCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
