/*
 * Shows the user agreement and the privacy policy as two swipeable pages in a ViewPager, with two
 * tab buttons and a sliding indicator line. onCreateView builds and caches the view, sizes the tab
 * bar for the screen orientation, fills the pager with the two page fragments and picks the
 * starting page from the "type" argument. onViewCreated then reads the tab bar width into
 * indicatorWidth and makes the indicator half that wide. The page-change listener uses that width
 * to slide the indicator and recolor the tabs. The shared field currentPage, updated on each page
 * selection, tells the scroll handler which page a swipe started from.
 */
package com.jaltano.sdk.overseas.login.view.protocol;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.login.adapter.MyFragmentPagerAdapter;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户隐私协议页面
 */
public final class UserProtocolFragment extends SdkFragment implements OnClickListener {
    private static String userProtocolType = "userProtocol";// 用户协议
    /**
     * Compared with the "type" argument; only this value opens the pager on the privacy page, and
     * anything else leaves page 0.
     */
    private static String privacyProtocolType = "privacyProtocol";// 隐私协议

    private View rootView;
    private ViewPager viewPager;
    View indicatorLine;
    Button userProtocolButton, privacyProtocolButton;
    private Button backButton;
    private LinearLayout protocolTypeLayout;
    /**
     * Page order comes from insertion order in onCreateView: index 0 is the user agreement page
     * and index 1 the privacy page. onClick, onPageSelected and the "type" handling all rely on
     * these indices.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private UserProtocolFragment2 userPage;
    private PrivacyProtocolFragment privacyPage;
    // 协议类型栏宽度、当前页下标
    int indicatorWidth, currentPage;
    /**
     * Set in getLayoutId and read by the page listener to choose the tab text colors.
     */
    int sdkUiType;

