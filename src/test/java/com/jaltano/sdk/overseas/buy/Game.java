package com.jaltano.sdk.overseas.buy;

import static com.lanvelor.Start.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.jaltano.sdk.overseas.common.SdkInfo;
import com.jaltano.sdk.overseas.entity.UserInfo;
import com.jaltano.sdk.overseas.manager.OverseasSDK;
import com.lanvelor.AppActivity;
import com.lanvelor.Start;
import com.lanvelor.userSdk.UserSdk;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * The game as the payment tests run it, beyond com.lanvelor.Start (the start and the shared
 * driver): started with a chosen store, a guest logged in and checked by the game server, the
 * role reported, an order, and what each store's account still holds.
 */
final class Game {
    /** What Lua's pay function gets for a cancelled and for a paid purchase. */
    static final String CANCELLED = "{\"status\":1,\"msg\":\"Purchase cancelled\"}";
    static final String PAID = "{\"status\":0,\"msg\":\"Purchase succeeded\"}";

    private Game() {
    }

    /**
     * Starts the game (com.lanvelor.Start: permission and privacy prompt accepted) and waits until
     * the SDK is initialised; time passes while the player waits. payType is what the manifest's
     * BN_SDK_PLAYMENT_TYPE would say: SdkInfo keeps the first value it reads for the whole process,
     * so it is set there, as the process would have read it.
     * (Each test class runs in a fresh JVM, so the SDK and the stores start as in a new process.)
     */
    static AppActivity start(String payType) throws Exception {
        Field cached = SdkInfo.class.getDeclaredField("SDK_PAYMENT_TYPE");
        cached.setAccessible(true);
        cached.set(null, payType);
        UserSdk.registerLuaFunc(LUA_LOGIN, LUA_SWITCH, LUA_PAY, LUA_LOGOUT);
        AppActivity game = Start.launch();
        Start.tick = Duration.ofMillis(50);
        waitFor("init", Game::initialized);
        return game;
    }

    /** Started with this payment type, a new guest logged in and in the game with a role: ready to buy. */
    static AppActivity readyToBuy(String payType) throws Exception {
        AppActivity game = start(payType);
        quickStartLogin();
        enterWithRole();
        return game;
    }

    /**
     * Logs a new guest in as a player does (login screen, Quick start, agree, start game), then the
     * game server's check (the backend's verify) goes back through UserSdk.initUserInfo.
     */
    static void quickStartLogin() throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        checkedLogin(quickStart());
    }

    /** Completes a login that reached Lua with the game server's check. */
    static void checkedLogin(String login) throws Exception {
        UserSdk.initUserInfo(verified(login));
        waitFor("login check", () -> !TextUtils.isEmpty(UserInfo.getInstance().getToken())
                && UserInfo.getInstance().getToken().length() == 32);
    }

    /**
     * A buy through the store of the payment type the game started with: the store answers unpaid as
     * the program runs; set to paid (paid: the stand-in's test hook), the purchase is verified with
     * the server and only then consumed (held: what the store's account still holds).
     */
    static void cancelledThenPaid(AppActivity game, String orderPrefix, Runnable paid, ToIntFunction<Activity> held) throws Exception {
        UserSdk.payGold(order(orderPrefix + "1"));
        assertEquals(CANCELLED, lua(LUA_PAY));

        paid.run();
        UserSdk.payGold(order(orderPrefix + "2"));
        assertEquals(PAID, lua(LUA_PAY));
        waitFor("verified and consumed", () -> held.applyAsInt(game) == 0);
    }

    /** The player's role, reported as the game does once it is in the game (logType 2: role login). */
    static void enterWithRole() {
        UserSdk.notifyRoleInfo("{\"logType\":2,\"userId\":\"" + UserInfo.getInstance().getUid() + "\",\"playerId\":\"r1\","
                + "\"playerName\":\"Hero\",\"playerLevel\":\"10\",\"vip\":\"0\",\"serverId\":\"1001\",\"serverName\":\"S1\","
                + "\"balance\":0,\"guildName\":\"\",\"createTime\":0}");
        settle();
    }

    /** What Lua's payGold sends for 60 gold (store_product_id empty: the server names the store's product). */
    static String order(String cpOrderId) {
        return "{\"orderId\":\"" + cpOrderId + "\",\"serverId\":1001,\"serverName\":\"S1\",\"playerId\":\"r1\","
                + "\"playerLevel\":\"10\",\"vip\":\"0\",\"playerName\":\"Hero\",\"price\":1,\"rate\":60,"
                + "\"goldDes\":\"60 gold\",\"goldName\":\"60 Gold\",\"goodsId\":\"gold_60\",\"goodNum\":\"1\","
                + "\"ext\":\"\",\"notifyUrl\":\"http://game.example/pay\",\"moneyType\":\"USD\",\"itemType\":\"1\","
                + "\"store_product_id\":\"\"}";
    }

    /** The paid purchases the Play account still holds unconsumed (consumed only once the server verified them). */
    static int googleHeld(Activity game) {
        BillingClient client = BillingClient.newBuilder(game).setListener((result, purchases) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size();
    }

    /** The same for the ONE store account. */
    static int oneStoreHeld(Activity game) {
        int[] held = {-1};
        PurchaseClient client = new PurchaseClient(game, "");
        client.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                client.queryPurchasesAsync(5, "inapp", new PurchaseClient.QueryPurchaseListener() {
                    @Override
                    public void onSuccess(List<PurchaseData> purchases, String productType) {
                        held[0] = purchases.size();
                    }

                    @Override
                    public void onError(IapResult result) {
                    }

                    @Override
                    public void onErrorRemoteException() {
                    }

                    @Override
                    public void onErrorSecurityException() {
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                    }
                });
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onErrorNeedUpdateException() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return held[0];
    }

    /** The same for the Galaxy Store account. */
    static int samsungHeld(Activity game) {
        int[] held = {-1};
        IapHelper.getInstance(game).getOwnedList("item", (error, owned) -> held[0] = owned.size());
        shadowOf(Looper.getMainLooper()).idle();
        return held[0];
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
