/*
 * Runs Android runtime permission requests for a host activity, adding WRITE_EXTERNAL_STORAGE to
 * the caller's list. onRequestRunPermission reports success at once when the target and device API
 * are both 30 or higher, or when either is below 23. Otherwise it collects the permissions not yet
 * granted and either starts PermissionActivity or requests them directly in "default" mode. One
 * shared instance holds the callback, both lists, the request type and isShowConfig between calls.
 * onRequestPermissionsResult, which the host must forward with request code 1, uses the stored
 * type to pick a denial dialog. A dialog that opens app settings sets isShowConfig so that the
 * next forwarded onResume retries.
 */
package com.jaltano.sdk.overseas.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.PermissionActivity;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 安卓6.0运行时权限检测
 */
public class PermissionManager {

    /**
     * The single instance holds all fields below, so overlapping requests from different
     * activities share one callback and one pending list.
     */
    public static final PermissionManager instance = new PermissionManager();
    private ICallback callback; // 回调
    /**
     * Set by the settings buttons and cleared by onResume, so each settings visit triggers one
     * retry.
     */
    private boolean isShowConfig = false;// 是否是用户手动配置权限界面回退后触发的回调
    /**
     * The full list (game plus SDK permissions), kept so onResume can rerun onRequestRunPermission
     * after a settings visit.
     */
    private List<String> requesPermissionLists = new ArrayList<>();// 要申请权限的列表
    /**
     * Rebuilt on each onRequestRunPermission run from the permissions not yet granted;
     * startRequestPermissions asks for exactly this list.
     */
    private List<String> permissionLists = new ArrayList<>(); // 持行申请权权限的列表
    private String[] sdkPermissionList = { // sdk必须要的权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds "default" or "activity" as passed to startRequestPermissions;
     * onRequestPermissionsResult and onResume branch on it.
     */
    private String type = ""; // 权限申请的方式

    // 权限申请方式定义
    public final class PermissionTypes {
        private static final String defaultType = "default"; // 默认的申请方式
        private static final String activityType = "activity"; // activity申请的方式

        private PermissionTypes() {
        }
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * 权限申请(通过activity申请权限)
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions,
                                       ICallback callback) {
        try {
            Log.d("PermissionManager onRequestRunPermission start , targetSdkVersion = " + activity.getApplicationInfo().targetSdkVersion);

            StatisticsReporter.getInstance().setLifecycle("permissions_begin");
            // Example: target 33 on an API 31 device returns success without asking, while target
            // 30 on an API 29 device falls through. A non-numeric SDK level throws here, and the
            // outer catch swallows it, so no callback fires.
            if (activity.getApplicationInfo().targetSdkVersion >= 30 && Integer.
                    parseInt(SDKManager.getInstance().getAndroidSDKLevel()) >= 30) {
                Log.d("onRequestRunPermission:目标版本跟系统版本均大于等于Android11，不申请权限");
                // Every success path in this class reports code 66 with the same success message.
                callback.onFinished(
                        66,
                        MyCommon.jsonMsg("权限申请成功"));
                return;
            }
            // 如果系统版本小于6.0 则不需要申请权限
            if (Integer.
                    parseInt(SDKManager.getInstance().getAndroidSDKLevel()) < 23) {
                callback.onFinished(
                        66,
                        MyCommon.jsonMsg("权限申请成功"));
                return;
            }
            // SDK低于23 运行时权限申请不申请
            if (activity.getApplicationInfo().targetSdkVersion < 23) {
                Log.d("PermissionManager SDK API < 23 , onRequestRunPermission Success");
                callback.onFinished(
                        66,
                        MyCommon.jsonMsg("权限申请成功"));
                return;
            }

            // A null or empty list is replaced with a new mutable list so the SDK permission can
            // be appended.
            if (null == permissions || permissions.size() <= 0) {
                Log.d("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
                permissions = new ArrayList<>();
            }
            for (String permission : sdkPermissionList
            ) {
                // A non-empty caller list is changed in place; if it cannot be modified, the
                // exception goes to the outer catch and the callback is never called.
                if (!permissions.contains(permission))
                    permissions.add(permission);
            }
            // Stored for onRequestPermissionsResult's success callback and for the onResume retry.
            this.callback = callback;
            this.requesPermissionLists = permissions;
            Log.d("PermissionManager onRequestRunPermission , requesPermissionLists : " + this.requesPermissionLists.toString());


            // Cleared first so permissions granted since the last run drop out; the contains check
            // keeps duplicates out.
            permissionLists.clear();
            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(activity, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    if (!permissionLists.contains(permission)) {
                        permissionLists.add(permission);
                    }
                }
            }
            if (permissionLists.size() > 0) {
                try {
                    final int sdkUiType = SDKManager.getInstance().getSdkUiType();
                    // Any UI type other than 4 hands the full list (granted ones included) to
                    // PermissionActivity and returns; the callback then waits for a later
                    // forwarded result. Type 4 asks from the host activity in default mode, as
                    // does the fallback if starting the activity throws.
                    if (sdkUiType!=4){
                        Intent intent = new Intent();
                        intent.setClass(activity, PermissionActivity.class);
                        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
                        activity.startActivity(intent);
                        return;
                    }
                    // 无需申请的type为默认模式
                    startRequestPermissions(activity, PermissionTypes.defaultType);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                    startRequestPermissions(activity, PermissionTypes.defaultType);
                }
            } else {
                Log.d("PermissionManager onRequestRunPermission Success");
                callback.onFinished(
                        66,
                        MyCommon.jsonMsg("权限申请成功"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动申请权限
     */
    public void startRequestPermissions(Activity activity, String type) {
        // Does nothing when the activity is null or nothing is pending, and in that case no
        // callback fires; request code 1 matches the check in onRequestPermissionsResult.
        if (null != activity && permissionLists.size() > 0) {
            this.type = type;
            ActivityCompat.requestPermissions(activity,
                    permissionLists.toArray(new String[permissionLists.size()]), 1);

        }
    }

    /**
     * activity onResume
     */
    public void onResume(Activity activity) {
        Log.d("PermissionManager onResume");
        try {
            // 用户要是手动配置了权限，回来的时候走回调
            if (isShowConfig) {
                Log.d("PermissionManager onResume , isShowConfig = true");
                // The flag is cleared before retrying so a retry that sends the user to settings
                // again can set it anew. Default mode reruns the full check, which reports success
                // if the user has now granted everything.
                isShowConfig = false;

                if (PermissionTypes.activityType.equals(type)) {
                    startRequestPermissions(activity, PermissionTypes.activityType);
                } else {
                    onRequestRunPermission(activity, requesPermissionLists, callback);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * onRequestPermissionsResult
     */
    @SuppressWarnings("rawtypes")
    public void onRequestPermissionsResult(@NonNull final Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("PermissionManager onRequestPermissionsResult start");

        if (requestCode == 1) {
            try {
                // An empty grantResults, as from an interrupted request, returns without any
                // callback.
                if (grantResults.length <= 0)
                    return;
                // This local list shadows the field of the same name; the field keeps the
                // ungranted list from the last onRequestRunPermission run.
                List<String> permissionLists = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionLists.add(permissions[i]);
                    }
                }
                // 权限失败
                if (!permissionLists.isEmpty()) {
                    if (PermissionTypes.activityType.equals(type)) {
                        // Right after a denial, the rationale check is false only for permissions
                        // set to "don't ask again". So isPromptFirst stays true only when every
                        // denied permission is in that state, and the user is sent to settings. If
                        // any denied permission still allows a rationale, the re-request dialog is
                        // shown instead.
                        boolean isPromptFirst = true; // 是否需要先进行权限弱提示
                        for (String l : permissionLists
                        ) {
                            // 是否需要提示权限
                            boolean isShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, l);
                            if (isShow) {
                                Log.d("PermissionManager 其中一个拒绝的权限是没有选择 不再提示的 , 所以需要先跑完弱提示的权限先");
                                isPromptFirst = false; // 如果有位置 不再提示的权限 ，则需要先跑完弱提示的权限先
                                break;
                            }
                        }
                        // 不需要进行弱提示的权限
                        if (!isPromptFirst) {
                            activityRequestFail(activity, permissionLists);
                            return;
                        }
                        activityRequestFailToSettings(activity, permissionLists);
                    } else {
                        Log.d("PermissionManager type != activity , run default mode");
                        requestFail(activity, permissionLists);
                    }
                } else {
                    Log.d("PermissionManager onRequestPermissionsResult Success");
                    if (PermissionTypes.activityType.equals(type)) {
                        // In activity mode, the activity passed in is finished before the callback
                        // runs.
                        activity.finish();
                    }
                    // The callback is null if onRequestRunPermission has never stored one.
                    if (null == callback)
                        return;
                    callback.onFinished(
                            66,
                            MyCommon.jsonMsg("权限申请成功"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提示去申请权限
     */
    public void requestFail(final Activity activity, final List<String> permissions) {
        // Default-mode denial dialog; it cannot be cancelled, so the user must either request
        // again, with the result coming back through onRequestPermissionsResult, or open app
        // settings, which sets isShowConfig for the onResume retry.
        Log.d("PermissionManager requestFail , permissions : " + permissions.toString());
        try {
            // 通知用户申请权限
            new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).
                    setCancelable(false).
                    setTitle(activity.getString(UIManager.
                            getString(activity, "bn_os_permission_fail"))).
                    setMessage(activity.getString(UIManager.
                            getString(activity, "bn_os_permission_prompt"))).
                    setPositiveButton(activity.getString(UIManager.
                            getString(activity, "bn_os_reacquire")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity,
                                            (String[]) permissions.toArray(new String
                                                    [permissions.size()]), 1);
                                }
                            }).
                    setNegativeButton(activity.getString(UIManager.
                                    getString(activity, "bn_os_open_setting")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                    isShowConfig = true;
                                }
                            })
                    .create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示去申请权限
     */
    public void activityRequestFail(final Activity activity, final List<String> permissions) {
        // The dialog cannot be cancelled and has one button, so its only way out is asking again
        // for the denied permissions with request code 1.
        Log.d("PermissionManager activityRequestFail , permissions : " + permissions.toString());
        try {
            // 通知用户申请权限
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                    setCancelable(false).
                    setTitle(activity.getString(UIManager.
                            getString(activity, "bn_os_permission_fail_title"))).
                    setMessage(activity.getString(UIManager.
                            getString(activity, "bn_os_permission_fail_text"))).
                    setPositiveButton(activity.getString(UIManager.
                            getString(activity, "bn_os_permission_fail_btn_text")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(activity,
                                            (String[]) permissions.toArray(new String
                                                    [permissions.size()]), 1);
                                }
                            })
                    .create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示去申请权限2
     */
    public void activityRequestFailToSettings(final Activity activity, final List<String> permissions) {
        // The only button opens this app's settings page. On return, onResume sees the "activity"
        // type and calls startRequestPermissions, which asks again for the stored permissionLists
        // field.
        Log.d("PermissionManager activityRequestFailToSettings , permissions : " + permissions.toString());
        try {
            // 通知用户申请权限
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                    setCancelable(false).
                    setTitle(activity.getString(UIManager.
                            getString(activity, "bn_os_permission_fail_title_2"))).
                    setMessage(activity.getString(UIManager.
                            getString(activity, "bn_os_permission_fail_text_2"))).
                    setPositiveButton(activity.getString(UIManager.
                                    getString(activity, "bn_os_permission_fail_btn_text_2")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                    isShowConfig = true;
                                }
                            })
                    .create().show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
