/*
 * Stand-in for com.nhn.android.naverlogin.OAuthLoginHandler (Naver ID login SDK 4.x, not served on
 * Maven Central): the main-looper handler the OAuthLogin stand-in sends the login result to,
 * message what 1 for success and 0 for failure; by default it calls run(what == 1).
 */
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {
    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void run(boolean success);

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }
}
