/*
 * Shows a privacy-consent prompt whose body text is built from five resource strings, with the
 * second and fourth segments turned into links that open the protocol screen. onCreateView builds
 * the view once and caches it in rootView, and the optional "userName" argument decides whether
 * the prompt is needed at all. Agree reports completion through the callback given to setCallback,
 * while refuse dismisses the dialog, logs the user out and sends a refusal result instead.
 * setCallback must be called before the view is created, or the early completion path reaches no
 * one.
 */
package com.jaltano.sdk.overseas.login.view.protocol;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * 用户隐私协议提示页面
 */
public final class PolicyPromptFragment extends SdkFragment implements OnClickListener {

    private View rootView;
    private TextView contentText;
    private Button agreeButton, refuseButton;
    private ICallback callback;
    /**
     * Set by getLayoutId and read later by the link spans to pick their color, so it is meaningful
     * only after the layout has been chosen.
     */
    int sdkUiType;
    /**
     * Taken from the "userName" argument; stays null when that argument is absent, and agreeing
     * then skips the per-user update.
     */
    private String userName;

    private int getLayoutId() {
        // 分成两个布局，一个是传奇版本，一个是默认的
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        if (sdkUiType == 4) {
            return UIManager.getLayout(getActivity(), "bn_os_fragment_user_policy_prompt_legend");
        }
        return UIManager.getLayout(getActivity(), "bn_os_fragment_user_policy_prompt");
    }

    /**
     * 设置回调函数
     */
    public void setCallback(ICallback cb) {
        callback = cb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The view is built only on the first call; later calls return the cached rootView
            // unchanged, including one left without text by the early return below.
            if (this.rootView == null) {
                //layout
                this.rootView = inflater.inflate(getLayoutId(), null);
                //ids
                contentText = (TextView) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_tv_text"));
                agreeButton = (Button) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_btn_agree"));
                refuseButton = (Button) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_btn_refuse"));
                //setup
                agreeButton.setOnClickListener(this);
                refuseButton.setOnClickListener(this);

                // An argument that is present but empty means no prompt is needed, so completion
                // is reported at once and the text is never set up; when the key is absent the
                // prompt is shown normally.
                if (getFragmentBundle() != null && getFragmentBundle().containsKey("userName")) {
                    this.userName = getFragmentBundle().getString("userName");
                    if (TextUtils.isEmpty(userName)) {
                        notifyFinished();
                        return rootView;
                    }
                }

                // Each link span covers its whole segment, from 0 to its length, so the full
                // phrase is clickable and drawn in the link color.
                SpannableString spanStringPrivacy = new SpannableString(getPromptText(2));
                spanStringPrivacy.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "privacyProtocol");
                        // Uses the same "type" values that UserProtocolFragment reads to choose
                        // its opening page, so this link starts on the privacy page.
                        showFragment(activity, "userProtocol", bundle);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The default link styling is applied first and then only the color is
                        // overridden, chosen by the sdkUiType captured in getLayoutId.
                        super.updateDrawState(ds);
                        if (sdkUiType == 4) {
                            ds.setColor(Color.parseColor("#FE942B"));
                        } else {
                            ds.setColor(Color.parseColor("#29B6EB"));
                        }
                    }
                }, 0, spanStringPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString spanStringUser = new SpannableString(getPromptText(4));
                spanStringUser.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "userProtocol");
                        showFragment(activity, "userProtocol", bundle);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        if (sdkUiType == 4) {
                            ds.setColor(Color.parseColor("#FE942B"));
                        } else {
                            ds.setColor(Color.parseColor("#29B6EB"));
                        }
                    }
                }, 0, spanStringUser.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The order of the five pieces fixes the sentence: text 1, privacy link, text 3,
                // user link, text 5.
                contentText.setText(getPromptText(1));
                contentText.append(spanStringPrivacy);
                contentText.append(getPromptText(3));
                contentText.append(spanStringUser);
                contentText.append(getPromptText(5));
                // Without LinkMovementMethod the TextView would not pass taps on to the
                // ClickableSpans.
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Throwable e) {
            // Any failure during setup dismisses the hosting dialog if there is one, shows a
            // load-failure message and reports the error; the method then returns whatever
            // rootView holds, which is null if inflation itself failed.
            e.printStackTrace();
            if (dialogFragment != null) dialogFragment.dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            // 上报错误信息
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    /**
     * Maps indices 1 to 5 onto the numbered prompt strings; any other index yields an empty
     * string.
     */
    private static String getPromptText(int index) {
        String text = "";
        switch (index) {
            case 1:
                text = UIManager.getText("bn_os_privacy_prompt_text_1");
                break;
            case 2:
                text = UIManager.getText("bn_os_privacy_prompt_text_2");
                break;
            case 3:
                text = UIManager.getText("bn_os_privacy_prompt_text_3");
                break;
            case 4:
                text = UIManager.getText("bn_os_privacy_prompt_text_4");
                break;
            case 5:
                text = UIManager.getText("bn_os_privacy_prompt_text_5");
                break;
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == agreeButton.getId()) {
            if (!TextUtils.isEmpty(this.userName)) {
                // The per-user update, passing false for this name, happens before completion is
                // reported.
                AccountLoginHelper.getInstance().setPrivacyPromptShown(this.userName, false);
            }
            notifyFinished();
        }
        if (id == refuseButton.getId()) {
            // Refusal closes the dialog directly, logs the user out and reports code 6 with the
            // message wrapped as JSON through the inherited onCallback.
            dialogFragment.dismiss();
            UserInfo.getInstance().onLogout();
            String msg = UIManager.getText("bn_os_refusal_privacy_protocol");
            MyCommon.showText(activity, msg);
            onCallback(6, MyCommon.jsonMsg(msg));
        }
    }

    /**
     * Reports code 21 with no data, and does nothing when no callback was set.
     */
    private void notifyFinished() {
        if (callback != null) {
            callback.onFinished(21, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
