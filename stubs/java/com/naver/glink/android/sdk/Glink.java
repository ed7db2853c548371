/*
 * Stand-in for com.naver.glink.android.sdk.Glink (Naver cafe plug-in SDK, not served on Maven
 * Central). The real plug-in shows the Naver cafe's own pages over the game, which needs Naver's
 * servers. This one keeps what it is asked: every call is added to `calls` (e.g. "init 123 client",
 * "startHome", "syncGameUserId 42") and printed to the log (tag "Glink"); startHome and
 * startWidget, once initialised, tell the OnSdkStartedListener. A test reads or clears `calls`.
 */
package com.naver.glink.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Glink {
    private static final String TAG = "Glink";

    /** Every call made to the plug-in in this process, in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static volatile boolean initialized = false;
    private static volatile OnSdkStartedListener sdkStartedListener;

    public interface OnClickAppSchemeBannerListener {
        void onClickAppSchemeBanner(String appScheme);
    }

    public interface OnPostedArticleListener {
        void onPostedArticle(int menuId, int imageCount, int videoCount);
    }

    public interface OnPostedCommentListener {
        void onPostedComment(int articleId);
    }

    public interface OnVotedListener {
        void onVoted(int articleId);
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String uri);
    }

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnSdkStartedListener {
        void onSdkStarted();
    }

    private Glink() {
    }

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        initialized = true;
        record("init " + cafeId + " " + clientId);
    }

    /**
     * This and the five setters after it drop the listener they are given, so those listeners are
     * never called; the real plug-in keeps each one and calls it when the matching event happens
     * in its pages.
     */
    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener listener) {
        record("setOnClickAppSchemeBannerListener");
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
        record("setOnPostedArticleListener");
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener listener) {
        record("setOnPostedCommentListener");
    }

    public static void setOnVotedListener(OnVotedListener listener) {
        record("setOnVotedListener");
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        record("setOnRecordFinishListener");
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        record("setOnWidgetScreenshotClickListener");
    }

    public static void setOnSdkStartedListener(OnSdkStartedListener listener) {
        sdkStartedListener = listener;
        record("setOnSdkStartedListener");
    }

    public static void showWidgetWhenUnloadSdk(Context context, boolean show) {
        record("showWidgetWhenUnloadSdk " + show);
    }

    public static void setWidgetStartPosition(Context context, boolean isLeft, int heightPercentage) {
        record("setWidgetStartPosition " + isLeft + " " + heightPercentage);
    }

    public static void setTransparentable(Context context, boolean transparentable) {
        record("setTransparentable " + transparentable);
    }

    public static void setUseScreenshot(Context context, boolean use) {
        record("setUseScreenshot " + use);
    }

    public static void setUseVideoRecord(Context context, boolean use) {
        record("setUseVideoRecord " + use);
    }

    public static void syncGameUserId(Context context, String gameUserId) {
        record("syncGameUserId " + gameUserId);
    }

    public static void startWidget(Context context) {
        record("startWidget");
        started();
    }

    public static void startHome(Context context) {
        record("startHome");
        started();
    }

    /**
     * This call is only recorded: no page is closed and no listener is told, whereas the real stop
     * closes the plug-in's pages.
     */
    public static void stop(Context context) {
        record("stop");
    }

    private static void started() {
        OnSdkStartedListener listener = sdkStartedListener;
        if (initialized && listener != null) {
            listener.onSdkStarted();
        }
    }

    private static void record(String call) {
        calls.add(call);
        Log.i(TAG, "(stand-in) " + call);
    }
}
