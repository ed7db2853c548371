package com.jaltano.sdk.overseas.floatwidget;

import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.common.device.ScreenUtils;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.view.SelectAreaCodeView;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The float widget after login → user center and the web tabs → link a third account, bind e-mail and phone, change password. */
@RunWith(RobolectricTestRunner.class)
public class FloatWidgetJobTest {

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatWidgetUserCenterAndBinding() {
        FloatGame game = FloatGame.start().login();
        FloatWidgetView widget = FloatWidgetView.getInstance();
        assertNotNull("float widget shown after login", widget);
        int w = ScreenUtils.getScreenWidth(game.activity);
        int h = ScreenUtils.getScreenHeight(game.activity);

        // dragged onto the hide zone at the bottom: hidden, the hide panel explains the flip
        touch(widget, MotionEvent.ACTION_DOWN, 10, h / 2);
        touch(widget, MotionEvent.ACTION_MOVE, 60, h / 2);
        touch(widget, MotionEvent.ACTION_MOVE, w / 2, h - 5);
        settle(0);
        touch(widget, MotionEvent.ACTION_MOVE, w / 2, h - 2);
        touch(widget, MotionEvent.ACTION_UP, w / 2, h - 2);
        settle(0);
        assertEquals(View.GONE, widget.getVisibility());
        assertNotNull(viewWithText(UIManager.getText("bn_os_flip_show_or_hide")));
        viewWithText(UIManager.getText("bn_os_btn_cancel")).performClick();
        settle(0);
        assertEquals(View.VISIBLE, widget.getVisibility());

        // a tap, away from where the drag ended, opens the panel on the user center with the account
        touch(widget, MotionEvent.ACTION_DOWN, w / 2 - 40, h / 2);
        touch(widget, MotionEvent.ACTION_UP, w / 2 - 40, h / 2);
        waitFor("user center", () -> view("bn_os_tv_user_name") != null);
        String user = UserInfo.getInstance().getUserName();
        assertEquals(user, text("bn_os_tv_user_name"));
        assertEquals(UIManager.getText("bn_os_tv_no_bind"), text("bn_os_tv_email_text"));
        // (the phone row is hidden in this Kr build)
        assertEquals(UIManager.getText("bn_os_tv_no_bind"), ((TextView) hidden("bn_os_tv_phone_text")).getText().toString());

        // the tabs of INIT's float_setting show their web pages; the account tab comes back
        tab("bn_os_btn_gift");
        assertEquals(backend.url() + "/index/gift", shadowOf(viewOfType(WebView.class)).getLastLoadedUrl());
        tab("bn_os_btn_customer_service");
        assertEquals(backend.url() + "/index/service", shadowOf(viewOfType(WebView.class)).getLastLoadedUrl());
        tab("bn_os_user_center");
        assertEquals(user, text("bn_os_tv_user_name"));

        // link a Facebook account; a linked account counts as bound for isBindEmail
        click("bn_os_layout_bind_account");
        click("bn_os_layout_bind_fb");
        waitFor("facebook linked", () -> UIManager.getText("bn_os_tv_is_bind").equals(text("bn_os_tv_fb_text")));
        click("bn_os_btn_back");
        List<Integer> bound = new ArrayList<>();
        BN_Platform.getInstance().isBindEmail(game.activity, false, (code, data) -> bound.add(code));
        waitFor("isBindEmail", () -> !bound.isEmpty());
        assertEquals("[9]", bound.toString());

        // bind e-mail with the code the server mailed
        String mail = user + "@example.com";
        click("bn_os_layout_bind_email");
        type("bn_os_etx_email", mail);
        click("bn_os_btn_send_code");
        type("bn_os_etx_code", newCode(mail, null));
        click("bn_os_btn_ok");
        waitFor("back on the user center", () -> view("bn_os_tv_email_text") != null);
        assertEquals(UIManager.getText("bn_os_tv_is_bind"), text("bn_os_tv_email_text"));
        assertEquals(mail, UserInfo.getInstance().getEmail());

        // bind phone (the row is hidden in this Kr build, whose INIT drops phone logins; its click opens the page)
        clickHidden("bn_os_layout_bind_phone");
        String area = ((SelectAreaCodeView) view("bn_os_tv_tel_area_code")).getCode();
        type("bn_os_etx_tel_num", "5550100");
        click("bn_os_btn_send_code");
        type("bn_os_etx_code", newCode(area + ",5550100", null));
        click("bn_os_btn_ok");
        waitFor("back on the user center", () -> view("bn_os_tv_email_text") != null);
        assertEquals(area + ",5550100", UserInfo.getInstance().getPhone());

        // change password: saved, and the player is logged out (6)
        click("bn_os_layout_change_pass");
        type("bn_os_etx_new_pass", "newpass1");
        type("bn_os_etx_confirm_pass", "newpass1");
        click("bn_os_btn_ok");
        waitFor("logout after the change", () -> game.loginResults.size() > 1);
        assertEquals('6', game.loginResults.get(1).charAt(0));
        assertNull(FloatWidgetView.getInstance());
        for (HashMap<String, Object> saved : AccountLoginHelper.getInstance().getAllUsers()) {
            if (user.equals(saved.get("userName"))) {
                assertEquals("newpass1", saved.get("normalPass"));
                assertEquals(mail, saved.get("email"));
                return;
            }
        }
        throw new AssertionError("account not saved");
    }

    private static void tab(String label) {
        ((View) viewWithText(UIManager.getText(label)).getParent()).performClick();
        settle(0);
    }

    /** A view on a window, shown or not. */
    private static View hidden(String idName) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = root.findViewById(id(idName));
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError(idName);
    }

    private static void clickHidden(String idName) {
        hidden(idName).performClick();
        settle(0);
    }
}
