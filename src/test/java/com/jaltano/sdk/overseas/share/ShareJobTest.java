/*
 * Runs share types through BN_Platform.onBnShareApi on a logged-in game and records each callback
 * as "code share_type". The share helper clears the list, starts a share, blocks in waitFor until
 * the callback fires and returns the first answer, so the shares are checked one at a time and in
 * order. The Facebook cases need the Facebook app registered as installed. Dialog and Kakao send
 * counts are read first and compared afterwards. The Kakao failure is forced through a static
 * error field, which is reset in finally.
 */
package com.jaltano.sdk.overseas.share;

import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.share.widget.ShareDialog;
import com.jaltano.sdk.overseas.BN_Platform;
import com.jaltano.sdk.overseas.entity.ShareEntity;
import com.jaltano.sdk.overseas.floatwidget.FloatGame;
import com.kakao.kakaolink.v2.KakaoLinkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** BN_Platform.onBnShareApi to Facebook (like page, link, photo) and Kakao, answered 17 / 18. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    /**
     * Holds the answers for one share; it is cleared at the start of each share call.
     */
    private final List<String> results = new ArrayList<>();

    private String share(FloatGame game, ShareEntity entity) {
        results.clear();
        // optString returns an empty string when share_type is absent, so a missing type still
        // gives an entry such as "17 ".
        BN_Platform.getInstance().onBnShareApi(game.activity, entity, (code, data) -> results.add(code + " " + data.optString("share_type")));
        waitFor("share answer", () -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * Builds a Facebook entity: platform "fbShare" plus the type set on the nested FbShare object,
     * which getFbShare must already provide.
     */
    private static ShareEntity fb(String type) {
        ShareEntity entity = new ShareEntity();
        entity.setPlatform("fbShare");
        entity.getFbShare().setShareType(type);
        return entity;
    }

    @Test
    public void facebookAndKakaoShares() throws Exception {
        // the player is logged in (the login screens set up the Facebook SDK)
        FloatGame game = FloatGame.start().login();
        // Baselines, because both lists are static and may already hold entries from earlier
        // tests; the assertions compare against these.
        int shown = ShareDialog.shown.size();
        int sent = KakaoLinkService.sent.size();
        // the player has the Facebook app
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        // Registers the package so the SDK sees the Facebook app as installed.
        shadowOf(game.activity.getPackageManager()).installPackage(katana);

        assertEquals("17 fbShareGameWeb", share(game, fb("fbShareGameWeb")));
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        // The like-page share launches an activity on this URI rather than opening a dialog.
        assertEquals("fb://page/100000000000001", page.getDataString());

        assertEquals("17 fbShareUrl", share(game, fb("fbShareUrl")));
        // Writes an 8x8 PNG into the cache directory so that the photo share has a real local
        // file.
        File photo = new File(game.activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareEntity img = fb("fbShareImg");
        // Turns the URL flag off and points the entity at the local file written above.
        img.getFbShare().setImgUrl(false);
        img.getFbShare().setImgPath(photo.getPath());
        assertEquals("17 fbShareImg", share(game, img));
        // Two dialogs for three Facebook shares: the link and photo shares opened one each, and
        // the page share started an activity instead.
        assertEquals(shown + 2, ShareDialog.shown.size());

        // Kakao: the server's kakao_share content is sent as a feed
        ShareEntity kakao = new ShareEntity();
        kakao.setPlatform("kakaoShare");
        kakao.getKaKoShare().setShareType("kakaoShareLink");
        assertTrue(share(game, kakao).startsWith("17"));
        assertEquals(sent + 1, KakaoLinkService.sent.size());
        // A non-null sendError makes the next Kakao send fail, and the share answers 18. The
        // finally block clears it so later sends succeed.
        KakaoLinkService.sendError = "no KakaoTalk";
        try {
            assertTrue(share(game, kakao).startsWith("18"));
        } finally {
            KakaoLinkService.sendError = null;
        }
    }
}
