package com.jaltano.sdk.overseas.view;

import static com.lanvelor.Start.*;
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

/** UserSdk.showGameSpirit and showGameActDialog open their full-screen web pages, which talk back to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    /** The page navigates to a link, as a tap or its script would. */
    private static void navigate(WebView page, String url) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, url);
        settle(0);
    }

    @Test
    public void gameSpiritAndShareActivityPages() throws Exception {
        FloatGame game = FloatGame.start();
        UserSdk.showGameSpirit();
        waitFor("game spirit page", () -> viewOfType(WebView.class) != null);
        WebView spirit = viewOfType(WebView.class);
        assertEquals(backend.url() + "/index/spirit", shadowOf(spirit).getLastLoadedUrl());

        // a tap on an input of the page: the native input box, its text goes back into the page
        navigate(spirit, "f23ed13e://itext/hello");
        EditText input = viewOfType(EditText.class);
        assertEquals("hello", input.getText().toString());
        input.setText("world");
        viewWithText(game.activity.getString(android.R.string.ok)).performClick();
        settle(0);
        assertEquals("javascript:setInputValue(\"world\");", shadowOf(spirit).getLastLoadedUrl());

        // a plain link opens in a full-screen page with a nav bar; its close button closes it
        navigate(spirit, backend.url() + "/index/event");
        WebView full = viewOfType(WebView.class);
        assertEquals(backend.url() + "/index/event", shadowOf(full).getLastLoadedUrl());
        click("bn_os_btn_close");
        assertEquals(spirit, viewOfType(WebView.class));
        // the page closes itself
        navigate(spirit, "f23ed13e://pclose");
        assertNull(viewOfType(WebView.class));

        // share activities page: its Kakao share is answered through window.shareCallback
        UserSdk.showGameActDialog();
        waitFor("share activities page", () -> viewOfType(WebView.class) != null);
        WebView act = viewOfType(WebView.class);
        assertTrue(shadowOf(act).getLastLoadedUrl().startsWith(backend.url() + "/index/share"));
        navigate(act, "f23ed13e://share_kakao/" + URLEncoder.encode(backend.url() + "/img/a.png", "UTF-8")
                + "/" + URLEncoder.encode(backend.url() + "/store", "UTF-8"));
        waitFor("share answer", () -> shadowOf(act).getLastEvaluatedJavascript() != null);
        assertEquals("javascript:window.shareCallback({\"msg\":\"" + UIManager.getText("bn_os_share_success")
                + "\",\"share_type\":\"kakaoShareLink\"})", shadowOf(act).getLastEvaluatedJavascript());
        // the page closes itself with close type 0
        navigate(act, "f23ed13e://pclose/0");
        assertNull(viewOfType(WebView.class));
    }
}
