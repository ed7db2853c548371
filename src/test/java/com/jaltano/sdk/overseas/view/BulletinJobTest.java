/*
 * Turns the bulletin on in the INIT configuration only while the game starts, then waits for its
 * title to appear. While the bulletin is open, calling init again answers 65; after it is closed,
 * the same call answers 64. In between, the test checks that Back leaves it open, that a link in
 * its text opens a full-screen page that closes on its own button, and that the bulletin's own
 * button closes it.
 */
package com.jaltano.sdk.overseas.view;

import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;

import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.floatwidget.FloatGame;
import com.jaltano.sdk.overseas.view.res.UIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The bulletin INIT asks for is shown at start; Back keeps it, its links open full screen, closing it lets init finish. */
@RunWith(RobolectricTestRunner.class)
public class BulletinJobTest {

    @Test
    public void bulletinShownThenInitFinishes() {
        FloatGame game;
        // board.status 1 makes INIT ask for the bulletin. The finally block puts 0 back even if
        // the wait fails, so later starts come up without it.
        com.jaltano.sdk.overseas.TestBackend.start().setInit("board.status", "1");
        try {
            game = FloatGame.start();
            waitFor("bulletin", () -> viewWithText(UIManager.getText("bn_os_tv_bulletin_title_text")) != null);
        } finally {
            com.jaltano.sdk.overseas.TestBackend.start().setInit("board.status", "0");
        }
        List<Integer> init = new ArrayList<>();
        // Init answers at once with only 65 while the bulletin blocks it.
        BN_Platform.getInstance().init(game.activity, 6, true, (code, data) -> init.add(code));
        assertEquals("[65]", init.toString());

        Dialog bulletin = ShadowDialog.getLatestDialog();
        bulletin.onBackPressed();
        // settle(0) runs the work that was posted before the dialog is checked.
        settle(0);
        assertTrue("Back does not skip the bulletin", bulletin.isShowing());

        WebView text = viewOfType(WebView.class);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Maintenance"));
        // Calls the WebView client directly, as a tapped link would; the page then opens in
        // another WebView, which is looked up next.
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, backend.url() + "/index/event");
        settle(0);
        WebView page = viewOfType(WebView.class);
        assertEquals(backend.url() + "/index/event", shadowOf(page).getLastLoadedUrl());
        // Closes the full-screen page and returns to the bulletin.
        click("bn_os_btn_close");

        // the bulletin's own close button: init goes on and finishes
        viewOfType(Button.class).performClick();
        settle(0);
        assertFalse(bulletin.isShowing());
        init.clear();
        BN_Platform.getInstance().init(game.activity, 6, true, (code, data) -> init.add(code));
        // Once the bulletin is closed, the same init call answers 64.
        assertEquals("[64]", init.toString());
    }
}
