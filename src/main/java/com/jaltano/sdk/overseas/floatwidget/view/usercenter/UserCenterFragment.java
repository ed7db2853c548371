/*
 * Shows the signed-in user's account panel inside the floating widget. It inflates one of two
 * layouts depending on the SDK UI type and fills in the user name, a login-type suffix on the
 * title, the email binding label and the SDK version from the shared UserInfo singleton. It then
 * asks BindModel for fresh account data behind a loading dialog. Every click goes through one
 * onClick that matches the view id and either opens a child screen on the parent
 * FloatWidgetFragment, builds and opens a forum URL, logs out, or restores purchases through the
 * store picked by the payment type setting. bindViews must run before updateUserInfo and refresh,
 * because both write into the views it looks up.
 */
package com.jaltano.sdk.overseas.floatwidget.view.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.buy.manager.GooglePlayManager;
import com.jaltano.sdk.overseas.buy.manager.OneStoreManager;
import com.jaltano.sdk.overseas.buy.manager.SamsungPayManager;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.data.SdCardDataManager;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.FloatWidgetView;
import com.jaltano.sdk.overseas.floatwidget.model.BindModel;
import com.jaltano.sdk.overseas.floatwidget.view.FloatWidgetFragment;
import com.jaltano.sdk.overseas.iapi.ICallback;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.jaltano.sdk.overseas.view.webview.WebViewManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered as the click listener for every actionable view, so each click reaches the single
 * onClick below.
 */
public final class UserCenterFragment extends SdkFragment implements View.OnClickListener {

    /**
     * Prefixed to log messages with no separator, so each message reads as the tag followed
     * directly by the text.
     */
    String tag = "UserCenterFragment";

    private TextView titleText;
    private TextView userNameText;
    TextView emailText;

    private TextView phoneText;
    private TextView sdkVersionText;
    private Button logoutButton;
    private FloatWidgetFragment floatWidget;
    private RelativeLayout changePassLayout;
    private RelativeLayout bindAccountLayout;
    private TextView bindText;
    private RelativeLayout resumptionLayout;

    private Button closeButton;

    private RelativeLayout bindEmailLayout;

    private String userName;
    private String email;

    private String loginType;

    private View rootView;
    private Button bbsButton;

    private String thirdName;

    /**
     * Cached from SDKManager in getLayoutResId and onCreateView. The value 4 selects the alternate
     * layout, the only one with a forum button, and onClick checks this value before touching
     * bbsButton.
     */
    private int sdkUiType;
    private RelativeLayout bindPhoneLayout;
    private ArrayList<String> items = new ArrayList<>();

