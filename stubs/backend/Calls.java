/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Video calls and their pushes (E26-E32), gifts in a call (E33-E35) and the device token pushes go to. */
final class Calls {
    /** One gift of the catalogue in gifts.json. */
    private static final class Gift {
        String id, orderNumber, image;
        int coins;
    }

    private final BackendServer server;
    private final List<Gift> catalogue = new ArrayList<>();
    private final String catalogueDate = BackendServer.now();
    /** The calls by the id the caller's app gave each (E29, E30). */
    private final Map<String, BackendServer.Call> byClientId = new HashMap<>();
    /** The ratings each host got after calls, by host id. */
    private final Map<String, List<String>> ratings = new HashMap<>();

    Calls(BackendServer server) {
        this.server = server;
        server.endpoints.put("update_device_token", this::updateDeviceToken);
        server.endpoints.put("video_call", this::videoCall);
        server.endpoints.put("call_cancel", this::callCancel);
        server.endpoints.put("video_call_status", this::videoCallStatus);
        server.endpoints.put("save_call_for_veri", this::saveCallForVeri);
        server.endpoints.put("call_completed", this::callCompleted);
        server.endpoints.put("save_rating", this::saveRating);
        server.endpoints.put("report", this::report);
        server.endpoints.put("gifts", this::gifts);
        server.endpoints.put("send_gift", this::sendGift);
        server.endpoints.put("send_gift_2", this::sendGift2);
        for (JsonElement e : JsonParser.parseString(Onboarding.resource("gifts.json")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Gift g = new Gift();
            g.id = o.get("id").getAsString();
            g.orderNumber = o.get("order_number").getAsString();
            g.coins = o.get("total_coin").getAsInt();
            g.image = server.saveImage(picture(Color.decode(o.get("colour").getAsString())));
            catalogue.add(g);
        }
    }

    /** A gift's picture: a square of one colour, in Base64 as the app uploads pictures. */
    private static String picture(Color colour) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The data of a push of [type], with the keys every push has. */
    private static Map<String, String> push(String type, String title, String message) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("notification_type", type);
        data.put("title", title);
        data.put("message", message);
        return data;
    }

    /** A push of [type] about the other party of [call], handing over its session with the receiver's [token]. */
    private static Map<String, String> callPush(String type, String message, BackendServer.User party, BackendServer.Call call, String token) {
        Map<String, String> data = push(type, "Video call", message);
        data.put("room_id", party.roomId);
        data.put("caller_name", party.name);
        data.put("caller_image", party.image);
        data.put("session_id", call.sessionId);
        data.put("token_id", token);
        return data;
    }

    /** The latest call from [callerId] to [hostId] that is in [status], or null. */
    private BackendServer.Call lastCall(String callerId, String hostId, String status) {
        for (int i = server.calls.size() - 1; i >= 0; i--) {
            BackendServer.Call c = server.calls.get(i);
            if (c.callerId.equals(callerId) && c.hostId.equals(hostId) && c.status.equals(status)) return c;
        }
        return null;
    }

    private Gift gift(String id) {
        for (Gift g : catalogue) if (g.id.equals(id)) return g;
        return null;
    }

    /** The push token of the account's device; pushes go to it. */
    private JsonObject updateDeviceToken(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        String token = BackendServer.field(form, "token");
        if (u == null) return BackendServer.failure("Account not found");
        if (token.isEmpty()) return BackendServer.failure("Token missing");
        u.deviceToken = token;
        return BackendServer.status("success", "Device token updated");
    }

    /** E26: a user calls a host; his coins must pay her for a minute at least. */
    private JsonObject videoCall(Map<String, String> form) {
        BackendServer.User caller = server.user(form, "id");
        BackendServer.User host = server.user(form, "user_id");
        if (caller == null || host == null) return BackendServer.failure("Account not found");
        int rate = Integer.parseInt(host.coinRate);
        if (caller.coins < rate) return BackendServer.status("no_coin", "You need " + rate + " coins to call " + host.name);
        BackendServer.Call call = new BackendServer.Call();
        call.id = String.valueOf(server.calls.size() + 1);
        call.callerId = caller.id;
        call.hostId = host.id;
        call.sessionId = "session_" + UUID.randomUUID();
        call.callerToken = "token_" + call.id + "_" + caller.id;
        call.hostToken = "token_" + call.id + "_" + host.id;
        call.date = BackendServer.now();
        server.calls.add(call);
        Map<String, String> data = callPush("call", caller.name + " is calling you", caller, call, call.hostToken);
        data.put("caller_age", String.valueOf(BackendServer.age(caller.dob)));
        data.put("caller_id", caller.id);
        data.put("caller_country", caller.country);
        server.push(host, data);
        JsonObject reply = BackendServer.status("success", "Calling " + host.name);
        reply.addProperty("total_seconds", String.valueOf(caller.coins * 60 / rate));
        return reply;
    }

