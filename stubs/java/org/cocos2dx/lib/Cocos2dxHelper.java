/*
 * Stand-in for org.cocos2dx.lib.Cocos2dxHelper (Cocos2d-x engine, not served by any registry).
 * Holds the engine's activity (set by Cocos2dxActivity.onCreate) and runs "GL thread" tasks: there
 * is no GL thread here, so they are posted to the main looper, in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
