/*
 * Stand-in for AppLovin MAX's rewarded ad (an ad service, not on Maven Central). It shows no ad:
 * loadAd() makes the unit ready, showAd() plays it to the end, so the listener gets
 * onUserRewarded then onAdHidden and the unit is no longer ready. Answers come on the main looper.
 * Test switch (static, kept until changed): skip = true closes the ad before the end (onAdHidden
 * without a reward).
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public final class MaxRewardedAd {
    private static final String TAG = "MaxRewardedAd";
    private static final Map<String, MaxRewardedAd> units = new HashMap<>();

    /** Test switch: the player closes the ad before it ends, so no reward. */
    public static volatile boolean skip = false;

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready;
    private boolean showing;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** One instance per unit id. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = units.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            units.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                Log.d(TAG, "loadAd (stand-in) " + adUnitId + ": loaded");
                if (listener != null) {
                    listener.onAdLoaded(adUnitId);
                }
            }
        });
    }

    public void showAd() {
        if (!ready || showing) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdDisplayFailed(adUnitId, -1);
                    }
                }
            });
            return;
        }
        ready = false;
        showing = true;
        final boolean closedEarly = skip;
        post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                Log.d(TAG, "showAd (stand-in) " + adUnitId + (closedEarly ? ": closed before the end" : ": watched"));
                if (listener != null) {
                    if (!closedEarly) {
                        listener.onUserRewarded(adUnitId);
                    }
                    listener.onAdHidden(adUnitId);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
