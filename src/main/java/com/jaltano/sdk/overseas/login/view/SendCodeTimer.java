/*
 * Countdown for the send-code button of ForgetPasswordView. It runs for 45 seconds with one-second
 * ticks and shows the remaining seconds on the button. When it finishes, the button becomes
 * clickable again and shows resend text.
 */
package com.jaltano.sdk.overseas.login.view;

import android.os.CountDownTimer;

import com.jaltano.sdk.overseas.view.res.UIManager;

final class SendCodeTimer extends CountDownTimer {
    private ForgetPasswordView owner;

    SendCodeTimer(ForgetPasswordView owner, long millisInFuture, long countDownInterval) {
        super(45 * 1000, 1000);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        try {
            // Integer division truncates the seconds: for example, 44,800 ms left shows as 44s.
            owner.sendCodeButton.setText(millisUntilFinished / 1000 +
                    "s " + UIManager.getText("bn_os_btn_second_resend"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        try {
            owner.sendCodeButton.setClickable(true);
            owner.sendCodeButton.setText(UIManager.getText("bn_os_resend"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
