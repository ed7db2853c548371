/*
 * Stand-in for the rewarded-ad listener of AppLovin MAX (not on Maven Central), reduced to what
 * entity.MyMaxRewardAd uses; ads are named by their unit id here. See ads.MaxRewardedAd.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener {
    void onAdLoaded(String adUnitId);

    void onAdLoadFailed(String adUnitId, int errorCode);

    void onAdDisplayFailed(String adUnitId, int errorCode);

    void onUserRewarded(String adUnitId);

    void onAdHidden(String adUnitId);
}
