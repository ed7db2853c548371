/*
 * Shows the login-method chooser and sends each choice to a login call, another fragment, or a
 * phone-code request. onCreateView builds rootView once. It picks the phone-number layout for ui
 * type 2 or a bundle type of "phone", and otherwise the login-type grid, which ui type 3 pairs
 * with a separate Google button when Google is listed. It then applies flags and prefill values
 * from the fragment bundle. Clicks reach onClick, loginByType and the three listener classes,
 * which call back into this fragment's loginTypes, showFragment and loginByType. The chosen layout
 * is recorded in loginLayoutType, which onClick and onDestroyView read again.
 */
package com.jaltano.sdk.overseas.login.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.common.util.AssetsUtils;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.manager.InitManager;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.SelectAreaCodeView;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 切换选择登录界面fragment
 */
public final class SelectLoginFragment extends SdkFragment implements View.OnClickListener {

    private Button backButton;
    private Button closeButton;
    private SimpleAdapter adapter;
    private LinearLayout loginTypeLayout;
    private LinearLayout googleLoginLayout;
    /**
     * Built once by onCreateView and returned on every later call; initViews and
     * applyBundleArguments look widgets up in it, so it must be set before either runs.
     */
    private View rootView;


    private GridView loginListView;
    /**
     * Entries shown in the grid, read by position on item clicks and scanned by hasLoginType;
     * every entry needs a "type" key, because its value is dereferenced without a null check. It
     * is package-private so LoginItemClickListener can read it.
     */
    List<HashMap<String, Object>> loginTypes;
    private Button moreLoginButton;
    private View lineView;
    /**
     * Bound only when the phone-number layout is used (ui type 2 or phone mode) and null
     * otherwise, which is why onClick tests the mode before comparing these ids.
     */
    private RelativeLayout fastRegLayout, fbLoginLayout, moreLoginLayout;
    private EditText phoneEditText;
    private SelectAreaCodeView areaCodeView;
    private Button nextButton;
    private RelativeLayout contentLayout;
    private RelativeLayout logoLayout;
    private TextView titleView;
    private RelativeLayout telViewLayout;
    /**
     * Set to 2 only by getLayoutId; onClick and onDestroyView combine it with the ui type to tell
     * which widgets were bound.
     */
    private int loginLayoutType = 1;//1:list, 2:tel

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Setup runs once per fragment instance; a later call returns the same rootView
            // without binding widgets again or re-reading the bundle.
            if (rootView == null) {
                int layoutId;
                // getLayoutId tests this same condition, so calling it here always yields the tel
                // layout and also sets loginLayoutType to 2.
                if (SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode()) {//新h5UI
                    layoutId = getLayoutId();
                } else {
                    layoutId = UIManager.getLayout(activity, "bn_os_fragment_select_login_list");
                }
                rootView = inflater.inflate(layoutId, null);
                backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
                closeButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_close"));
                lineView = rootView.findViewById(UIManager.getID(activity, "bn_os_view_line"));
                loginListView = rootView.findViewById(UIManager.getID(activity, "bn_os_gv_login_list"));

                logoLayout = rootView.findViewById(UIManager.getID(activity, "bn_os_layout_logo"));
                titleView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_title"));
                telViewLayout = rootView.findViewById(UIManager.getID(activity, "bn_os_layout_tel_view"));

                String showBnLogo = SdkInfo.getInstance().getShowBnLogo(activity);

                // Only the exact string "false" hides the logo and shows the title instead; a null
                // value throws and ends in the catch block below.
                if (showBnLogo.equals("false")) {
                    //隐藏Bnlogo
                    if (SDKManager.getInstance().getSdkUiType() == 1 && !isPhoneMode()) {
                        // With the logo hidden, the title sits on top, so the first body widget is
                        // anchored below it: the grid for ui types 1 and 3, and the phone block
                        // for ui type 2 or phone mode.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginListView.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
                        loginListView.setLayoutParams(layoutParams);
                    } else if (SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode()) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) telViewLayout.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
                        telViewLayout.setLayoutParams(layoutParams);
                    } else if (SDKManager.getInstance().getSdkUiType() == 3||isPhoneMode()) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginListView.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
                        loginListView.setLayoutParams(layoutParams);
                    }
                    logoLayout.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    logoLayout.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                }

                backButton.setOnClickListener(this);
                closeButton.setOnClickListener(this);

                // The phone-number widgets exist only in the tel layout, which is inflated under
                // this same condition.
                if (SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode()) {
                    fastRegLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_btn_fast_reg"));
                    fbLoginLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_btn_fb_login"));
                    moreLoginLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_btn_more_login"));
                    phoneEditText = (EditText) rootView.findViewById(UIManager.getID(activity, "bn_os_etx_tel_num"));
                    areaCodeView = (SelectAreaCodeView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_tel_area_code"));
                    nextButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_next"));
                    contentLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_view"));
                    loginTypeLayout = (LinearLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_login_type"));
                    // Phone mode shows only the phone entry: the content and login-type rows are
                    // hidden.
                    if (isPhoneMode()) {
                        areaCodeView.setShowNum(3);
                        contentLayout.setVisibility(View.GONE);
                        loginTypeLayout.setVisibility(View.GONE);
                    }
                    areaCodeView.init(this);

                    fastRegLayout.setOnClickListener(this);
                    fbLoginLayout.setOnClickListener(this);
                    moreLoginLayout.setOnClickListener(this);
                    // Clicks on these views all land in onClick, which tells them apart by id.
                    areaCodeView.setOnClickListener(this);
                    nextButton.setOnClickListener(this);
                }

                // Grid setup runs for ui type 1 outside phone mode and for ui type 3; ui type 1 in
                // phone mode uses the tel layout and skips the grid.
                if (SDKManager.getInstance().getSdkUiType() == 1 && !isPhoneMode()) {//老UI
                    setupLoginTypeList();
                }

                if (SDKManager.getInstance().getSdkUiType() == 3) {//google原生
                    // Ui type 3 fetches range (0, 3) itself. When Google is among the entries it
                    // moves out of the grid onto its own button; otherwise the plain list setup
                    // runs and fetches the list again.
                    loginTypes = InitManager.getInstance().getLoginListRange(0, 3);
                    if (hasLoginType("google")){
                        //如果又google，则移除goole label
                        for (int i = 0; i < loginTypes.size(); i++) {
                            // Google entries hit by this scan are removed from loginTypes so the
                            // grid shows the other methods, and the Google button below stands in
                            // for them.
                            if (loginTypes.get(i).get("type").equals("google")) {
                                loginTypes.remove(i);
                            }
                        }
                        // The adapter maps each entry's "image" and "text" values onto the icon
                        // and label views of the item layout.
                        adapter = new SimpleAdapter(activity, loginTypes, UIManager.getLayout(activity, "bn_os_login_type_item"), new String[]{"image", "text"}, new int[]{UIManager.getID(activity, "bn_os_iv_login_type"), UIManager.getID(activity, "bn_os_tv_text")});

                        adapter.notifyDataSetChanged();
                        // Fixed at 3 columns here, whereas setupLoginTypeList sets 3 only when
                        // there are fewer than 4 entries.
                        loginListView.setNumColumns(3);

                        googleLoginLayout = (LinearLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_show_google_login_layout"));
                        moreLoginButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_more_login"));

                        Button googleLoginBtn = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_google_login_square"));
                        // The custom font is optional; without it the button keeps its default
                        // typeface.
                        Typeface typeface = AssetsUtils.getInstance().getGoogleLoginFonts();
                        if (typeface!=null){
                            googleLoginBtn.setTypeface(typeface);
                        }
                        googleLoginBtn.setOnClickListener(new GoogleLoginClickListener(this));

                        View otherLoginBtn = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_other_login"));
                        otherLoginBtn.setOnClickListener(new OtherLoginClickListener(this));

                        // In this mode the more-login button and its divider are hidden, and the
                        // other-login button takes their place; its listener picks the login or
                        // moreLogin fragment by sdk type.
                        lineView.setVisibility(View.GONE);
                        moreLoginButton.setVisibility(View.GONE);
                        googleLoginLayout.setVisibility(View.VISIBLE);

                        loginListView.setAdapter(adapter);
                        // LoginItemClickListener indexes host.loginTypes by position, so
                        // loginTypes must stay the same list object the adapter was given, or taps
                        // would hit the wrong entry.
                        loginListView.setOnItemClickListener(new LoginItemClickListener(this));
                    }else{
                        setupLoginTypeList();
                    }
                }

                // Either hideBack or isAutoReg set to true hides the back button; if both keys are
                // absent or false it stays visible.
                if (getFragmentBundle() != null) {
                    //如果flag为hideBack，则隐藏返回按钮
                    if (getFragmentBundle().containsKey("hideBack")) {
                        boolean hideBack = getFragmentBundle().getBoolean("hideBack");
                        if (hideBack) {
                            backButton.setVisibility(View.GONE);
                        }
                    }
                    //如果flag为autoReg，则说明当前处于自动注册，需隐藏返回按钮
                    if (getFragmentBundle().containsKey("isAutoReg")) {
                        boolean hideBack = getFragmentBundle().getBoolean("isAutoReg");
                        if (hideBack) {
                            backButton.setVisibility(View.GONE);
                        }
                    }
                    // A type of email or userName forwards straight to the login fragment with
                    // this same bundle, and phone pre-fills the number and area code; an empty or
                    // other type changes nothing here.
                    if (getFragmentBundle().containsKey("type")) {
                        String type = getFragmentBundle().getString("type");
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equals("email") || type.equals("userName")) {
                                showFragment(getActivity(),"login",getFragmentBundle());
                            } else if (type.equals("phone")) {
                                // A type of "phone" also makes isPhoneMode true, so phoneEditText
                                // and areaCodeView were bound above.
                                if (getFragmentBundle().containsKey("tel")) {  //电话号码
                                    String tel = getFragmentBundle().getString("tel");
                                    if (!TextUtils.isEmpty(tel)) {
                                        //填充电话号码
                                        phoneEditText.setText(tel);
                                    }
                                }
                                if (getFragmentBundle().containsKey("areaCode")) {  //电话好吗前区号
                                    String areaCode = getFragmentBundle().getString("areaCode");
                                    if (!TextUtils.isEmpty(areaCode)) {
                                        //填充电话号码前区号
                                        areaCodeView.setAreaCode(areaCode);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (Throwable e) {
            // Any setup failure is printed, reported and shown as a load-failure message. The
            // returned rootView may then be null or only partly set up; if it is non-null, the
            // next call will not repeat setup.
            e.printStackTrace();
            // Closes a progress dialog if one is open, so a failed page does not leave it showing.
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    /**
     * Picks the tel layout for ui type 2 or phone mode and records that in loginLayoutType;
     * otherwise it picks the list layout and leaves loginLayoutType at 1.
     */
    private int getLayoutId(){
        int layoutId;
        if (SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode()) {//新h5UI
            layoutId = UIManager.getLayout(activity, "bn_os_fragment_select_login_tel");
            loginLayoutType = 2;
        } else {
            layoutId = UIManager.getLayout(activity, "bn_os_fragment_select_login_list");
        }
        return layoutId;
    }

    /**
     * Adds nothing beyond the base class; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Repeats onCreateView's widget lookup, logo and title placement, and phone-widget binding
     * against rootView; it needs rootView inflated and, for the phone widgets, the tel layout.
     */
    private void initViews(){
        backButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
        closeButton = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_close"));
        lineView = rootView.findViewById(UIManager.getID(activity, "bn_os_view_line"));
        loginListView = rootView.findViewById(UIManager.getID(activity, "bn_os_gv_login_list"));

        logoLayout = rootView.findViewById(UIManager.getID(activity, "bn_os_layout_logo"));
        titleView = rootView.findViewById(UIManager.getID(activity, "bn_os_tv_title"));
        telViewLayout = rootView.findViewById(UIManager.getID(activity, "bn_os_layout_tel_view"));

        String showBnLogo = SdkInfo.getInstance().getShowBnLogo(activity);

        if (showBnLogo.equals("false")) {
            //隐藏Bnlogo
            if (SDKManager.getInstance().getSdkUiType() == 1 && !isPhoneMode()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginListView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
                loginListView.setLayoutParams(layoutParams);
            } else if (SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) telViewLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
                telViewLayout.setLayoutParams(layoutParams);
            } else if (SDKManager.getInstance().getSdkUiType() == 3||isPhoneMode()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginListView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
                loginListView.setLayoutParams(layoutParams);
            }
            logoLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            logoLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        if (SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode()) {
            fastRegLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_btn_fast_reg"));
            fbLoginLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_btn_fb_login"));
            moreLoginLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_btn_more_login"));
            phoneEditText = (EditText) rootView.findViewById(UIManager.getID(activity, "bn_os_etx_tel_num"));
            areaCodeView = (SelectAreaCodeView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_tel_area_code"));
            nextButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_next"));
            contentLayout = (RelativeLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_view"));
            loginTypeLayout = (LinearLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_login_type"));
            if (isPhoneMode()){
                areaCodeView.setShowNum(3);
                contentLayout.setVisibility(View.GONE);
                loginTypeLayout.setVisibility(View.GONE);
            }
            areaCodeView.init(this);

            fastRegLayout.setOnClickListener(this);
            fbLoginLayout.setOnClickListener(this);
            moreLoginLayout.setOnClickListener(this);
            areaCodeView.setOnClickListener(this);
            nextButton.setOnClickListener(this);
        }
    }

    /**
     * Linear scan for an entry whose "type" equals the argument; e.g. with types [facebook,
     * google], a search for "google" returns true on the second entry. loginTypes must already be
     * set.
     */
    private boolean hasLoginType(String type){
        for (int i=0;i<loginTypes.size();i++){
            if (loginTypes.get(i).get("type").equals(type)){
                return true;
            }
        }
        return false;
    }

    /**
     * Repeats the list setup and bundle handling that onCreateView does after binding widgets. It
     * uses backButton, lineView, loginListView and, for a phone bundle, phoneEditText and
     * areaCodeView, so initViews must run first.
     */
    private void applyBundleArguments(){
        if (SDKManager.getInstance().getSdkUiType() == 1 && !isPhoneMode()) {//老UI
            setupLoginTypeList();
        }

        if (SDKManager.getInstance().getSdkUiType() == 3) {//google原生
            loginTypes = InitManager.getInstance().getLoginListRange(0, 3);
            if (hasLoginType("google")){
                //如果又google，则移除goole label
                for (int i = 0; i < loginTypes.size(); i++) {
                    if (loginTypes.get(i).get("type").equals("google")) {
                        loginTypes.remove(i);
                    }
                }
                adapter = new SimpleAdapter(activity, loginTypes, UIManager.getLayout(activity, "bn_os_login_type_item"), new String[]{"image", "text"}, new int[]{UIManager.getID(activity, "bn_os_iv_login_type"), UIManager.getID(activity, "bn_os_tv_text")});

                adapter.notifyDataSetChanged();
                loginListView.setNumColumns(3);

                googleLoginLayout = (LinearLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_show_google_login_layout"));
                moreLoginButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_more_login"));

                Button googleLoginBtn = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_google_login_square"));
                Typeface typeface = AssetsUtils.getInstance().getGoogleLoginFonts();
                if (typeface!=null){
                    googleLoginBtn.setTypeface(typeface);
                }
                googleLoginBtn.setOnClickListener(new GoogleLoginClickListener(this));

                View otherLoginBtn = rootView.findViewById(UIManager.getID(activity, "bn_os_btn_other_login"));
                otherLoginBtn.setOnClickListener(new OtherLoginClickListener(this));

                lineView.setVisibility(View.GONE);
                moreLoginButton.setVisibility(View.GONE);
                googleLoginLayout.setVisibility(View.VISIBLE);

                loginListView.setAdapter(adapter);
                loginListView.setOnItemClickListener(new LoginItemClickListener(this));
            }else{
                setupLoginTypeList();
            }
        }

        if (getFragmentBundle() != null) {
            //如果flag为hideBack，则隐藏返回按钮
            if (getFragmentBundle().containsKey("hideBack")) {
                boolean hideBack = getFragmentBundle().getBoolean("hideBack");
                if (hideBack) {
                    backButton.setVisibility(View.GONE);
                }
            }
            //如果flag为autoReg，则说明当前处于自动注册，需隐藏返回按钮
            if (getFragmentBundle().containsKey("isAutoReg")) {
                boolean hideBack = getFragmentBundle().getBoolean("isAutoReg");
                if (hideBack) {
                    backButton.setVisibility(View.GONE);
                }
            }
            if (getFragmentBundle().containsKey("type")) {
                String type = getFragmentBundle().getString("type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("email") || type.equals("userName")) {
                        // Passes the same bundle on, so the login fragment receives the type and
                        // any other keys.
                        showFragment(getActivity(),"login",getFragmentBundle());
                    } else if (type.equals("phone")) {
                        if (getFragmentBundle().containsKey("tel")) {  //电话号码
                            String tel = getFragmentBundle().getString("tel");
                            if (!TextUtils.isEmpty(tel)) {
                                //填充电话号码
                                phoneEditText.setText(tel);
                            }
                        }
                        if (getFragmentBundle().containsKey("areaCode")) {  //电话好吗前区号
                            String areaCode = getFragmentBundle().getString("areaCode");
                            if (!TextUtils.isEmpty(areaCode)) {
                                //填充电话号码前区号
                                areaCodeView.setAreaCode(areaCode);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Fills the grid for list mode: HK gets range (0, 2), other sdk types get (0, 3), and the
     * more-login button shows only when more methods exist. rootView, lineView and loginListView
     * must be bound first.
     */
    private void setupLoginTypeList(){
        if (SdkInfo.getInstance().getSdkType(activity).equals("HK")) {
            loginTypes = InitManager.getInstance().getLoginListRange(0, 2);
        } else {
            loginTypes = InitManager.getInstance().getLoginListRange(0, 3);
        }

        adapter = new SimpleAdapter(activity, loginTypes, UIManager.getLayout(activity, "bn_os_login_type_item"), new String[]{"image", "text"}, new int[]{UIManager.getID(activity, "bn_os_iv_login_type"), UIManager.getID(activity, "bn_os_tv_text")});
        // Fewer than 4 entries get 3 columns; e.g. 2 HK entries still sit in a 3-column grid with
        // one cell empty. With 4 or more, the column count is left as it was.
        if (loginTypes.size() < 4) {
            loginListView.setNumColumns(3);
        }

        adapter.notifyDataSetChanged();

        // The size of range (0, -1) decides below whether the more-login button and divider
        // appear.
        List<HashMap<String, Object>> allLoginTypes = InitManager.getInstance().getLoginListRange(0, -1);
        moreLoginButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_more_login"));
        // The arrow is appended to the button's current text, so each call on the same view adds
        // one more.
        moreLoginButton.setText(moreLoginButton.getText() + " >");
        moreLoginButton.setOnClickListener(this);

        // HK shows the button when more than 3 entries exist, so 3 hides it and 4 shows it. Other
        // sdk types need at least 4 entries and no username entry in the grid; e.g. 5 entries with
        // username among those shown keep it hidden.
        if (SdkInfo.getInstance().getSdkType(activity).equals("HK")) {
            if (allLoginTypes.size() > 3) {
                lineView.setVisibility(View.VISIBLE);
                moreLoginButton.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
                moreLoginButton.setVisibility(View.GONE);
            }
        } else {
            if (allLoginTypes.size() >= 4 && !hasLoginType("username")) {
                lineView.setVisibility(View.VISIBLE);
                moreLoginButton.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
                moreLoginButton.setVisibility(View.GONE);
            }
        }

        loginListView.setAdapter(adapter);

        googleLoginLayout = (LinearLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_show_google_login_layout"));
        // The separate Google button belongs to ui type 3 and stays hidden in the plain list.
        googleLoginLayout.setVisibility(View.GONE);
        // Same lookup as LoginItemClickListener: the tapped position indexes loginTypes, and that
        // entry's type string picks the login path.
        loginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loginByType(loginTypes.get(position).get("type").toString());
            }
        });
    }

    /**
     * Dispatches by view id. Back and close come first because every layout binds them; each later
     * branch tests the mode before comparing ids, so widgets bound only in the other layout are
     * not reached.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == backButton.getId()) {
            goBack();
        } else if (viewId == closeButton.getId()) {
            onCallback(2, MyCommon.jsonMsg(UIManager.getText("bn_os_login_cancel")));
        } else if ((SDKManager.getInstance().getSdkUiType() == 1 || SDKManager.getInstance().getSdkUiType() == 3) && !isPhoneMode() && loginLayoutType == 1 && viewId == moreLoginButton.getId()) {
            // For Kr, a grid of at most 4 entries with no username opens the login fragment
            // directly; e.g. [google, facebook, phone] goes to login. A grid holding username, or
            // any other sdk type, opens moreLogin.
            if (SdkInfo.getInstance().getSdkType(activity).equals("Kr") && loginTypes.size() <= 4 && !hasLoginType("username")) {
                showFragment(getActivity(), "login",null);
            } else {
                showFragment(getActivity(),"moreLogin",null);
            }
        } else if (SDKManager.getInstance().getSdkUiType() == 2 && viewId == fastRegLayout.getId()) {
            loginByType("quickreg");
        } else if (SDKManager.getInstance().getSdkUiType() == 2 && viewId == fbLoginLayout.getId()) {
            loginByType("facebook");
        } else if (SDKManager.getInstance().getSdkUiType() == 2 && viewId == moreLoginLayout.getId()) {
            showFragment(getActivity(),"moreLogin",null);
        } else if ((SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode() || loginLayoutType == 2) && viewId == areaCodeView.getId()) {
            areaCodeView.showView(null);
        } else if ((SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode() || loginLayoutType == 2) && viewId == nextButton.getId()) {
            // Both the number and the area code must be non-empty before a request is sent; if
            // either is empty, only a message is shown.
            final String phone = phoneEditText.getText().toString();
            final String code = areaCodeView.getCode();
            if (TextUtils.isEmpty(phone)) {
                MyCommon.showText(activity,activity.getString(UIManager.getString(activity,"bn_os_phone_is_null")));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                MyCommon.showText(activity,activity.getString(UIManager.getString(activity,"bn_os_area_code_is_null")));
                return;
            }
            showDialog(activity.getString(UIManager.getString(activity,"bn_os_sending_in")));

            // Inside the anonymous callback, this would refer to the callback itself, so the
            // fragment is captured as self.
            final SelectLoginFragment self = this;
            // Requests a code for purpose "phonereg"; the progress dialog opened above is closed
            // on both success and failure.
            LoginManager2.getInstance().sendPhoneCode(code, phone, "phonereg", new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int requestCode, Call call, Response response, Object o) {
                    self.closeDialog();
                    Bundle args = new Bundle();
                    // Area and code are read from the view again when the reply arrives, while the
                    // number is the value captured at click time. The callback's result object
                    // goes into "type" as a string for the telVerifyNum fragment.
                    args.putString("area", areaCodeView.getArea());
                    args.putString("area_code", areaCodeView.getCode());
                    args.putString("tel_num", phone);
                    args.putString("type", String.valueOf(o));
                    showFragment(activity,"telVerifyNum",args);
                    MyCommon.showText(self.activity,activity.getString(UIManager.getString(activity,"bn_os_send_success")));
                }

                @Override
                public void onFailure(int requestCode, Call call, String message) {
                    self.closeDialog();
                    MyCommon.showText(self.activity,message);
                }
            });
        }
    }

    /**
     * Maps a login-type string to its action. Google, Facebook, Naver and quick sign-up start
     * through LoginManager2, with a progress dialog for all but Naver. Phone reopens this fragment
     * in phone mode, and username and mail open the login fragment. An unknown type does nothing,
     * and a null type throws when switched on.
     */
    public void loginByType(String type) {
        switch (type) {
            case "google":
                showDialog(UIManager.getText("bn_os_login_in"));
                LoginManager2.getInstance().loginWithGoogle(this);
                break;
            case "facebook":
                showDialog(UIManager.getText("bn_os_login_in"));
                LoginManager2.getInstance().loginWithFacebook(this);
                break;
            case "naver":
                LoginManager2.getInstance().loginWithNaver(activity);
                break;
            case "quickreg":
                showDialog(UIManager.getText("bn_os_fast_sign_up_in"));
                LoginManager2.getInstance().signUpAuto(false);
                break;
            // The bundle's "phone" type makes isPhoneMode true in the new instance, which then
            // inflates the tel layout.
            case "phone": {
                Bundle bundle = new Bundle();
                bundle.putString("type", "phone");
                showFragment(getActivity(), "selectLogin",bundle);
                break;
            }
            case "username":
                showFragment(getActivity(), "login",null);
                break;
            case "mail":
                showFragment(getActivity(), "login",null);
                break;
        }
    }

    /**
     * True only when the fragment bundle exists and its "type" value equals "phone"; because it
     * uses get, a non-String value counts as false.
     */
    private boolean isPhoneMode() {
        return getFragmentBundle() !=null &&
                getFragmentBundle().containsKey("type") &&
                "phone".equals(getFragmentBundle().get("type"));
    }

    @Override
    public void onDestroyView() {
        if (SDKManager.getInstance().getSdkUiType() == 2 || isPhoneMode() || loginLayoutType == 2) {//新h5UI
            // Closes the area-code popup if it is still showing, so it does not stay up after the
            // view is torn down.
            if (areaCodeView != null && areaCodeView.isShown()) {
                areaCodeView.closePopupWindow();
            }
        }
        //移除手机模式的type标记
        if (SDKManager.getInstance().getSdkUiType() == 1 && isPhoneMode() && loginLayoutType == 2) {//老UI
            getFragmentBundle().remove("type");
        }
        super.onDestroyView();
    }

    private void goBack() {
        onBack();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards every activity result to LoginManager2 after the base class handles it; a failure
     * there is printed and reported, not rethrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LoginManager2.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }
}
