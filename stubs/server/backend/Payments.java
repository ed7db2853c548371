package backend;

import static backend.Backend.fail;
import static backend.Backend.html;
import static backend.Backend.md5;
import static backend.Backend.ok;
import static backend.Backend.value;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the SDK's backend (see Backend): the store-or-web check with the product list,
 * orders and their verification by Google Play (100), ONE store (104) and Samsung (106), the web
 * payment page, the pre-registration gift and the cafe follow count. Orders start unpaid; only a
 * store verification or markPaid (tests) makes them paid.
 */
final class Payments {

    static final class Order {
        String sn, uid, cpTradeNo, productId, storePid, totalFee, currency, payType, cpNotifyUrl, purchase = "";
        boolean paid;
    }

    private final Backend backend;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> gifts = new HashSet<>();
    private int nextSn = 1;

    Payments(Backend backend) {
        this.backend = backend;
    }

    /**
     * /api/getCurrency (and /api/sw): the products of the data file, and the store-or-web answer
     * BuyCheckCallback reads: c1 "qaz01a" (web page) when the data's web_pay is "1", signed with
     * md5(time + app_id + "c1=" + c1 + user_id + user_name + pay sign).
     */
    JsonObject currency(Map<String, String> p) {
        JsonObject products = backend.data("products").getAsJsonObject();
        JsonObject def = new JsonObject();
        def.addProperty("currency", products.get("currency").getAsString());
        def.addProperty("symbol", products.get("symbol").getAsString());
        def.add("list", products.get("list").deepCopy());
        JsonObject content = new JsonObject();
        content.add("default", def);
        content.add("list", products.get("list").deepCopy());
        String c1 = backend.data("web_pay").getAsString().equals("1") ? "qaz01a" : "0";
        content.addProperty("c1", c1);
        content.addProperty("sign", md5(value(p, "time") + value(p, "app_id") + "c1=" + c1
                + value(p, "user_id") + value(p, "user_name") + backend.paySign));
        return ok("ok", content);
    }

    /** /api/request: an unpaid order for the token's account; its notify_url is this server's /api/response/<pay_type>. */
    synchronized JsonObject createOrder(Map<String, String> p) {
        Accounts.Account a = backend.accounts.byToken(value(p, "access_token"));
        if (a == null) {
            return fail("The login has expired. Please log in again.");
        }
        if (value(p, "total_fee").isEmpty() || value(p, "product_id").isEmpty()) {
            return fail("Missing total_fee or product_id.");
        }
        Order o = newOrder(a.uid, p);
        o.payType = value(p, "pay_type");
        o.storePid = storePid(o.productId);
        JsonObject content = new JsonObject();
        content.addProperty("order_sn", o.sn);
        content.addProperty("store_pid", o.storePid);
        content.addProperty("notify_url", backend.url() + "/api/response/" + o.payType);
        return ok("ok", content);
    }

    private Order newOrder(String uid, Map<String, String> p) {
        Order o = new Order();
        o.sn = String.format("BN%010d", nextSn++);
        o.uid = uid;
        o.cpTradeNo = value(p, "cp_trade_no");
        o.productId = value(p, "product_id");
        o.totalFee = value(p, "total_fee");
        o.currency = value(p, "currency");
        o.cpNotifyUrl = value(p, "notify_url");
        orders.put(o.sn, o);
        return o;
    }

    private String storePid(String productId) {
        for (JsonElement e : backend.data("products").getAsJsonObject().getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("cp_pid").getAsString().equals(productId)) {
                return e.getAsJsonObject().get("ga_pid").getAsString();
            }
        }
        return "";
    }

    /** /api/response/100|104|106: orderId must be an unpaid order placed for this store; it becomes paid. */
    synchronized JsonObject verify(String payType, Map<String, String> p) {
        Order o = orders.get(value(p, "orderId"));
        if (o == null) {
            return fail("Order " + value(p, "orderId") + " not found.");
        }
        if (!payType.equals(o.payType)) {
            return fail("Order " + o.sn + " was not placed for this store.");
        }
        if (o.paid) {
            return fail("Order " + o.sn + " is already paid.");
        }
        String purchase = value(p, "token").isEmpty() ? value(p, "purchaseId") : value(p, "token");
        if (purchase.isEmpty()) {
            return fail("Missing purchase.");
        }
        boolean first = true;
        for (Order other : orders.values()) {
            first &= !(other.paid && other.uid.equals(o.uid));
        }
        o.paid = true;
        o.purchase = purchase;
        backend.log("order " + o.sn + " paid: " + o.productId + " " + o.totalFee + " " + o.currency + " (" + payType + ")");
        JsonObject content = new JsonObject();
        content.addProperty("order_sn", o.sn);
        content.addProperty("is_fst", first ? "1" : "0");
        return ok("ok", content);
    }

    synchronized int markPaid(String cpTradeNo) {
        int n = 0;
        for (Order o : orders.values()) {
            if (!o.paid && o.cpTradeNo.equals(cpTradeNo)) {
                o.paid = true;
                n++;
            }
        }
        return n;
    }

    /**
     * /index/web (OverseasApiClient.buildWebPayUrl): the web order of this user and cp_trade_no,
     * kept unpaid until paid; the page's link closes the page as paid (pclose/1) or cancelled.
     */
    synchronized String[] webPage(Map<String, String> p) {
        Accounts.Account a = backend.accounts.byUid(value(p, "user_id"));
        if (a == null || value(p, "cp_trade_no").isEmpty() || value(p, "total_fee").isEmpty()) {
            return new String[]{"Payment", "<p>Unknown user or order.</p>\n<p><a href=\"f23ed13e://pclose/2\">Close</a></p>"};
        }
        Order o = null;
        for (Order each : orders.values()) {
            if (each.uid.equals(a.uid) && each.payType.equals("web") && each.cpTradeNo.equals(value(p, "cp_trade_no"))) {
                o = each;
            }
        }
        if (o == null) {
            o = newOrder(a.uid, p);
            o.payType = "web";
        }
        String body = "<p>" + html(value(p, "product")) + ": " + html(o.totalFee) + " " + html(o.currency) + "</p>\n"
                + "<p>Role " + html(value(p, "app_role_name")) + " (" + html(value(p, "app_role_id")) + ") on server "
                + html(value(p, "server_id")) + "</p>\n"
                + "<p>Order " + o.sn + ": " + (o.paid ? "paid" : "waiting for payment") + "</p>\n"
                + (o.paid ? "<p><a href=\"f23ed13e://pclose/1\">Done</a></p>" : "<p><a href=\"f23ed13e://pclose\">Cancel</a></p>");
        return new String[]{"Payment", body};
    }

    /** /api/appointGet: the pre-registration gift, once per account, server and role. */
    synchronized JsonObject appointGet(Map<String, String> p) {
        Accounts.Account a = backend.accounts.byToken(value(p, "access_token"));
        if (a == null) {
            return fail("The login has expired. Please log in again.");
        }
        if (!gifts.add(a.uid + "|" + value(p, "server_id") + "|" + value(p, "role_id"))) {
            return fail("The pre-registration gift was already received.");
        }
        return ok("The pre-registration gift was sent.", new JsonObject());
    }

    /** /api/cafeFollow: the follow count of the data file. */
    JsonObject cafeFollow(Map<String, String> p) {
        JsonObject content = new JsonObject();
        content.addProperty("follow", backend.data("cafe_follow").getAsInt());
        return ok("ok", content);
    }
}
