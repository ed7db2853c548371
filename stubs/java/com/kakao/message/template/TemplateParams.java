/*
 * Stand-in for com.kakao.message.template.TemplateParams (Kakao SDK v1, not served on Maven Central):
 * a message template the KakaoLinkService stand-in sends, as Kakao's template JSON.
 */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateParams {
    public abstract JSONObject toJSONObject() throws JSONException;

    @Override
    public String toString() {
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
