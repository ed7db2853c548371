/*
 * Builds a small banner that greets the signed-in user, placed at the top centre with a 30 dp top
 * margin. The constructor reads the UI type from SDKManager to pick an orange or blue background.
 * It then picks the display name from UserInfo by login type and adds a white 14 sp label made of
 * the name, a full-width comma and the welcome text. buildView repeats the same construction from
 * the stored context, and dpToPx converts the margins.
 */
package com.jaltano.sdk.overseas.login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.SDKManager;
import com.jaltano.sdk.overseas.view.res.UIManager;

public final class WelcomeView extends LinearLayout
{
    /**
     * Kept so buildView can create child views without taking a context argument.
     */
    private Context context;
    /**
     * A value of 4 selects the orange background, and any other value selects the blue one.
     */
    private int uiType;

    public WelcomeView(Context context)
    {
        super(context);

        try
        {
            this.context=context;
            uiType= SDKManager.getInstance().getSdkUiType();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The same params object is applied to the inner layout and, at the end, to this view,
            // so both carry the 30 dp top margin.
            params.setMargins(0, dpToPx(context, 30.0F), 0, 0);
            LinearLayout hLayout = new LinearLayout(context);
            hLayout.setLayoutParams(params);
            if (uiType == 4) {
                hLayout.setBackgroundResource(UIManager.getDrawable(context,"bn_os_button_orange_defaul_legend"));
            } else {
                hLayout.setBackgroundResource(UIManager.getDrawable(context,"bn_os_button_blue"));
            }

            LinearLayout.LayoutParams textLayout=new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // Margins of 15 dp at the sides and 10 dp above and below keep the label inside the
            // coloured background, since the inner layout wraps its content.
            textLayout.setMargins(dpToPx(context,15),dpToPx(context,10),dpToPx(context,15),dpToPx(context,10));

            TextView tv_name=new TextView(context);
            // The account user name is the default. Third-party logins replace it with the
            // third-party name unless that is empty or the literal "null", and email logins show
            // the email.
            String strName=UserInfo.getInstance().getUserName();

            // A null login type throws from the string switch before the banner is added. The
            // catch below then leaves this view empty.
            switch (UserInfo.getInstance().getLoginType()) {
                case "facebook":
                case "google":
                case "naver":
                {
                    if ((!TextUtils.isEmpty(UserInfo.getInstance().getThirdName()) && (!UserInfo.getInstance().getThirdName().equals("null")))) {
                        strName = UserInfo.getInstance().getThirdName();
                    }
                    break;
                }
                case "email":
                {
                    strName = UserInfo.getInstance().getEmail();
                    break;
                }
                default:
                {
                    break;
                }
            }
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // For example, a user name "player1" gives "player1，" followed by the welcome text.
            tv_name.setText(strName+"，"+UIManager.getText("bn_os_welcome"));
            tv_name.setLayoutParams(textLayout);
            tv_name.setTextColor(Color.parseColor("#FFFFFF"));

            hLayout.addView(tv_name);

            this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            this.addView(hLayout);
            this.setLayoutParams(params);
        }
        catch (Throwable e)
        {
            // Failures are only printed, so the constructor always returns a view, possibly
            // without the banner.
            e.printStackTrace();
        }

    }


    /**
     * Same construction as the constructor, using the stored context. Nothing here catches
     * exceptions, and each call adds one more banner to this view.
     */
    private void buildView() {
        uiType = SDKManager.getInstance().getSdkUiType();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(context, 30.0F), 0, 0);
        LinearLayout hLayout = new LinearLayout(context);
        hLayout.setLayoutParams(params);
        if (uiType == 4) {
            hLayout.setBackgroundResource(UIManager.getDrawable(context,"bn_os_button_orange_defaul_legend"));
        } else {
            hLayout.setBackgroundResource(UIManager.getDrawable(context,"bn_os_button_blue"));
        }

        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayout.setMargins(dpToPx(context, 15), dpToPx(context, 10), dpToPx(context, 15), dpToPx(context, 10));

        TextView tv_name = new TextView(context);
        String strName = UserInfo.getInstance().getUserName();

        switch (UserInfo.getInstance().getLoginType()) {
            case "facebook":
            case "google":
            case "naver":
            {
                if ((!TextUtils.isEmpty(UserInfo.getInstance().getThirdName()) && (!UserInfo.getInstance().getThirdName().equals("null")))) {
                    strName = UserInfo.getInstance().getThirdName();
                }
                break;
            }
            case "email":
            {
                strName = UserInfo.getInstance().getEmail();
                break;
            }
            default:
            {
                break;
            }
        }

        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_name.setText(strName + "，" + UIManager.getText("bn_os_welcome"));
        tv_name.setLayoutParams(textLayout);
        tv_name.setTextColor(Color.parseColor("#FFFFFF"));

        hLayout.addView(tv_name);

        this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        this.addView(hLayout);
        this.setLayoutParams(params);
    }


    /**
     * Scales dp by the screen density and rounds to the nearest pixel by adding 0.5 before
     * truncating. For example, 30 dp at density 2.75 gives 82.5 + 0.5 = 83 px.
     */
    private static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }
}
