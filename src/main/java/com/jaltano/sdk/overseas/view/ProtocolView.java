/*
 * Consent screen with two child fragments that show the user agreement and the privacy policy. Two
 * checkbox rows toggle flags that decide whether the start button works. updateView redraws the
 * button and both checkboxes from those flags, using the alternate drawable set when the SDK UI
 * type is 4. Pressing start dismisses the host dialog and reports code 64 to its callback so the
 * SDK flow goes on. On a configuration change the fragment removes itself and shows "protocolView"
 * again, so getLayoutResId picks the layout for the new orientation.
 */
package com.jaltano.sdk.overseas.view;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.login.view.protocol.PrivacyProtocolFragment;
import com.jaltano.sdk.overseas.login.view.protocol.UserProtocolFragment2;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

public class ProtocolView extends SdkFragment implements View.OnClickListener {

    private View rootView;
    private Button btn_start_game;
    private FrameLayout frame_user_protocol;
    private FrameLayout frame_privacy_protocol;
    private LinearLayout btn_user_protocol;
    private LinearLayout btn_privacy_protocol;
    private ImageView box_user_protocol;
    private ImageView box_privacy_protocol;

    /**
     * Both flags start false; the start button is enabled only while both are true.
     */
    private boolean is_user_protocol = false;
    private boolean is_privacy_protocol = false;

    private UserProtocolFragment2 userProtocolFragment; // 注册协议
    private PrivacyProtocolFragment privacyProtocolFragment; // 隐私协议

    /**
     * Set in getLayoutResId, which onCreateView calls before initView, so updateView always sees a
     * value.
     */
    private int uiType;

    /**
     * Chooses one of four layouts by orientation and by whether the UI type is 4.
     */
    @Override
    protected int getLayoutResId() {
        uiType = SDKManager.getInstance().getSdkUiType();
        if (ScreenUtils.isLandscape(activity)) { // true：横屏  false 竖屏
            if (uiType == 4) { // 传奇
                return UIManager.getLayout(activity, "bn_os_fragment_user_protocol_start_landscape_legend");
            } else { // 通用
                return UIManager.getLayout(activity, "bn_os_fragment_user_protocol_start_landscape");
            }
        } else {
            if (uiType == 4) {
                return UIManager.getLayout(activity, "bn_os_fragment_user_protocol_start_portrait_legend");
            } else {
                return UIManager.getLayout(activity, "bn_os_fragment_user_protocol_start_portrait");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // 判断是否需要要生成赋值了。
            if (null == rootView) {
                // The "privacy_begin" lifecycle marker is recorded only when the view is first
                // built, not when it is reused.
                StatisticsReporter.getInstance().setLifecycle("privacy_begin");
                rootView = inflater.inflate(getLayoutResId(), null);
                // 进行相关的初始化
                initView();
                initData();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != dialogFragment) {
                dialogFragment.dismiss();
            }
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initView() {
        // 获取相关的view
        frame_user_protocol = rootView.findViewById(UIManager.getID(activity, "bn_os_frame_user_protocol"));
        frame_privacy_protocol = rootView.findViewById(UIManager.getID(activity, "bn_os_frame_privacy_protocol"));
        btn_user_protocol = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_user_protocol"));
        btn_privacy_protocol = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_privacy_protocol"));
        box_user_protocol = rootView.findViewById(UIManager.getID(activity, "bn_os_box_user_protocol"));
        box_privacy_protocol = rootView.findViewById(UIManager.getID(activity, "bn_os_box_privacy_protocol"));
        btn_start_game = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_start_game"));
        // 进行相关的点击事件处理
        btn_start_game.setOnClickListener(this);
        btn_user_protocol.setOnClickListener(this);
        btn_privacy_protocol.setOnClickListener(this);
    }

    public void initData() {
        // If either fragment is missing, both are created again.
        if (null == userProtocolFragment || null == privacyProtocolFragment) {
            userProtocolFragment = new UserProtocolFragment2();
            privacyProtocolFragment = new PrivacyProtocolFragment();
        }
        // This must follow the setOnClickListener calls in initView, because setting a listener
        // makes a view clickable again. The button's first look comes from the layout, since
        // updateView is not called here.
        btn_start_game.setClickable(false);
        showUserProtocolFragment();
        showPrivacyProtocolFragment();
    }

    public void showUserProtocolFragment() {
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Replaces whatever is in the frame and records the step under "loginView".
            // commitAllowingStateLoss commits even after the state has been saved instead of
            // throwing.
            ft.replace(frame_user_protocol.getId(), userProtocolFragment);
            // 添加回退栈
            ft.addToBackStack("loginView");
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public void showPrivacyProtocolFragment() {
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(frame_privacy_protocol.getId(), privacyProtocolFragment);
            // 添加回退栈
            ft.addToBackStack("loginView");
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Start clicks reach this branch only when both boxes are ticked, because updateView keeps
        // the button unclickable otherwise.
        if (viewId == btn_start_game.getId()) {
            if (null != dialogFragment) {
                dialogFragment.dismiss();
                // 触发回调，继续执行后面的sdk逻辑
                dialogFragment.getCallBack().onFinished(64, MyCommon.jsonMsg("成功"));
            }
        }
        if (viewId == btn_user_protocol.getId()) {
            // In landscape only the user flag toggles. In portrait the user row flips both flags:
            // from both off, one tap turns both on; with user on and privacy off, the values swap.
            if (ScreenUtils.isLandscape(activity)) {
                is_user_protocol = !is_user_protocol;
            } else {
                is_user_protocol = !is_user_protocol;
                is_privacy_protocol = !is_privacy_protocol;
            }
            updateView();
        }
        if (viewId == btn_privacy_protocol.getId()) {
            is_privacy_protocol = !is_privacy_protocol;
            updateView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换时，移除当前页面并重新显示
        try {
            // Removes this fragment through the dialog's fragment manager and shows it again, so a
            // fresh view is built with the layout for the new orientation.
            dialogFragment.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            showFragment(activity, "protocolView", null);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Redraws the button and both checkboxes from the two flags, choosing the _legend drawable
     * variants when uiType is 4.
     */
    public void updateView() {
        if (is_user_protocol && is_privacy_protocol) {
            btn_start_game.setClickable(true);
            if (uiType == 4) {
                btn_start_game.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_button_orange_defaul_legend"));
            } else {
                btn_start_game.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_button_blue"));
            }
        } else {
            btn_start_game.setClickable(false);
            btn_start_game.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_gray_background"));
        }
        if (is_user_protocol) {
            if (uiType == 4) {
                box_user_protocol.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_s_checkbox_user_icon_2_legend"));
            } else {
                box_user_protocol.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_s_checkbox_user_icon_2"));
            }
        } else {
            if (uiType == 4) {
                box_user_protocol.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_n_checkbox_user_icon_2_legend"));
            } else {
                box_user_protocol.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_n_checkbox_user_icon_2"));
            }
        }
        if (is_privacy_protocol) {
            if (uiType == 4) {
                box_privacy_protocol.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_s_checkbox_user_icon_2_legend"));
            } else {
                box_privacy_protocol.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_s_checkbox_user_icon_2"));
            }
        } else {
            if (uiType == 4) {
                box_privacy_protocol.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_n_checkbox_user_icon_2_legend"));
            } else {
                box_privacy_protocol.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_n_checkbox_user_icon_2"));
            }
        }
    }
}
