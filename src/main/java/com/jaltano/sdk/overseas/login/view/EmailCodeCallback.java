/*
 * Handles the server reply to a request for an email reset code. On success it shows the returned
 * data as a message and starts the owner's resend countdown. Either outcome closes the progress
 * dialog.
 */
package com.jaltano.sdk.overseas.login.view;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;

import okhttp3.Call;
import okhttp3.Response;

final class EmailCodeCallback implements OkHttpInterface.CallBack {
    private ForgetPasswordView owner;

    EmailCodeCallback(ForgetPasswordView owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int requestId, Call call, Response response, Object data) {
        MyCommon.showText(owner.getActivity(), String.valueOf(data));
        owner.startCountdown();
        owner.closeDialog();
    }

    @Override
    public void onFailure(int requestId, Call call, String msg) {
        MyCommon.showText(owner.getActivity(), msg);
        owner.closeDialog();
    }
}
