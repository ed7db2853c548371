package com.jaltano.sdk.overseas.buy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.jaltano.sdk.overseas.TestBackend;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.lanvelor.AppActivity;
import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;
import com.onestore.iap.api.PurchaseClient;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The game as the payment tests run it: started against the backend stand-in with a chosen store. */
final class Game {
    static final int LUA_LOGIN = 1, LUA_PAY = 3;

    static Backend backend;

    private Game() {
    }

    /**
     * Starts the game (com.lanvelor.Start: permission and privacy prompt accepted) and waits until
     * the SDK is initialised. payType is what the manifest's BN_SDK_PLAYMENT_TYPE would say: SdkInfo keeps the
     * first value it reads for the whole process, so it is set there, as the process would have read it.
     */
    static AppActivity start(String payType) throws Exception {
        backend = TestBackend.start();
        Field cached = SdkInfo.class.getDeclaredField("SDK_PAYMENT_TYPE");
        cached.setAccessible(true);
        cached.set(null, payType);
        BillingClient.reset();
        PurchaseClient.reset();
        IapHelper.reset();
        UserSdk.registerLuaFunc(LUA_LOGIN, 2, LUA_PAY, 4);
        AppActivity game = Start.launch();
        waitFor("init", Game::initialized);
        return game;
    }

    static boolean initialized() {
        try {
            Field f = OverseasSDK.class.getDeclaredField("initialized");
            f.setAccessible(true);
            return f.getBoolean(OverseasSDK.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and its clock until the condition holds (HTTP answers come from OkHttp's threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what + "; toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Lets the looper and the network run for a while (for what must not happen). */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
