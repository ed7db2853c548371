/*
 * Makes the cached password stale by changing it directly through OverseasApiClient, as another
 * device would. It then tries a change from the user center, which sends that cached password as
 * the old one. The refusal must show the "Wrong password." toast, add no login result, keep the
 * same user and leave the change screen open.
 */
package com.jaltano.sdk.overseas.floatwidget;

import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;

import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.login.model.AccountLoginHelper;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Call;
import okhttp3.Response;

/** Change password from the user center: an old password the server no longer takes is refused; the player stays logged in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void staleOldPasswordIsRefused() {
        FloatGame game = FloatGame.start().login();
        String user = UserInfo.getInstance().getUserName();
        // The plain password the SDK still holds after login; the user-center change below uses it
        // as the old password.
        String cached = UserInfo.getInstance().getNormalPass();
        // meanwhile the password was changed on another device
        final String[] other = {null};
        // Both the old and the new password are hashed with md5Password before sending, from the
        // cached password to "otherpass1".
        OverseasApiClient.changePassword(user, AccountLoginHelper.md5Password(cached), AccountLoginHelper.md5Password("otherpass1"),
                UserInfo.getInstance().getToken(), new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int httpCode, Call call, Response response, Object result) {
                        other[0] = String.valueOf(result);
                    }

                    @Override
                    public void onFailure(int httpCode, Call call, String errMsg) {
                        other[0] = errMsg;
                    }
                });
        waitFor("other device", () -> other[0] != null);

        FloatWidgetView widget = FloatWidgetView.getInstance();
        // DOWN then UP at one point with no move between them, which the widget treats as a tap
        // that opens the user center.
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
        waitFor("user center", () -> view("bn_os_layout_change_pass") != null);
        click("bn_os_layout_change_pass");
        type("bn_os_etx_new_pass", "newpass2");
        type("bn_os_etx_confirm_pass", "newpass2");
        click("bn_os_btn_ok");
        waitFor("refused", () -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        // Still one login result: a logout would add a second, as the successful change in
        // FloatWidgetJobTest does with code 6.
        assertEquals(1, game.loginResults.size());
        assertEquals(user, UserInfo.getInstance().getUserName());
        assertNotNull(view("bn_os_etx_new_pass"));
    }
}
