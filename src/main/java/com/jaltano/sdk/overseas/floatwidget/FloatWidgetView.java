/*
 * Shows a draggable floating icon as an application-level window over the host activity, kept as
 * one static instance that show creates and adds to the activity's WindowManager. Touch events
 * drive it: a press resets the icon, a move of 20 pixels or more starts a drag that repositions
 * the window and pops up a bottom delete zone, and a release either opens the login dialog as a
 * tap, hides the widget into a hint panel when dropped on the zone, or restarts the idle timer.
 * The idle timer, tick, counts up in 500 ms steps on the main looper, and then snapToEdge slides
 * the window in 30 px steps to the nearer side, where playEdgeAnimation swaps in a half-hidden
 * edge image. An accelerometer flip gesture toggles visibility. The static instance, windowManager
 * and layoutParams are shared across the methods, and the flags snapReady, idleEnabled and
 * tapEnabled gate which of these paths may run.
 */
package com.jaltano.sdk.overseas.floatwidget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.entity.InitData;
import com.jaltano.sdk.overseas.floatwidget.iapi.FlipGestureDetector;
import com.jaltano.sdk.overseas.login.manager.LoginFragmentManager;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * The constructor is private, so instances come only from show, and later callers reach the same
 * object through getInstance.
 */
public final class FloatWidgetView extends LinearLayout {
    /**
     * Set by show and cleared by removeFloat; hideFloat, showFloat and setHidden act on this
     * static reference rather than on this.
     */
    private static FloatWidgetView instance;
    /**
     * Taken from the activity at construction, so a new instance rebinds it to the newest
     * activity; addView, updateViewLayout and removeView all go through it.
     */
    private static WindowManager windowManager;
    private FlipGestureDetector shakeDetector;
    private Boolean idleEnabled;//is idle
    /**
     * Window position and size shared by dragging, snapping and edge checks; an x of 0 and an x
     * equal to the screen width are the two snapped positions that playEdgeAnimation recognises.
     */
    static WindowManager.LayoutParams layoutParams;
    /**
     * Scratch buffer that toWindowX reuses for getLocationOnScreen, so no array is allocated per
     * touch event.
     */
    private int[] location;
    /**
     * Latest touch point in content-view coordinates with the status bar removed; snapToEdge also
     * reads currentY to fix the window's y.
     */
    private float currentX;
    private float currentY;
    private View contentView;
    View smallWindowLayout;
    ImageView icon;
    /**
     * Touch offset inside this view at the press; updatePosition subtracts it so the grabbed point
     * stays under the finger.
     */
    private float downX;//第一次触摸的  x
    private float downY;//第一次触摸的  y
    private float downRawX;//第一次触摸的 RawX
    private float downRawY;//第一次触摸的 RawY
    /**
     * Cleared when a tap opens the dialog and set again 300 ms later by showLoginDialog, so taps
     * during that gap are ignored.
     */
    private boolean tapEnabled;//onTouchEnabled
    private boolean closable;//closable
    LinearLayout.LayoutParams iconLayoutParams;
    private boolean dragging;//dragging
    Activity activity;
    Context context;
    /**
     * Width from the icon's layout params at inflation; resetIcon restores it and
     * playEdgeAnimation shrinks the icon to a third of it.
     */
    int iconWidth;//表示尺寸
    private int iconHeight;
    int sdkUiType;// SDK UI type

    private int statusBarHeight;//StatusBarHeight
    private SensorManager sensorManager;// manager
    private Sensor sensor;// sensor
    private boolean enabled;

