/*
 * Stand-in for com.facebook.gamingservices.GameRequestDialog (Facebook Android SDK,
 * facebook-gamingservices). Inviting friends needs Facebook's request dialog, which this host does
 * not have. canShow() is true; show() records the content in `shown` and answers the callback given
 * to registerCallback on the main looper: success with a request id it makes and two test friends
 * (RECIPIENTS) as the invited ones.
 * Test switches (static, kept until changed): error != null answers onError(new
 * FacebookException(error)); else cancel answers onCancel(). Default: success.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameRequestDialog {
    private static final String TAG = "GameRequestDialog";
    private static final AtomicInteger requestCount = new AtomicInteger();

    /** Test switch: when set, the next requests answer onError with this message. */
    public static volatile String error = null;
    /** Test switch: when true (and error is null), the next requests answer onCancel. */
    public static volatile boolean cancel = false;
    /** The friends a successful request reports as invited. */
    private static final List<String> RECIPIENTS = Arrays.asList("100000000000002", "100000000000003");
    /** Everything show() was asked to send, in order. */
    public static final List<GameRequestContent> shown =
            Collections.synchronizedList(new ArrayList<GameRequestContent>());

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }

        @Override
        public String toString() {
            return "GameRequestDialog.Result{" + requestId + ", " + requestRecipients + "}";
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public boolean canShow(GameRequestContent content) {
        return true;
    }

    public void show(GameRequestContent content) {
        shown.add(content);
        Log.d(TAG, "show (stand-in): " + content);
        final FacebookCallback<Result> cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String failure = error;
                if (failure != null) {
                    Log.d(TAG, "request error (stand-in): " + failure);
                    if (cb != null) {
                        cb.onError(new FacebookException(failure));
                    }
                } else if (cancel) {
                    Log.d(TAG, "request cancel (stand-in)");
                    if (cb != null) {
                        cb.onCancel();
                    }
                } else {
                    Result result = new Result("stand-in-request-" + requestCount.incrementAndGet(),
                            new ArrayList<String>(RECIPIENTS));
                    Log.d(TAG, "request success (stand-in): " + result);
                    if (cb != null) {
                        cb.onSuccess(result);
                    }
                }
            }
        });
    }
}
