/*
 * Stand-in for com.facebook.share.model.SharePhoto (Facebook Android SDK, facebook-share): a bitmap
 * for the ShareDialog stand-in.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Holds only a bitmap; the real one also takes an image URL and caption.
 */
public final class SharePhoto extends ShareMedia {
    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return "SharePhoto{" + (bitmap == null ? "no bitmap" : bitmap.getWidth() + "x" + bitmap.getHeight()) + "}";
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
