package com.jaltano.sdk.overseas;

import com.jaltano.sdk.overseas.network.ApiUrls;

import backend.Backend;

/**
 * Starts the SDK's backend stand-in (stubs/server, backend.Backend) once, on 127.0.0.1 and a free
 * port, and points ApiUrls.baseUrl and trackUrl at it before ApiUrls.ApiEndpoints is first used.
 */
public final class TestBackend {

    /** The manifest's BN_PAY_SIGN. */
    public static final String PAY_SIGN = "jzzx-pay-sign";

    private static Backend backend;

    private TestBackend() {
    }

    public static synchronized Backend start() {
        if (backend == null) {
            try {
                Backend b = new Backend(0, PAY_SIGN, Backend.DEFAULT_DATA);
                String url = b.start();
                ApiUrls.baseUrl = url;
                ApiUrls.trackUrl = url;
                if (!ApiUrls.ApiEndpoints.INIT.startsWith(url)) {
                    b.stop();
                    throw new IllegalStateException("ApiUrls.ApiEndpoints was used before TestBackend.start()");
                }
                backend = b;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }
}
