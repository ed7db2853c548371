/*
 * Handles the server reply to a bind request. A "ret" of "1" means success: the reply JSON gets a
 * "bindType" named after loginType, a non-empty stored password is saved under that provider for
 * the current user, and the reply goes to dialogFragment's callback with code 30. Any other ret
 * reports code 31 and signs out of the provider. A handling error or a network failure also signs
 * out, but neither calls the dialog callback.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.data.LocalDataStore;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

final class BindResultCallback implements OkHttpInterface.CallBack {
    private BindAccountLoginListener parent;
    /**
     * Password captured when the provider sign-in succeeded; if it is null or empty, saving is
     * skipped.
     */
    private String normalPass;

    BindResultCallback(BindAccountLoginListener parent, String normalPass){
        this.parent = parent;
        this.normalPass = normalPass;
    }

    @Override
    public final void onSuccess(int a, Call call, Response response, Object o) {
        try {
            // o is turned into text first; malformed JSON throws and ends in the catch block.
            JSONObject json = new JSONObject(String.valueOf(o));
            String ret = json.optString("ret");
            JSONObject content = json.optJSONObject("content") ;
            String msg = json.optString("msg");
            // Compared as a string; optString converts a numeric 1 to "1", so that matches too.
            if (ret.equals("1")) {
                if(parent.fragment.loginType ==  1){
                    Log.d(BindAccountFragment.TAG + ":绑定Facebook成功");
                    json.put("bindType", "facebook");
                    if(!TextUtils.isEmpty(normalPass)){
                        LocalDataStore.getInstance().saveThirdAccount("facebook" ,UserInfo.getInstance().getUserName() , normalPass);
                    }
                }else if(parent.fragment.loginType == 2){
                    Log.d(BindAccountFragment.TAG + ":绑定Google成功");
                    json.put("bindType", "google");
                    if(!TextUtils.isEmpty(normalPass)){
                        LocalDataStore.getInstance().saveThirdAccount("google" ,UserInfo.getInstance().getUserName() , normalPass);
                    }
                }else if(parent.fragment.loginType == 3){
                    // For Naver the email only selects the log message; the save and bindType do
                    // not depend on it.
                    String email = content.optString("email") ;
                    if (TextUtils.isEmpty(email)){
                        Log.d(BindAccountFragment.TAG + ":绑定Naver成功,此处没有email有id");
                    }else {
                        Log.d(BindAccountFragment.TAG + ":绑定Naver成功,此处有email");
                    }
                    if(!TextUtils.isEmpty(normalPass)){
                        LocalDataStore.getInstance().saveThirdAccount("naver" ,UserInfo.getInstance().getUserName() , normalPass);
                    }
                    json.put("bindType", "naver");
                }
                // Code 30 carries the reply with bindType added, and the dialog is dismissed only
                // after the callback returns.
                parent.fragment.dialogFragment.getCallBack().onFinished(30 , json);
                parent.fragment.dialogFragment.dismiss();
            } else {
                parent.fragment.dialogFragment.getCallBack().onFinished(31, json);
                if(parent.fragment.loginType ==  1){
                    FacebookLoginModel.logOut();
                }else if(parent.fragment.loginType == 2){
                    GoogleLoginModel.getInstance().signOut();
                }else if(parent.fragment.loginType == 3){
                    NaverLoginModel.getInstance().logout() ;
                }
                Log.d(BindAccountFragment.TAG + ":" + "绑定失败" +msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if(parent.fragment.loginType ==  1){
                FacebookLoginModel.logOut();
            }else if(parent.fragment.loginType == 2){
                GoogleLoginModel.getInstance().signOut();
            }else if(parent.fragment.loginType == 3){
                NaverLoginModel.getInstance().logout() ;
            }
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            Log.d(BindAccountFragment.TAG + ":" + "绑定失败");
        }
    }

    @Override
    public final void onFailure(int a, Call call, String msg) {
        // A transport failure shows a short toast and signs out of the provider named by
        // loginType; the dialog callback is not called.
        Toast.makeText(parent.fragment.activity, "fail", Toast.LENGTH_SHORT).show();
        if(parent.fragment.loginType ==  1){
            FacebookLoginModel.logOut();
        }else if(parent.fragment.loginType == 2){
            GoogleLoginModel.getInstance().signOut();
        }else if(parent.fragment.loginType == 3){
            NaverLoginModel.getInstance().logout() ;
        }
    }
}
