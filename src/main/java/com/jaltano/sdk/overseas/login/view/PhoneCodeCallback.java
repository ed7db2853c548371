/*
 * Handles the reply to an SMS reset-code request. On success it shows a localized "sent" message,
 * ignoring the response data, and starts the owner's resend countdown. On failure it shows the
 * server message. Both outcomes close the progress dialog.
 */
package com.jaltano.sdk.overseas.login.view;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.view.res.UIManager;

import okhttp3.Call;
import okhttp3.Response;

final class PhoneCodeCallback implements OkHttpInterface.CallBack {
    private ForgetPasswordView owner;

    PhoneCodeCallback(ForgetPasswordView owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int requestId, Call call, Response response, Object data) {
        MyCommon.showText(owner.getActivity(), UIManager.getText("bn_os_send_success"));
        owner.startCountdown();
        owner.closeDialog();
    }

    @Override
    public void onFailure(int requestId, Call call, String msg) {
        MyCommon.showText(owner.getActivity(), msg);
        owner.closeDialog();
    }
}
