/*
 * Stand-in for com.navercorp.nng.android.sdk.NNGCallbackListener (Naver game plug-in SDK, not
 * served on Maven Central): told by the NNGLink stand-in when its (recorded) pages open and close.
 */
package com.navercorp.nng.android.sdk;

public interface NNGCallbackListener {
    void onSdkDidLoaded();

    void onSdkDidUnloaded();

    void onCallInGameMenuCode(String code);
}
