/*
 * Stand-in for com.kakao.kakaolink.v2.KakaoLinkResponse (Kakao SDK v1, not served on Maven Central):
 * the success answer of the KakaoLinkService stand-in, naming the template it sent.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
    private final String templateId;
    private final String templateArgs;

    public KakaoLinkResponse(String templateId, String templateArgs) {
        this.templateId = templateId;
        this.templateArgs = templateArgs;
    }

    @Override
    public String toString() {
        return "KakaoLinkResponse{templateId=" + templateId + ", templateArgs=" + templateArgs + "}";
    }
}
