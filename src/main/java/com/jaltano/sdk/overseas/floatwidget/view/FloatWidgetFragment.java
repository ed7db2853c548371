/*
 * Builds the content of the floating-widget dialog: a strip of tab buttons beside or below a frame
 * that holds one child page at a time. onCreateView reads the orientation and inflates one of two
 * layouts chosen by SDK UI type. initViews then creates the buttons, lays them out for that
 * orientation and fills urls from the init data's float settings. Each click goes through
 * selectTab to update the highlight, then opens either the native account page or a shared web
 * child page that gets a type and a URL. onStart sizes and animates the parent dialog, and
 * onConfigurationChanged rebuilds the strip in place while keeping the selected tab.
 */
package com.jaltano.sdk.overseas.floatwidget.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.floatwidget.FloatWidgetView;
import com.jaltano.sdk.overseas.floatwidget.view.usercenter.UserCenterFragment;
import com.jaltano.sdk.overseas.login.manager.LoginFragmentManager;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.network.ApiUrls;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * Tab index 0 to 4 is shared by typeButtons, urls and the index given to each FloatButton, so
 * urls[i] always belongs to typeButtons[i]; activity and dialogFragment are inherited from the
 * superclass.
 */
public final class FloatWidgetFragment extends SdkFragment implements View.OnClickListener {

    /**
     * 横屏左部功能类型列表布局
     */
    private LinearLayout typeLayout;
    /**
     * 正文容器布局
     */
    private FrameLayout contentLayout;
    /**
     * 横屏左部功能类型列表与正文区域分割线
     */
    private View dividerView;

    /**
     * 账号区域
     */
    private FloatButton userCenterButton;
    /**
     * 礼品区域
     */
    private FloatButton giftButton;
    /**
     * 活动区域
     */
    private FloatButton exerciseButton;
    /**
     * 论坛区域
     */
    private FloatButton forumButton;
    /**
     * 客服区域
     */
    private FloatButton serviceButton;

    /**
     * 横竖屏判定
     */
    private boolean landscape = false;
    /**
     * 横竖屏区分布局
     */
    private View contentView;

    /**
     * 左边的功能列表按钮
     */
    private FloatButton[] typeButtons = new FloatButton[5];
    /**
     * 功能开关
     */
    private String[] urls = {"", "", "", "", ""};
    /**
     * 可见的按钮个数
     */
    private int visibleButtonCount = 0;
    /**
     * 选中的按钮角标
     */
    private int selectedIndex = 0;

    // start addFragmentChild
    private FragmentManager childFragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * The one web child page that every URL-backed tab reuses; null means the next openChildPage
     * creates a new page and commits it into the frame.
     */
    private ChildFragment personalCenterPage;

    /**
     * Created on the first native account click and kept, so that selectTab and goBack can refresh
     * it later.
     */
    private UserCenterFragment userCenterPage; //账号区页面
    private ChildFragment giftPage; //礼品区页面
    private ChildFragment exercisePage; //活动区页面
    private ChildFragment forumPage; //游戏论坛页面
    private ChildFragment servicePage; //客服区页面
    private ChildFragment spareChildPage;
    // end addFragmentChild
    private int sdkUiType;

