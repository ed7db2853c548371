/*
 * Stand-in for com.kakao.network.callback.ResponseCallback (Kakao SDK v1, not served on Maven
 * Central): the result callback of the KakaoLinkService stand-in, called on the main looper.
 */
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {
    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(T result);
}
