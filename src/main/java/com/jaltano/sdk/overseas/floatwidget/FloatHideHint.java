/*
 * Builds a screen-wide strip that shows a hide icon with a caption, and lets callers switch it
 * between a normal and a highlighted look. The constructor builds the views once and measures the
 * inner block, so its size is known before any layout pass. The context, caption and icon are
 * static. As a result, setHighlight and getScreenHeight act on whichever instance was built last,
 * and one must have been built first.
 */
package com.jaltano.sdk.overseas.floatwidget;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * 显示可以隐藏图标入口
 */

public final class FloatHideHint extends LinearLayout {

    private static Context context = null;
    private static TextView hintText = null;
    private static ImageView hintIcon = null;
    private LinearLayout hintLayout = null;
    private Vibrator vibrator;
    private int[] location;
    private static boolean hidden;



    public FloatHideHint(Context context) {
        super(context);
        // A failure while building is only printed, which leaves a view that may lack its children
        // and measurements.
        try {
            this.context = context;
            location = new int[2];
            buildHint();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void buildHint() {

        // The outer container spans the full screen width and aligns its content to the bottom
        // centre.
        LinearLayout.LayoutParams container_params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundResource(UIManager.getDrawable(context, "bn_os_float_hide_prompt_bg"));
        container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        container.setLayoutParams(container_params);

        LinearLayout.LayoutParams hintContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(context, 80));
        hintLayout = new LinearLayout(context);
        hintLayout.setOrientation(LinearLayout.VERTICAL);
        hintLayout.setLayoutParams(hintContainerParams);
        hintLayout.setGravity(Gravity.CENTER);


        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(dpToPx(context, 50), dpToPx(context, 50));
        hintIcon = new ImageView(context);
        hintIcon.setImageResource(UIManager.getDrawable(context, "bn_os_float_hide_prompt_01"));
        hintIcon.setLayoutParams(imgParams);
        hintText = new TextView(context);
        hintText.setText(UIManager.getText("bn_os_float_widget_hide"));
        hintText.setGravity(Gravity.CENTER);
        hintText.setLayoutParams(textParams);

        hintLayout.addView(hintIcon);
        hintLayout.addView(hintText);

        container.addView(hintLayout);

        addView(container);

        // Measuring with UNSPECIFIED specs gives the inner block its natural size, which
        // getHintWidth and getHintHeight then report without a layout pass.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        hintLayout.measure(wSpec, hSpec);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public final int getHintWidth() {
        return hintLayout.getMeasuredWidth();
    }



    public final int getHintHeight() {
        return hintLayout.getMeasuredHeight();
    }

    public final float getLocationX() {
        // Fills the reused two-element array with the block's on-screen position and returns its x
        // coordinate.
        hintLayout.getLocationOnScreen(location);
        return location[0];
    }

    public final static float getScreenHeight() {
        return ScreenUtils.getScreenHeight(context);
    }



    /**
     * When highlighted, the text is orange and the second prompt image is shown; otherwise the
     * text is white and the first image is shown, the same image the constructor sets.
     */
    public static void setHighlight(boolean highlighted) {
        if (!highlighted) {
            hintText.setTextColor(Color.parseColor("#FFFFFF"));
            hintIcon.setImageResource(UIManager.getDrawable(context, "bn_os_float_hide_prompt_01"));
            return;
        }
        hintText.setTextColor(Color.parseColor("#FD8700"));
        hintIcon.setImageResource(UIManager.getDrawable(context, "bn_os_float_hide_prompt_02"));
    }

    private static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 80dp at density 2.0 gives
        // 160.5, which becomes 160; 50dp at density 1.5 gives 75.5, which becomes 75.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
