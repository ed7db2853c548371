/*
 * Runs an automatic sign-in when the fragment's view is first created. If the bundle flag
 * "isAutoReg" is true it starts an auto sign-up; otherwise it logs in with the last stored
 * account. The stored "type" picks the path: facebook, google and naver go through their models
 * with internalLoginCallback, which turns the returned token into a LoginInfo for LoginManager2.
 * Any other type logs in with the first stored record matching the user name, or falls back to a
 * user picker or a login screen. Results come back through the LoginListener and
 * LoginResultCallback methods, which forward to the listener and callback set by the caller, retry
 * an account failure once from stored data, or open a login screen.
 */
package com.jaltano.sdk.overseas.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.login.iapi.LoginResultCallback;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;
import java.util.List;

/**
 * 自动登录界面
 */
public final class AutoLoginFragment extends SdkFragment implements LoginListener, LoginResultCallback{

    private String email;
    private String tel;
    /**
     * Last-login user name from AccountLoginHelper's auto-login info; it keys the stored-user
     * query at start-up and the stored-user retry in onLoginFail.
     */
    private String userName;
    /**
     * Stored login type: "facebook", "google", "naver", or anything else for account login. The
     * start-up switch, internalLoginCallback and onLoginFail all branch on this value, so it must
     * be read before any result arrives.
     */
    public String loginType;
    private View rootView;
    /**
     * Caller-supplied targets that the LoginListener and LoginResultCallback methods forward to;
     * each forward is skipped while its field is null.
     */
    public LoginListener loginListener;
    public LoginResultCallback callback;
    //是否是第一次登录
    private boolean firstAttempt = true;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setCallback(LoginResultCallback callback) {
        this.callback = callback;
    }