    /**
     * Resolves the layout resource by name through UIManager, using the same two names as
     * onCreateView. It also refreshes sdkUiType as a side effect.
     */
    protected int getLayoutResId() {
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        if (sdkUiType == 4) {
            return UIManager.getLayout(getActivity(), "bn_os_fragment_float_user_center_legend");
        }
        return UIManager.getLayout(activity, "bn_os_fragment_float_user_center");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView is kept across onCreateView calls, so the tree is inflated, bound and
            // filled only once. Later calls return the same views with whatever text they
            // currently hold.
            if (rootView == null) {
                sdkUiType = SDKManager.getInstance().getSdkUiType();
                if (sdkUiType == 4) {
                    rootView = inflater.inflate(UIManager.getLayout(getActivity(), "bn_os_fragment_float_user_center_legend"), null);
                } else {
                    rootView = inflater.inflate(UIManager.getLayout(activity, "bn_os_fragment_float_user_center"), null);
                }
                bindViews();
                updateUserInfo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    /**
     * Looks up each view id by resource name through UIManager and attaches this fragment as the
     * click listener. bbsButton is looked up only for UI type 4, because the other layout does not
     * contain it.
     */
    private void bindViews() {
        titleText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_game_user_title"));
        userNameText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
        emailText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_email_text"));
        phoneText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_phone_text"));
        sdkVersionText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_sdk_version"));
        logoutButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_logout"));
        closeButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_close"));

        changePassLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_change_pass"));
        bindEmailLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_bind_email"));
        bindPhoneLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_bind_phone"));
        bindAccountLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_bind_account"));

        bindText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_bind_text"));

        resumptionLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_resumption_purchase"));

        if (sdkUiType == 4) {
            bbsButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_open_bbs"));
            bbsButton.setOnClickListener(this);
        }

        logoutButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        changePassLayout.setOnClickListener(this);
        changePassLayout.setOnClickListener(this);
        bindEmailLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        bindAccountLayout.setOnClickListener(this);

        resumptionLayout.setOnClickListener(this);
    }

    /**
     * Fills the views from cached UserInfo first, so the panel shows data at once. It then starts
     * a server request whose result can only mark the email as bound.
     */
    private void updateUserInfo() {
        floatWidget = getFloatWidgetFragment();
        /**
         * 是否要显示关闭按钮
         */
        updateCloseButtonVisibility();

        // The phone row is forced visible only when the phone view flag is set; otherwise it keeps
        // the visibility the layout gives it.
        if (SDKManager.getInstance().isPhoneView()) {
            bindPhoneLayout.setVisibility(View.VISIBLE);

        }
        loginType = UserInfo.getInstance().getLoginType();
        userName = UserInfo.getInstance().getUserName();
        email = UserInfo.getInstance().getEmail();
        thirdName = UserInfo.getInstance().getThirdName();

        /**
         * 显示sdk版本号
         */
        sdkVersionText.setText(UIManager.getText("bn_os_sdk_verison") + " : " + "v" + SDKManager.getInstance().getSDKVersion());
        // A null login type makes this string switch throw NullPointerException, which
        // onCreateView's catch turns into the loading-failed toast.
        switch (loginType) {
            case "email":
                /**
                 * 如果以email的方式登陆，第一个显示email
                 */
                if (!TextUtils.isEmpty(email)) {
                    userNameText.setText(email);
                    emailText.setText(UIManager.getText("bn_os_tv_is_bind"));
                } else {
                    userNameText.setText(userName);
                    emailText.setText(UIManager.getText("bn_os_tv_no_bind"));
                }
                break;
            // Third-party logins append the provider name to the current title, show the
            // provider-side name and hide the email binding row. onClick also refuses email
            // binding for these types. The suffix is added only once, because this method runs
            // only when rootView is first built.
            case "facebook":
                /**
                 * 如果是用facebook的话，显示facebook客户的用户名，不显示邮箱
                 */
                titleText.setText(titleText.getText() + " ( " + "Facebook" + " )");
                userNameText.setText(thirdName);
                emailText.setText("");
                bindEmailLayout.setVisibility(View.GONE);
                break;
            case "google":
                /**
                 * 如果是用google的话，显示google客户的用户名，不显示邮箱
                 */
                titleText.setText(titleText.getText() + " ( " + "Google" + " )");
                userNameText.setText(thirdName);
                emailText.setText("");
                bindEmailLayout.setVisibility(View.GONE);
                break;
            case "naver":
                titleText.setText(titleText.getText() + " ( " + "Naver" + " )");
                userNameText.setText(thirdName);
                emailText.setText("");
                bindEmailLayout.setVisibility(View.GONE);
                break;
            // Any other login type, phone included, shows the plain user name and leaves the email
            // label as the layout sets it.
            default:
                userNameText.setText(userName);
                break;
        }
        // The dialog is closed by requestUserInfo's callback on every path, whether the call
        // succeeds, fails or throws.
        showDialog("Loading......");
        requestUserInfo();
    }

    /**
     * 再次选中账号区时重新获取账号信息
     */
    public void refresh() {
        // Before onCreateView has built the views there is nothing to update, so nothing is
        // requested.
        if (rootView != null) {
            showDialog("Loading......");
            requestUserInfo();
        }
    }

    /**
     * Sends the current user name and token. Views change only when the result code is 1 and the
     * response has a content object. A non-empty mail switches the email label to bound, but an
     * empty one never switches it back to not bound. A third_info array, when present, is stored
     * through SdCardDataManager.
     */
    private void requestUserInfo() {
        BindModel.getInstance().getUserInfo(UserInfo.getInstance().getUserName(), UserInfo.getInstance().getToken(), new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject data) {
                try {
                    // Any other result code leaves the views unchanged and only closes the dialog.
                    if (resultCode == 1) {
                        JSONObject json = data.optJSONObject("content");
                        if (json == null) {
                            Log.d(tag + "getUserInfoApi data Json is null");
                            closeDialog();
                            return;
                        }
                        String mail = json.optString("mail", "");
                        if (!TextUtils.isEmpty(mail)) {
                            emailText.setText(UIManager.getText("bn_os_tv_is_bind"));
                        }

                        JSONArray thirdInfo = json.optJSONArray("third_info");
                        if (thirdInfo != null) {
                            SdCardDataManager.getInstance().saveThirdTypes(thirdInfo);
                        }
                    }
                    closeDialog();
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                    closeDialog();
                }
                closeDialog();
            }
        });
    }