    /** E27: the caller hangs up before an answer; the host's ringing screen closes. */
    private JsonObject callCancel(Map<String, String> form) {
        BackendServer.User caller = server.user(form, "id");
        BackendServer.User host = server.user(form, "user_id");
        if (caller == null || host == null) return BackendServer.failure("Account not found");
        BackendServer.Call call = lastCall(caller.id, host.id, "ringing");
        if (call != null) {
            call.status = "cancelled";
            Map<String, String> data = push("user_call_cancel", "Missed call", "You missed a call from " + caller.name);
            data.put("id", caller.id);
            server.push(host, data);
        }
        return BackendServer.status("success", "Call cancelled");
    }

    /** E28: the host answers or declines; the caller hears of it. */
    private JsonObject videoCallStatus(Map<String, String> form) {
        BackendServer.User host = server.user(form, "id");
        BackendServer.User caller = server.user(form, "user_id");
        String answer = BackendServer.field(form, "status");
        if (caller == null || host == null) return BackendServer.failure("Account not found");
        BackendServer.Call call = lastCall(caller.id, host.id, "ringing");
        if (call == null) return BackendServer.failure("The call has ended");
        JsonObject reply;
        if (answer.equals("answer")) {
            call.status = "answered";
            Map<String, String> data = callPush("answer", host.name + " answered your call", host, call, call.callerToken);
            data.put("id", host.id);
            server.push(caller, data);
            reply = BackendServer.status("success", "Call answered");
            reply.addProperty("call_status", "Answer");
        } else if (answer.equals("decline")) {
            call.status = "declined";
            server.push(caller, push("decline", "Video call", host.name + " declined your call"));
            reply = BackendServer.status("success", "Call declined");
            reply.addProperty("call_status", "Decline");
        } else {
            return BackendServer.failure("Unknown call status");
        }
        return reply;
    }

    /** The answered or completed call the caller's app names by its own call id, else his latest answered one. */
    private BackendServer.Call clientCall(Map<String, String> form, String callerId, String hostId) {
        String clientId = BackendServer.field(form, "call_id");
        BackendServer.Call call = byClientId.get(clientId);
        if (call == null) {
            call = lastCall(callerId, hostId, "answered");
            if (call != null) byClientId.put(clientId, call);
        }
        return call;
    }

    /** E29: how long the call has lasted so far, sent by the caller's app while it runs. */
    private JsonObject saveCallForVeri(Map<String, String> form) {
        BackendServer.Call call = clientCall(form, BackendServer.field(form, "id"), BackendServer.field(form, "host_id"));
        if (call == null) return BackendServer.failure("Call not found");
        if (call.status.equals("answered")) call.seconds = Math.max(call.seconds, Integer.parseInt(BackendServer.field(form, "total_time")));
        return BackendServer.status("success", "Call time saved");
    }

    /** E30: the caller ended the call: its seconds are charged at the host's rate and credited to her, once. */
    private JsonObject callCompleted(Map<String, String> form) {
        BackendServer.User caller = server.user(form, "id");
        BackendServer.User host = server.user(form, "user_id");
        if (caller == null || host == null) return BackendServer.failure("Account not found");
        BackendServer.Call call = clientCall(form, caller.id, host.id);
        if (call == null) return BackendServer.failure("Call not found");
        if (!call.status.equals("completed")) {
            call.seconds = Integer.parseInt(BackendServer.field(form, "seconds"));
            int rate = Integer.parseInt(host.coinRate);
            call.coins = Math.min((call.seconds * rate + 59) / 60, caller.coins);
            caller.coins -= call.coins;
            host.coins += call.coins;
            call.status = "completed";
            server.push(host, push("call_completed", "Call completed", "Your call with " + caller.name + " earned you " + call.coins + " coins"));
        }
        JsonObject reply = BackendServer.status("success", "Call completed");
        reply.addProperty("coin_deduction", String.valueOf(call.coins));
        reply.addProperty("call_duration", String.valueOf(call.seconds));
        reply.addProperty("balance", String.valueOf(caller.coins));
        reply.addProperty("user_image", host.image);
        reply.addProperty("user_country", host.country);
        reply.addProperty("user_name", host.name);
        return reply;
    }

