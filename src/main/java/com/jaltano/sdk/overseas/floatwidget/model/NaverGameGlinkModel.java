/*
 * Wraps the Naver Game lounge SDK, NNGLink. init reads the lounge id and the client id and secret
 * from string resources, starts the module and installs a load listener. The activity saved by
 * init is the shared state. Each screen method logs its start, then returns early while activity
 * is null, so init must succeed before showHome, closeHome, showSorry, startBoard or startFeed do
 * anything. Exceptions from NNGLink are caught, printed and reported to StatisticsReporter instead
 * of reaching the caller.
 */
package com.jaltano.sdk.overseas.floatwidget.model;

import android.app.Activity;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.navercorp.nng.android.sdk.NNGCallbackListener;
import com.navercorp.nng.android.sdk.NNGLink;

public class NaverGameGlinkModel {
    private Activity activity;
    private static NaverGameGlinkModel instance = new NaverGameGlinkModel();
    private static String LOG_TAG = "[NaverGamePlug] ";

    public static NaverGameGlinkModel getInstance() {
        return instance;
    }

    public void init(Activity mActivity) {
        if (mActivity == null) {
            Log.d(LOG_TAG + "NaverGamePlug init Fail , activity is null");
            return;
        }
        try {
            Log.d(LOG_TAG + "init start");
            // The activity is stored before initModule runs. If init throws, the catch below clears
            // it so later calls fail their activity null check.
            activity = mActivity;
            // lounge_id is passed on as a string, so unlike the Cafe model's cafe id there is no
            // numeric parse here that could fail.
            String lounge_id = activity.getString(UIManager.getString(activity, "bn_os_naver_game_lounge_id"));
            String client_id = activity.getString(UIManager.getString(activity, "bn_os_naver_game_client_id"));
            String client_secret = activity.getString(UIManager.getString(activity, "bn_os_naver_game_client_secret"));
            NNGLink.initModule(activity, lounge_id, client_id, client_secret);
            Log.d(LOG_TAG + "init Success");
            setListener();
        } catch (Throwable throwable) {
            activity = null;
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    //设置监听器
    private void setListener() {
        // All three callbacks are empty, so SDK load, unload and in-game menu codes arrive but
        // have no effect.
        NNGLink.setSdkLoadListener(new NNGCallbackListener() {
            @Override
            public void onSdkDidLoaded() {
            }

            @Override
            public void onSdkDidUnloaded() {
            }

            @Override
            public void onCallInGameMenuCode(String code) {
            }
        });
    }

    /**
     * 显示 Naver Home
     */
    public void showHome() {
        Log.d(LOG_TAG + "showHome start");
        try {
            if (activity == null) {
                Log.d(LOG_TAG + "mActivity is null GLink not Init");
                return;
            }
            NNGLink.startHome(activity);
            Log.d(LOG_TAG + "show Glink Success");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 关闭 Naver game home
     */
    public void closeHome() {
        Log.d(LOG_TAG + "closeHome start");
        try {
            if (activity == null) {
                Log.d(LOG_TAG + "mActivity is null GLink not Init");
                return;
            }
            // finishSdk takes no activity, yet the null check still applies, so closeHome does
            // nothing before a successful init.
            NNGLink.finishSdk();
            Log.d(LOG_TAG + "close Glink Success");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 显示 Sorry 页面
     */
    public void showSorry() {
        Log.d(LOG_TAG + "showSorry start");
        try {
            if (activity == null) {
                Log.d(LOG_TAG + "mActivity is null GLink not Init");
                return;
            }
            NNGLink.startSorry(activity);
            Log.d(LOG_TAG + "showSorry Glink Success");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 打开指定 board 页面
     */
    public void startBoard(int boardId) {
        Log.d(LOG_TAG + "startBoard start");
        try {
            if (activity == null) {
                Log.d(LOG_TAG + "mActivity is null GLink not Init");
                return;
            }
            // boardId goes to NNGLink as given. This method does not check its range.
            NNGLink.startBoard(activity, boardId);
            Log.d(LOG_TAG + "startBoard Glink Success");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }

    /**
     * 打开 Feed 页面
     */
    public void startFeed(int feedID, boolean useBack) {
        Log.d(LOG_TAG + "startFeed start");
        try {
            if (activity == null) {
                Log.d(LOG_TAG + "mActivity is null GLink not Init");
                return;
            }
            // feedID and useBack go to NNGLink.startFeed unchanged.
            NNGLink.startFeed(activity, feedID, useBack);
            Log.d(LOG_TAG + "startFeed Glink Success");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(throwable);
        }
    }
}
