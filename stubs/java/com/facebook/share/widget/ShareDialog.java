/*
 * Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK, facebook-share). Sharing
 * needs the Facebook app or Facebook's share pages, which this host does not have. show() records
 * the content in `shown` and answers the callback given to registerCallback on the main looper:
 * success with a post id it makes, or an error for photo content without a bitmap.
 * Test switches (static, kept until changed): error != null answers onError(new
 * FacebookException(error)); else cancel answers onCancel(). Default: success.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShareDialog implements Sharer {
    private static final String TAG = "ShareDialog";
    private static final AtomicInteger postCount = new AtomicInteger();

    /** Test switch: when set, the next shares answer onError with this message. */
    public static volatile String error = null;
    /** Test switch: when true (and error is null), the next shares answer onCancel. */
    public static volatile boolean cancel = false;
    /** Everything show() was asked to share, in order. */
    public static final List<ShareContent> shown = Collections.synchronizedList(new ArrayList<ShareContent>());

    public enum Mode {
        AUTOMATIC
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void show(final ShareContent content, Mode mode) {
        shown.add(content);
        Log.d(TAG, "show (stand-in) " + mode + ": " + content);
        final FacebookCallback<Sharer.Result> cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String failure = error != null ? error : invalid(content);
                if (failure != null) {
                    Log.d(TAG, "share error (stand-in): " + failure);
                    if (cb != null) {
                        cb.onError(new FacebookException(failure));
                    }
                } else if (cancel) {
                    Log.d(TAG, "share cancel (stand-in)");
                    if (cb != null) {
                        cb.onCancel();
                    }
                } else {
                    String postId = "stand-in-post-" + postCount.incrementAndGet();
                    Log.d(TAG, "share success (stand-in): " + postId);
                    if (cb != null) {
                        cb.onSuccess(new Sharer.Result(postId));
                    }
                }
            }
        });
    }

    private static String invalid(ShareContent content) {
        if (content == null) {
            return "Must provide non-null content to share";
        }
        List<? extends ShareMedia> media = null;
        if (content instanceof SharePhotoContent) {
            media = ((SharePhotoContent) content).getPhotos();
        } else if (content instanceof ShareMediaContent) {
            media = ((ShareMediaContent) content).getMedia();
        }
        if (media != null) {
            if (media.isEmpty()) {
                return "Must specify at least one photo";
            }
            for (ShareMedia medium : media) {
                if (medium instanceof SharePhoto && ((SharePhoto) medium).getBitmap() == null) {
                    return "Cannot share a photo without a bitmap";
                }
            }
        }
        return null;
    }
}
