/*
 * Builds the login screen, a two-page pager with login on page 0 and email sign-up on page 1, plus
 * tab buttons, a sliding underline, a protocol checkbox and links to the protocol and
 * forgot-password screens. onCreateView inflates the layout once and caches it in rootView,
 * running initViews and then initPages. onViewCreated then sets pageWidth and the underline width,
 * which the pager's scroll listener reads. uiType is read while choosing the layout and decides
 * whether the logo row or the grid of other login types is wired; the page and checkbox listeners
 * keep branching on it. Activity results are passed to LoginManager2.
 */
package com.jaltano.sdk.overseas.login.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.login.adapter.MyFragmentPagerAdapter;
import com.jaltano.sdk.overseas.login.manager.LoginManager2;
import com.jaltano.sdk.overseas.manager.InitManager;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页面
 */
public final class LoginActivityFragment extends SdkFragment implements View.OnClickListener{
    private Button backButton;
    private Button closeButton;
    private Button userLoginButton;
    private Button userRegButton;
    public TextView protocolText;
    public TextView forgetPwdView;
    private MyViewPager viewPager;

    private RelativeLayout logoLayout;
    public CheckBox protocolCheckBox;
    public View divider;
    private UserLoginFragment loginFragment;
    public EmailSignUpFragment registerFragment;
    /**
     * Prefix put in front of every log line from this class.
     */
    private String TAG = "[LoginActivityFragment]:";
    /**
     * initPages fills this in order login then sign-up, so list index equals pager position, which
     * onClick and onPageSelected rely on.
     */
    private List<Fragment> pageFragments = new ArrayList<>();

    /**
     * Starts true and changes only through the checkbox listener; callers read it through
     * isProtocolChecked.
     */
    boolean protocolChecked = true;
    /**
     * Last position reported by onPageSelected, starting at 0; onPageScrolled uses it to tell
     * which way the pager is moving.
     */
    int currentPage;
    /**
     * Set in updateProtocolMargin to 280dp in pixels; it stays 0 until onViewCreated runs.
     */
    int pageWidth;
    // ui 类型，4 使用 legend 布局
    int uiType;
    LinearLayout otherLoginLayout;
    private GridView otherLoginGrid;
    /**
     * Each map supplies "image" and "text" to the grid adapter and "type" to selectLoginType.
     */
    List<HashMap<String, Object>> loginTypeList;
    /**
     * Kept after onDestroyView, so a later onCreateView returns the same view without inflating or
     * wiring again.
     */
    private View rootView;
    private SimpleAdapter loginTypeAdapter;

    public boolean isProtocolChecked() {
        return protocolChecked;
    }

    /**
     * Also stores the SDK UI type in uiType as a side effect, so initViews must run after this
     * call.
     */
    private int getLoginLayoutId(){
        uiType = SDKManager.getInstance().getSdkUiType();
        if(uiType == 4){
            return UIManager.getLayout(activity, "bn_os_fragment_user_login_activity_legend");
        }
        return UIManager.getLayout(activity,"bn_os_fragment_user_login_activity");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Errors here are caught and reported so a bad divider layout does not stop the screen
            // from showing.
            updateProtocolMargin();
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // If the first build throws, a toast is shown, the dialog is dismissed, the error is
            // reported, and whatever rootView holds is returned, which is null if inflation
            // failed.
            if(rootView == null) {
                rootView = inflater.inflate(getLoginLayoutId(), null);
                // initViews must come first because initPages uses backButton, forgetPwdView,
                // viewPager and divider.
                initViews();
                initPages();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    private void initViews() {
        backButton = (Button)rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
        closeButton = (Button)rootView.findViewById(UIManager.getID(activity, "bn_os_btn_close"));
        userLoginButton = (Button)rootView.findViewById(UIManager.getID(activity, "bn_os_btn_user_login"));
        userRegButton = (Button)rootView.findViewById(UIManager.getID(activity, "bn_os_btn_user_reg"));

        if(uiType != 4){
            logoLayout = (RelativeLayout)rootView.findViewById(UIManager.getID(activity, "bn_os_layout_logo"));
            // INVISIBLE instead of GONE keeps a slot, and LayoutParams.height is in raw pixels, so
            // the slot is 16px whatever the density.
            if (SdkInfo.getInstance().getShowBnLogo(activity).equals("false")) {
                ViewGroup.LayoutParams mLayoutParams = logoLayout.getLayoutParams();
                mLayoutParams.height = 16;// 控件的高强制设成16
                logoLayout.setLayoutParams(mLayoutParams);
                logoLayout.setVisibility(View.INVISIBLE);
            }
        }

        if(uiType == 4){
            otherLoginLayout = (LinearLayout)rootView.findViewById(UIManager.getID(activity, "bn_os_ll_user_login_other_login_layout"));
            otherLoginGrid = (GridView)rootView.findViewById(UIManager.getID(activity, "bn_os_gv_user_login_activity_list"));
            otherLoginLayout.setVisibility(View.VISIBLE);
            // The same range is fetched twice, once for this log line and once for the list below.
            Log.d(TAG+ InitManager.getInstance().getLoginListRange(0,2));
            loginTypeList = InitManager.getInstance().getLoginListRange(0,2);
            // Binds each map's "image" to the icon view and "text" to the label view of the legend
            // item layout.
            loginTypeAdapter = new SimpleAdapter(activity,
                    loginTypeList,
                    UIManager.getLayout(activity,"bn_os_login_type_item_legend"),
                    new String[]{"image", "text"},
                    new int[]{UIManager.getID(activity, "bn_os_iv_login_type"),
                            UIManager.getID(activity, "bn_os_tv_text") }
            );
            otherLoginGrid.setAdapter(loginTypeAdapter);
            otherLoginGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectLoginType(loginTypeList.get(position).get("type").toString());
                }
            });
            Log.d(TAG+loginTypeList.toString());
        }

