/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a host uses: the users list, the rankings, her income reports, payouts and payout method.
 * Reports count the host's completed calls (their coins) and the gifts she received, in a period:
 * one day ("yyyy-MM-dd"), or the current cycle, which runs from her last payout (all time before
 * the first). Deductions: an answer rate (answered / incoming calls) under 80% takes 10% of the
 * total; each complaint takes 5%, at most 50%. final = total - deductions.
 */
final class HostSide {
    private final BackendServer server;
    /** The payout method each host saved: the six fields of PaymentMethodActivity, by host id. */
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    private static final String[] ACCOUNT_KEYS =
            {"paytm_number", "payneer_id", "account_number", "ifsc_code", "bank_name", "acc_hoder_name"};

    HostSide(BackendServer server) {
        this.server = server;
        server.endpoints.put("user_list", this::userList);
        server.endpoints.put("ranking", this::ranking);
        server.endpoints.put("report_date_wise", form -> report(form, BackendServer.field(form, "date"), null));
        server.endpoints.put("report_cycle", form -> report(form, null, lastPayoutDate(BackendServer.field(form, "id"))));
        server.endpoints.put("host_payment", this::hostPayment);
        server.endpoints.put("get_payment_account_info", this::getAccount);
        server.endpoints.put("add_host_account_info", this::saveAccount);
        server.endpoints.put("update_host_account_info", this::saveAccount);
    }

    /** E17: the users with a completed profile. */
    private JsonObject userList(Map<String, String> form) {
        BackendServer.User host = server.user(form, "id");
        if (host == null) return BackendServer.failure("Account not found");
        JsonArray list = new JsonArray();
        for (BackendServer.User u : server.users.values()) {
            if (!u.profileCompleted || !"user".equals(u.userType)) continue;
            JsonObject o = People.person(u);
            o.addProperty("roomId", u.roomId);   // the users list's own spellings (UserListDTO)
            o.addProperty("total_coins", String.valueOf(u.coins));
            list.add(o);
        }
        JsonObject reply = BackendServer.status("success", list.size() + " users");
        reply.addProperty("is_verified", host.isVerified);
        reply.add("user_list", list);
        return reply;
    }

    /** E22: "female" ranks the verified hosts by coins earned, "male" the users by coins spent on calls and gifts. */
    private JsonObject ranking(Map<String, String> form) {
        boolean hosts = "female".equals(BackendServer.field(form, "gender"));
        Map<String, Integer> coins = new HashMap<>();
        for (BackendServer.Call c : server.calls) {
            if ("completed".equals(c.status)) coins.merge(hosts ? c.hostId : c.callerId, c.coins, Integer::sum);
        }
        for (BackendServer.GiftTx g : server.gifts) coins.merge(hosts ? g.toId : g.fromId, g.coins, Integer::sum);
        List<BackendServer.User> ranked = new ArrayList<>();
        for (BackendServer.User u : server.users.values()) {
            if (u.profileCompleted && u.userType.equals(hosts ? "host" : "user") && (!hosts || "true".equals(u.isVerified))) {
                ranked.add(u);
            }
        }
        if (ranked.isEmpty()) return BackendServer.failure("No rankers yet");
        ranked.sort(Comparator.comparing((BackendServer.User u) -> coins.getOrDefault(u.id, 0)).reversed());
        JsonArray list = new JsonArray();
        for (BackendServer.User u : ranked) {
            JsonObject o = People.person(u);
            o.addProperty("total_coin", String.valueOf(coins.getOrDefault(u.id, 0)));   // what ranks them
            list.add(o);
        }
        return BackendServer.listReply("Ranking", "host_list", list);
    }