    private int getLayoutId() {
        // 分成两个布局，一个是传奇版本，一个是默认的
        sdkUiType = SDKManager.getInstance().getSdkUiType();
        if (sdkUiType == 4) {
            return UIManager.getLayout(activity, "bn_os_fragment_user_protocol_legend");
        }
        return UIManager.getLayout(activity, "bn_os_fragment_user_protocol");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Built only once; a recreated view reuses the cached rootView together with its pager
            // setup.
            if (this.rootView == null) {
                //layout
                this.rootView = inflater.inflate(getLayoutId(), null);
                //ids
                viewPager = (ViewPager) rootView.findViewById(UIManager.getID(activity, "bn_os_viewPager_login_fragment"));
                indicatorLine = rootView.findViewById(UIManager.getID(activity, "bn_os_view_line"));

                protocolTypeLayout = (LinearLayout) rootView.findViewById(UIManager.getID(activity, "bn_os_layout_protocol_type"));
                userProtocolButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_user_protocol"));
                privacyProtocolButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_privacy_protocol"));
                backButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_back"));
                //setup
                if (ScreenUtils.isLandscape(activity)) {
                    // The tab bar width is set in pixels from 350 dp in landscape or 250 dp in
                    // portrait, so that onViewCreated can read a concrete width from the layout
                    // params before any layout pass.
                    protocolTypeLayout.getLayoutParams().width =
                            UIManager.dip2px(activity, 350.0F);
                } else {
                    protocolTypeLayout.getLayoutParams().width =
                            UIManager.dip2px(activity, 250.0F);
                }
                userProtocolButton.setOnClickListener(this);
                privacyProtocolButton.setOnClickListener(this);
                backButton.setOnClickListener(this);

                userPage = new UserProtocolFragment2();
                privacyPage = new PrivacyProtocolFragment();
                fragments.add(userPage);
                fragments.add(privacyPage);

                // The adapter uses the child fragment manager, so the pages belong to this
                // fragment and not to the activity. It holds this same list object, so its page
                // count is the list size of 2.
                ItemAdapter_Fragment fragmentAdapter =
                        new ItemAdapter_Fragment(this.getChildFragmentManager(), fragments);
                viewPager.setAdapter(fragmentAdapter);
                fragmentAdapter.notifyDataSetChanged();


                // 在代码中设置指示条的偏移量
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // leftMargin positions the indicator, and positionOffset runs from 0 to 1
                        // during a swipe. Example with indicatorWidth 700, which makes the
                        // indicator 350 wide: swiping forward from page 0 at offset 0.5 gives
                        // 0.5*350 + 0 = 175.
                        LinearLayout.LayoutParams layoutParams =
                                (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
                        if (currentPage == 0 && position == 0) { //从第一页到第二页
                            layoutParams.leftMargin = (int) (positionOffset * (indicatorWidth * 1.0 / 2) + currentPage *
                                    (indicatorWidth / 2));
                        } else if (currentPage == 1 && position == 0) { //从第二页返回到第一页
                            // Coming back from page 1, the listener reports position 0 with the
                            // offset falling toward 0. With indicatorWidth 700 and offset 0.25 the
                            // margin is -(0.75*350) + 350 = 87.5, which truncates to 87 and
                            // reaches 0 when the offset reaches 0.
                            layoutParams.leftMargin = (int) (-(1 - positionOffset) * (indicatorWidth * 1.0 / 2) + currentPage * (indicatorWidth / 2));
                        } else if (currentPage == 1 && position == 1) { //从第二页到第三页
                            layoutParams.leftMargin = (int) (positionOffset * (indicatorWidth * 1.0 / 2) + currentPage *
                                    (indicatorWidth / 2));
                        } else if (currentPage == 2 && position == 1) { //从第三页返回到第二页
                            layoutParams.leftMargin = (int) (-(1 - positionOffset) * (indicatorWidth * 1.0 / 2) + currentPage * (indicatorWidth / 2));

                        }
                        // The layout params must be set back on the view for the new margin to
                        // take effect.
                        indicatorLine.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Recorded here so the next onPageScrolled call knows which page the swipe
                        // started from.
                        currentPage = position;
                        switch (position) {
                            case 0:
                                // When sdkUiType is 4, both tabs get the same color and only the
                                // indicator marks the selection; otherwise the selected tab is
                                // white and the other grey.
                                if (sdkUiType == 4) {
                                    userProtocolButton.setTextColor(Color.parseColor("#FE942B"));
                                    privacyProtocolButton.setTextColor(Color.parseColor("#FE942B"));
                                } else {
                                    userProtocolButton.setTextColor(Color.parseColor("#FFFFFF"));
                                    privacyProtocolButton.setTextColor(Color.parseColor("#AAAAAA"));
                                }
                                break;
                            case 1:
                                if (sdkUiType == 4) {
                                    userProtocolButton.setTextColor(Color.parseColor("#FE942B"));
                                    privacyProtocolButton.setTextColor(Color.parseColor("#FE942B"));
                                } else {
                                    userProtocolButton.setTextColor(Color.parseColor("#AAAAAA"));
                                    privacyProtocolButton.setTextColor(Color.parseColor("#FFFFFF"));
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                //defaultpage
                viewPager.setCurrentItem(0);
                // The starting page moves to 1 only when "type" equals privacyProtocolType;
                // otherwise page 0, set just above, stays.
                if (getFragmentBundle() != null && getFragmentBundle().containsKey("type")) {
                    if (getFragmentBundle().getString("type").equals(privacyProtocolType)) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the hosting dialog, if any, is dismissed, a load-failure message is shown
            // and the error is reported; the returned rootView is null if inflation itself failed.
            if (dialogFragment != null) dialogFragment.dismiss();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            // 上报错误信息
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // This runs after onCreateView, so the pixel width set there can be read here. Integer
            // halving drops a pixel for odd widths: a width of 701 gives an indicator 350 wide. If
            // setup failed and a view is missing, the exception is only reported.
            indicatorWidth = protocolTypeLayout.getLayoutParams().width;
            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
            p1.width = indicatorWidth / 2;
            indicatorLine.setLayoutParams(p1);
        } catch (Throwable e) {
            e.printStackTrace();
            // 上报错误信息
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back goes to the inherited onBack. The tab buttons only switch pages and leave the
        // colors and the indicator to the page listener.
        if (id == backButton.getId()) {
            onBack();
        }
        if (id == userProtocolButton.getId()) {
            viewPager.setCurrentItem(0);
        }
        if (id == privacyProtocolButton.getId()) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * getItem returns the stored fragment for a position instead of creating a new one, so the
     * same two instances back the pager.
     */
    public class ItemAdapter_Fragment extends MyFragmentPagerAdapter {

        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public ItemAdapter_Fragment(FragmentManager fm, List<Fragment> list) {
            super(fm);
            fragmentList = list;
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
