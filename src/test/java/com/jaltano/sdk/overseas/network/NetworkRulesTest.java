package com.jaltano.sdk.overseas.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltano.sdk.overseas.iapi.OkHttpInterface;
import com.jaltano.sdk.overseas.manager.OverseasApiClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The rule every request of the SDK rests on: failed requests are retried within OkHttpInfo's
 * budget, and a ret other than the expected one is retried only when asked.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /** What reached the caller: [code, body or error text, "ok" or "fail"]. */
    static final class Result implements OkHttpInterface.CallBack {
        volatile Object[] value;

        @Override
        public void onSuccess(int httpCode, Call call, Response response, Object result) {
            value = new Object[]{httpCode, String.valueOf(result), "ok"};
        }

        @Override
        public void onFailure(int httpCode, Call call, String errMsg) {
            value = new Object[]{httpCode, errMsg, "fail"};
        }

        Object[] await() throws InterruptedException {
            for (int i = 0; i < 1500 && value == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("no answer", value);
            return value;
        }
    }

    @Test
    public void failuresAreRetriedWithinTheBudget() throws Exception {
        // A notify URL that fails twice (HTTP 503), then answers ret 0, then ret 1.
        AtomicInteger flaky = new AtomicInteger();
        AtomicInteger down = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/flaky", ex -> {
            int n = flaky.incrementAndGet();
            byte[] body = (n == 3 ? "{\"ret\":0}" : "{\"ret\":1}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(n <= 2 ? 503 : 200, n <= 2 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (n > 2) out.write(body);
            }
        });
        server.createContext("/down", ex -> {
            down.incrementAndGet();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        server.createContext("/page", ex -> {
            byte[] body = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Purchase verification: 4 retries, transport failures and ret != 1 alike.
            Result verified = new Result();
            OverseasApiClient.verifyPurchase("BN1", "purchase-1", url + "/flaky", verified);
            Object[] v = verified.await();
            assertEquals("ok", v[2]);
            assertEquals(1, new JSONObject((String) v[1]).optInt("ret"));
            assertEquals(4, flaky.get());

            Result failed = new Result();
            OverseasApiClient.verifyPurchase("BN1", "purchase-1", url + "/down", failed);
            v = failed.await();
            assertEquals("fail", v[2]);
            assertEquals(503, v[0]);
            assertEquals(5, down.get());

            // A plain request (no retries, no ret check) gives the first answer as it is.
            down.set(0);
            Result once = new Result();
            OkHttpClientInstance.getInstance().post(url + "/down", new HashMap<>(), once);
            assertEquals(503, once.await()[0]);
            assertEquals(1, down.get());

            // A page that is not JSON ends in onFailure with its HTTP code.
            Result page = new Result();
            OkHttpClientInstance.getInstance().post(url + "/page", new HashMap<>(), page);
            v = page.await();
            assertEquals("fail", v[2]);
            assertEquals(200, v[0]);
        } finally {
            server.stop(0);
        }

        // Nothing listening: code -1 and the no-network text.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Result unreachable = new Result();
        OkHttpClientInstance.getInstance().post("http://127.0.0.1:" + closedPort + "/x", new HashMap<>(), unreachable);
        Object[] v = unreachable.await();
        assertEquals(-1, v[0]);
        assertTrue(String.valueOf(v[1]), String.valueOf(v[1]).startsWith("No network connection"));
    }
}
