/*
 * Counts down 45 seconds in one-second ticks on the sign-up fragment's send-code button. It shows
 * the remaining seconds on each tick, then makes the button clickable again with a resend label.
 */
package com.jaltano.sdk.overseas.login.view;

import android.os.CountDownTimer;

import com.jaltano.sdk.overseas.view.res.UIManager;

final class ResendCountDownTimer extends CountDownTimer {

	private EmailSignUpFragment owner;

	ResendCountDownTimer(EmailSignUpFragment owner, long millisInFuture, long countDownInterval) {
		super(45000L, 1000L);
		this.owner = owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		try {
			// Integer division truncates, so 44,600 ms left shows "44s".
			owner.sendCodeButton.setText((millisUntilFinished / 1000) + "s " + UIManager.getText("bn_os_btn_second_resend"));
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFinish() {
		try {
			owner.sendCodeButton.setClickable(true);
			owner.sendCodeButton.setText(UIManager.getText("bn_os_resend"));
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
}
