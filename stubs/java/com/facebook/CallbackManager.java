/*
 * Stand-in for com.facebook.CallbackManager (Facebook Android SDK). The real SDK hands a login or
 * share result back through the host activity's onActivityResult; the stand-ins open no Facebook
 * activity and answer their callbacks directly on the main looper, so nothing is ever pending here
 * and onActivityResult returns false. See FacebookSdk for why the SDK is replaced.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
