package com.jaltano.sdk.overseas.buy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.jaltano.sdk.overseas.TestBackend;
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
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The game as the payment tests run it: started against the backend stand-in with a chosen store. */
final class Game {
    static final int LUA_LOGIN = 1, LUA_PAY = 3;
    /** What Lua's pay function gets for a cancelled and for a paid purchase. */
    static final String CANCELLED = "{\"status\":1,\"msg\":\"Purchase cancelled\"}";
    static final String PAID = "{\"status\":0,\"msg\":\"Purchase succeeded\"}";

    static Backend backend;

    private Game() {
    }

    /**
     * Starts the game (com.lanvelor.Start: permission and privacy prompt accepted) and waits until
     * the SDK is initialised. payType is what the manifest's BN_SDK_PLAYMENT_TYPE would say: SdkInfo keeps the
     * first value it reads for the whole process, so it is set there, as the process would have read it.
     * (Each test class runs in a fresh JVM, so the SDK and the stores start as in a new process.)
     */
    static AppActivity start(String payType) throws Exception {
        backend = TestBackend.start();
        Field cached = SdkInfo.class.getDeclaredField("SDK_PAYMENT_TYPE");
        cached.setAccessible(true);
        cached.set(null, payType);
        UserSdk.registerLuaFunc(LUA_LOGIN, 2, LUA_PAY, 4);
        AppActivity game = Start.launch();
        waitFor("init", Game::initialized);
        return game;
    }

    /**
     * Logs a new guest in as a player does (login screen, Quick start, agree, start game), then the
     * game server's check (the backend's verify) goes back through UserSdk.initUserInfo.
     */
    static void quickStartLogin(AppActivity game) throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        UserSdk.login();
        waitFor("login list", () -> view(game, "bn_os_gv_login_list") != null);
        AdapterView<?> list = (AdapterView<?>) view(game, "bn_os_gv_login_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), "Quick start")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        tap(game, "bn_os_btn_agree");
        tap(game, "bn_os_btn_start_game");
        nextLoginOk(game);
    }

    /** Waits for the login that reaches Lua and completes it with the game server's check. */
    static void nextLoginOk(AppActivity game) throws Exception {
        JSONObject login = new JSONObject(lua(LUA_LOGIN));
        UserSdk.initUserInfo(backend.verify(login.getString("sid")));
        waitFor("login check", () -> !TextUtils.isEmpty(UserInfo.getInstance().getToken())
                && UserInfo.getInstance().getToken().length() == 32);
    }

    /** Waits for the next call into this Lua function and returns its string. */
    static String lua(int function) {
        waitFor("Lua function " + function, () -> Cocos2dxLuaJavaBridge.calls.stream().anyMatch(c -> c.functionId == function));
        for (Cocos2dxLuaJavaBridge.LuaCall call : Cocos2dxLuaJavaBridge.calls) {
            if (call.functionId == function) {
                Cocos2dxLuaJavaBridge.calls.remove(call);
                return call.value;
            }
        }
        throw new AssertionError();
    }

    static View view(Activity game, String idName) {
        int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
        for (Fragment f : game.getFragmentManager().getFragments()) {
            View v = f.getView() == null ? null : find(f.getView(), id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        // a pager's other pages are laid out beside the shown one
        if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(Activity game, String idName) {
        waitFor(idName, () -> view(game, idName) != null);
        view(game, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
