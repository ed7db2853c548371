/*
 * Stand-in for com.kakao.network.storage.ImageInfo (Kakao SDK v1, not served on Maven Central): an
 * image as the KakaoLinkService stand-in stores it, by URL.
 */
package com.kakao.network.storage;

public class ImageInfo {
    private final String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
