/*
 * Handles one back press for AccountLoginHelper.handleBackPress as a two-press exit. The first
 * press sets the helper's exitPrompted flag, shows a press-again toast and schedules
 * ResetExitFlagRunnable to clear the flag 2.5 seconds later on the main thread. A press while the
 * flag is still set sends code 27 with the quit text to the callback.
 */
package com.jaltano.sdk.overseas.login.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.view.res.UIManager;

final class ExitPromptRunnable implements Runnable {
    final AccountLoginHelper helper;
    private ICallback callback;
    private Activity activity;

    ExitPromptRunnable(AccountLoginHelper helper1, ICallback callBack, Activity act) {
        helper = helper1;
        callback = callBack;
        activity = act;
    }

    @Override
    public final void run() {
        if (helper.exitPrompted) {
            callback.onFinished(27, MyCommon.jsonMsg(UIManager.getText("bn_os_btn_quit_game_text")));
        } else {
            helper.exitPrompted = true;
            String toast = UIManager.getText("press_again_to_exit");
            MyCommon.showText(activity, toast);
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable resetFlagRunnable = new ResetExitFlagRunnable(this);
            handler.postDelayed(resetFlagRunnable, 2500);
        }
    }
}
