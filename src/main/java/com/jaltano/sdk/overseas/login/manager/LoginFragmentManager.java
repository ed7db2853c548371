/*
 * Hosts the SDK's login and account screens as one dialog whose single container shows one child
 * page at a time, chosen by a string tag through showFragment. The dialog also registers itself
 * with LoginManager2 as both login listener and result callback, so login outcomes come back here.
 * A success is held back in a callBack that runs after the privacy-protocol step of
 * AccountLoginHelper, then goes to getCallBack(). A failure toasts and may reopen a prefilled
 * manual login page. currentTag, callBack and progressDialog are shared by all these paths.
 * onCreateView must bind the container before any page is shown.
 */
package com.jaltano.sdk.overseas.login.manager;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.common.util.RC4;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.login.iapi.LoginFragmentInterface;
import com.jaltano.sdk.overseas.login.iapi.LoginResultCallback;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.login.model.FacebookLoginModel;
import com.jaltano.sdk.overseas.login.model.GoogleLoginModel;
import com.jaltano.sdk.overseas.login.model.NaverLoginModel;
import com.jaltano.sdk.overseas.login.view.AutoLoginFragment;
import com.jaltano.sdk.overseas.login.view.ForgetPasswordView;
import com.jaltano.sdk.overseas.login.view.LoginActivityFragment;
import com.jaltano.sdk.overseas.login.view.LoginMethodFragment;
import com.jaltano.sdk.overseas.login.view.PhoneCodeFragment;
import com.jaltano.sdk.overseas.login.view.SelectLoginFragment;
import com.jaltano.sdk.overseas.login.view.SelectUserFragment;
import com.jaltano.sdk.overseas.login.view.SignUpPromptFragment;
import com.jaltano.sdk.overseas.login.view.protocol.PolicyPromptFragment;
import com.jaltano.sdk.overseas.login.view.protocol.UserProtocolFragment;
import com.jaltano.sdk.overseas.manager.BaseDialogFragment;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.floatwidget.view.FloatWidgetFragment;
import com.jaltano.sdk.overseas.floatwidget.view.usercenter.BindAccountFragment;
import com.jaltano.sdk.overseas.floatwidget.view.usercenter.BindEmailFragment;
import com.jaltano.sdk.overseas.statistics.ProtobufUploadData;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.GameSpiritFragment;
import com.jaltano.sdk.overseas.view.ProtocolView;
import com.jaltano.sdk.overseas.view.ShareActivitiesFragment;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.json.JSONObject;

/**
 * 用于解决存在多个登录表单间的通信
 */
