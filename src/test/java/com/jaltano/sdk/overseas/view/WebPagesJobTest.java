package com.jaltano.sdk.overseas.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.webkit.WebViewClient;

import com.jaltano.sdk.overseas.floatwidget.FloatGame;
import com.jaltano.sdk.overseas.view.res.UIManager;
import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** S15: UserSdk.showGameSpirit and showGameActDialog open their full-screen web pages, which talk back to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    /** The page navigates to a link, as a tap or its script would. */
    private static void navigate(FloatGame game, WebView page, String url) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, url);
        game.settle(0);
    }

    @Test
    public void gameSpiritAndShareActivityPages() throws Exception {
        FloatGame game = FloatGame.start();
        UserSdk.showGameSpirit();
        game.waitFor("game spirit page", () -> game.viewOfType(WebView.class) != null);
        WebView spirit = game.viewOfType(WebView.class);
        assertEquals(game.backend.url() + "/index/spirit", shadowOf(spirit).getLastLoadedUrl());

        // a tap on an input of the page: the native input box, its text goes back into the page
        navigate(game, spirit, "f23ed13e://itext/hello");
        EditText input = game.viewOfType(EditText.class);
        assertEquals("hello", input.getText().toString());
        input.setText("world");
        game.viewWithText(game.activity.getString(android.R.string.ok)).performClick();
        game.settle(0);
        assertEquals("javascript:setInputValue(\"world\");", shadowOf(spirit).getLastLoadedUrl());

        // a plain link opens in a full-screen page with a nav bar; its close button closes it
        navigate(game, spirit, game.backend.url() + "/index/event");
        WebView full = game.viewOfType(WebView.class);
        assertEquals(game.backend.url() + "/index/event", shadowOf(full).getLastLoadedUrl());
        game.click("bn_os_btn_close");
        assertEquals(spirit, game.viewOfType(WebView.class));
        // the page closes itself
        navigate(game, spirit, "f23ed13e://pclose");
        assertNull(game.viewOfType(WebView.class));

        // share activities page: its Kakao share is answered through window.shareCallback
        UserSdk.showGameActDialog();
        game.waitFor("share activities page", () -> game.viewOfType(WebView.class) != null);
        WebView act = game.viewOfType(WebView.class);
        assertTrue(shadowOf(act).getLastLoadedUrl().startsWith(game.backend.url() + "/index/share"));
        navigate(game, act, "f23ed13e://share_kakao/" + URLEncoder.encode(game.backend.url() + "/img/a.png", "UTF-8")
                + "/" + URLEncoder.encode(game.backend.url() + "/store", "UTF-8"));
        game.waitFor("share answer", () -> shadowOf(act).getLastEvaluatedJavascript() != null);
        assertEquals("javascript:window.shareCallback({\"msg\":\"" + UIManager.getText("bn_os_share_success")
                + "\",\"share_type\":\"kakaoShareLink\"})", shadowOf(act).getLastEvaluatedJavascript());
    }
}
