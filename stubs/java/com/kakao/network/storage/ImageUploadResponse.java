/*
 * Stand-in for com.kakao.network.storage.ImageUploadResponse (Kakao SDK v1, not served on Maven
 * Central): the answer of the KakaoLinkService stand-in's image upload and scrap.
 */
package com.kakao.network.storage;

public class ImageUploadResponse {
    private final ImageInfo original;

    public ImageUploadResponse(ImageInfo original) {
        this.original = original;
    }

    public ImageInfo getOriginal() {
        return original;
    }

    @Override
    public String toString() {
        return "ImageUploadResponse{original=" + (original == null ? null : original.getUrl()) + "}";
    }
}