public final class LoginFragmentManager extends BaseDialogFragment implements LoginFragmentInterface,
        LoginListener, LoginResultCallback {
    
    /**
     * Activity from the last showFragment call; toasts and the success window use it, so it stays
     * null until some page has been requested.
     */
    private Activity activity;
    /**
     * Child manager, plus a fresh transaction begun on every showFragment call and committed
     * inside the matching branch.
     */
    private FragmentManager fragManager;
    private FragmentTransaction fragTransaction;
    /**
     * Tag of the last requested page. It picks the first page in onCreateView and the fallback in
     * onLoginFail. An empty value falls to the default branch of showFragment.
     */
    private String currentTag = "";
    /**
     * Built once and reused; the null check in onCreateView keeps later view rebuilds from
     * re-registering listeners or re-adding pages.
     */
    private View rootView;
    
    /**
     * Every page transaction replaces into this container's id, so it must be bound before
     * showFragment runs.
     */
    private FrameLayout containerLayout;
    /**
     * Latest instance of each page, replaced on each showFragment for its tag; outside
     * showFragment only selectUserFragment is read, in onLoginFail.
     */
    private AutoLoginFragment autoLoginFragment;
    private SelectUserFragment selectUserFragment;
    private SelectLoginFragment selectLoginFragment;
    private LoginMethodFragment moreLoginFragment;
    private PhoneCodeFragment telVerifyFragment;
    private LoginActivityFragment loginFragment;
    private SignUpPromptFragment signUpPromptFragment;
    private FloatWidgetFragment floatWidgetFragment;
    private GameSpiritFragment gameSpiritFragment;
    private ProtocolView protocolView;
    /**
     * Deferred result built by the latest login success or account result and given to the
     * privacyProtocol page; null until one of those arrives. getCallBack(), not this field,
     * receives the final result.
     */
    private ICallback callBack;
    /**
     * Set after the first onCreateView, so the default branch of showFragment dismisses for an
     * unknown tag only once the view exists.
     */
    private boolean viewCreated = false;
    /**
     * One shared progress dialog: showDialog reuses it, closeDialog dismisses and clears it.
     */
    private ProgressDialog progressDialog;
    private BindAccountFragment bindAccountFragment;
    private ShareActivitiesFragment shareActivitiesFragment;
    /**
     * Back-stack entry names. The showFragment switch matches the same literal strings, so a value
     * changed here must change there too.
     */
    public static final class FragmentTags {
        private static String AUTO_LOGIN = "autoLogin";
        private static String SELECT_USER = "selectUser";
        private static String SELECT_LOGIN = "selectLogin";
        private static String MORE_LOGIN = "moreLogin";
        private static String TEL_VERIFY_NUM = "telVerifyNum";
        private static String LOGIN = "login";
        private static String SIGN_UP_PROMPT = "signUpPrompt";
        private static String FLOAT_WIDGET = "float_widget";
        private static String PRIVACY_PROTOCOL = "privacyProtocol";
        private static String PROTOCOL_VIEW = "protocolView";
        private static String BIND_EMAIL = "bindEmail";
        private static String USER_PROTOCOL = "userProtocol";
        private static String FORGET_PWD = "forgetPwd";
        private static String GAME_SPIRIT = "gameSpirit";
        private static String BIND_ACCOUNT = "bindAccount";
        private static String SHARE_ACT_DIALOG= "shareActDialog";
    }
    
    /**
     * Only records the tag; nothing is shown until onCreateView or reshowLoginPage reads it.
     */
    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    //首次启动的隐私协议提示所加载的用户协议页面
    public String loadProtocolUrl() {
        return ApiUrls.ApiEndpoints.AGREEMENT;
    }

    @Override
    protected int getLayoutResId() {
        // Layout that must contain the bn_os_frameLayout container looked up by bindContainer.
        return UIManager.getLayout(getActivity(), "bn_os_fragment_container");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // First build only; later calls return the same rootView with no setup.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                bindContainer();
                // Both roles point at this manager first; showing the autoLogin page hands them to
                // that page instead.
                LoginManager2.getInstance().setLoginListener(this);
                LoginManager2.getInstance().setCallback(this);
                //首次进入时初始化各第三方登录
                LoginManager2 loginManager = LoginManager2.getInstance();
                Activity currentActivity = getActivity();
                // The manager's activity acts as the guard: third-party logins are set up only
                // while it is still null, and it is set here.
                if (loginManager.activity == null) {
                    loginManager.activity = currentActivity;
                    FacebookLoginModel.getInstance().registerLoginCallback();
                    GoogleLoginModel.getInstance().init(currentActivity);
                    // Naver login is initialised only when the SDK type equals "Kr" exactly.
                    if (SdkInfo.getInstance().getSdkType(currentActivity).equals("Kr")) {
                        NaverLoginModel.getInstance().init(currentActivity);
                    }
                }
                // Shows the page for the tag set before display, with the stored bundle.
                showFragment(getActivity(), currentTag, getBundleInfo());
                setFragmentTagCallBack(this);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }

        // Set even after a failure, so a later unknown tag will dismiss.
        viewCreated = true;
        return rootView;
    }

    private void bindContainer(){
        containerLayout = (FrameLayout) rootView.findViewById(UIManager.getID(getActivity(), "bn_os_frameLayout"));
    }

    /**
     * Re-registers this manager with LoginManager2, re-inits it with the current activity and
     * shows the currentTag page again, without the third-party setup done in onCreateView.
     */
    private void reshowLoginPage(){
        LoginManager2.getInstance().setLoginListener(this);
        LoginManager2.getInstance().setCallback(this);
        LoginManager2.getInstance().init(getActivity());
        showFragment(getActivity(), currentTag, getBundleInfo());
        setFragmentTagCallBack(this);
    }

    @Override
    public void showFragment(Activity activity, String tag, Bundle bundle) {
        try {
            this.activity = activity;
            // Child manager, so pages live inside this dialog, not the host activity.
            this.fragManager = getChildFragmentManager();
            this.fragTransaction = fragManager.beginTransaction();
            setBundleInfo(bundle);
            currentTag = tag;
            switch (tag) {
                // The auto-login page reports to this manager through its own fields and also
                // takes over the LoginManager2 listener and callback while shown.
                case "autoLogin":
                    autoLoginFragment = new AutoLoginFragment();
                    autoLoginFragment.loginListener = this;
                    autoLoginFragment.callback = this;
                    LoginManager2.getInstance().setLoginListener(autoLoginFragment);
                    LoginManager2.getInstance().setCallback(autoLoginFragment);
                    fragTransaction.replace(containerLayout.getId(), autoLoginFragment);
                    fragTransaction.addToBackStack(FragmentTags.AUTO_LOGIN);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "selectUser":
                    selectUserFragment = new SelectUserFragment();
                    fragTransaction.replace(containerLayout.getId(), selectUserFragment);
                    fragTransaction.addToBackStack(FragmentTags.SELECT_USER);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "selectLogin":
                    selectLoginFragment = new SelectLoginFragment();
                    fragTransaction.replace(containerLayout.getId(), selectLoginFragment);
                    fragTransaction.addToBackStack(FragmentTags.SELECT_LOGIN);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "moreLogin":
                    moreLoginFragment = new LoginMethodFragment();
                    fragTransaction.replace(containerLayout.getId(), moreLoginFragment);
                    fragTransaction.addToBackStack(FragmentTags.MORE_LOGIN);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "telVerifyNum":
                    telVerifyFragment = new PhoneCodeFragment();
                    fragTransaction.replace(containerLayout.getId(), telVerifyFragment);
                    fragTransaction.addToBackStack(FragmentTags.TEL_VERIFY_NUM);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "login":
                    loginFragment = new LoginActivityFragment();
                    fragTransaction.replace(containerLayout.getId(), loginFragment);
                    fragTransaction.addToBackStack(FragmentTags.LOGIN);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "signUpPrompt":
                    signUpPromptFragment = new SignUpPromptFragment();
                    fragTransaction.replace(containerLayout.getId(), signUpPromptFragment);
                    fragTransaction.addToBackStack(FragmentTags.SIGN_UP_PROMPT);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "float_widget":
                    try {
                        //UI类型不为4时，悬浮窗靠左显示
                        if (SDKManager.getInstance().getSdkUiType() != 4) {
                            setGravity(Gravity.START);
                        }
                        // The dialog's enter and exit animation depends on orientation.
                        if (ScreenUtils.isLandscape(getActivity())) {
                            getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(), "bn_os_float_widget_anim_style_l"));
                        } else {
                            getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(), "bn_os_float_widget_anim_style_p"));
                        }
                        floatWidgetFragment = new FloatWidgetFragment();
                        fragTransaction.replace(containerLayout.getId(), floatWidgetFragment);
                        fragTransaction.addToBackStack(FragmentTags.FLOAT_WIDGET);
                        fragTransaction.commitAllowingStateLoss();
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case "privacyProtocol":
                    // Gets whatever callBack the latest login result stored, so it must be shown
                    // after that assignment or it receives null.
                    PolicyPromptFragment policyPromptFragment = new PolicyPromptFragment();
                    policyPromptFragment.setCallback(callBack);
                    disableBackPress(false);
                    fragTransaction.replace(containerLayout.getId(), policyPromptFragment);
                    fragTransaction.addToBackStack(FragmentTags.PRIVACY_PROTOCOL);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "protocolView":
                    protocolView = new ProtocolView();
                    disableBackPress(false);
                    fragTransaction.replace(containerLayout.getId(), protocolView);
                    fragTransaction.addToBackStack(FragmentTags.PROTOCOL_VIEW);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "bindEmail":
                    setGravity(Gravity.START);
                    BindEmailFragment bindEmailFragment = new BindEmailFragment();
                    fragTransaction.replace(containerLayout.getId(), bindEmailFragment);
                    fragTransaction.addToBackStack(FragmentTags.BIND_EMAIL);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "userProtocol":
                    UserProtocolFragment userProtocolFragment = new UserProtocolFragment();
                    fragTransaction.replace(containerLayout.getId(), userProtocolFragment);
                    fragTransaction.addToBackStack(FragmentTags.USER_PROTOCOL);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "forgetPwd":
                    ForgetPasswordView forgetPasswordView = new ForgetPasswordView();
                    fragTransaction.replace(containerLayout.getId(), forgetPasswordView);
                    fragTransaction.addToBackStack(FragmentTags.FORGET_PWD);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "gameSpirit":
                    gameSpiritFragment = new GameSpiritFragment();
                    fragTransaction.replace(containerLayout.getId(), gameSpiritFragment);
                    fragTransaction.addToBackStack(FragmentTags.GAME_SPIRIT);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "bindAccount":
                    // The local hides the field of the same name; both end up holding this one new
                    // instance.
                    BindAccountFragment bindAccountFragment = new BindAccountFragment();
                    this.bindAccountFragment = bindAccountFragment;
                    fragTransaction.replace(containerLayout.getId(), bindAccountFragment);
                    fragTransaction.addToBackStack(FragmentTags.BIND_ACCOUNT);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                case "shareActDialog":
                    shareActivitiesFragment = new ShareActivitiesFragment();
                    fragTransaction.replace(containerLayout.getId(), shareActivitiesFragment);
                    fragTransaction.addToBackStack(FragmentTags.SHARE_ACT_DIALOG);
                    fragTransaction.commitAllowingStateLoss();
                    break;
                // Unknown or empty tags show nothing and dismiss only after the view exists. For
                // example, "" during the first onCreateView leaves the dialog open with an empty
                // container.
                default:
                    if (viewCreated) {
                        dismiss();
                    }
                    break;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            ProtobufUploadData.getInstance().uploadCustomErrInfo("登陆模块异常-showFragment", e);
        }
    }

    //LoginListener的回调
    //账号密码登录成功的回调
    @Override
    public void onLoginSuccess(final String sid, final String userName, String uid, final String msg) {
        // Hides progress and stores the uid, then waits for the privacy step. When that finishes,
        // the callback shows the success window, sends code 0 with a result built from "bn", sid
        // and msg to getCallBack(), and dismisses.
        closeDialog();
        try {
            // The uid arrives RC4-encoded with the pay sign as key. It is decoded before the
            // privacy step, so UserInfo holds it even if that step never completes.
            UserInfo.getInstance().setUid(RC4.decodeRC4(uid, SDKManager.getInstance().getPaySign()));
            // Kept in the field so the privacyProtocol page built in showFragment can receive it.
            callBack = new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    AccountLoginHelper.getInstance().showLoginSuccessWindow(activity);
                    getCallBack().onFinished(0, AccountLoginHelper.getInstance().buildLoginResult("bn", sid, msg));
                    dismiss();
                }
            };
            AccountLoginHelper.getInstance().showPrivacyProtocol(LoginFragmentManager.this, userName, callBack);
        } catch (final Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    //账号密码登录取消的回调
    @Override
    public void onLoginCancel() {
        // Cancel hides progress and toasts, but leaves the dialog on its current page.
        closeDialog();
        MyCommon.showText(activity, UIManager.getText("bn_os_login_cancel"));
    }

    //账号密码登录失败的回调
    @Override
    public void onLoginFail(String errorMsg) {
        closeDialog();
        // Localized failure text, with the error appended after " , " when present; "timeout"
        // gives "<fail text> , timeout".
        String msg = UIManager.getText("bn_os_login_fail");
        if (!TextUtils.isEmpty(errorMsg)) {
            msg = msg + " , " + errorMsg;
        }
        //包含 ret=2| 的错误不做提示
        if(errorMsg == null || !errorMsg.contains("ret=2|")) {
            MyCommon.showText(activity, msg);
        }
        // After a failed auto-login, the saved auto-login data prefills a manual page with back
        // hidden. UI type 4 opens the plain login page and other types the select-login page. The
        // saved data is then cleared.
        if (currentTag.equals("autoLogin")) {
            String userName = AccountLoginHelper.getInstance().getAutoLoginInfo("userName");
            String type = AccountLoginHelper.getInstance().getAutoLoginInfo("type");
            String tel = AccountLoginHelper.getInstance().getAutoLoginInfo("tel");
            String areaCode = AccountLoginHelper.getInstance().getAutoLoginInfo("areaCode");
            Bundle bundle = new Bundle();
            bundle.putString("userName", userName);
            bundle.putString("areaCode", areaCode);
            bundle.putString("tel", tel);
            bundle.putString("type", type);
            bundle.putBoolean("hideBack", true);
            if (SDKManager.getInstance().getSdkUiType() == 4) {
                showFragment(getActivity(), FragmentTags.LOGIN, bundle);
            } else {
                showFragment(getActivity(), FragmentTags.SELECT_LOGIN, bundle);
            }
            AccountLoginHelper.getInstance().clearAutoLoginInfo();
        }
        // showFragment above has already changed currentTag, so this branch never runs in the same
        // call as the autoLogin one. A selectUser failure with a chosen name reopens the manual
        // page for that account.
        if (currentTag.equals("selectUser") && !TextUtils.isEmpty(selectUserFragment.getUserName())) {
            Bundle bundle = new Bundle();
            bundle.putString("userName", selectUserFragment.getUserName());
            bundle.putString("type", "userName");
            // The selected user map must hold loginType, and for phone accounts also areaCode and
            // tel, since each is read with toString; phone accounts switch type from userName to
            // phone.
            if (selectUserFragment.getSelectedUser().get("loginType").toString().equals("phone")) {
                bundle.putString("type", "phone");
                bundle.putString("areaCode", selectUserFragment.getSelectedUser().get("areaCode").toString());
                bundle.putString("tel", selectUserFragment.getSelectedUser().get("tel").toString());
            }
            if (SDKManager.getInstance().getSdkUiType() == 4) {
                showFragment(getActivity(), FragmentTags.LOGIN, bundle);
            } else {
                showFragment(getActivity(), FragmentTags.SELECT_LOGIN, bundle);
            }
        }
    }

    //账号登录结果的回调
    @Override
    public void onAccountLoginResult(int resultCode, String sid, String userName, String pass, String uid, final String msg) {
        // Toasts the server message at once, then waits for the privacy step like onLoginSuccess.
        // When that finishes, the callback dismisses, stores the uid and routes the result.
        closeDialog();
        MyCommon.showText(activity, msg);
        try {
            callBack = new ICallback() {
                @Override
                public void onFinished(int code, JSONObject data) {
                    dismiss();
                    // Decoded only after the privacy step and dismiss, unlike onLoginSuccess,
                    // which decodes first.
                    UserInfo.getInstance().setUid(RC4.decodeRC4(uid, SDKManager.getInstance().getPaySign()));
                    // A resultCode of 0 outside auto-login sends name, sid, pass and msg to the
                    // sign-up prompt along with getCallBack(). Any other code, or auto-login,
                    // reports code 0 directly. For example, 0 on the login page shows the prompt,
                    // while 1 reports straight away.
                    if (resultCode == 0 && !currentTag.equals(FragmentTags.AUTO_LOGIN)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", userName);
                        bundle.putString("sid", sid);
                        bundle.putString("pass", pass);
                        bundle.putString("msg", msg);
                        AccountLoginHelper.getInstance().showSignUpPrompt(getActivity(), bundle, getCallBack());
                    } else {
                        getCallBack().onFinished(0, AccountLoginHelper.getInstance().buildLoginResult("bn", sid, msg));
                    }
                    // Shown on both branches, after the result is handed on.
                    AccountLoginHelper.getInstance().showLoginSuccessWindow(activity);
                }
            };
            AccountLoginHelper.getInstance().showPrivacyProtocol(LoginFragmentManager.this, userName, callBack);
        } catch (final Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    //登录过程中错误的回调
    @Override
    public void onAccountLoginFail(String errorMsg) {
        // Unlike onLoginFail, it never changes page. errorMsg must be non-null because contains is
        // called on it.
        closeDialog();
        //包含 ret=2| 的错误不做提示
        if(!errorMsg.contains("ret=2|")) {
            MyCommon.showText(activity, errorMsg);
        }
    }

    @Override
    public void onCallback(int status, JSONObject result) {
        try {
            closeDialog();
            dismiss();
            getCallBack().onFinished(status, result);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog(String msg) {
        try {
            if(progressDialog != null){
                progressDialog.setMessage(msg);
            }else{
                progressDialog = ProgressDialog.show(getActivity(), null, msg, true, false);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void closeDialog() {
        try {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