    private int getContainerLayout() {
        return UIManager.getLayout(activity , "bn_os_fragment_container");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (rootView == null) {
                // Inflated once. A later onCreateView returns the cached root without starting
                // login again.
                rootView = inflater.inflate(getContainerLayout(), null);
                //判断是否自动注册
                if(getFragmentBundle() != null && getFragmentBundle().containsKey("isAutoReg")) {
                    // The auto sign-up path returns right after starting, so none of the
                    // last-login fields, loginType included, are read on this path.
                    boolean isAutoReg = getFragmentBundle().getBoolean("isAutoReg");
                    if(isAutoReg) {
                        showDialog(UIManager.getText("bn_os_modify_in"));
                        LoginManager2.getInstance().signUpAuto(isAutoReg);
                        return rootView;
                    }
                }
                //获得最后登录用户名
                this.userName = AccountLoginHelper.getInstance().getAutoLoginInfo("userName");
                //获得最后登录用户邮箱
                this.email = AccountLoginHelper.getInstance().getAutoLoginInfo("email");
                //获得最后登录用户手机号
                this.tel = AccountLoginHelper.getInstance().getAutoLoginInfo("tel");
                //获得最后登录用户类型
                this.loginType = AccountLoginHelper.getInstance().getAutoLoginInfo("type");
                //从数据库中查询最后一次登录的用户
                List<HashMap<String, Object>> recodes = AccountLoginHelper.getInstance().queryUsers("userName", this.userName);
                // The dialog stays open for the third-party branches and for login. It is closed
                // here only when no matching stored user exists.
                showDialog(UIManager.getText("bn_os_auto_login_in"));
                // Third-party types ask their model for a fresh token and report through
                // internalLoginCallback rather than to this fragment directly.
                switch (loginType){
                    case "facebook":
                        FacebookLoginModel.getInstance().loginWithCurrentToken(internalLoginCallback);
                        break;
                    case "google":
                        GoogleLoginModel.getInstance().signIn(this, internalLoginCallback);
                        break;
                    case "naver":
                        NaverLoginModel.getInstance().refreshAccessToken(internalLoginCallback);
                        break;
                    default:
                        //自动登录
                        if (recodes.size() > 0) {
                            // When several stored records match the user name, only the first one
                            // is used for the login.
                            LoginManager2.getInstance().loginWithParams(recodes.get(0));
                        } else {
                            Log.d("AutoLogin Fail , UserName Does Not Exist Database");
                            // With no record for the last user but other stored users, the user
                            // picker opens. With none at all, a login screen opens with hideBack
                            // set: "login" for UI type 4 and "selectLogin" otherwise.
                            if (AccountLoginHelper.getInstance().getAllUsers().size() > 0) {
                                showFragment(getActivity(),"selectUser", null);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("hideBack", true);
                                if (SDKManager.getInstance().getSdkUiType() == 4) {
                                    showFragment(getActivity(),"login", bundle);
                                } else {
                                    showFragment(getActivity(),"selectLogin", bundle);
                                }
                            }
                            //关闭对话框
                            closeDialog();
                        }
                        break;
                }
            }
        } catch (Throwable e) {
            // Any failure while building the view or starting login dismisses the progress dialog,
            // shows a load-failure toast and reports the error, but still returns whatever root
            // was inflated.
            e.printStackTrace();
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    /**
     * Receives third-party results and maps them onto a LoginInfo chosen by the fragment's
     * loginType. Cancel and failure go to the fragment's own handlers, so they share its dialog
     * handling and failure routing.
     */
    private LoginListener internalLoginCallback = new LoginListener() {

        @Override
        public void onLoginSuccess(String token, String name, String thirdUserId, String msg) {
            try {
                LoginInfo loginInfo = new LoginInfo();
                // The display name is stored as both thirdName and userName. Login type codes are
                // 3 for facebook, 4 for google and 9 for naver.
                if (loginType.equals("facebook")) {
                    loginInfo.setFbID(thirdUserId);
                    loginInfo.setFbToken(token);
                    loginInfo.setThirdName(name);
                    loginInfo.setUserName(name);
                    loginInfo.setLoginType(3);
                } else if (loginType.equals("google")) {
                    loginInfo.setThirdName(name);
                    loginInfo.setUserName(name);
                    loginInfo.setG_token(token);
                    loginInfo.setLoginType(4);
                } else if (loginType.equals("naver")) {
                    loginInfo.setThirdName(name);
                    loginInfo.setUserName(name);
                    loginInfo.setN_token(token);
                    loginInfo.setLoginType(9);
                } else {
                    // A type that is none of the three routes to this listener's onLoginFail,
                    // which reaches the fragment's onLoginFail and so its account-login branch
                    // with its one retry.
                    onLoginFail(UIManager.getText("bn_os_login_error"));
                    return;
                }

                // The built LoginInfo goes to LoginManager2 for the SDK-side login.
                LoginManager2.getInstance().login(loginInfo);
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }
        }

        @Override
        public void onLoginCancel() {
            AutoLoginFragment.this.onLoginCancel();
        }

        @Override
        public void onLoginFail(String errorMsg) {
            AutoLoginFragment.this.onLoginFail(errorMsg);
        }
    };

    /**
     * Repeats the start-up decision of onCreateView: a true isAutoReg flag starts auto sign-up,
     * while a false or absent flag falls through to startAutoLogin.
     */
    private void checkAutoRegister() {
        if(getFragmentBundle() != null && getFragmentBundle().containsKey("isAutoReg")) {
            boolean isAutoReg = getFragmentBundle().getBoolean("isAutoReg");
            if(isAutoReg) {
                showDialog(UIManager.getText("bn_os_modify_in"));
                LoginManager2.getInstance().signUpAuto(isAutoReg);
            }else {
                startAutoLogin();
            }
        }else {
            startAutoLogin();
        }
    }

    /**
     * Performs the same steps as the non-registration part of onCreateView: it reloads the
     * last-login fields, shows the progress dialog and branches on loginType the same way.
     */
    private void startAutoLogin() {
        //获得最后登录用户名
        userName = AccountLoginHelper.getInstance().getAutoLoginInfo("userName");
        //获得最后登录用户邮箱
        email = AccountLoginHelper.getInstance().getAutoLoginInfo("email");
        //获得最后登录用户手机号
        tel = AccountLoginHelper.getInstance().getAutoLoginInfo("tel");
        //获得最后登录用户类型
        loginType = AccountLoginHelper.getInstance().getAutoLoginInfo("type");
        //从数据库中查询最后一次登录的用户
        List<HashMap<String, Object>> recodes = AccountLoginHelper.getInstance().queryUsers("userName", userName);
        showDialog(UIManager.getText("bn_os_auto_login_in"));
        switch (loginType){
            case "facebook":
                FacebookLoginModel.getInstance().loginWithCurrentToken(internalLoginCallback);
                break;
            case "google":
                GoogleLoginModel.getInstance().signIn(this, internalLoginCallback);
                break;
            case "naver":
                NaverLoginModel.getInstance().refreshAccessToken(internalLoginCallback);
                break;
            default:
                //自动登录
                if (recodes.size() > 0) {
                    LoginManager2.getInstance().loginWithParams(recodes.get(0));
                } else {
                    Log.d("AutoLogin Fail , UserName Does Not Exist Database");
                    if (AccountLoginHelper.getInstance().getAllUsers().size() > 0) {
                        showFragment(getActivity(),"selectUser", null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("hideBack", true);
                        if (SDKManager.getInstance().getSdkUiType() == 4) {
                            showFragment(getActivity(),"login", bundle);
                        } else {
                            showFragment(getActivity(),"selectLogin", bundle);
                        }
                    }
                    //关闭对话框
                    closeDialog();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onLoginSuccess(String token, String name, String userId, String msg) {
        if (loginListener != null) {
            loginListener.onLoginSuccess(token, name, userId, msg);
        }
    }

    @Override
    public void onLoginCancel() {
        // Cancel is forwarded only while a progress dialog exists and a listener is set, and back
        // press on that dialog is disabled before forwarding.
        try {
            if (dialogFragment != null) {
                if (loginListener != null) {
                    dialogFragment.disableBackPress(true);
                    loginListener.onLoginCancel();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动登录失败：账号登录首次失败时用本地存储的用户重试一次，否则转发失败
     * */
    @Override
    public void onLoginFail(String errorMsg) {
        try {
            // Back press on the progress dialog is disabled before the failure is routed.
            dialogFragment.disableBackPress(true);
            switch (loginType){
                case "facebook":
                    Log.d("FaceBook " + UIManager.getText("bn_os_auto_login_fail"));
                    forwardLoginFail(errorMsg);
                    break;
                case "google":
                    Log.d("Google+ " + UIManager.getText("bn_os_auto_login_fail"));
                    forwardLoginFail(errorMsg);
                    break;
                case "naver":
                    Log.d("Naver " + UIManager.getText("bn_os_auto_login_fail"));
                    forwardLoginFail(errorMsg);
                    break;
                default:
                    // Account logins get one retry per fragment instance, because nothing resets
                    // firstAttempt. The first failure asks AccountLoginHelper to log in from the
                    // stored user, with this fragment as callback. Example: fail, retry, fail
                    // again; the listener receives only the second message.
                    if (firstAttempt) {
                        firstAttempt = false;
                        //使用本地存储的用户登录
                        AccountLoginHelper.getInstance().loginFromStoredUser(userName, errorMsg, this);
                    } else {
                        forwardLoginFail(errorMsg);
                    }
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a final failure to the caller's listener, and does nothing when no listener is set.
     */
    public void forwardLoginFail(String errorMsg) {
        try {
            if (loginListener != null) {
                loginListener.onLoginFail(errorMsg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccountLoginResult(int code, String message, String account, String password, String thirdUserId, String email) {
        try {
            if (callback != null) {
                callback.onAccountLoginResult(code, message, account, password, thirdUserId, email);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccountLoginFail(String message) {
        // A failed stored-account login sends the user to a login screen with hideBack set:
        // "selectLogin" unless the UI type is 4, which uses "login". This matches the no-users
        // fallback at start-up.
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hideBack", true);
            if (SDKManager.getInstance().getSdkUiType() != 4) {
                showFragment(getActivity(),"selectLogin", bundle);
            } else {
                showFragment(getActivity(),"login", bundle);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, then the result goes to LoginManager2.
        // GoogleLoginModel.signIn is given this fragment as its host.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LoginManager2.getInstance().onActivityResult(requestCode,resultCode,data);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

}
