/*
 * Stand-in for com.facebook.share.model.ShareLinkContent (Facebook Android SDK, facebook-share):
 * a link for the ShareDialog stand-in.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the URL; the real one also carries a quote, hashtag and place.
 */
public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        this.contentUrl = builder.contentUrl;
    }

    @Override
    public String toString() {
        return "ShareLinkContent{" + contentUrl + "}";
    }

    public static final class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
