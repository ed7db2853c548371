/*
 * Hosts the Cocos2d-x game and forwards lifecycle events, activity results, new intents and
 * permission results to UserSdk, and some of them to MonitorPowerSignal. It keeps the screen on
 * with a window flag and with a bright wake lock held between onResume and onPause. It hides the
 * system bars again on create, resume and focus change. A sensor-driven listener, enabled only
 * while resumed, switches between the two landscape orientations when system auto-rotate is on,
 * and setOrientation tells Lua once UtilSdk reports Lua is initialized.
 */
package com.lanvelor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.lanvelor.buglySdk.BuglySdk;
import com.lanvelor.dataSdk.DataSdk;
import com.lanvelor.userSdk.MonitorPowerSignal;
import com.lanvelor.userSdk.UserSdk;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private static final String TAG = "AppActivity";
    private static final String appSettingFile = "lanvelorSetting";
    private static final String versionCode = "versionCode";


    private OrientationEventListener mOrientationDetector;
    private PowerManager.WakeLock mWakeLock = null;
    private ContentResolver mContentResolver;

    /**
     * setOrientation accepts these constants, not ActivityInfo values, and sends them to Lua.
     */
    static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 1;
    static final int SCREEN_ORIENTATION_LANDSCAPE = 2;
    static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    doHideSoftKey();
        BuglySdk.onCreate(savedInstanceState);
        DataSdk.onCreate(savedInstanceState);
        UserSdk.onCreate(savedInstanceState);
        MonitorPowerSignal.onCreate(savedInstanceState);
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //屏幕旋转
        mContentResolver = getContentResolver();
        // Writes 0 to the system setting lock_pattern_autolock; if the write is refused,
        // setBoolean only logs it.
        setLockPatternEnabled(false);

        // The listener is created here but enabled only in onResume and disabled in onPause, so
        // sensor updates arrive only while the activity is in front.
        mOrientationDetector = new OrientationEventListener(AppActivity.this)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // Follows the user's auto-rotate switch: when ACCELEROMETER_ROTATION is 0, or
                // unreadable and so defaulting to 0, nothing rotates.
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
                {
                    return;
                }
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                {
                    return;
                }
                int currentOrientation = AppActivity.this.getRequestedOrientation();
                // The ranges are exclusive: 270 degrees requests landscape and 90 requests reverse
                // landscape. Angles near 0 or 180 and the exact bounds 45, 135, 225 and 315 change
                // nothing.
                if(orientation > 225 && orientation < 315)
                {
                    // Comparing with the currently requested orientation stops a steady device
                    // from re-requesting and re-notifying Lua on every sensor tick.
                    if(currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        setOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                else if(orientation > 45 && orientation < 135)
                {
                    if(currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
                        setOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            }
        };
    }

    private void doHideSoftKey(){
	    View decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the navigation and status bars; a swipe shows them briefly
        // and they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Only landscape orientations are applied; the new value is passed to Lua once it is ready.
     */
    private void setOrientation(int orientation){
        Log.d(TAG, "setOrientation: orientation=" + orientation);

        // Any other value, including the portrait constants, matches no case and is only logged.
        switch (orientation) {
            case SCREEN_ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Lua is notified only after UtilSdk.getDeviceInfo has set the init flag; earlier
                // changes rotate the screen without telling Lua.
                if(UtilSdk.isLuaInit()){
                    // The Lua call is posted to the GL thread and passes the constant as text, for
                    // example "2" for landscape.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        public void run()
                        {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onOrientationChanged", SCREEN_ORIENTATION_LANDSCAPE + "");
                        }
                    });
                }
                break;
            case SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                if(UtilSdk.isLuaInit()){
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        public void run()
                        {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onOrientationChanged", SCREEN_ORIENTATION_REVERSE_LANDSCAPE + "");
                        }
                    });
                }
                break;
        }
    }

    /**
     * Sets low-profile mode through the window attributes, dimming the system bars rather than
     * hiding them; UtilSdk.hideKingKong calls this.
     */
    public void setFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility =  View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(params);
    }

    /**
     * Removes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. A plain file is deleted directly, a null listFiles result skips the
     * children, and failed deletes are not reported.
     */
    public static void deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                deleteDir(files[i]);
            }
        }
        dir.delete();
    }
    //供lua调用
    public static void luaDeleteDir(String name)
    {
        deleteDir(new File(name));
    }

    /**
     * Left empty without calling super, so the base implementation does not run when the window
     * attaches.
     */
    @Override
    public void onAttachedToWindow() {
    }
    /**
     * Empty without calling super, so the back key does nothing.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onGLCreated()
    {
        UserSdk.onGLCreated();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        UserSdk.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        UserSdk.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        doHideSoftKey();

        // A new wake lock is created on every resume and released in onPause, so each acquire has
        // one matching release. ON_AFTER_RELEASE keeps the screen lit briefly after release.
        PowerManager pm = (PowerManager) getSystemService (Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock (
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE,
                TAG);
        mWakeLock.acquire ();

        mOrientationDetector.enable();

        UserSdk.onResume();
        MonitorPowerSignal.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on onResume having created mWakeLock, which the activity lifecycle runs before
        // any pause.
        mWakeLock.release ();
        mOrientationDetector.disable();

        UserSdk.onPause();
        MonitorPowerSignal.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        UserSdk.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        UserSdk.onDestroy();
        MonitorPowerSignal.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {

            int conOrientation = this.getResources().getConfiguration().orientation;

        }

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView()
    {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 with a 16-bit depth and an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    public void setLockPatternEnabled(boolean enabled) {
        setBoolean("lock_pattern_autolock", enabled);
    }

    /**
     * Settings.System.putInt throws a SecurityException, which is a RuntimeException, when the app
     * may not write system settings. The exception is logged as a warning and the setting stays as
     * it was.
     */
    private void setBoolean(String systemSettingKey, boolean enabled) {
        try {
            Settings.System.putInt(mContentResolver, systemSettingKey, enabled ? 1 : 0);
        } catch (RuntimeException e) {
            Log.w(TAG, "setBoolean: cannot write " + systemSettingKey, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UserSdk.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UserSdk.onNewIntent(intent);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplied on every focus change because the system can show the bars again, for example
        // after a dialog or the notification shade.
        doHideSoftKey();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UserSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
