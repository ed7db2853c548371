/*
 * Makes each third-party sign-in end badly: Google cancelled, Facebook cancelled and then failing
 * with an error, and Naver cancelled by the user. Each time a toast names the outcome, the login
 * screen stays open and Lua never receives a login. Each outcome is chosen by setting a static
 * field on the provider's class before tapping its button.
 */
package com.jaltano.sdk.overseas.login;

import static com.jaltano.sdk.overseas.login.Player.*;
import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.lanvelor.userSdk.UserSdk;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Third-party sign-ins cancelled or failed: the screen says so, stays open, and nothing reaches Lua. */
@RunWith(RobolectricTestRunner.class)
public class SignInRefusedTest {

    @Test
    public void cancelledOrFailedSignInsStayOnTheLoginScreen() throws Exception {
        Activity game = startGame();
        UserSdk.login();
        // Set before the tap so the Google sign-in answers with the cancelled status code.
        GoogleSignIn.answerStatusCode = GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
        tap("bn_os_btn_google_login_square");
        // The result is delivered for the very intent the game started, as the system would on
        // return from the sign-in screen.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        waitFor("google", () -> toast().equals("Login failed , SIGN_IN_CANCELLED"));

        // The first Facebook tap ends in a cancellation; the second, after the error text is set,
        // in a failure carrying that text.
        LoginManager.cancel = true;
        tapItem("bn_os_gv_login_list", "Facebook");
        waitFor("facebook cancel", () -> toast().equals("Login cancelled"));
        LoginManager.error = "Facebook is not reachable";
        // Tapping Facebook again only works because the grid stayed open after the cancellation.
        tapItem("bn_os_gv_login_list", "Facebook");
        waitFor("facebook error", () -> toast().equals("Login failed , Facebook is not reachable"));

        OAuthLogin.error = OAuthErrorCode.CLIENT_USER_CANCEL;
        tapItem("bn_os_gv_login_list", "Naver");
        waitFor("naver cancel", () -> toast().equals("Login cancelled"));

        // The pause lets any late login callback arrive, so the assertion covers all four
        // refusals.
        settle(500);
        assertFalse(called(LUA_LOGIN));
        // The Google button is still found, which shows the login screen is still open after every
        // refusal.
        await("bn_os_btn_google_login_square");
    }
}
