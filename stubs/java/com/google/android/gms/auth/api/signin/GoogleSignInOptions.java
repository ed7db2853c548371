/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth; the
 * real sign-in needs Google Play services and Google's servers): what a sign-in asks for. As the
 * real builder, requestIdToken/requestServerAuthCode refuse an empty client id, and the two must
 * name the same one.
 */
package com.google.android.gms.auth.api.signin;

import android.text.TextUtils;

/**
 * Keeps only email, profile and the two client ids; the real options also hold scopes, account
 * name, hosted domain and the forced refresh-token choice.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, true, null, null);

    final boolean email;
    final boolean profile;
    final String idTokenClientId;
    final String serverClientId;

    private GoogleSignInOptions(boolean email, boolean profile, String idTokenClientId, String serverClientId) {
        this.email = email;
        this.profile = profile;
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean email;
        private boolean profile;
        private String idTokenClientId;
        private String serverClientId;

        /**
         * Only this copying constructor exists here; the real builder also has an empty one.
         */
        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = checkClientId(serverClientId, this.serverClientId);
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = checkClientId(serverClientId, idTokenClientId);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, idTokenClientId, serverClientId);
        }

        private static String checkClientId(String clientId, String other) {
            if (TextUtils.isEmpty(clientId)) {
                throw new IllegalArgumentException("Given String is empty or null");
            }
            if (other != null && !other.equals(clientId)) {
                throw new IllegalArgumentException("two different server client ids provided");
            }
            return clientId;
        }
    }
}
