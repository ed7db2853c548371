/*
 * Stand-in for com.kakao.kakaolink.v2.KakaoLinkService (Kakao SDK v1, not served on Maven Central).
 * Sending a KakaoLink needs KakaoTalk and Kakao's servers, which this host does not have. Answers
 * come on the main looper:
 * - uploadImage: success with a URL made from the file's name (IMAGE_BASE_URL + name), or failure
 *   ERROR_INVALID_ARGUMENT when the file does not exist;
 * - scrapImage: success with a URL made from the image URL's last path segment, or failure
 *   ERROR_INVALID_ARGUMENT for an empty URL;
 * - sendDefault: records the template in `sent` and answers success (a KakaoLinkResponse with the
 *   template's JSON), or failure ERROR_INVALID_ARGUMENT for a null template.
 * Test switches (static, kept until changed): sendError != null fails sendDefault with ERROR_SERVER
 * and that message; else cancel fails sendDefault with ERROR_CANCELED. Default: success. Every answer is
 * printed to the log (tag "KakaoLinkService"); a test reads or clears `sent`.
 */
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.storage.ImageInfo;
import com.kakao.network.storage.ImageUploadResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KakaoLinkService {
    private static final String TAG = "KakaoLinkService";

    public static final String IMAGE_BASE_URL = "https://kakao-storage.stand-in.invalid/dn/";
    public static final int ERROR_INVALID_ARGUMENT = -2;
    public static final int ERROR_SERVER = -500;
    public static final int ERROR_CANCELED = -777;

    /** Test switch: when set, sendDefault fails with this message. */
    public static volatile String sendError = null;
    /** Test switch: when true (and sendError is null), sendDefault fails as canceled. */
    public static volatile boolean cancel = false;
    /** Every template sendDefault was asked to send, in order. */
    public static final List<TemplateParams> sent = Collections.synchronizedList(new ArrayList<TemplateParams>());

    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void uploadImage(Context context, Boolean secureResource, File imageFile,
                            ResponseCallback<ImageUploadResponse> callback) {
        if (imageFile == null || !imageFile.isFile()) {
            fail(callback, ERROR_INVALID_ARGUMENT, "image file does not exist: " + imageFile);
        } else {
            succeed(callback, new ImageUploadResponse(new ImageInfo(IMAGE_BASE_URL + imageFile.getName())));
        }
    }

    public void scrapImage(Context context, Boolean secureResource, String imageUrl,
                           ResponseCallback<ImageUploadResponse> callback) {
        String name = TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            fail(callback, ERROR_INVALID_ARGUMENT, "no image at url: " + imageUrl);
        } else {
            succeed(callback, new ImageUploadResponse(new ImageInfo(IMAGE_BASE_URL + name)));
        }
    }

    public void sendDefault(Context context, TemplateParams params, ResponseCallback<KakaoLinkResponse> callback) {
        sent.add(params);
        Log.i(TAG, "sendDefault (stand-in): " + params);
        if (params == null) {
            fail(callback, ERROR_INVALID_ARGUMENT, "template is null");
        } else if (sendError != null) {
            fail(callback, ERROR_SERVER, sendError);
        } else if (cancel) {
            fail(callback, ERROR_CANCELED, "canceled");
        } else {
            succeed(callback, new KakaoLinkResponse("default", params.toString()));
        }
    }

    private static <T> void succeed(final ResponseCallback<T> callback, final T result) {
        Log.i(TAG, "success (stand-in): " + result);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private static void fail(final ResponseCallback<?> callback, int code, String message) {
        final ErrorResult errorResult = new ErrorResult(code, message);
        Log.i(TAG, "failure (stand-in): " + errorResult);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(errorResult);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
