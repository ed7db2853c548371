package com.jaltano.sdk.overseas.manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jaltano.sdk.overseas.floatwidget.view.FloatWidgetFragment;
import com.jaltano.sdk.overseas.login.view.LoginActivityFragment;

import org.json.JSONObject;

/**
 * SDK 页面基类：登录、用户中心等页面放在一个 BaseDialogFragment(LoginFragmentManager) 中。
 * activity and dialogFragment are set when the page is attached; dialogFragment is the nearest
 * BaseDialogFragment up the parent chain, so pages nested in another page find it too. Page
 * switches, results and the loading box go to that dialog.
 */
public class SdkFragment extends Fragment {

    public Activity activity;
    public BaseDialogFragment dialogFragment;
    private Bundle childFragmentBundle;

    //onAttach(Activity) runs on every API level (onAttach(Context) only from 23)
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        dialogFragment = findParent(BaseDialogFragment.class);
    }

    /**
     * 布局资源id; subclasses that inflate a layout of their own override it.
     */
    protected int getLayoutResId() {
        return 0;
    }

    //对话框共用的数据 (LoginFragmentManager 的 bundle), null without a host dialog
    public Bundle getFragmentBundle() {
        return dialogFragment == null ? null : dialogFragment.getBundleInfo();
    }

    //本页面的数据
    public Bundle getChildFragmentBundle() {
        return childFragmentBundle;
    }

    public void setChildFragmentBundle(Bundle bundle) {
        this.childFragmentBundle = bundle;
    }

    //登录活动页(LoginActivityFragment)里的页面取该页面, null when not inside one
    public LoginActivityFragment getLoginActivityFragemnt() {
        return findParent(LoginActivityFragment.class);
    }

    //悬浮窗(FloatWidgetFragment)里的页面取该页面, null when not inside one
    public FloatWidgetFragment getFloatWidgetFragment() {
        return findParent(FloatWidgetFragment.class);
    }

    private <T> T findParent(Class<T> type) {
        Fragment parent = getParentFragment();
        while (parent != null && !type.isInstance(parent)) {
            parent = parent.getParentFragment();
        }
        return type.cast(parent);
    }

    //切换到 tag 对应的页面
    public void showFragment(Activity activity, String tag, Bundle bundle) {
        if (dialogFragment != null) {
            dialogFragment.showFragment(activity, tag, bundle);
        }
    }

    //结束并回调结果
    public void onCallback(int code, JSONObject data) {
        if (dialogFragment != null) {
            dialogFragment.onCallback(code, data);
        }
    }

    //显示加载框
    public void showDialog(String msg) {
        if (dialogFragment != null) {
            dialogFragment.showDialog(msg);
        }
    }

    //关闭加载框
    public void closeDialog() {
        if (dialogFragment != null) {
            dialogFragment.closeDialog();
        }
    }

    /**
     * 返回上一页: pops this page when there is one before it, otherwise closes the dialog.
     */
    public void onBack() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * 设置对话框窗口宽高(像素); a height of 0 keeps the current height.
     */
    public void setDialogWidth(int width, int height) {
        Dialog dialog = dialogFragment == null ? null : dialogFragment.getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        if (height != 0) {
            params.height = height;
        }
        window.setAttributes(params);
    }
}
