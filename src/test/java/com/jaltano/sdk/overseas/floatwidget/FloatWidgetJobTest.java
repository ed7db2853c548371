package com.jaltano.sdk.overseas.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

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

/** U1: the float widget after login → user center and the web tabs → link a third account, bind e-mail and phone, change password. */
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
        game.settle(0);
        touch(widget, MotionEvent.ACTION_MOVE, w / 2, h - 2);
        touch(widget, MotionEvent.ACTION_UP, w / 2, h - 2);
        game.settle(0);
        assertEquals(View.GONE, widget.getVisibility());
        assertNotNull(game.viewWithText(UIManager.getText("bn_os_flip_show_or_hide")));
        game.viewWithText(UIManager.getText("bn_os_btn_cancel")).performClick();
        game.settle(0);
        assertEquals(View.VISIBLE, widget.getVisibility());

        // a tap opens the panel on the user center with the account
        touch(widget, MotionEvent.ACTION_DOWN, w / 2, h - 2);
        touch(widget, MotionEvent.ACTION_UP, w / 2, h - 2);
        game.waitFor("user center", () -> game.view("bn_os_tv_user_name") != null);
        String user = UserInfo.getInstance().getUserName();
        assertEquals(user, game.text("bn_os_tv_user_name"));

        // the tabs of INIT's float_setting show their web pages; the account tab comes back
        tab(game, "bn_os_btn_gift");
        assertEquals(game.backend.url() + "/index/gift", shadowOf(game.viewOfType(WebView.class)).getLastLoadedUrl());
        tab(game, "bn_os_btn_customer_service");
        assertEquals(game.backend.url() + "/index/service", shadowOf(game.viewOfType(WebView.class)).getLastLoadedUrl());
        tab(game, "bn_os_user_center");
        assertEquals(user, game.text("bn_os_tv_user_name"));

        // link a Facebook account; a linked account counts as bound for isBindEmail
        game.click("bn_os_layout_bind_account");
        game.click("bn_os_layout_bind_fb");
        game.waitFor("facebook linked", () -> UIManager.getText("bn_os_tv_is_bind").equals(game.text("bn_os_tv_fb_text")));
        game.click("bn_os_btn_back");
        List<Integer> bound = new ArrayList<>();
        BN_Platform.getInstance().isBindEmail(game.activity, false, (code, data) -> bound.add(code));
        game.waitFor("isBindEmail", () -> !bound.isEmpty());
        assertEquals("[9]", bound.toString());

        // bind e-mail with the code the server mailed
        String mail = user + "@example.com";
        game.click("bn_os_layout_bind_email");
        game.type("bn_os_etx_email", mail);
        game.click("bn_os_btn_send_code");
        game.waitFor("mail code", () -> game.backend.lastCode(mail) != null);
        game.type("bn_os_etx_code", game.backend.lastCode(mail));
        game.click("bn_os_btn_ok");
        game.waitFor("back on the user center", () -> game.view("bn_os_tv_email_text") != null);
        assertEquals(UIManager.getText("bn_os_tv_is_bind"), game.text("bn_os_tv_email_text"));
        assertEquals(mail, UserInfo.getInstance().getEmail());

        // bind phone (the row is hidden in this Kr build, whose INIT drops phone logins; its click opens the page)
        clickHidden(game, "bn_os_layout_bind_phone");
        String area = ((SelectAreaCodeView) game.view("bn_os_tv_tel_area_code")).getCode();
        game.type("bn_os_etx_tel_num", "5550100");
        game.click("bn_os_btn_send_code");
        game.waitFor("sms code", () -> game.backend.lastCode(area + ",5550100") != null);
        game.type("bn_os_etx_code", game.backend.lastCode(area + ",5550100"));
        game.click("bn_os_btn_ok");
        game.waitFor("back on the user center", () -> game.view("bn_os_tv_email_text") != null);
        assertEquals(area + ",5550100", UserInfo.getInstance().getPhone());

        // change password: saved, and the player is logged out (6)
        game.click("bn_os_layout_change_pass");
        game.type("bn_os_etx_new_pass", "newpass1");
        game.type("bn_os_etx_confirm_pass", "newpass1");
        game.click("bn_os_btn_ok");
        game.waitFor("logout after the change", () -> game.loginResults.size() > 1);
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

    private static void tab(FloatGame game, String label) {
        ((View) game.viewWithText(UIManager.getText(label)).getParent()).performClick();
        game.settle(0);
    }

    private static void clickHidden(FloatGame game, String idName) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = root.findViewById(UIManager.getID(game.activity, idName));
            if (v != null) {
                v.performClick();
                game.settle(0);
                return;
            }
        }
        throw new AssertionError(idName);
    }
}
