/*
 * Touch interceptor for SelectUserFragment's account popup: a touch outside closes the popup if it
 * is showing and is consumed, while other touches pass through.
 */
package com.jaltano.sdk.overseas.login.view;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {
	private SelectUserFragment owner;
	
	PopupTouchListener(SelectUserFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if(owner.popupWindow != null && owner.popupWindow.isShowing()) {
				owner.hidePopup();
			}
			return true;
		}
		return false;
	}
}
