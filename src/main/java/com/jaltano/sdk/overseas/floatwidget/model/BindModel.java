/*
 * Routes user-center requests to OverseasApiClient through one shared instance. Every reply passes
 * through ResultCallBack, which parses it, checks ret, and reports either 1 with the whole JSON or
 * 0 with a message. Several public methods forward unchanged to another one, so account info, bind
 * status and binding checks all send the same token verification, and binding and unbinding send
 * the same bind call. Password changes report to the ChangePasswordCallback stored by setCallback
 * instead of a per-call callback. The save methods only update UserInfo and the stored account
 * locally.
 */
package com.jaltano.sdk.overseas.floatwidget.model;

import android.os.CountDownTimer;
import android.widget.Button;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.iapi.ChangePasswordCallback;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户中心：账号信息、绑定/解绑邮箱和手机、修改密码。
 * 请求都走 OverseasApiClient；回调 ICallback(1, 服务器返回) 成功，(0, {"msg"}) 失败。
 */
public class BindModel {

    private static final BindModel instance = new BindModel();

    private ChangePasswordCallback changePasswordCallback;

    public static BindModel getInstance() {
        return instance;
    }

    /**
     * 获取账号信息 (content.mail, content.third_info[])
     */
    public void getUserInfo(String userName, String token, ICallback callback) {
        // Passing true makes ResultCallBack copy content.mail into UserInfo, so this verification
        // reply also refreshes the current user's email.
        OverseasApiClient.verifyToken(userName, token, new ResultCallBack(callback, true));
    }

    /**
     * 查询绑定状态，同 getUserInfo
     */
    public void queryBindStatus(String userName, String token, ICallback callback) {
        getUserInfo(userName, token, callback);
    }

    /**
     * 登录后检查邮箱绑定，同 getUserInfo（结果写入 UserInfo.email）
     */
    public void checkBinding(String userName, String token, ICallback callback) {
        getUserInfo(userName, token, callback);
    }

    public void setCallback(ChangePasswordCallback callback) {
        this.changePasswordCallback = callback;
    }

    /**
     * 修改密码，密码与登录相同以 md5 处理后发送
     */
    public void changePassword(final String userName, String oldPwd, final String newPwd, String token) {
        // Both passwords go through the same md5Password helper used for login. newPwd is kept
        // unhashed in the closure and handed to onPasswordChanged.
        OverseasApiClient.changePassword(userName, AccountLoginHelper.md5Password(oldPwd), AccountLoginHelper.md5Password(newPwd), token,
                new ResultCallBack(new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        // The callback is read when the reply arrives, not when the request
                        // starts, so a setCallback call made in between decides who hears the
                        // result. With none set, the outcome is dropped.
                        if (changePasswordCallback == null) {
                            return;
                        }
                        if (code == 1) {
                            changePasswordCallback.onPasswordChanged(userName, newPwd);
                        } else {
                            // Each failure path in ResultCallBack passes MyCommon.jsonMsg output,
                            // which is read here under "msg". A missing key gives "".
                            changePasswordCallback.onPasswordChangeFailed(data.optString("msg"));
                        }
                    }
                }, false));
    }

    /**
     * 发送绑定邮箱验证码 (type "bind")
     */
    public void sendBindEmailCode(String email, String type, ICallback callback) {
        OverseasApiClient.sendEmailCode(email, type, new ResultCallBack(callback, false));
    }

    /**
     * 发送解绑邮箱验证码 (type "unbind")
     */
    public void sendEmailCode(String email, String type, ICallback callback) {
        sendBindEmailCode(email, type, callback);
    }

    /**
     * 绑定邮箱/手机 (loginInfo.bindType 1 / 3)
     */
    public void bindAccount(LoginInfo loginInfo, ICallback callback) {
        OverseasApiClient.bindAccount(loginInfo, new ResultCallBack(callback, false));
    }

    /**
     * 解绑邮箱/手机 (loginInfo.bindType 2 / 4)
     */
    public void submitBind(LoginInfo loginInfo, ICallback callback) {
        bindAccount(loginInfo, callback);
    }

    /**
     * 保存绑定的邮箱
     */
    public void bindEmail(String userName, String email) {
        UserInfo.getInstance().setEmail(email);
        // Updates the in-memory UserInfo and the stored account through AccountLoginHelper without
        // sending any request, so the server-side binding must already have succeeded.
        AccountLoginHelper.getInstance().saveUser("email", email, "userName", userName);
    }

    public void updateBoundEmail(String userName, String email) {
        bindEmail(userName, email);
    }

    /**
     * 保存绑定的手机 ("区号,手机号")
     */
    public void saveBindInfo(int type, String userName, String value) {
        // This is the same local-only update as bindEmail, but for the phone value, which is saved
        // under the "tel" key.
        UserInfo.getInstance().setPhone(value);
        AccountLoginHelper.getInstance().saveUser("tel", value, "userName", userName);
    }

    public void updateBoundAccount(int type, String userName, String value) {
        saveBindInfo(type, userName, value);
    }

    /**
     * 发送验证码按钮倒计时 45 秒
     */
    public void startCountDown(final Button button) {
        // The button stays unclickable for the whole countdown and becomes clickable again only in
        // onFinish. The label uses integer division, so 44999 ms left shows as "44s".
        button.setClickable(false);
        new CountDownTimer(45 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(millisUntilFinished / 1000 + "s " + UIManager.getText("bn_os_btn_second_resend"));
            }

            @Override
            public void onFinish() {
                button.setClickable(true);
                button.setText(UIManager.getText("bn_os_resend"));
            }
        }.start();
    }

    /**
     * 服务器返回 ret 1 → (1, 返回的json)，否则 (0, {"msg"})
     */
    private static final class ResultCallBack implements OkHttpInterface.CallBack {
        private final ICallback callback;
        private final boolean accountInfo;

        ResultCallBack(ICallback callback, boolean accountInfo) {
            this.callback = callback;
            this.accountInfo = accountInfo;
        }

        @Override
        public void onSuccess(int httpCode, Call call, Response response, Object result) {
            JSONObject json;
            try {
                // String.valueOf turns a null result into the text "null", which fails to parse
                // and takes this error branch instead of throwing a NullPointerException.
                json = new JSONObject(String.valueOf(result));
            } catch (Throwable e) {
                e.printStackTrace();
                Log.d("BindModel result error : " + result);
                StatisticsReporter.getInstance().uploadErrorInfo(e);
                callback.onFinished(0, MyCommon.jsonMsg(UIManager.getText("bn_os_data_parsing_error")));
                return;
            }
            // optInt gives 0 when ret is missing or not numeric, so such replies count as failures
            // carrying the server's msg, or "" if there is none.
            if (json.optInt("ret") != 1) {
                callback.onFinished(0, MyCommon.jsonMsg(json.optString("msg")));
                return;
            }
            //账号信息中的邮箱同步到当前用户
            JSONObject content = json.optJSONObject("content");
            // has("mail") separates an absent key from an empty one. A reply without mail leaves
            // the stored email alone, while an empty mail sets it to "".
            if (accountInfo && content != null && content.has("mail")) {
                UserInfo.getInstance().setEmail(content.optString("mail"));
            }
            callback.onFinished(1, json);
        }

        @Override
        public void onFailure(int httpCode, Call call, String errMsg) {
            // Network failures take the same (0, msg) shape as server refusals, so callers cannot
            // tell them apart by code.
            callback.onFinished(0, MyCommon.jsonMsg(errMsg));
        }
    }
}
