/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Coin and VIP plans (the catalogue plans.json), the user's coins, confirmed payments and their history. */
final class Purchases {
    private final BackendServer server;
    /** The catalogue: "coin_plans" and "vip_plans", whose ids never meet ("c1", "v1"). */
    private final JsonObject catalogue;
    /** Every confirmed payment, oldest first. */
    private final List<Payment> payments = new ArrayList<>();

    /** One payment the app confirmed, as payment_history lists it. */
    private static final class Payment {
        String id, userId, coin, amount, jsonResponse, txnId, status, gateway, date;
    }

    Purchases(BackendServer server) {
        this.server = server;
        catalogue = JsonParser.parseString(Onboarding.resource("plans.json")).getAsJsonObject();
        server.endpoints.put("buy_coins", form -> plans("coin_plan_list", "coin_plans"));
        server.endpoints.put("buy_wallet_balance", this::walletBalance);
        server.endpoints.put("vip_buy_coins", form -> plans("vip_plan_list", "vip_plans"));
        server.endpoints.put("order_confrimation", this::orderConfirmation);
        server.endpoints.put("payment_history", this::paymentHistory);
    }

    /** The plan of [list] with this id, or null. */
    private JsonObject plan(String list, String id) {
        for (JsonElement plan : catalogue.getAsJsonArray(list)) {
            if (plan.getAsJsonObject().get("id").getAsString().equals(id)) return plan.getAsJsonObject();
        }
        return null;
    }

    /** E37 and E39: the coin plans or the VIP plans of the catalogue, under the app's list key. */
    private JsonObject plans(String key, String list) {
        JsonObject reply = BackendServer.status("success", "Plans");
        reply.add(key, catalogue.get(list));
        return reply;
    }

    /** E38: the user's coins. */
    private JsonObject walletBalance(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        JsonObject reply = BackendServer.status("success", "Wallet balance");
        reply.addProperty("balance", String.valueOf(u.coins));
        return reply;
    }

    /**
     * E40: a payment the checkout confirmed for a coin plan (its coins are credited) or a VIP plan, recorded once
     * per txn_id (a retried request credits nothing more).
     */
    private JsonObject orderConfirmation(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        String txnId = BackendServer.field(form, "txn_id");
        if (!"success".equals(BackendServer.field(form, "status")) || txnId.isEmpty()) {
            return BackendServer.failure("Payment not confirmed");
        }
        String itemId = BackendServer.field(form, "item_id");
        JsonObject coinPlan = plan("coin_plans", itemId), vipPlan = plan("vip_plans", itemId);
        if (coinPlan == null && vipPlan == null) return BackendServer.failure("Unknown plan");
        for (Payment p : payments) {
            if (p.txnId.equals(txnId)) return BackendServer.status("success", "Payment already recorded");
        }
        Payment p = new Payment();
        p.id = String.valueOf(payments.size() + 1);
        p.userId = u.id;
        p.coin = coinPlan != null ? coinPlan.get("total_coin").getAsString() : "0";
        p.amount = (coinPlan != null ? coinPlan : vipPlan).get("price").getAsString();
        p.jsonResponse = BackendServer.field(form, "json_response");
        p.txnId = txnId;
        p.status = "success";
        p.gateway = BackendServer.field(form, "payment_gatway");
        p.date = BackendServer.now();
        payments.add(p);
        if (coinPlan != null) {
            u.coins += Integer.parseInt(p.coin);
            return BackendServer.status("success", p.coin + " coins added to your wallet");
        }
        return BackendServer.status("success", "VIP plan " + vipPlan.get("duration").getAsString() + " activated");
    }

    /** E41: this user's payments, newest first. */
    private JsonObject paymentHistory(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        JsonArray list = new JsonArray();
        for (int i = payments.size() - 1; i >= 0; i--) {
            Payment p = payments.get(i);
            if (!p.userId.equals(u.id)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", p.id);
            row.addProperty("coin", p.coin);
            row.addProperty("amount", p.amount);
            row.addProperty("json_response", p.jsonResponse);
            row.addProperty("txn_id", p.txnId);
            row.addProperty("status", p.status);
            row.addProperty("payment_gatway", p.gateway);
            row.addProperty("created_date", p.date);
            list.add(row);
        }
        return BackendServer.listReply("Payment history", "payment_list", list);
    }
}
