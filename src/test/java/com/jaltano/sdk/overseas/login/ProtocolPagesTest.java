/*
 * Opens the agreement link from the login screen and checks that the two tab fragments load the
 * agreement and privacy pages from the backend for app 1001. It then switches to the privacy tab
 * and goes back to the login screen. The loaded URLs are gathered by walking each fragment's view
 * tree for WebViews.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.lanvelor.userSdk.UserSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Protocol pages: the login page's agreement link opens the user agreement and privacy policy tabs, loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolPagesTest {

    @Test
    public void agreementLinkShowsBothPagesThenBack() throws Exception {
        // The activity is kept because the tab pages are read from its fragment manager.
        Activity game = startGame();
        UserSdk.login();
        tap("bn_os_btn_other_login");
        tap("bn_os_btn_user_protocol");
        ViewPager tabs = (ViewPager) await("bn_os_viewPager_login_fragment");
        List<String> urls = new ArrayList<>();
        // The list is cleared on each poll so a repeated pass does not count a page twice; the
        // wait ends once exactly two pages have loaded.
        waitFor("pages", () -> {
            urls.clear();
            for (Fragment f : game.getFragmentManager().getFragments()) {
                webViews(f.getView(), urls);
            }
            return urls.size() == 2;
        });
        // startsWith leaves room for further query parameters; the agreement is expected from the
        // first fragment and the privacy page from the second.
        assertTrue(urls.toString(), urls.get(0).startsWith(backend.url() + "/index/agreement?app_id=1001"));
        assertTrue(urls.toString(), urls.get(1).startsWith(backend.url() + "/index/privacy?app_id=1001"));
        tap("bn_os_btn_privacy_protocol");
        // Checking the current item alone would pass mid-scroll; scrollX equal to one page width
        // means the pager has come to rest on the second tab.
        waitFor("privacy tab", () -> tabs.getCurrentItem() == 1 && tabs.getScrollX() == tabs.getWidth());
        tap("bn_os_btn_back");
        // The OK button reading "Login" shows the back button returned to the login form and not
        // to the Register tab.
        awaitText("bn_os_btn_ok", "Login");
    }

    /**
     * Depth-first, in child order, adding a WebView's last loaded URL; a WebView that has loaded
     * nothing is walked as an ordinary ViewGroup.
     */
    private static void webViews(View v, List<String> urls) {
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            urls.add(shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), urls);
            }
        }
    }
}
