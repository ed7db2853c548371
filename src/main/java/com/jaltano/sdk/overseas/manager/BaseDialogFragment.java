/*
 * Base for the SDK's dialogs. The setters store window and input settings in fields.
 * onCreateDialog applies the touch-outside setting and installs the back key handler. onStart
 * applies the background, gravity and full-screen settings to the window each time the dialog
 * starts, so values set before show take effect then. Subclasses give a layout id, or 0 and build
 * their own view. onCallback dismisses the dialog and then hands the code and data to the stored
 * ICallback. The loading box calls go to ScreenUtils.
 */
package com.jaltano.sdk.overseas.manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.login.iapi.LoginFragmentInterface;

import org.json.JSONObject;

/**
 * SDK 对话框基类：布局由 getLayoutResId 指定，窗口样式(全屏、背景、位置)、返回键和点击外部关闭由调用方设置。
 * A dialog that hosts SdkFragment pages (LoginFragmentManager) overrides showFragment, onCallback,
 * showDialog and closeDialog; the pages reach them through SdkFragment.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private Bundle bundleInfo;
    private ICallback callBack;
    private String viewType = "";
    /**
     * When true, the back key is swallowed with no action, so back cannot close the dialog or pop
     * a page.
     */
    private boolean backPressDisabled = false;
    /**
     * Used when the dialog is created, and applied at once through setEnableTouchCancel if the
     * dialog already exists.
     */
    private boolean enableTouchCancel = false;
    private boolean fullScreen = false;
    private boolean flagFullScreen = false;
    private int dialogBackgroundRes = 0;
    private int gravity = Gravity.CENTER;
    private LoginFragmentInterface fragmentTagCallBack;

    /**
     * 布局资源id; 0 for a subclass that builds its view in code.
     */
    protected abstract int getLayoutResId();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(enableTouchCancel);
        //返回键: 禁用时忽略, 否则交给 onBackPressed
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Other keys go to the default handling. Back is consumed on both down and up, so the
            // dialog's own cancel never runs; onBackPressed is called once, on the up event, and
            // only while back isn't disabled.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && !backPressDisabled) {
                onBackPressed();
            }
            return true;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        return layoutResId == 0 ? null : inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowStyle();
    }

    //窗口样式: 背景、位置、全屏
    private void applyWindowStyle() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // Before the dialog exists, or when it has no window, nothing is styled.
        if (window == null) {
            return;
        }
        // With no background drawable set, the window gets a transparent background, so only the
        // layout's own drawing shows.
        if (dialogBackgroundRes != 0) {
            window.setBackgroundDrawableResource(dialogBackgroundRes);
        } else {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        window.setGravity(gravity);
        if (fullScreen) {
            // Clearing the decor view's padding and setting MATCH_PARENT both ways lets the
            // content reach the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        if (flagFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 返回键: pops the previous page when this dialog holds more than one, otherwise closes it.
     */
    protected void onBackPressed() {
        FragmentManager childManager = getChildFragmentManager();
        // The pages live in the child manager; the first page is never popped, and back on it
        // dismisses instead, allowing state loss so this doesn't throw after state is saved.
        if (childManager.getBackStackEntryCount() > 1) {
            childManager.popBackStack();
        } else {
            dismissAllowingStateLoss();
        }
    }

    //true: 屏蔽返回键
    public void disableBackPress(boolean disable) {
        this.backPressDisabled = disable;
    }

    //点击对话框外部是否关闭
    public void setEnableTouchCancel(boolean enable) {
        this.enableTouchCancel = enable;
        // If the dialog already exists the change applies now; otherwise onCreateDialog picks up
        // the stored value.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(enable);
        }
    }

    //窗口铺满屏幕
    public void setFullScreen(boolean fullScreen) {
        // Read only in onStart, like the background and FLAG_FULLSCREEN settings, so a change made
        // while the dialog is showing takes effect at its next start.
        this.fullScreen = fullScreen;
    }

    //隐藏状态栏 (FLAG_FULLSCREEN)
    public void setFlagFullScreen(boolean flagFullScreen) {
        this.flagFullScreen = flagFullScreen;
    }

    //窗口背景 (drawable 资源id)
    public void setDialogBackgroundColor(int drawableRes) {
        this.dialogBackgroundRes = drawableRes;
    }

    //窗口位置, e.g. Gravity.START
    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Applied right away when a window exists; otherwise onStart applies the stored gravity.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(gravity);
        }
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public Bundle getBundleInfo() {
        return bundleInfo;
    }

    public void setBundleInfo(Bundle bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    //页面间通信 (LoginFragmentManager 传入自身)
    public void setFragmentTagCallBack(LoginFragmentInterface fragmentTagCallBack) {
        this.fragmentTagCallBack = fragmentTagCallBack;
    }

    public ICallback getCallBack() {
        return callBack;
    }

    public void setCallBack(ICallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 输入弹窗返回的文字; dialogs with a web input override this.
     */
    public void setInputText(String inputText) {
    }

    /**
     * 切换页面; only a dialog that hosts pages (LoginFragmentManager) shows them.
     */
    public void showFragment(Activity activity, String tag, Bundle bundle) {
    }

    //结束对话框并回调结果
    public void onCallback(int code, JSONObject data) {
        // The dialog is dismissed first, then the callback gets the result; with no callback set,
        // the dialog just closes.
        dismissAllowingStateLoss();
        if (callBack != null) {
            callBack.onFinished(code, data);
        }
    }

    //显示加载框
    public void showDialog(String msg) {
        ScreenUtils.showDialog(getActivity(), msg);
    }

    //关闭加载框
    public void closeDialog() {
        ScreenUtils.closeDialog();
    }
}
