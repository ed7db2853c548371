/*
 * Builds one tab of the float widget's menu: a 24dp icon above a 10sp label, centered in a
 * vertical LinearLayout. The index picks from three parallel arrays, giving the icon name, the
 * label text key and a view id generated once for the class. Because of that, a tab at a given
 * position always carries the same id. The landscape flag decides whether the button shares height
 * or width with its siblings. setTabSelected swaps the icon and text color between the selected
 * and normal look.
 */
package com.jaltano.sdk.overseas.floatwidget.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * 悬浮窗左边(竖屏为底部)的功能按钮：图标 + 文字。
 * index 0 账号区, 1 礼品区, 2 活动区, 3 论坛区, 4 客服区；每个 index 有不同的 id
 */
public final class FloatButton extends LinearLayout {

    private static final String[] ICONS = {"user_center", "gift", "activity", "forum", "customer_service"};
    private static final String[] TEXTS = {"bn_os_user_center", "bn_os_btn_gift", "bn_os_btn_activity", "bn_os_btn_forum", "bn_os_btn_customer_service"};
    /**
     * Ids are generated once, when the class is loaded, so every button made with the same index
     * gets the same id; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException at setId.
     */
    private static final int[] IDS = {View.generateViewId(), View.generateViewId(), View.generateViewId(), View.generateViewId(), View.generateViewId()};

    private final Activity activity;
    private final ImageView iconView;
    private final TextView textView;

    public FloatButton(Activity activity, int index, boolean landscape) {
        super(activity);
        this.activity = activity;
        setId(IDS[index]);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 横屏为竖排(按高度分配)，竖屏为横排(按宽度分配)
        setLayoutParams(landscape ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)
                : new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        iconView = new ImageView(activity);
        int iconSize = UIManager.dip2px(activity, 24);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setText(UIManager.getText(TEXTS[index]));
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every button starts in the normal, unselected look.
        setTabSelected(false, index);
    }

    /**
     * 选中状态切换图标(bn_os_s_/bn_os_n_*_icon)和文字颜色
     */
    public void setTabSelected(boolean selected, int index) {
        String prefix = selected ? "bn_os_s_" : "bn_os_n_";
        // The drawable name is prefix + icon name + "_icon"; for example, selected with index 1
        // gives "bn_os_s_gift_icon".
        iconView.setImageResource(UIManager.getDrawable(activity, prefix + ICONS[index] + "_icon"));
        textView.setTextColor(selected ? Color.parseColor("#FD8700") : Color.parseColor("#666666"));
        setSelected(selected);
    }
}