    /**
     * False while the dragged icon is over the delete zone; each change triggers one vibration,
     * and a release while it is false hides the widget.
     */
    private boolean outsideDeleteZone;
    private Vibrator vibrator;
    private PopupWindow tipPopup;
    private PopupWindow deleteZonePopup;
    private FloatHideHint deleteZoneView;
    /**
     * Set true by hideFloat and false by showFloat.
     */
    private boolean hidden;
    /**
     * Must be non-null for a tap to open the dialog; show installs a callback whose onAction does
     * nothing.
     */
    private Callback2 listener;
    private LoginFragmentManager loginDialog;
    /**
     * Inflates the layout, registers the flip sensor and builds the shared window params, which
     * place the window at the left edge half the screen height down, then starts the idle timer.
     * Any Throwable is printed and swallowed, so construction still returns if a step fails, and
     * fields after that step keep their defaults.
     */
    private FloatWidgetView(Context context, Activity activity) {
        super(context);
        idleEnabled = true;//is idle
        tapEnabled = true;//onTouchEnabled
        closable = true;//closable
        dragging = false;//dragging
        sensorManager = null;//sensorManager
        sensor = null;//sensor
        enabled = true;//enabled
        hidden = false;//float hidden flag
        outsideDeleteZone = true;//outside the delete area
        try {
            this.activity = activity;
            this.context = context;
            sdkUiType = SDKManager.getInstance().getSdkUiType();
            windowManager = activity.getWindowManager();
            location = new int[2];
            setClipChildren(false);
            initSensor();
            vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
            LayoutInflater.from(this.context).inflate(UIManager.getLayout(this.activity, "bn_os_float_window"), this);// inflate
            smallWindowLayout = findViewById(UIManager.getID(this.activity, "bn_os_small_window_layout"));// find the small window
            icon = (ImageView) findViewById(UIManager.getID(this.activity, "bn_os_float_widget"));// find
            // An sdkUiType of 4 selects the _legend drawable variants here and in resetIcon and
            // playEdgeAnimation.
            if (sdkUiType == 4) {
                Drawable drawable = this.context.getResources().getDrawable(UIManager.getDrawable(this.activity, "bn_os_title_bar_logo_legend"));
                icon.setImageDrawable(drawable);
            }
            // The icon's own params object is kept and mutated later, so resizing in resetIcon and
            // playEdgeAnimation edits this same object.
            iconLayoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            iconWidth = iconLayoutParams.width;
            iconHeight = iconLayoutParams.height;
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = 1;
            // Not focusable and not touch modal: the widget never takes key focus, and touches
            // outside it pass to the windows behind.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// left edge
            layoutParams.width = smallWindowLayout.getLayoutParams().width;
            layoutParams.height = smallWindowLayout.getLayoutParams().height;
            layoutParams.x = 0;
            layoutParams.y = ScreenUtils.getScreenHeight(this.context) / 2;// middle of screen
            idleEnabled = true;//is idle
            // With downY still 0, a snap before any touch keeps this y; for example, a 1920 px
            // tall screen gives y 960.
            currentY = layoutParams.y;
            // Starts the idle countdown, so with no touch the widget snaps to an edge after about
            // two seconds.
            tick();
            contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before show succeeds and after removeFloat.
     */
    public static FloatWidgetView getInstance() {// instance
        return instance;
    }

    /**
     * Repeats the constructor's setup from inflation through tick on an already constructed view,
     * reusing the stored activity, context and sdkUiType.
     */
    private void initViews(){
        initSensor();// sensor
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        LayoutInflater.from(context).inflate(UIManager.getLayout(activity, "bn_os_float_window"),this);// inflate
        smallWindowLayout = findViewById(UIManager.getID(activity, "bn_os_small_window_layout"));// find
        icon = (ImageView) findViewById(UIManager.getID(activity, "bn_os_float_widget"));// find
        if(sdkUiType == 4){
            Drawable drawable = context.getResources().getDrawable(UIManager.getDrawable(activity, "bn_os_title_bar_logo_legend"));
            icon.setImageDrawable(drawable);
        }
        iconLayoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        // save
        iconWidth = iconLayoutParams.width;
        iconHeight = iconLayoutParams.height;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// left
        layoutParams.width =  smallWindowLayout.getLayoutParams().width;
        layoutParams.height = smallWindowLayout.getLayoutParams().height;
        layoutParams.x = 0;
        layoutParams.y = ScreenUtils.getScreenHeight(context)/2;// height half
        idleEnabled = true;
        currentY = layoutParams.y;
        tick();
    }

    // raw x relative to the content view
    private float toWindowX(float rawX) {
        // Converts a raw screen x into the content view's frame by subtracting its on-screen left;
        // rawX is truncated to int first, so a raw 305.7 with the content at 40 gives 265.
        contentView.getLocationOnScreen(location);
        return (int) rawX - location[0];
    }


    /**
     * Consumes every event by returning true, so this view receives the whole down, move and up
     * sequence; actions other than these three change nothing.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The status bar height is read on each event and subtracted from raw y.
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops the idle timer and restores the full-size normal icon, even when
                // it was shrunk at an edge.
                resetIcon();
                downX = event.getX();
                downY = event.getY();
                // screen coordinates
                downRawX = toWindowX(event.getRawX());
                downRawY = event.getRawY() - statusBarHeight;
                // A tap with no move event is measured against the press itself.
                currentX = downRawX;
                currentY = downRawY;
                // border/delete zone
                outsideDeleteZone = true;
                break;
            case MotionEvent.ACTION_MOVE:
                resetIcon();
                // screen coordinates
                currentX = toWindowX(event.getRawX());
                currentY = event.getRawY() - statusBarHeight;
                // get offset
                float offsetX = Math.max(downRawX, currentX) - Math.min(downRawX, currentX);
                float offsetY = Math.max(downRawY, currentY) - Math.min(downRawY, currentY);
                if (!dragging) {
                    if (offsetX >= 20 || offsetY >= 20) {
                        dragging = true;
                        // The first move past the threshold also repositions the window, but the
                        // delete zone appears only from the next move onward.
                        updatePosition();
                    }
                } else {
                    // dragging
                    updatePosition();
                    // delete zone
                    if (deleteZonePopup == null) {
                        // The delete zone popup is created once per drag, on the first move while
                        // dragging, and anchored bottom-centre on the activity's first content
                        // child; ACTION_UP dismisses and clears it.
                        deleteZoneView = new FloatHideHint(context);
                        deleteZonePopup = new PopupWindow(deleteZoneView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        ColorDrawable drawable = new ColorDrawable(0);
                        deleteZonePopup.setBackgroundDrawable(drawable);
                        deleteZonePopup.update();
                        deleteZonePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        deleteZonePopup.setTouchable(true);
                        ViewGroup contentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
                        View rootView = contentViewGroup.getChildAt(0);
                        deleteZonePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    // The hit test runs only once the hint view is shown, so moves before it
                    // appears are not judged.
                    if (deleteZoneView != null && deleteZoneView.isShown()) {
                        float hintLocationX = deleteZoneView.getLocationX();
                        float hintLocationY = FloatHideHint.getScreenHeight();
                        int hintWidth = deleteZoneView.getHintWidth();
                        int hintHeight = deleteZoneView.getHintHeight();
                        // icon over the delete zone
                        if (this.currentX > hintLocationX - iconWidth / 2
                                && this.currentX < hintLocationX + hintWidth + iconWidth / 2
                                && this.currentY > hintLocationY - hintHeight - iconWidth / 2) {
                            // Hit box: x within the hint's span widened by half an icon width on
                            // each side, and y below the hint top minus half an icon width. For
                            // example, a hint at x 400 with width 280 and an icon 120 wide accepts
                            // x between 340 and 740.
                            FloatHideHint.setHighlight(true);
                            // Vibrates only on the change into the zone, not on every move inside
                            // it.
                            if (outsideDeleteZone) {
                                vibrator.vibrate(60);
                                outsideDeleteZone = false;
                            }
                        } else {
                            FloatHideHint.setHighlight(false);
                            if (!outsideDeleteZone) {
                                vibrator.vibrate(60);
                                outsideDeleteZone = true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The popup is torn down on release, so the next drag builds a fresh one.
                if (deleteZonePopup != null && deleteZonePopup.isShowing()) {
                    deleteZonePopup.dismiss();
                    deleteZonePopup = null;
                }
                // delete zone, hide hint panel
                if (!outsideDeleteZone) {
                    // Dropped on the zone: the widget is hidden and the hint panel shown, and the
                    // tap or idle branch below still runs.
                    setHidden(true);
                    FloatHidePanel panel = new FloatHidePanel(activity);
                    panel.show();
                }
                // Offsets are recomputed from the last move, or from the press itself when there
                // was no move.
                offsetX = Math.max(downRawX, currentX) - Math.min(downRawX, currentX);
                offsetY = Math.max(downRawY, currentY) - Math.min(downRawY, currentY);
                // Counts as a tap when no drag started and an offset is within 20; since a drag
                // begins at 20 or more, every release without a drag takes this branch.
                if (((offsetX <= 20 && offsetX >= 0) || offsetY <= 20) && !dragging) {
                    // onClick
                    if (listener != null && snapReady && tapEnabled) {
                        // Blocks further taps until showLoginDialog re-enables them 300 ms later.
                        tapEnabled = false;
                        // snap to right
                        if(downRawX>ScreenUtils.getScreenWidth(context)-30){
                            // A press within 30 px of the right screen edge delays the dialog by
                            // 200 ms; other presses open it at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showLoginDialog();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        StatisticsReporter.getInstance().uploadErrorInfo(e);
                                    }
                                }
                            }, 200);
                        }else {
                            showLoginDialog();
                        }
                    }
                } else {
                    // After a drag, the idle timer restarts from the hideDelay that resetIcon
                    // zeroed, so a drop in the middle waits about two seconds before snapping.
                    idleEnabled = true;//is idle
                    // A drop within 250 px of either side starts at 1300, so the steps go 1800 and
                    // then 2300, and the snap comes after about one second instead of two.
                    if (layoutParams.x < 250 || layoutParams.x > (ScreenUtils.getScreenWidth(context)-250)) {
                        hideDelay = 1300;// hide delay
                    }
                    // If the icon was pushed past a side, its scroll is undone, and a hideDelay of
                    // 2000 makes the next tick snap at once.
                    if (overflowed) {
                        smallWindowLayout.setScrollX(0);
                        hideDelay = 2000;
                    }
                    tick();
                }
                // Cleared on every release, so the next press starts a fresh tap-or-drag decision.
                dragging = false;
                break;
        }
        return true;
    }

    // idle time in ms
    private int hideDelay = 0;
    // moves the window to the touch position
    private void updatePosition(){
        // Moves only while snapReady holds; during a snap and until about 800 ms after the window
        // reaches the edge, drags leave the window in place.
        if (snapReady){
            // The window origin is the touch point minus the grab offset inside the view.
            layoutParams.x = (int) (currentX - downX);
            layoutParams.y = (int)(currentY - downY);
            try {
                // Layout failures are printed, and the scroll adjustment below still runs.
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // icon partly past the left edge
            if(layoutParams.x <= 0 ){
                // Past the left side, offsetX works out to x itself, so the content scrolls by -x;
                // an x of -40 gives setScrollX(40).
                overflowed = true;
                int offsetX = iconWidth - (iconWidth - layoutParams.x);
                smallWindowLayout.setScrollX(-offsetX);
            }else if(layoutParams.x >= ScreenUtils.getScreenWidth(context)- iconWidth){
                // Past the right limit of screen width minus icon width, offsetX reduces to
                // screenWidth - iconWidth - x; with width 1080, icon 120 and x 1000 that is -40.
                overflowed = true;
                int offsetX = iconWidth - (iconWidth-(ScreenUtils.getScreenWidth(context)-iconWidth-layoutParams.x));
                smallWindowLayout.setScrollX(offsetX);
            }else{
                // Fully on screen: overflowed is cleared and the scroll reset, and ACTION_UP
                // relies on this to choose the delay.
                overflowed = false;
                //recover
                smallWindowLayout.setScrollX(0);
            }
        }
    }

    // snap edge
    private boolean snapReady = true;// snapReady
    /**
     * Set when snapToEdge reaches a side, which ends its loop; playEdgeAnimation clears it,
     * together with restoring snapReady, 800 ms later.
     */
    boolean atEdge = false;
    /**
     * True while the last updatePosition placed the icon beyond a side; read on release.
     */
    private boolean overflowed = false;
    /**
     * Moves the window 30 px toward the nearer side on each call and reposts itself every 10 ms
     * until it is clamped. For example, x 100 goes to 70, 40 and 10, then to -20, which is clamped
     * to 0 on the fourth call. On a 1080 px screen, x 1000 goes to 1030 and 1060, then 1090 is set
     * to 1080. The y is refixed on each step from currentY minus downY.
     */
    private void snapToEdge(){
        int screenWidth = ScreenUtils.getScreenWidth(context);
        layoutParams.y = (int)(currentY - downY);
        if (layoutParams.x <= screenWidth/2){// left-half
            layoutParams.x -= 30;
            if (layoutParams.x <= 0){
                layoutParams.x = 0;
                atEdge = true;
                playEdgeAnimation();
            }
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }else if(layoutParams.x > screenWidth/2){// right-half
            layoutParams.x += 30;
            // The right clamp is the full screen width, which playEdgeAnimation tests for to pick
            // the right-side image.
            if (layoutParams.x > screenWidth-1){
                layoutParams.x = screenWidth;
                atEdge = true;
                playEdgeAnimation();
            }
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // keep moving until the edge is reached
        if(!atEdge){
            // Each step is posted through a Handler on the current thread's looper, which is the
            // main looper when the call comes from tick.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        snapToEdge();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StatisticsReporter.getInstance().uploadErrorInfo(e);
                    }
                }
            }, 10);
        }
    }

    // reset icon
    public final void resetIcon(){
        // Stops the idle loop by clearing idleEnabled and resets the countdown, then restores the
        // normal logo at full width and opacity; every touch event of the three handled kinds runs
        // this.
        idleEnabled = false;
        hideDelay = 0;
        Drawable drawable;
        Resources resources = context.getResources();
        if(sdkUiType == 4){
            drawable = resources.getDrawable(UIManager.getDrawable(activity, "bn_os_title_bar_logo_legend"));
        }else {
            drawable = resources.getDrawable(UIManager.getDrawable(activity, "bn_os_title_bar_logo"));
        }
        icon.setImageDrawable(drawable);
        iconLayoutParams.width = iconWidth;
        icon.setLayoutParams(iconLayoutParams);
        icon.setAlpha(1.0f);
    }

    // idle tick
    public final void tick() {
        // Each call either snaps, once hideDelay has reached 2000 and snapping is allowed, or adds
        // 500 and reposts itself on the main looper while idleEnabled holds. Starting from 0, the
        // snap happens on the fifth call, about two seconds later. Clearing idleEnabled ends the
        // loop at its next call.
        if (hideDelay >= 2000){// idle long enough
            // snap to the nearest side
            if (idleEnabled && snapReady){
                // snapReady is cleared before the snap, so drags, taps and later ticks cannot
                // start another one until playEdgeAnimation restores it.
                snapReady = false;
                snapToEdge();
            }
        }else {
            if (idleEnabled){
                // count by 0.5s
                hideDelay += 500;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tick();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            StatisticsReporter.getInstance().uploadErrorInfo(e);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Runs once the window is clamped. The icon slides outward by its width over 300 ms, then the
     * side-specific image is swapped in, slid back and shrunk to a third of iconWidth. Another 500
     * ms later, snapReady and atEdge are reset, which re-enables drags and taps.
     */
    private void playEdgeAnimation(){
        if (atEdge){
            TranslateAnimation iconAnimation = null;
            // Only x equal to the screen width or to 0 is matched, mirroring the two clamps in
            // snapToEdge.
            if (layoutParams.x == ScreenUtils.getScreenWidth(context)){
                // right edge
                iconAnimation = new TranslateAnimation(icon.getX(), icon.getX()+iconWidth, icon.getY(), icon.getY());
            }else if(layoutParams.x == 0){
                // left edge
                iconAnimation = new TranslateAnimation(icon.getX(), icon.getX()-iconWidth, icon.getY(), icon.getY());
            }
            if(iconAnimation != null){
                iconAnimation.setDuration(300);
                icon.startAnimation(iconAnimation);
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Drawable drawable = null;
                        Resources resources = context.getResources();
                        TranslateAnimation iconAnimation = null;
                        if (layoutParams.x == ScreenUtils.getScreenWidth(context)) {// change right
                            if(sdkUiType == 4){
                                drawable = resources.getDrawable(UIManager.getDrawable(activity, "bn_os_float_logo_right_legend"));
                            }else {
                                drawable = resources.getDrawable(UIManager.getDrawable(activity, "bn_os_float_logo_right"));
                            }
                            icon.setImageDrawable(drawable);
                            iconAnimation = new TranslateAnimation(icon.getX()+iconWidth, icon.getX(), icon.getY(), icon.getY());
                        } else if (layoutParams.x == 0) {// change left
                            if(sdkUiType == 4){
                                drawable = resources.getDrawable(UIManager.getDrawable(activity, "bn_os_float_logo_left_legend"));
                            }else {
                                drawable = resources.getDrawable(UIManager.getDrawable(activity, "bn_os_float_logo_left"));
                            }
                            icon.setImageDrawable(drawable);
                            iconAnimation = new TranslateAnimation(icon.getX() - iconWidth, icon.getX(), icon.getY(), icon.getY());
                        }
                        if (iconAnimation != null) {
                            iconAnimation.setDuration(300);
                            icon.startAnimation(iconAnimation);
                            // The shrunken width stays until resetIcon restores iconWidth on the
                            // next touch or flip.
                            iconLayoutParams.width = iconWidth / 3;// icon
                            icon.setLayoutParams(iconLayoutParams);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StatisticsReporter.getInstance().uploadErrorInfo(e);
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            snapReady = true;
                            atEdge = false;
                        }
                    }, 500);
                }
            }, 300);
        }
    }

    // opens the float dialog
    public final void showLoginDialog(){
        // Keeps the returned manager so dismissDialog can close it; the tap gate reopens 300 ms
        // later whatever happens to the dialog.
        loginDialog = AccountLoginHelper.getInstance().showFloatWidget(activity);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    setTapEnabled(true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        }, 300);
    }

    // login dialog removed
    public final void onDialogClosed() {
        // Restarts the idle countdown from the current hideDelay, which a tap left at 0, so the
        // widget snaps about two seconds after the dialog closes.
        loginDialog = null;
        idleEnabled = true;
        closable = true;
        tick();
    }

    // dismiss the login dialog
    public final void dismissDialog() {
        // Acts only on a visible dialog; unlike onDialogClosed it does not call tick, so the idle
        // state it sets waits for the next tick call.
        try {
            if (loginDialog != null && loginDialog.isVisible()) {
                loginDialog.dismiss();
                loginDialog = null;
                idleEnabled = true;// set idleEnabled
                closable = true;// close true
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the same bottom-centre delete zone popup as the dragging branch of
     * onTouchEvent, and only while none exists.
     */
    private void showDeleteZone() {
        if (deleteZonePopup == null) {
            deleteZoneView = new FloatHideHint(context);
            deleteZonePopup = new PopupWindow(deleteZoneView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ColorDrawable drawable = new ColorDrawable(0);
            deleteZonePopup.setBackgroundDrawable(drawable);
            deleteZonePopup.update();
            deleteZonePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            deleteZonePopup.setTouchable(true);
            ViewGroup contentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            View rootView = contentViewGroup.getChildAt(0);
            deleteZonePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Same release handling as ACTION_UP: dismisses the popup and, if the icon was over the zone,
     * hides the widget and shows the hint panel.
     */
    private void hideDeleteZone() {
        if (deleteZonePopup != null && deleteZonePopup.isShowing()) {
            deleteZonePopup.dismiss();
            deleteZonePopup = null;
        }
        if (!outsideDeleteZone) {
            setHidden(true);
            FloatHidePanel hintPanel = new FloatHidePanel(activity);
            hintPanel.show();
        }
    }

    /**
     * Callback whose presence is required for taps to open the dialog.
     */
    public interface Callback2 {
        void onAction();
    }

    private void setCallback(Callback2 callback) {
        listener = callback;
    }

    /**
     * Hides through the static instance and drops shakeDetector, so onFlip's null check makes
     * flips do nothing while the sensor listener stays registered; exceptions are ignored.
     */
    public final void hideFloat() {// hide float window
        try {
            hidden = true;// float hides flag
            instance.setVisibility(GONE);// hide
            shakeDetector = null;// shake/flip gesture detector
        } catch (Throwable e) {
        }
    }

    /**
     * Reverses hideFloat: shows the instance, restarts the idle timer and calls initSensor again,
     * which registers the detector and sets a new flip listener.
     */
    private void showFloat() {// show float window
        try {
            hidden = false;// float hides flag
            idleEnabled = true;// is idle
            instance.setVisibility(VISIBLE);// visibility
            instance.tick();// tick
            instance.initSensor();// initSensor
        } catch (Throwable e) {
        }
    }

    /**
     * Stops the idle loop, unregisters the detector returned by FlipGestureDetector.getInstance,
     * removes the window and clears the singleton so that a later show builds a new one; failures
     * are ignored.
     */
    public final void removeFloat() {// remove float window
        try {
            if (instance != null) {
                idleEnabled = false;
                if (sensorManager != null) {
                    sensorManager.unregisterListener(FlipGestureDetector.getInstance(context));
                }
                windowManager.removeView(instance);
                instance = null;
            }
        } catch (Throwable e) {
        }
    }

    private static void reserved() {
        
    }

    /**
     * Does nothing when the init setting is_float_show is "0" or an instance already exists.
     * Otherwise it creates the widget, installs a callback so taps work, and adds it with the
     * shared layoutParams. Any Throwable is printed and swallowed.
     */
    public static void show(final Activity activity){
        try {
            if(InitData.getInitData().getContent().getIs_float_show().equals("0")){
                Log.d("showFloatWindow Fail , Init Float Setting = 0");
                return;
            }
            if (instance == null) {
                instance = new FloatWidgetView(activity,activity);
                instance.setCallback(new Callback2() {
                    @Override
                    public void onAction() {
                    }
                });
                windowManager.addView(instance, layoutParams);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setTapEnabled(Boolean tapEnabled){
        this.tapEnabled = tapEnabled;
    }

    /**
     * Registers the shake detector on the default accelerometer at game rate and sets a new flip
     * listener on it; each call registers again.
     */
    private void initSensor() {// shake / flip gesture detector
        shakeDetector = FlipGestureDetector.getInstance(context);// shakeDetector
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);// sensorManager
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_GAME);
        shakeDetector.setFlipListener(new FlipGestureDetector.FlipListener() {
            @Override
            public void onFlip() {
                // Flips count only while this app is in the foreground with its task on top, the
                // widget exists, hideFloat has not dropped the detector, and no hint panel is
                // shown.
                if (MyCommon.isAppOnForeground(activity) && MyCommon.isAppTaskOnTop(activity)) {// only while the app is in the foreground
                    if (instance != null && shakeDetector != null) {
                        if (FloatHidePanel.panelShown) {
                            return;
                        }
                        // When visible, the widget is hidden, any dialog is closed and the idle
                        // loop stops. When hidden, it is shown at full size and the timer
                        // restarts, with the 1300 head start when within 250 px of a side.
                        if (instance.getVisibility() == VISIBLE) {// toggle the float window
                            instance.setVisibility(GONE);
                            dismissDialog();
                            idleEnabled = false;
                        } else {
                            instance.setVisibility(VISIBLE);
                            resetIcon();
                            idleEnabled = true;
                            if (layoutParams.x < 250 || layoutParams.x > (ScreenUtils.getScreenWidth(context)-250)) {
                                hideDelay = 1300;// hide delay
                            }
                            tick();// tick
                        }
                        vibrator.vibrate(100);// flip effect
                    }
                }

            }
        });
    }

    /**
     * false shows the widget and restarts the idle timer as a flip does; true hides it at once but
     * clears idleEnabled only 200 ms later, so a tick that runs in that gap still advances.
     */
    public final void setHidden(boolean hidden) {// shows or hides the float window
        try {
            if (!hidden) {
                instance.setVisibility(VISIBLE);
                idleEnabled = true;
                if (layoutParams.x < 250 || layoutParams.x > ScreenUtils.getScreenWidth(context) - 250) {
                    hideDelay = 1300;// hide delay
                }
                tick();// tick
            } else {
                instance.setVisibility(GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        idleEnabled = false;
                    }
                }, 200);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
