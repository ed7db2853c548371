/*
 * Drives BN_Platform.isBindEmail for a newly registered player through the UI helpers. A plain
 * check answers not bound; a forced check walks the prompt and the bind screen with a wrong code
 * and then the mailed one; a last check answers bound. The codes list is cleared between calls, so
 * each assertion sees only one call's answers.
 */
package com.jaltano.sdk.overseas.floatwidget;

import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.overseas.BN_Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** BN_Platform.isBindEmail answers 16 while no e-mail is bound; forced, it opens the bind screen and answers 9 once. */
@RunWith(RobolectricTestRunner.class)
public class BindEmailJobTest {

    @Test
    public void isBindEmailOpensTheBindScreenWhenForced() {
        FloatGame game = FloatGame.start().login();
        List<Integer> codes = new ArrayList<>();
        // false only reports the state; no prompt opens.
        BN_Platform.getInstance().isBindEmail(game.activity, false, (code, data) -> codes.add(code));
        waitFor("not bound", () -> !codes.isEmpty());
        assertEquals("[16]", codes.toString());

        codes.clear();
        BN_Platform.getInstance().isBindEmail(game.activity, true, (code, data) -> codes.add(code));
        waitFor("bind prompt", () -> view("bn_os_btn_quit") != null);
        click("bn_os_btn_quit");
        waitFor("bind screen", () -> view("bn_os_etx_email") != null);
        // A fresh address on each run, so lastCode can only find the code mailed now.
        String mail = "f3." + System.nanoTime() + "@example.com";
        type("bn_os_etx_email", mail);
        click("bn_os_btn_send_code");
        waitFor("mail code", () -> backend.lastCode(mail) != null);
        // a wrong code is refused and keeps the screen
        type("bn_os_etx_code", "000000".equals(backend.lastCode(mail)) ? "111111" : "000000");
        click("bn_os_btn_ok");
        waitFor("refused", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("code"));
        assertEquals("[]", codes.toString());
        type("bn_os_etx_code", backend.lastCode(mail));
        click("bn_os_btn_ok");
        waitFor("bound", () -> !codes.isEmpty());
        // Waits a further second after the first code arrives, so a duplicate answer would still
        // reach the list before the check.
        settle(1000);
        assertEquals("[9]", codes.toString());

        codes.clear();
        BN_Platform.getInstance().isBindEmail(game.activity, false, (code, data) -> codes.add(code));
        waitFor("bound", () -> !codes.isEmpty());
        assertEquals("[9]", codes.toString());
    }
}
