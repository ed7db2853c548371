/*
 * Stand-in for com.facebook.share.model.ShareMediaContent (Facebook Android SDK, facebook-share):
 * media for the ShareDialog stand-in.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps only the media list; the real one also carries the ShareContent fields, such as hashtag
 * and people ids.
 */
public final class ShareMediaContent extends ShareContent {
    private final List<ShareMedia> media;

    private ShareMediaContent(Builder builder) {
        this.media = Collections.unmodifiableList(new ArrayList<ShareMedia>(builder.media));
    }

    public List<ShareMedia> getMedia() {
        return media;
    }

    @Override
    public String toString() {
        return "ShareMediaContent" + media;
    }

    public static final class Builder {
        private final List<ShareMedia> media = new ArrayList<ShareMedia>();

        public Builder addMedium(ShareMedia medium) {
            if (medium != null) {
                media.add(medium);
            }
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
