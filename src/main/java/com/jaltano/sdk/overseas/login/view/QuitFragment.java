/*
 * Shows a dialog prompting the user to bind an email, with a bind button and a do-not-remind
 * button, using a separate layout and text colour when the SDK UI type is 4. getLayoutResId caches
 * the UI type, then onCreateView binds the widgets, styles them and reads the bundle's "type"
 * once. The bind button closes the dialog and opens the email-binding view through a new
 * LoginFragmentManager. When type is "isBindEmail", declining or pressing back reports code 16 to
 * the stored callback. Otherwise declining records that the prompt was shown for the current user,
 * and back press only closes the dialog.
 */
package com.jaltano.sdk.overseas.login.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.AndroidOSInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.login.manager.LoginFragmentManager;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * 绑定邮箱提醒界面
 */
public final class QuitFragment extends BaseDialogFragment implements View.OnClickListener {

    private View rootView;//根视图
    private RelativeLayout container;//容器
    private TextView promptText;
    private Button quitButton, continueButton;
    /**
     * Bundle "type" value. Only "isBindEmail", together with a non-null getCallBack(), switches
     * the buttons and back press into callback mode.
     */
    private String callbackType;//回调类型
    /**
     * Cached from SDKManager in getLayoutResId and read again in applyLayoutStyle to pick the text
     * colour.
     */
    private int sdkUiType;

    @Override
    protected int getLayoutResId() {
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        if (sdkUiType == 4) {//如果是legend ui
            return UIManager.getLayout(getActivity(), "bn_os_fragment_quit_legend");
        } else {
            return UIManager.getLayout(getActivity(), "bn_os_fragment_quit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (rootView == null) {
                // The base class builds the view, for which getLayoutResId supplies the layout.
                // Widgets are bound and styled only on this first creation, because rootView is
                // reused afterwards.
                rootView = super.onCreateView(inflater,container,savedInstanceState);
                bindViews();
                applyLayoutStyle();
            }
        } catch (Throwable e) {
            // On failure the dialog is dismissed, a load-failure toast is shown and the error is
            // reported. The returned root may then be null.
            e.printStackTrace();
            //关闭对话框
            dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    //初始化视图控件
    private void bindViews() {
        container = (RelativeLayout) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_activity_container"));//ui容器
        promptText = (TextView) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_tv_quit_text"));//提示文字
        quitButton = (Button) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_btn_quit"));//绑定按钮
        continueButton = (Button) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_btn_continue"));//不再提示按钮
        quitButton.setOnClickListener(this);//绑定按钮点击事件
        continueButton.setOnClickListener(this);//不再提示按钮点击事件
    }

    //初始化布局样式
    private void applyLayoutStyle() {
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();//设置容器高度
        // Container height is fixed at 150 dp, converted to pixels for the current screen.
        containerParams.height = UIManager.dip2px(getActivity(), 150);
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (sdkUiType == 4) {
            promptText.setTextColor(Color.parseColor("#CCCCCC"));//如果是legend ui设置文字颜色
        } else {
            promptText.setTextColor(Color.parseColor("#000000"));
        }
        promptText.setText(UIManager.getText("bn_os_bind_email_prompt_text"));//绑定邮箱提示文字
        RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) promptText.getLayoutParams();
        String language = AndroidOSInfo.getLanguage(getActivity());
        // The prompt's top margin is 30 dp, cut to 20 dp only when the device language is exactly
        // "en-US"; other languages keep 30.
        textViewParams.topMargin = UIManager.dip2px(getActivity(), 30);
        if (language.equals("en-US")) {
            textViewParams.topMargin = UIManager.dip2px(getActivity(), 20);
        }
        quitButton.setText(UIManager.getText("bn_os_bind_text"));
        continueButton.setText(UIManager.getText("bn_os_no_prompt"));
        //绑定邮箱视图的回调
        if (getBundleInfo() != null && getBundleInfo().containsKey("type")) {
            callbackType = getBundleInfo().getString("type");
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // The bind button dismisses this prompt before opening the email view. The view type
            // is "loginBindEmail" by default, and becomes "isBindEmail", with the callback passed
            // on, only in callback mode.
            if (id == quitButton.getId()) {//打开绑定邮箱界面
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("type", "loginBindEmail");
                LoginFragmentManager fragmentManager = new LoginFragmentManager();
                //绑定邮箱视图的回调
                if (!TextUtils.isEmpty(callbackType) && callbackType.equals("isBindEmail") && getCallBack() != null) {
                    bundle.putString("type", "isBindEmail");
                    fragmentManager.setCallBack(getCallBack());
                }
                fragmentManager.setBundleInfo(bundle);
                fragmentManager.setCurrentTag("bindEmail");
                fragmentManager.setViewType("emailView");
                fragmentManager.show(getActivity().getFragmentManager(), "floatView");
            }
            if (id == continueButton.getId()) {//关闭对话框
                //绑定邮箱视图的回调
                if (!TextUtils.isEmpty(callbackType) && callbackType.equals("isBindEmail") && getCallBack() != null) {
                    getCallBack().onFinished(16, MyCommon.jsonMsg(UIManager.getText("bn_os_tv_no_bind")));
                    dismiss();
                } else {
                    AccountLoginHelper.getInstance().recordBindEmailPrompt(UserInfo.getInstance().getUserName());
                    dismiss();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    protected void onBackPressed() {
        // After the base handling, back press reports the same code 16 as declining in callback
        // mode, but outside that mode records nothing.
        super.onBackPressed();
        //绑定邮箱视图的回调
        if (!TextUtils.isEmpty(callbackType) && callbackType.equals("isBindEmail") && getCallBack() != null) {
            getCallBack().onFinished(16, MyCommon.jsonMsg(UIManager.getText("bn_os_tv_no_bind")));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
