/*
 * Stand-in for com.facebook.GraphRequest (Facebook Android SDK). The real request goes to
 * Facebook's Graph servers; this one answers /me (newMeRequest) for the login stand-in's test account
 * (com.facebook.login.LoginManager.TEST_USER_*), on the main looper, with the requested "fields"
 * it knows (id, name, and email when the token holds the "email" permission). A token that is not
 * the current one answers a null object and an error, as Graph does for a token it does not know.
 * executeAsync returns nothing here (the real one returns a task handle, which no caller uses).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private static final String TAG = "GraphRequest";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = answerMe();
                GraphResponse response = new GraphResponse(me, me == null ? "Invalid OAuth access token." : null);
                Log.d(TAG, "GET /me (stand-in): " + response);
                if (callback != null) {
                    callback.onCompleted(me, response);
                }
            }
        });
    }

    private JSONObject answerMe() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.equals("name") && accessToken.getUserId().equals(LoginManager.TEST_USER_ID)) {
                    me.put("name", LoginManager.TEST_USER_NAME);
                } else if (field.equals("email") && accessToken.getPermissions().contains("email")
                        && accessToken.getUserId().equals(LoginManager.TEST_USER_ID)) {
                    me.put("email", LoginManager.TEST_USER_EMAIL);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
