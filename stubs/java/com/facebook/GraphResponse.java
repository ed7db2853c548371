/*
 * Stand-in for com.facebook.GraphResponse (Facebook Android SDK): what the GraphRequest stand-in
 * answers, the user object or an error message. See GraphRequest.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? "error: " + error : String.valueOf(jsonObject)) + "}";
    }
}