        protocolText = (TextView)rootView.findViewById(UIManager.getID(activity, "bn_os_btn_user_protocol"));
        forgetPwdView = (TextView)rootView.findViewById(UIManager.getID(activity, "bn_os_btn_forgetpwd"));
        viewPager = (MyViewPager)rootView.findViewById(UIManager.getID(activity, "bn_os_viewPager_login_fragment"));

        protocolCheckBox = (CheckBox)rootView.findViewById(UIManager.getID(activity, "bn_os_box_user_protocol"));
        divider = rootView.findViewById(UIManager.getID(activity, "bn_os_view_line"));

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        userLoginButton.setOnClickListener(this);
        userRegButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
    }

    /**
     * Maps a type string to an action; "mail" and unknown strings do nothing. Facebook and Google
     * are given this fragment, Naver the activity, and "phone" opens the selectLogin screen with
     * type=phone in its bundle.
     */
    public void selectLoginType(String logType){
        switch (logType){
            case "quickreg":
                LoginManager2.getInstance().signUpAuto(false);
                break;
            case "phone":
                Bundle bundle = new Bundle();
                bundle.putString("type", "phone");
                showFragment(getActivity(),"selectLogin", bundle);
                break;
            case "facebook":
                LoginManager2.getInstance().loginWithFacebook(this);
                break;
            case "google":
                LoginManager2.getInstance().loginWithGoogle(this);
                break;
            case "naver":
                LoginManager2.getInstance().loginWithNaver(activity);
                break;
            case "mail":
                break;
            default:
        }
    }

    /**
     * Each call appends to pageFragments, so it must run only once; the rootView check in
     * onCreateView ensures this.
     */
    private void initPages() {
        loginFragment = new UserLoginFragment();
        registerFragment = new EmailSignUpFragment();
        pageFragments.add(loginFragment);
        pageFragments.add(registerFragment);

        forgetPwdView.setVisibility(View.VISIBLE);

        // A true "hideBack" flag hides the back button while keeping its space, and the whole
        // bundle is handed on to the login page.
        if (getFragmentBundle() != null) {
            if (getFragmentBundle().containsKey("hideBack")) {
                if (getFragmentBundle().getBoolean("hideBack")) {
                    backButton.setVisibility(View.INVISIBLE);
                }
            }

            loginFragment.setChildFragmentBundle(getFragmentBundle());
        }

        ItemAdapter_Fragment adapter = new ItemAdapter_Fragment(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the underline by half the page width per tab while swiping. With pageWidth
                // 560, going from page 0 at offset 0.5 gives 0.5*280 + 0 = 140; going back from
                // page 1 at position 0 with offset 0.75 gives -0.25*280 + 280 = 210.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
                if (currentPage == 0 && position == 0) {
                    params.leftMargin = (int) (positionOffset * (pageWidth / 2.0) + currentPage * (pageWidth / 2));
                } else if (currentPage == 1 && position == 0) {
                    params.leftMargin = (int) (-(1 - positionOffset) * (pageWidth / 2.0) + currentPage * (pageWidth / 2));
                } else if (currentPage == 1 && position == 1) {
                    params.leftMargin = (int) (positionOffset * (pageWidth / 2.0) + currentPage * (pageWidth / 2));
                } else if (currentPage == 2 && position == 1) {
                    params.leftMargin = (int) (-(1 - positionOffset) * (pageWidth / 2.0) + currentPage * (pageWidth / 2));
                }
                // When no branch matches, the unchanged params are set again.
                divider.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Errors in this listener are only printed, not reported like the other catch
                    // blocks.
                    currentPage = position;
                    switch (position) {
                        case 0:{
                            // On the login page the sign-up code field and send button are hidden;
                            // page 1 restores them to registerFragment.codeVisibility.
                            registerFragment.codeEdit.setVisibility(View.GONE);
                            registerFragment.sendCodeButton.setVisibility(View.GONE);
                            forgetPwdView.setVisibility(View.VISIBLE);
                            protocolText.setText(UIManager.getText("bn_os_user_protocol_text"));
                            if(uiType == 4){
                                otherLoginLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case 1: {
                            registerFragment.codeEdit.setVisibility(registerFragment.codeVisibility);
                            registerFragment.sendCodeButton.setVisibility(registerFragment.codeVisibility);
                            forgetPwdView.setVisibility(View.GONE);
                            // Sign-up page puts the agree text and a space before the protocol
                            // text; page 0 shows the protocol text alone.
                            protocolText.setText(UIManager.getText("bn_os_agree_text") + " " + UIManager.getText("bn_os_user_protocol_text"));
                            if(uiType == 4){
                                otherLoginLayout.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // Besides recording the state, only the checkbox background changes; the checked drawable
        // has a legend variant for uiType 4, the unchecked one is shared.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                protocolChecked = isChecked;
                if (isChecked) {
                    if(uiType == 4){
                        protocolCheckBox.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_s_checkbox_user_icon_2_legend"));
                    }else {
                        protocolCheckBox.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_s_checkbox_user_icon_2"));
                    }
                } else {
                    protocolCheckBox.setBackgroundResource(UIManager.getDrawable(activity, "bn_os_n_checkbox_user_icon"));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view's id against the stored views; the tab buttons only move the
        // pager, and onPageSelected then updates the labels.
        int vid = view.getId();
        if (vid == backButton.getId()) {
            onBack();
        } else if (vid == closeButton.getId()) {
            // Closing reports result code 2 with the cancel text wrapped by MyCommon.jsonMsg.
            onCallback(2, MyCommon.jsonMsg(UIManager.getText("bn_os_login_cancel")));
        } else if (vid == userLoginButton.getId()) {
            viewPager.setCurrentItem(0);
        } else if (vid == userRegButton.getId()) {
            viewPager.setCurrentItem(1);
        } else if (vid == protocolText.getId()) {
            showFragment(getActivity(), "userProtocol", null);
        } else if (vid == forgetPwdView.getId()) {
            showFragment(getActivity(), "forgetPwd", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result is forwarded to LoginManager2, whatever the request code; failures are
            // reported, not thrown.
            LoginManager2.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    private void updateProtocolMargin() {
        // Fixed at 280dp rather than the measured pager width. At density 2 this is 560px, so the
        // underline is 280px, one tab wide.
        pageWidth = UIManager.dip2px(getActivity(), 280.0F);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
        params.width = pageWidth / 2;
        divider.setLayoutParams(params);
    }

    /**
     * rootView is not cleared here, which is what lets onCreateView reuse it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void goBack() {
        onBack();
    }

    /**
     * Serves the fragment instances it was given, in list order; getItem returns the same instance
     * on each call for a position.
     */
    public class ItemAdapter_Fragment extends MyFragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();

        public ItemAdapter_Fragment(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            // Replaces the empty list from the field initializer with the caller's list, so both
            // share one list.
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
