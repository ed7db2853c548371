/*
 * Builds a fixed-size panel with a title, an animated picture and cancel and hide buttons, and
 * shows it inside an AlertDialog. show creates the dialog, marks the panel shown and starts a
 * frame loop that swaps the picture every 700 ms. dismiss closes the dialog, clears the shown flag
 * and rewinds the frame index, which ends the loop. The cancel button, the hide button and the
 * back key each close the panel and set the float widget's hidden flag: false for cancel and back,
 * true for hide. The shown flag is static, so all panels share it.
 */
package com.jaltano.sdk.overseas.floatwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * 两个按钮的dialog（取消/隐藏）
 */
public final class FloatHidePanel extends LinearLayout {

    /**
     * scheduleFrame reads this before posting each frame, so false stops the loop.
     */
    public static boolean panelShown = false;

    private Context context;
    private LinearLayout container;
    private ImageView gifView;
    private int[] frames;
    private int frameIndex = 0;
    private AlertDialog dialog;


    /**
     * Only a back-key release is consumed; it closes the panel and sets the widget not hidden. A
     * back-key press and any other key return false. Errors are printed and reported rather than
     * thrown.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            try {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        int action = keyEvent.getAction();
                        switch (action) {
                            case KeyEvent.ACTION_DOWN:
                                break;
                            case KeyEvent.ACTION_UP:
                                dismiss();
                                FloatWidgetView.getInstance().setHidden(false);
                                return true;
                        }
                        break;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(throwable);
            }
            return false;
        }
    };

    public FloatHidePanel(Context contex) {
        super(contex);
        try {
            context = contex;
            // The panel is its own content view, so show puts this object into the dialog.
            container = this;

            // There are four frames with the third image used twice, so the loop shows 03, 02, 03,
            // 01 and then starts over.
            frames = new int[]{
                    UIManager.getDrawable(context, "bn_os_float_hide_gif_03"),
                    UIManager.getDrawable(context, "bn_os_float_hide_gif_02"),
                    UIManager.getDrawable(context, "bn_os_float_hide_gif_03"),
                    UIManager.getDrawable(context, "bn_os_float_hide_gif_01")
            };
            buildPanel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private int uiType;

    private void buildPanel() {
        // Read once per build; a value of 4 selects the orange hide-button background, and any
        // other value selects the blue one.
        uiType = SDKManager.getInstance().getSdkUiType();

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dpToPx(context, 250), dpToPx(context, 50));

        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setLayoutParams(titleParams);
        LinearLayout.LayoutParams titleImgParams = new LinearLayout.LayoutParams(dpToPx(context, 40), dpToPx(context, 40));
        titleImgParams.rightMargin = dpToPx(context, 10);
        ImageView titleImg = new ImageView(context);
        titleImg.setImageResource(UIManager.getDrawable(context, "bn_os_title_bar_logo"));
        titleImg.setLayoutParams(titleImgParams);

        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#FFFFFF"));
        titleText.setText(UIManager.getText("bn_os_flip_show_or_hide"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        titleContainer.setGravity(Gravity.CENTER);
        titleContainer.addView(titleImg);
        titleContainer.addView(titleText);

        LinearLayout.LayoutParams gifParams = new LinearLayout.LayoutParams(dpToPx(context, 250), dpToPx(context, 125));
        gifView = new ImageView(context);
        gifView.setImageResource(UIManager.getDrawable(context, "bn_os_float_hide_gif_01"));
        gifView.setLayoutParams(gifParams);

        LinearLayout.LayoutParams btnBarParams = new LinearLayout.LayoutParams(dpToPx(context, 250), dpToPx(context, 50));
        // -1 is MATCH_PARENT, and with weight 1 each against a weight sum of 2 the two buttons
        // split the 250dp bar evenly; both buttons share this one params object.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(-1, -1, 1);
        LinearLayout btnContainer = new LinearLayout(context);
        btnContainer.setWeightSum(2);

        Button cancelBtn = new Button(context);
        Button hideBtn = new Button(context);
        cancelBtn.setText(UIManager.getText("bn_os_btn_cancel"));
        hideBtn.setText(UIManager.getText("bn_os_btn_hide"));
        cancelBtn.setTextColor(Color.BLACK);
        hideBtn.setTextColor(Color.WHITE);
        cancelBtn.setBackgroundResource(UIManager.getDrawable(context, "bn_os_button_gray"));

        if (uiType == 4) {
            hideBtn.setBackgroundResource(UIManager.getDrawable(context, "bn_os_button_orange_defaul_legend"));
        } else {
            hideBtn.setBackgroundResource(UIManager.getDrawable(context, "bn_os_button_blue"));
        }

        int margin = dpToPx(context, 5);
        btnParams.setMargins(margin, margin, margin, margin);
        cancelBtn.setLayoutParams(btnParams);
        hideBtn.setLayoutParams(btnParams);
        btnContainer.setLayoutParams(btnBarParams);
        btnContainer.addView(cancelBtn);
        btnContainer.addView(hideBtn);

        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(dpToPx(context, 250), dpToPx(context, 225));
        container.setLayoutParams(panelParams);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(titleContainer);
        container.addView(gifView);
        container.addView(btnContainer);

        container.setBackgroundColor(Color.parseColor("#424242"));

        FloatHideCancelClick cancelClick = new FloatHideCancelClick(this);
        cancelBtn.setOnClickListener(cancelClick);

        FloatHideHideClick hideClick = new FloatHideHideClick(this);
        hideBtn.setOnClickListener(hideClick);
    }

    public final void show() {
        try {
            // A new dialog is built on every call, with this panel as its view.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setView(container);
            dialog = builder.create();
            dialog.setOnKeyListener(keyListener);
            // Touches outside do not close the dialog, so only the buttons or the back key end it
            // and update the widget.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The window size is set after show; its 300dp width is wider than the 250dp panel.
            dialog.getWindow().setLayout(dpToPx(context, 300),
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
            // The flag must be set before scheduleFrame runs, because scheduleFrame posts nothing
            // while the flag is false.
            panelShown = true;
            scheduleFrame();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void dismiss() {
        // Does nothing when no dialog was created or the dialog is already closed, so a second
        // call has no effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            panelShown = false;
            frameIndex = 0;
        }
    }

    public final void scheduleFrame() {
        if (panelShown) {
            // A Handler built with no arguments posts to the current thread's Looper, so this must
            // run on a thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    try {
                        // A frame that is already posted when dismiss runs still sets one image;
                        // scheduleFrame then sees the cleared flag and posts no more.
                        gifView.setImageResource(frames[frameIndex]);
                        frameIndex = (frameIndex + 1);
                        // The index wraps after the fourth frame: 0, 1, 2, 3, then back to 0.
                        if (frameIndex >= 4)
                            frameIndex = 0;
                        scheduleFrame();
                    } catch (Throwable th) {
                        th.printStackTrace();
                        StatisticsReporter.getInstance().uploadErrorInfo(th);
                    }
                }
            }, 700);
        }
    }

    private static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
