/*
 * A pass-through activity that, as soon as it is created, starts the launcher activity of the
 * package name held by SDKManager and then closes itself. The lookup asks the package manager for
 * every MAIN/LAUNCHER activity and keeps the first one whose package matches, or yields null when
 * none does. Errors from the lookup or the launch are logged and swallowed.
 */
package com.jaltano.sdk.overseas.view.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.manager.SDKManager;

import java.util.List;

public class KakaoSchemeActivity extends Activity {
    private static String TAG = "[KakaoSchemeActivity]:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Log.d(TAG + "onCreate");
            // The package name is read from SDKManager each time it is needed, once here and again
            // for the log line below.
            Intent intent = getAppOpenIntentByPackageName(this, SDKManager.getInstance().getApkPackageName());
            startActivity(intent);
            Log.d(TAG + "jump Main Activity, packageName: " + SDKManager.getInstance().getApkPackageName());
        } catch (Throwable ex) {
            Log.d(TAG + "onResp intent error, " + ex.getMessage());
            ex.printStackTrace();
        }
        // This runs after both success and failure, so this activity closes even when no launcher
        // activity was found.
        finish();
    }


    /**
     * Builds an explicit launch intent. For example, if package "a.b" has launcher activity
     * "a.b.Main", the result is ACTION_MAIN with CATEGORY_LAUNCHER, component (a.b, a.b.Main) and
     * FLAG_ACTIVITY_NEW_TASK. Returns null when no launcher activity of that package is found by
     * the query.
     */
    public Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);

        // 通过循环，找到包名对应的启动Activity类名
        String className = null;
        // The first match wins and the loop breaks, so if a package has several launcher
        // activities, the one listed first is used.
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.equals(packageName)) {
                className = resolveInfos.get(i).activityInfo.name;
                break;
            }
        }
        // isEmpty is true both for null, when nothing matched, and for an empty class name.
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        ComponentName componentName = new ComponentName(packageName, className);
        mainIntent.setComponent(componentName);
        return mainIntent;
    }

}
