/*
 * Stand-in for com.kakao.message.template.FeedTemplate (Kakao SDK v1, not served on Maven Central):
 * a feed message for the KakaoLinkService stand-in.
 */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedTemplate extends TemplateParams {
    private final ContentObject contentObject;

    private FeedTemplate(Builder builder) {
        this.contentObject = builder.contentObject;
    }

    public static Builder newBuilder(ContentObject contentObject) {
        return new Builder(contentObject);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("object_type", "feed");
        json.put("content", contentObject == null ? null : contentObject.toJSONObject());
        return json;
    }

    public static class Builder {
        private final ContentObject contentObject;

        Builder(ContentObject contentObject) {
            this.contentObject = contentObject;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