    /**
     * Compares the clicked id with each bound view's id in turn. The close, forum, logout,
     * password, email and purchase-restore branches return at once.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == closeButton.getId()) {
            FloatWidgetView.getInstance().dismissDialog();
            return;
        }

        // The UI type is tested first, and && short-circuits, so bbsButton, which is null for the
        // other layout, is never dereferenced there.
        if (sdkUiType == 4 && id == bbsButton.getId()) {
            HashMap roleInfo = SDKManager.getInstance().getRole_info();
            String url = InitData.getInitData().getContent().getBbs_url();
            String anchor = "";
            // The anchor is cut off so the query can go before it. For example, "base?x=1#top"
            // becomes url "base?x=1" and anchor "#top"; only the part right after the first '#' is
            // kept.
            boolean isAnchor = url.contains("#");
            if (isAnchor) {
                Log.d(tag + "有锚点");
                String[] split = url.split("#");
                url = split[0];
                anchor = "#" + split[1];
            }
            // Checked after the split, so a URL of just "#top" splits into "" and "top", leaves
            // url empty and opens nothing.
            if (TextUtils.isEmpty(url)) {
                Log.d(tag + "bbsUrl is empty");
                return;
            }

            try {
                /**
                 * 角色信息参数
                 */
                String roleInfoParam = "";
                /**
                 * 用户信息参数
                 */
                String userInfoParam = "";
                // Role parameters are added only when the game has reported role info. Each value
                // is read by short key and converted with toString, so a missing key throws. That
                // is caught below, and url is then opened without any added parameters and without
                // its anchor.
                if (roleInfo != null) {
                    // STEP reference carry user and role information
                    roleInfoParam = "&game_role_id=" + URLEncoder.encode(roleInfo.get("rid").toString(), "UTF-8");
                    roleInfoParam = roleInfoParam + "&game_role_name=" + URLEncoder.encode(roleInfo.get("rn").toString(), "UTF-8");
                    roleInfoParam = roleInfoParam + "&service_id=" + URLEncoder.encode(roleInfo.get("sid").toString(), "UTF-8");
                    roleInfoParam = roleInfoParam + "&game_role_level=" + URLEncoder.encode(roleInfo.get("rl").toString(), "UTF-8");
                    roleInfoParam = roleInfoParam + "&service_name=" + URLEncoder.encode(roleInfo.get("sn").toString(), "UTF-8");
                }
                // User parameters lead the query and role parameters follow. Every value is
                // URL-encoded as UTF-8.
                userInfoParam = "user_id=" + URLEncoder.encode(UserInfo.getInstance().getUid(), "UTF-8");
                userInfoParam = userInfoParam + "&app_id=" + URLEncoder.encode(SdkInfo.getInstance().getAppID(activity), "UTF-8");
                userInfoParam = userInfoParam + "&access_token=" + URLEncoder.encode(UserInfo.getInstance().getToken(), "UTF-8");
                userInfoParam = userInfoParam + "&sdkv=" + URLEncoder.encode(SDKManager.getInstance().getSDKVersion(), "UTF-8");
                userInfoParam = userInfoParam + "&gv=" + URLEncoder.encode(SDKManager.getInstance().getGameVersion(), "UTF-8");
                userInfoParam = userInfoParam + "&os=" + URLEncoder.encode("android", "UTF-8");
                userInfoParam = userInfoParam + roleInfoParam;

