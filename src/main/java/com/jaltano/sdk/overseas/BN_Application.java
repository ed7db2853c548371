/*
 * Installs MultiDex before anything else and stores the application as a static context. In
 * onCreate it then sets up the SDK managers, the device ad ID lookup, protobuf reporting,
 * AppsFlyer and per-process WebView data directories. Each stage has its own try/catch, so a
 * failing stage only logs and the later stages still run.
 */
package com.jaltano.sdk.overseas;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.jaltano.sdk.overseas.buy.manager.BuyManager;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MediaStoreManager;
import com.jaltano.sdk.overseas.common.device.DeviceInfo;
import com.jaltano.sdk.overseas.common.util.AssetsUtils;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.OsAppsFlyer;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public class BN_Application extends Application {
    /**
     * Set in onCreate, so getContext returns null before onCreate has run.
     */
    private static Application context;
    private String TAG = "[Application]:";

    public BN_Application() {
    }

    public static Application getContext() {
        return context;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        try {
            // This runs in attachBaseContext, which comes before onCreate, so classes in secondary
            // dex files can load once onCreate starts.
            MultiDex.install(this);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG + "MultiDex error");
        }

    }

    public void onCreate() {
        super.onCreate();
        // Assigned before the calls below, so they and getContext see this instance.
        context = this;
        Log.d(TAG + "onCreate start");

        StatisticsReporter.getInstance().setLifecycle("application");
        try {
            // The version read from the channel config is set before SDKManager.init runs. A throw
            // from any call in this block skips every later call in the same block.
            String gameVersion = SDKManager.getInstance().getChannelXml(context, "BN_VERSION");
            SDKManager.getInstance().setGameVersion(gameVersion);
            SDKManager.getInstance().init(context);
            AccountLoginHelper.getInstance().init(context);
            AssetsUtils.getInstance().init(context);
            BuyManager.init(context);
            MediaStoreManager.getInstance().init(context);//初始化媒体工具类
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG + "初始化SDK内部信息 error");
        }

        try {
            DeviceInfo.getInstance(context).getADID();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG + "ADID error");
        }

        try {
            ProtobufUploadData.getInstance().initProtobuf();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG + "initProtobuf error");
        }


        try {
            OsAppsFlyer.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG + "AppsFlyer error");
        }

        try {
            //WebView多进程适配，按进程名区分数据目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 one WebView data directory cannot be shared by several processes of
                // the same app. A suffix made from the process name gives each process its own
                // directory.
                WebView.setDataDirectorySuffix(getProcessName());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG + "WebView.setDataDirectorySuffix error");
        }

    }
}
