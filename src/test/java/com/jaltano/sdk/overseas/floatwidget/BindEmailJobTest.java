package com.jaltano.sdk.overseas.floatwidget;

import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.overseas.BN_Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** F3: BN_Platform.isBindEmail answers 16 while no e-mail is bound; forced, it opens the bind screen and answers 9 once. */
@RunWith(RobolectricTestRunner.class)
public class BindEmailJobTest {

    @Test
    public void isBindEmailOpensTheBindScreenWhenForced() {
        FloatGame game = FloatGame.start().login();
        List<Integer> codes = new ArrayList<>();
        BN_Platform.getInstance().isBindEmail(game.activity, false, (code, data) -> codes.add(code));
        game.waitFor("not bound", () -> !codes.isEmpty());
        assertEquals("[16]", codes.toString());

        codes.clear();
        BN_Platform.getInstance().isBindEmail(game.activity, true, (code, data) -> codes.add(code));
        game.waitFor("bind prompt", () -> game.view("bn_os_btn_quit") != null);
        game.click("bn_os_btn_quit");
        game.waitFor("bind screen", () -> game.view("bn_os_etx_email") != null);
        String mail = "f3." + System.nanoTime() + "@example.com";
        game.type("bn_os_etx_email", mail);
        game.click("bn_os_btn_send_code");
        game.waitFor("mail code", () -> game.backend.lastCode(mail) != null);
        // a wrong code is refused and keeps the screen
        game.type("bn_os_etx_code", "000000".equals(game.backend.lastCode(mail)) ? "111111" : "000000");
        game.click("bn_os_btn_ok");
        game.waitFor("refused", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("code"));
        assertEquals("[]", codes.toString());
        game.type("bn_os_etx_code", game.backend.lastCode(mail));
        game.click("bn_os_btn_ok");
        game.waitFor("bound", () -> !codes.isEmpty());
        game.settle(1000);
        assertEquals("[9]", codes.toString());

        codes.clear();
        BN_Platform.getInstance().isBindEmail(game.activity, false, (code, data) -> codes.add(code));
        game.waitFor("bound", () -> !codes.isEmpty());
        assertEquals("[9]", codes.toString());
    }
}
