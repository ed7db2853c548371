/*
 * Full-screen permission prompt. Its one action, the next button, asks PermissionManager to start
 * the request. Resume and permission-result callbacks are forwarded to the same manager, which
 * decides what happens next. The back key is swallowed, so this screen cannot be left that way.
 */
package com.jaltano.sdk.overseas.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.manager.PermissionManager;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * 权限申请页面
 */
public class PermissionActivity extends Activity {
    private Activity mActivity;
    private RelativeLayout rl_permission;
    private LinearLayout bn_os_ll_frame;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "bn_os_permission"));

        mActivity = this;
        // 获取控件的id
        rl_permission = (RelativeLayout) findViewById(UIManager.getID(this, "bn_os_rl_permission"));
        // In landscape the panel width is fixed at 510 dp converted to pixels; in portrait the
        // layout's own width is kept.
        if (ScreenUtils.isLandscape(mActivity)) {
            ViewGroup.LayoutParams params = rl_permission.getLayoutParams();
            params.width = UIManager.dip2px(mActivity, 510.0F);
        }

        PermissionActivity permissionActivity = this;

        //获取权限按钮控件-点击弹窗申请权限
        btn_next = (Button) findViewById(UIManager.getID(mActivity, "bn_os_next_text"));
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Log.d("PermissionActivity startRequestPermissions");
                // Passes this activity along with the source tag "activity" to the manager.
                PermissionManager.getInstance().startRequestPermissions(permissionActivity.mActivity, "activity");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PermissionActivity onResume start");
        // Forwarded on every resume, including the first one after onCreate.
        PermissionManager.getInstance().onResume(this.mActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("PermissionActivity onRequestPermissionsResult start");
        // The result goes to PermissionManager together with this activity, after the base class
        // has handled it.
        PermissionManager.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }


    /**
     * 禁用掉返回键， 以强制申请权限
     */
    @Override
    public void onBackPressed() {
        // 啥也不做 , 目的为了禁用返回键
    }
}
