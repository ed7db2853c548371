/*
 * Shows the user name and password of a just-created account, then completes login with a success
 * result built from the fragment bundle's "sid" and "msg". On the first global layout it tries to
 * save an image of the root view named "bn_" plus the user name. If the save works, a one-second
 * countdown from 3 runs on the start button; if not, the result is sent at once. Tapping start
 * cancels the pending tick and sends the same result. The root view and countdown survive view
 * recreation: onDestroyView removes the pending tick and onCreateView reposts it.
 */
package com.jaltano.sdk.overseas.login.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.overseas.common.MyCommon;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.manager.SdkFragment;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.view.res.UIManager;

public final class SignUpPromptFragment extends SdkFragment implements View.OnClickListener {
    private Button startButton;
    private TextView userNameText;
    private TextView passwordText;
    String userName;
    private String password;
    View rootView;
    /**
     * Set once on the first global layout so the image save and countdown start run only once,
     * although layout callbacks repeat.
     */
    boolean autoLoginDone = false;
    private int uiType;
    private Runnable countdownTask;
    /**
     * Seconds left, shown on the start button and lowered by one per tick. From 3, the ticks show
     * 2 and 1, and the third tick reaches 0 and sends the result.
     */
    private int countdown = 3;
    /**
     * Created with the fragment, so ticks run on the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            if (rootView == null) {
                uiType = SDKManager.getInstance().getSdkUiType();
                // UI type 4 selects the "legend" layout; every other value uses the default
                // layout.
                if (uiType == 4) {
                    rootView = layoutInflater.inflate(UIManager.getLayout(getActivity(), "bn_os_fragment_sign_up_prompt_legend"), null);
                } else {
                    rootView = layoutInflater.inflate(UIManager.getLayout(activity, "bn_os_fragment_sign_up_prompt"), null);
                }
                initViews();
                showAccount();
            } else if (countdownTask != null && countdown > 0) {
                handler.postDelayed(countdownTask, 1000);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            MyCommon.showText(getActivity(), UIManager.getText("bn_os_page_loading_fail"));
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            StatisticsReporter.getInstance().uploadErrorInfo(th);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Removes the pending tick so it cannot fire while the view is detached.
        handler.removeCallbacks(countdownTask);
        super.onDestroyView();
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == startButton.getId() /* Click start button */) {
            // Cancels the countdown first so a later tick cannot deliver the login result a second
            // time.
            handler.removeCallbacks(countdownTask);
            String sid = getFragmentBundle().getString("sid");
            String msg = getFragmentBundle().getString("msg");

            onCallback(0, AccountLoginHelper.buildLoginResult("bn", sid, msg));
        }
    }

    private void initViews() {
        startButton = (Button) rootView.findViewById(UIManager.getID(activity, "bn_os_btn_start_game"));
        userNameText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_user_name"));
        passwordText = (TextView) rootView.findViewById(UIManager.getID(activity, "bn_os_tv_password"));

        startButton.setOnClickListener(this);
    }

    private void showAccount() {
        // Without a bundle the labels keep their layout text and userName stays null, so the saved
        // image is named "bn_null".
        if (getFragmentBundle() != null) {
            userName = getFragmentBundle().getString("userName");
            password = getFragmentBundle().getString("pass");
            userNameText.setText(UIManager.getText("bn_os_btn_account") + " : " + userName);
            passwordText.setText(UIManager.getText("bn_os_pass_text") + " : " + password);
        }

        startButton.setText(UIManager.getText("bn_os_start_game") + " ( " + countdown + " )");

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private SignUpPromptFragment fragment = SignUpPromptFragment.this;

            @Override
            public final void onGlobalLayout() {
                if (!fragment.autoLoginDone) {
                    fragment.autoLoginDone = true;
                    // Saves the rendered screen with the credentials on it; the countdown starts
                    // only if this returns true.
                    boolean saved = UIManager.saveViewImage(fragment.getActivity(), fragment.rootView, "bn_" + fragment.userName);
                    if (saved) {
                        startCountdown();
                    } else {
                        String sid = fragment.getFragmentBundle().getString("sid");
                        String msg = fragment.getFragmentBundle().getString("msg");

                        fragment.onCallback(0, AccountLoginHelper.buildLoginResult("bn", sid, msg));
                    }
                }
            }
        });
    }

    /**
     * Each call creates and posts a new tick, and a tick that has not reached zero calls this
     * again, chaining ticks one second apart. countdownTask always holds the latest tick so that
     * onClick and onDestroyView can remove it.
     */
    public final void startCountdown() {
        countdownTask = new Runnable() {
            SignUpPromptFragment fragment = SignUpPromptFragment.this;
            @Override
            public final void run() {
                try {
                    fragment.countdown--;
                    if (fragment.countdown <= 0) {
                        String sid = fragment.getFragmentBundle().getString("sid");
                        String msg = fragment.getFragmentBundle().getString("msg");

                        fragment.onCallback(0, AccountLoginHelper.buildLoginResult("bn", sid, msg));
                    } else {
                        fragment.startButton.setText(UIManager.getText("bn_os_start_game") + " ( " + fragment.countdown + " )");
                        fragment.startCountdown();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    StatisticsReporter.getInstance().uploadErrorInfo(th);
                }
            }
        };
        handler.postDelayed(countdownTask, 1000);
    }

}