    private int getLayoutId() {
        // 先获取ui样式，决定加载对应的布局文件
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        return sdkUiType == 4 ? UIManager.getLayout(activity, "bn_os_fragment_float_widget_landscape_1_legend")
                : UIManager.getLayout(activity, "bn_os_fragment_float_widget_landscape_1");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Any orientation other than landscape or portrait leaves landscape at its previous
            // value, which is false on first creation.
            final int orientation = getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                landscape = false;
            }
            // 正文布局
            contentView = inflater.inflate((sdkUiType = SDKManager.getInstance().getSdkUiType()) == 4 ?
                    UIManager.getLayout(activity, "bn_os_fragment_float_widget_landscape_1_legend")
                    : UIManager.getLayout(activity, "bn_os_fragment_float_widget_landscape_1"), null);
            // Must run after inflation because every view lookup goes through contentView, and it
            // reads the sdkUiType that was just set.
            initViews();
            //如果是横屏的界面
            if (landscape) {
                // Half the screen width, e.g. 1080 px on a screen 2160 px wide; onStart adds the
                // 50 dp tab column on top of this for the dialog width.
                contentLayout.getLayoutParams().width = ScreenUtils.getScreenWidth(getActivity()) / 2;
            }
            // A simulated click opens tab 0 through onClick, so the frame is not empty on first
            // show.
            userCenterButton.performClick();
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure while building closes the whole dialog, shows the load-failure text and
            // reports the error; contentView is still returned and stays null if inflation itself
            // threw.
            if(dialogFragment!=null){
                dialogFragment.dismiss();
            }
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
        return contentView;
    }

    /**
     * 初始化各个区域标识View
     */
    private void initViews() {
        // Reset because initViews runs again on every configuration change, and this count drives
        // the weight sum below.
        visibleButtonCount = 0;
        typeLayout = contentView.findViewById(UIManager.getID(activity, "bn_os_layout_float_type"));
        contentLayout = contentView.findViewById(UIManager.getID(activity, "bn_os_frame_layout_float_content"));
        dividerView = contentView.findViewById(UIManager.getID(activity, "bn_os_view_line"));
        // Style 4 hides the strip and divider, but the buttons are still created and wired; the
        // layout methods then give the content frame wrap-content size.
        if (sdkUiType == 4) {//大气风味隐藏侧边栏
            dividerView.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
        }
        // New buttons are built on each call, so onClick and selectTab always work on the current
        // set.
        userCenterButton = new FloatButton(getActivity(), 0, landscape);
        giftButton = new FloatButton(getActivity(), 1, landscape);
        exerciseButton = new FloatButton(getActivity(), 2, landscape);
        forumButton = new FloatButton(getActivity(), 3, landscape);
        serviceButton = new FloatButton(getActivity(), 4, landscape);
        
        // The layout methods need all three views found above, because their rules refer to each
        // other's ids.
        if (landscape) {
            layoutLandscape();
        } else {
            layoutPortrait();
        }
        //将五个按钮存放在数组中
        typeButtons = new FloatButton[]{userCenterButton, giftButton, exerciseButton, forumButton, serviceButton};
        // The account button is always the first child, whatever the settings contain.
        typeLayout.addView(userCenterButton);
        for (int i = 0; i < typeLayout.getChildCount(); i++) {
            int id = typeLayout.getChildAt(i).getId();
            int id2 = userCenterButton.getId();
        }

        // Each setting id is 1-based: id n stores its URL in urls[n-1]. Only ids 2 to 4 add a
        // button in this loop. Id 1 just turns the account tab into a web page, and id 5 just sets
        // the service URL, because those two buttons are always added.
        if (InitData.getInitData().getContent().getFloat_setting() != null) {
            int size = InitData.getInitData().getContent().getFloat_setting().size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    try {
                        //循环取出各个url
                        //string转int ID
                        int id = Integer.valueOf(InitData.getInitData().getContent().getFloat_setting().get(i).getId());
                        //只有存在url的情况下才显示按钮
                        String url = InitData.getInitData().getContent().getFloat_setting().get(i).getUrl();
                        // An empty or null URL skips the entry, which leaves tabs 2 to 4 hidden
                        // and tabs 1 and 5 on their defaults.
                        if (!TextUtils.isEmpty(url)) {
                            // An id outside 1 to 5 throws here, and a non-numeric id throws in
                            // Integer.valueOf; the catch below logs it and the loop goes on to the
                            // next entry.
                            urls[id - 1] = url;
                            //ID不等于1 用户中心那项不加进去判断
                            if (id > 1 && id < 5) {
                                // A repeated id finds its button already in the strip, so the
                                // button is neither added nor counted twice.
                                if (!containsView(typeButtons[id - 1])) {
                                    visibleButtonCount++;
                                    typeLayout.addView(typeButtons[id - 1]);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Log.d("FloatWidget FloatButtonView Add Fail !!!");
                    }
                }
                // The +2 stands for the account and service buttons that are always present; e.g.
                // URLs for ids 2 and 4 give visibleButtonCount 2 and a weight sum of 4. With no
                // float_setting list, no weight sum is set here.
                typeLayout.setWeightSum(visibleButtonCount + 2);
            } else {
                typeLayout.setWeightSum(2);
            }
        }

        // Added after the loop so that the service button is always last.
        typeLayout.addView(serviceButton);

        // All five get the listener, even the ones left out of the strip.
        userCenterButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        exerciseButton.setOnClickListener(this);
        forumButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
    }

    /**
     * 检查布局中是否包含这个View
     */
    private boolean containsView(View view) {
        // Matches by view id rather than by reference, and scans the whole strip; an empty strip
        // gives false.
        boolean b = false;
        for (int i = 0; i < typeLayout.getChildCount(); i++) {
            if (typeLayout.getChildAt(i).getId() == view.getId()) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 初始化正文容器与左边按钮状态
     */
    private void applyInitialState() {
        //如果是横屏的界面
        if (landscape) {
            contentLayout.getLayoutParams().width = ScreenUtils.getScreenWidth(getActivity()) / 2;
        }
        userCenterButton.performClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A parent that is not a LoginFragmentManager, or one without a dialog, throws here,
            // and the error is only printed.
            if(!landscape){
                ((LoginFragmentManager) getParentFragment()).getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(), "bn_os_float_widget_anim_style_p"));
                setDialogWidth(WindowManager.LayoutParams.MATCH_PARENT, 0);
            }else{
                ((LoginFragmentManager) getParentFragment()).getDialog().getWindow().setWindowAnimations(UIManager.getStyle(getActivity(), "bn_os_float_widget_anim_style_l"));
                // E.g. on a screen 2000 px wide the dialog is 1000 px plus dip2px(50), which is
                // the content column plus the 50 dp tab column.
                setDialogWidth(ScreenUtils.getScreenWidth(getActivity()) / 2 + UIManager.dip2px(activity, 50F), 0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Compares against the ids of the current buttons, so this still works after initViews has
        // recreated them.
        int id = v.getId();
        if (id == userCenterButton.getId()) {
            selectTab(0);
            // With no account URL the native page is used. personalCenterPage is cleared because
            // replace takes the web page out of the frame, so the next web tab commits a new page
            // instead of refreshing a detached one.
            if (TextUtils.isEmpty(urls[0])) {
                //将个人中心的fragment置空
                personalCenterPage = null;
                if (userCenterPage == null) {
                    userCenterPage = new UserCenterFragment();
                }
                showChildFragment(userCenterPage, FloatWidgetFragment.FloatTabTypes.userCenterType);
            } else {
                openChildPage("personal_center", FloatWidgetFragment.FloatTabTypes.userCenterType, urls[0]);
            }
        } else if (id == giftButton.getId()) {
            selectTab(1);
            openChildPage("gift", FloatWidgetFragment.FloatTabTypes.giftType, urls[1]);
        } else if (id == exerciseButton.getId()) {
            selectTab(2);
            openChildPage("exercise", FloatWidgetFragment.FloatTabTypes.activityType, urls[2]);
        } else if (id == forumButton.getId()) {
            selectTab(3);
            openChildPage("forum", FloatWidgetFragment.FloatTabTypes.forumType, urls[3]);
        } else if (id == serviceButton.getId()) {
            selectTab(4);
            if (TextUtils.isEmpty(urls[4])) {
                // The service tab falls back to ApiUrls.ApiEndpoints.SERVICE. The fallback is stored, so later
                // clicks reuse it.
                urls[4] = ApiUrls.ApiEndpoints.SERVICE;
            }
            //打开FragmentChild
            openChildPage("tel_service", FloatWidgetFragment.FloatTabTypes.customerServiceType, urls[4]);
        }
    }

    /**
     * 展示childFragment
     *
     * @param fragment 要展示的页面
     * @param backStackName 回退栈名称
     */
    public void showChildFragment(Fragment fragment, String backStackName) {
        // Every call adds a back-stack entry named after the tab. commitAllowingStateLoss lets
        // this run after state has been saved, at the cost that the change may not be restored.
        childFragmentManager = getChildFragmentManager();
        fragmentTransaction = childFragmentManager.beginTransaction();
        //将当前的内容填充到id为contentLayout的布局上
        fragmentTransaction.replace(contentLayout.getId(), fragment);
        //将添加到栈中
        fragmentTransaction.addToBackStack(backStackName);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 打开FragmentChild
     */
    private void openChildPage(String type, String backStackName, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("url", url);
        // Only the first web tab after start, or after the native account page, commits a
        // transaction; e.g. clicking gift and then forum gives one entry, because forum only swaps
        // the bundle and calls refreshPage.
        if (personalCenterPage == null) {
            personalCenterPage = new ChildFragment();
            personalCenterPage.setChildFragmentBundle(bundle);
            showChildFragment(personalCenterPage, backStackName);
        } else {
            personalCenterPage.setChildFragmentBundle(bundle);
            personalCenterPage.refreshPage();
        }
    }

    /**
     * 点击切换刷新状态
     */
    private void selectTab(int i) {
        // The index is kept so that onConfigurationChanged can restore the highlight; i must be 0
        // to 4, since all buttons are cleared and then only typeButtons[i] is set.
        selectedIndex = i;
        for (int j = 0; j < typeButtons.length; j++) {
            typeButtons[j].setTabSelected(false, j);
        }
        typeButtons[i].setTabSelected(true, i);

        // On the very first account click userCenterPage is still null, because onClick creates it
        // after selectTab, so this refresh only runs on later clicks.
        if (i == 0) {//点击第一个进入自己页面刷新通信
            if (userCenterPage != null) {
                userCenterPage.refresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //将悬浮窗按钮设置为关闭状态
        try {
            // Tells the floating button that the dialog has closed whenever this view is torn
            // down.
            if (FloatWidgetView.getInstance() != null) {
                FloatWidgetView.getInstance().onDialogClosed();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            //如果是横屏的界面
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏处理
                landscape = true;
            } else {
                //竖屏处理
                landscape = false;
            }
            // The old buttons are removed first; otherwise the new set from initViews would be
            // added beside them.
            typeLayout.removeAllViews();
            initViews();
            if (landscape) {
                contentLayout.getLayoutParams().width = ScreenUtils.getScreenWidth(getActivity()) / 2;
            }
            // Restores the highlight on the new buttons without a click, so the child page already
            // shown stays as it is.
            selectTab(selectedIndex);
            // Called directly to apply the dialog animation and width for the new orientation.
            onStart();
        } catch (Throwable t) {
            t.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(t);
        }
    }

    /**
     * 不同方向的界面布局设置
     */
    private void layoutLandscape() {
        //父容器布局：水平
        //两个控件布局:垂直
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(
                UIManager.dip2px(activity, 50F), ViewGroup.LayoutParams.MATCH_PARENT);
        // Forms a horizontal chain: a 50 dp tab column at the start edge, a 0.5 dp divider END_OF
        // it, and the content END_OF the divider.
        typeLayout.setOrientation(LinearLayout.VERTICAL);
        typeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        typeLayout.setLayoutParams(typeParams);

        //正文布局
        RelativeLayout.LayoutParams contentParams;
        // Style 4 wraps its content; otherwise the content column is half the screen width, the
        // same value onCreateView sets.
        if (sdkUiType == 4) { //大气风味
            contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            contentParams = new RelativeLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(getActivity()) / 2, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        contentParams.addRule(RelativeLayout.END_OF, dividerView.getId());
        contentLayout.setLayoutParams(contentParams);

        //分割线布局
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                UIManager.dip2px(activity, 0.5F), ViewGroup.LayoutParams.MATCH_PARENT);
        dividerParams.addRule(RelativeLayout.END_OF, typeLayout.getId());
        dividerView.setLayoutParams(dividerParams);
    }

    private void layoutPortrait() {
        //父容器布局：垂直
        //两个控件布局:水平
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIManager.dip2px(activity, 50F));

        // The tab bar is 50 dp tall at the bottom, the 0.5 dp divider sits above it, and the
        // content fills from the top down to the divider.
        typeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        typeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        typeLayout.setOrientation(LinearLayout.HORIZONTAL);
        typeLayout.setLayoutParams(typeParams);

        //正文布局
        RelativeLayout.LayoutParams contentParams;
        if (sdkUiType == 4) {
            contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            contentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        contentParams.addRule(RelativeLayout.ABOVE, dividerView.getId());
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.setLayoutParams(contentParams);

        //下边线布局
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIManager.dip2px(activity, 0.5F));

        dividerParams.addRule(RelativeLayout.ABOVE, typeLayout.getId());
        dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dividerView.setLayoutParams(dividerParams);
    }

    /**
     * 关闭悬浮窗对话框
     */
    public void closeFloatWidget() {
        // With no dialog attached, nothing happens.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * 刷新账号页面的绑定信息并返回上一个页面
     */
    public void goBack() {
        // The account page gets the current email and phone before any pop, so its bind state is
        // up to date when it shows again.
        if (userCenterPage != null) {
            userCenterPage.updateBindState(UserInfo.getInstance().getEmail(), UserInfo.getInstance().getPhone());
        }
        try {
            // Pops only when at least two entries exist, so the first page opened stays; e.g.
            // account then gift gives two entries, and goBack returns to the account page.
            if (getChildFragmentManager().getBackStackEntryCount() <= 1) {
                Log.d("最后一个Fragment");
            } else {
                getChildFragmentManager().popBackStackImmediate();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * tab表
     */
    public final class FloatTabTypes {
        /**
         * These strings are used as back-stack names by onClick and openChildPage, one for each
         * tab.
         */
        private static String userCenterType = "userCenter";
        private static String giftType = "gift";
        private static String activityType = "activity";
        private static String forumType = "forum";
        private static String customerServiceType = "customerService";

        /**
         * The private constructor keeps this holder from being instantiated outside the enclosing
         * class.
         */
        private FloatTabTypes() {
        }

        public final class AccountActionTypes {
            private static String changePwdAction = "changePwd";
            private static String bindEmailAction = "bindEmail";
            private static String bindPhoneAction = "bindPhone";
            private static String unBindEmailAction = "unBindEmail";
            private static String unBindPhoneAction = "unBindPhone";
            private static String bindThirdAccountAction = "bindThirdAccount";

            private AccountActionTypes() {
            }
        }
    }
}