                // Joins with '&' when the base already has a query. For example, "base?x=1"
                // becomes "base?x=1&user_id=…#top", while "base" becomes "base?user_id=…#top".
                if (url.contains("?")) {
                    url = url + "&" + userInfoParam + anchor;
                } else {
                    url = url + "?" + userInfoParam + anchor;
                }
                // the query carries the access token, so only the part before it is logged
                Log.d(tag + "url:" + url.split("\\?")[0]);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.d(tag + e.getMessage());
            }
            // Runs even when building the parameters failed, with whatever url holds at that
            // point.
            WebViewManager.getInstance().showFullScreeWebView(activity, url);
            return;
        }

        // Shows the logout label as a toast, closes the widget dialog, clears the cached user and
        // then reports result code 6 with a success message to the game's login callback, if one
        // is set.
        if (id == logoutButton.getId()) {
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_btn_logout"));
            FloatWidgetView.getInstance().dismissDialog();
            // STEP clear user cache
            UserInfo.getInstance().onLogout();
            // STEP prompt callback
            if (OverseasSDK.getInstance().getLoginCallBack() != null) {
                OverseasSDK.getInstance().getLoginCallBack().onFinished(6, MyCommon.jsonMsg(UIManager.getText("bn_os_logout_success")));
            }
            return;
        }

        if (id == changePassLayout.getId()) {
            // Password change is refused for phone and third-party logins. For other types the
            // parent widget must exist to host ChangePasswordFragment.
            if (loginType.equals("phone") || loginType.equals("facebook") || loginType.equals("google") || loginType.equals("naver")) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_login_type_not_support"));
                return;
            }
            if (floatWidget != null) {
                ChangePasswordFragment changePassword = new ChangePasswordFragment();
                floatWidget.showChildFragment(changePassword, "changePwd");
            } else {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_open_chg_pwd_error"));
            }
            return;
        }

        if (id == bindEmailLayout.getId()) {

            if (loginType.equals("facebook") || loginType.equals("google") || loginType.equals("naver")) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_login_type_not_support"));
                return;
            }
            if (floatWidget != null) {
                // Chooses the bind or unbind screen from the email stored in UserInfo at click
                // time, not from the label text shown in the panel.
                if (TextUtils.isEmpty(UserInfo.getInstance().getEmail())) {
                    BindEmailFragment bindEmail = new BindEmailFragment();
                    floatWidget.showChildFragment(bindEmail, "bindEmail");
                } else {
                    BindEmailFragment2 unBindEmail = new BindEmailFragment2();
                    floatWidget.showChildFragment(unBindEmail, "unBindEmail");
                }
            } else {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_open_bind_email_error"));
            }
            return;
        }

        if (id == bindPhoneLayout.getId()) {
            if (loginType.equals("facebook") || loginType.equals("google") || loginType.equals("naver")) {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_login_type_not_support"));
                return;
            }
            if (floatWidget != null) {
                // Same choice for the phone, made from the phone number stored in UserInfo when
                // the row is clicked.
                if (TextUtils.isEmpty(UserInfo.getInstance().getPhone())) {
                    BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
                    floatWidget.showChildFragment(bindPhoneFragment, "bindPhone");
                } else {
                    BindPhoneFragment2 numFragment = new BindPhoneFragment2();
                    floatWidget.showChildFragment(numFragment, "unBindPhone");
                }
            } else {
                MyCommon.showText(getActivity(), UIManager.getText("bn_os_open_bind_email_error"));
            }

        }

        // Opens the third-account binding screen for every login type, without the login-type
        // check used by the other binding rows.
        if (id == bindAccountLayout.getId()) {
            BindThirdAccountFragment bindThirdAccountFragment = new BindThirdAccountFragment();
            floatWidget.showChildFragment(bindThirdAccountFragment, "bindThirdAccount");
        }

        if (id == resumptionLayout.getId()) {
            // Maps the configured payment type to a store: "1" uses the Google Play query, "2" and
            // "3" use the other two store managers. Any other value leaves switchCase at -1 and
            // nothing is started.
            String sdkPaymentType = SdkInfo.getInstance().getSdkPaymentType(getActivity());
            int switchCase=-1;
            switch (sdkPaymentType) {
                case "1":
                    switchCase =0;
                    break;
                case "2":
                    switchCase =1;
                    break;
                case "3":
                    switchCase =2;
                    break;
            }
            if (switchCase==0) {
                // google支付
                GooglePlayManager.getInstance().queryPurchases(true);
            } else if (switchCase==1) {
                // onestore
                OneStoreManager.getInstance().restorePurchases(true);
            } else if (switchCase==2) {
                // 三星支付
                SamsungPayManager.getInstance().queryPurchases(true);
            }
            return;
        }
    }

    /**
     * 绑定状态更新
     */
    public void updateBindState(String email, String phone) {
        // Unlike requestUserInfo, this can switch the email label back to not bound. The phone
        // label is updated only when the phone view flag is set. Errors, such as a call made
        // before the views are bound, are printed and swallowed.
        try {
            if (!TextUtils.isEmpty(email)) {
                emailText.setText(UIManager.getText("bn_os_tv_is_bind"));
            } else {
                emailText.setText(UIManager.getText("bn_os_tv_no_bind"));
            }
            if (SDKManager.getInstance().isPhoneView()) {
                if (!TextUtils.isEmpty(phone)) {
                    phoneText.setText(UIManager.getText("bn_os_tv_is_bind"));
                } else {
                    phoneText.setText(UIManager.getText("bn_os_tv_no_bind"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否显示关闭按钮
     */
    public void updateCloseButtonVisibility() {
        // Hides the close button in landscape and shows it in portrait. updateUserInfo calls this
        // when the panel is first built, and errors such as an unbound button are printed and
        // ignored.
        try {
            if (ScreenUtils.isLandscape(activity)) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


}