    /** E31: the caller rates the host after a call. */
    private JsonObject saveRating(Map<String, String> form) {
        BackendServer.User host = server.user(form, "user_id");
        if (server.user(form, "id") == null || host == null) return BackendServer.failure("Account not found");
        ratings.computeIfAbsent(host.id, k -> new ArrayList<>()).add(BackendServer.field(form, "rating"));
        return BackendServer.status("success", "Thank you for rating " + host.name);
    }

    /** E32: the caller reports the host; the complaint counts in her reports. */
    private JsonObject report(Map<String, String> form) {
        BackendServer.User from = server.user(form, "id");
        BackendServer.User to = server.user(form, "user_id");
        if (from == null || to == null) return BackendServer.failure("Account not found");
        BackendServer.Complaint c = new BackendServer.Complaint();
        c.fromId = from.id;
        c.toId = to.id;
        c.message = BackendServer.field(form, "message");
        c.date = BackendServer.now();
        server.complaints.add(c);
        return BackendServer.status("success", "You reported " + to.name);
    }

    /** E33: the gift catalogue, in its order. */
    private JsonObject gifts(Map<String, String> form) {
        JsonArray list = new JsonArray();
        for (Gift g : catalogue) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("order_number", g.orderNumber);
            o.addProperty("total_coin", String.valueOf(g.coins));
            o.addProperty("image", g.image);
            o.addProperty("status", "active");
            o.addProperty("created_date", catalogueDate);
            list.add(o);
        }
        return BackendServer.listReply("Gifts", "gift_list", list);
    }

    /** E34: a user gives a host a gift in a call: its coins move from him to her. */
    private JsonObject sendGift(Map<String, String> form) {
        BackendServer.User from = server.user(form, "id");
        BackendServer.User to = server.user(form, "user_id");
        Gift gift = gift(BackendServer.field(form, "gift_id"));
        if (from == null || to == null) return BackendServer.failure("Account not found");
        if (gift == null) return BackendServer.failure("Gift not found");
        if (from.coins < gift.coins) return BackendServer.failure("You don't have enough coins for this gift");
        from.coins -= gift.coins;
        to.coins += gift.coins;
        BackendServer.GiftTx tx = new BackendServer.GiftTx();
        tx.fromId = from.id;
        tx.toId = to.id;
        tx.giftId = gift.id;
        tx.image = gift.image;
        tx.coins = gift.coins;
        tx.date = BackendServer.now();
        server.gifts.add(tx);
        Map<String, String> data = push("gift_received", "Gift", from.name + " sent you a gift of " + gift.coins + " coins");
        data.put("coin", String.valueOf(gift.coins));
        data.put("gift_image", gift.image);
        server.push(to, data);
        return giftReply("Gift sent to " + to.name, gift);
    }

    /** E35: a host asks the user in her call for a gift; no coins move. */
    private JsonObject sendGift2(Map<String, String> form) {
        BackendServer.User from = server.user(form, "id");
        BackendServer.User to = server.user(form, "user_id");
        Gift gift = gift(BackendServer.field(form, "gift_id"));
        if (from == null || to == null) return BackendServer.failure("Account not found");
        if (gift == null) return BackendServer.failure("Gift not found");
        server.push(to, push("gift_request", "Gift", from.name + " asks you for a gift of " + gift.coins + " coins"));
        return giftReply("You asked " + to.name + " for a gift", gift);
    }

    private static JsonObject giftReply(String message, Gift gift) {
        JsonObject reply = BackendServer.status("success", message);
        reply.addProperty("image", gift.image);
        return reply;
    }
}
