/*
 * Stand-in for com.navercorp.nng.android.sdk.NNGLink (Naver game plug-in SDK, not served on Maven
 * Central). The real plug-in shows the Naver game lounge's own pages over the game, which needs
 * Naver's servers. This one keeps what it is asked: every call is added to `calls` (e.g.
 * "initModule lounge client", "startHome", "startBoard 3", "startFeed 7 true", "finishSdk") and
 * printed to the log (tag "NNGLink"). Once initialised, opening a page tells the listener
 * onSdkDidLoaded, and finishSdk after that tells it onSdkDidUnloaded. A test reads or clears `calls`.
 */
package com.navercorp.nng.android.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NNGLink {
    private static final String TAG = "NNGLink";

    /** Every call made to the plug-in in this process, in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static volatile boolean initialized = false;
    private static volatile boolean loaded = false;
    private static volatile NNGCallbackListener listener;

    private NNGLink() {
    }

    public static void initModule(Activity activity, String loungeId, String clientId, String clientSecret) {
        initialized = true;
        record("initModule " + loungeId + " " + clientId);
    }

    public static void setSdkLoadListener(NNGCallbackListener sdkLoadListener) {
        listener = sdkLoadListener;
        record("setSdkLoadListener");
    }

    public static void startHome(Activity activity) {
        record("startHome");
        opened();
    }

    public static void startSorry(Activity activity) {
        record("startSorry");
        opened();
    }

    public static void startBoard(Activity activity, int boardId) {
        record("startBoard " + boardId);
        opened();
    }

    public static void startFeed(Activity activity, long feedId, boolean isTempFeedId) {
        record("startFeed " + feedId + " " + isTempFeedId);
        opened();
    }

    public static void finishSdk() {
        record("finishSdk");
        if (loaded) {
            loaded = false;
            NNGCallbackListener l = listener;
            if (l != null) {
                l.onSdkDidUnloaded();
            }
        }
    }

    private static void opened() {
        if (!initialized) {
            return;
        }
        loaded = true;
        NNGCallbackListener l = listener;
        if (l != null) {
            l.onSdkDidLoaded();
        }
    }

    private static void record(String call) {
        calls.add(call);
        Log.i(TAG, "(stand-in) " + call);
    }
}