    /** E46/E47: the host's earnings on [day], or else those dated after [since] ("" or null: all). */
    private JsonObject report(Map<String, String> form, String day, String since) {
        String id = BackendServer.field(form, "id");
        if (server.users.get(id) == null) return BackendServer.failure("Account not found");
        if (day != null && !day.matches("\\d{4}-\\d{2}-\\d{2}")) return BackendServer.failure("Invalid date");
        int fromCalls = 0, fromGifts = 0, incoming = 0, answered = 0, complaints = 0;
        for (BackendServer.Call c : server.calls) {
            if (!id.equals(c.hostId) || !inPeriod(c.date, day, since)) continue;
            incoming++;
            if ("answered".equals(c.status) || "completed".equals(c.status)) answered++;
            if ("completed".equals(c.status)) fromCalls += c.coins;
        }
        for (BackendServer.GiftTx g : server.gifts) {
            if (id.equals(g.toId) && inPeriod(g.date, day, since)) fromGifts += g.coins;
        }
        for (BackendServer.Complaint c : server.complaints) {
            if (id.equals(c.toId) && inPeriod(c.date, day, since)) complaints++;
        }
        int total = fromCalls + fromGifts;
        int rate = incoming == 0 ? 0 : answered * 100 / incoming;
        int rateDeduction = incoming > 0 && rate < 80 ? total * 10 / 100 : 0;
        int complaintDeduction = total * Math.min(complaints * 5, 50) / 100;
        int deduction = rateDeduction + complaintDeduction;
        JsonObject reply = BackendServer.status("success", day != null ? "Report of " + day : "Report of the current cycle");
        reply.addProperty("coinFromGift", String.valueOf(fromGifts));
        reply.addProperty("coinFromCall", String.valueOf(fromCalls));
        reply.addProperty("total_coin", String.valueOf(total));
        reply.addProperty("answer_rate", rate + "%");
        reply.addProperty("total_complain", String.valueOf(complaints));
        reply.addProperty("answer_rate_deduction", String.valueOf(rateDeduction));
        reply.addProperty("complain_deduction", String.valueOf(complaintDeduction));
        reply.addProperty("total_deduction", String.valueOf(deduction));
        reply.addProperty("final_coins", String.valueOf(total - deduction));
        return reply;
    }

    private static boolean inPeriod(String date, String day, String since) {
        if (date == null) return false;
        return day != null ? date.startsWith(day) : since == null || date.compareTo(since) > 0;
    }

    private String lastPayoutDate(String hostId) {
        String last = null;
        for (BackendServer.Payout p : server.payouts) if (p.hostId.equals(hostId)) last = p.date;
        return last;
    }

    /** E45: the payouts the admin recorded for the host, newest first. */
    private JsonObject hostPayment(Map<String, String> form) {
        String id = BackendServer.field(form, "id");
        if (server.users.get(id) == null) return BackendServer.failure("Account not found");
        JsonArray list = new JsonArray();
        for (int i = server.payouts.size() - 1; i >= 0; i--) {
            BackendServer.Payout p = server.payouts.get(i);
            if (!p.hostId.equals(id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("host_payment_id", p.id);
            o.addProperty("host_id", p.hostId);
            o.addProperty("amount", p.amount);
            o.addProperty("payment_date", p.date);
            list.add(o);
        }
        return BackendServer.listReply(list.size() + " payments", "host_payment_list", list);
    }

    /** E42: the saved payout method; failure when there is none yet. */
    private JsonObject getAccount(Map<String, String> form) {
        Map<String, String> account = accounts.get(BackendServer.field(form, "id"));
        if (account == null) return BackendServer.failure("No payment method saved yet");
        JsonObject reply = BackendServer.status("success", "Payment method");
        for (String key : ACCOUNT_KEYS) reply.addProperty(key, account.get(key));
        return reply;
    }

    /** E43/E44: saves (adds or replaces) the payout method. */
    private JsonObject saveAccount(Map<String, String> form) {
        String id = BackendServer.field(form, "id");
        if (server.users.get(id) == null) return BackendServer.failure("Account not found");
        Map<String, String> account = new HashMap<>();
        for (String key : ACCOUNT_KEYS) account.put(key, BackendServer.field(form, key));
        accounts.put(id, account);
        return BackendServer.status("success", "Payment method saved");
    }
}
