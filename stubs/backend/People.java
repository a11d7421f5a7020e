/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Other people: the hosts to browse, someone's profile, following and followers, the online heartbeat. */
final class People {
    private static final List<String> STATUS_ORDER = List.of("Online", "Busy", "Offline");

    private final BackendServer server;

    People(BackendServer server) {
        this.server = server;
        server.endpoints.put("host_list", this::hostList);
        server.endpoints.put("user_profile", this::userProfile);
        server.endpoints.put("follow", this::follow);
        server.endpoints.put("follower_list", this::followerList);
        server.endpoints.put("following_list", this::followingList);
        server.endpoints.put("user_online_status", this::userOnlineStatus);
    }

    /** One person as the app's lists read them. */
    static JsonObject person(BackendServer.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("country", u.country);
        o.addProperty("image", u.image);
        o.addProperty("online_status", u.onlineStatus);
        o.addProperty("room_id", u.roomId);
        o.addProperty("age", BackendServer.age(u.dob));
        o.addProperty("diomonds", String.valueOf(u.diamonds));
        o.addProperty("total_coin", String.valueOf(u.coins));   // a host's earnings, a user's balance
        o.addProperty("coin_rate", u.coinRate);
        return o;
    }

    private Set<String> followees(String id) {
        return server.following.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /** E16: approved hosts, of one country unless it is "" or "All", online ones first. */
    private JsonObject hostList(Map<String, String> form) {
        String country = BackendServer.field(form, "country");
        List<BackendServer.User> hosts = new ArrayList<>();
        for (BackendServer.User u : server.users.values()) {
            if (!"host".equals(u.userType) || !u.profileCompleted || !"true".equals(u.isVerified)) continue;
            if (country.isEmpty() || country.equals("All") || country.equalsIgnoreCase(u.country)) hosts.add(u);
        }
        if (hosts.isEmpty()) return BackendServer.failure("No host found");
        hosts.sort(Comparator.comparingInt(u -> STATUS_ORDER.indexOf(u.onlineStatus)));
        JsonArray list = new JsonArray();
        for (BackendServer.User u : hosts) list.add(person(u));
        return BackendServer.listReply("Host list", "host_list", list);
    }

    /** E18: the profile of user_id as the asking id sees it, with the album and the gifts received. */
    private JsonObject userProfile(Map<String, String> form) {
        BackendServer.User u = server.user(form, "user_id");
        if (u == null) return BackendServer.failure("Account not found");
        JsonObject reply = person(u);
        reply.addProperty("status", "success");
        reply.addProperty("message", "Profile");
        reply.addProperty("aboutMe", u.aboutMe);
        reply.addProperty("is_follow", String.valueOf(followees(BackendServer.field(form, "id")).contains(u.id)));
        JsonArray images = new JsonArray();
        for (BackendServer.Picture p : u.pictures) {
            if (p.url.isEmpty()) continue;
            JsonObject image = new JsonObject();
            image.addProperty("image", p.url);
            image.addProperty("image_id", p.id);
            images.add(image);
        }
        reply.add("image_list", images);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (BackendServer.GiftTx g : server.gifts) {
            if (u.id.equals(g.toId)) counts.merge(g.image, 1, Integer::sum);
        }
        JsonArray gifts = new JsonArray();
        counts.forEach((image, count) -> {
            JsonObject gift = new JsonObject();
            gift.addProperty("image", image);
            gift.addProperty("count", String.valueOf(count));
            gifts.add(gift);
        });
        reply.add("gift_list", gifts);
        return reply;
    }

    /** E19: id follows user_id, or stops following her if it did. */
    private JsonObject follow(Map<String, String> form) {
        BackendServer.User me = server.user(form, "id");
        BackendServer.User other = server.user(form, "user_id");
        if (me == null || other == null) return BackendServer.failure("Account not found");
        if (me == other) return BackendServer.failure("You cannot follow yourself");
        Set<String> mine = followees(me.id);
        if (mine.remove(other.id)) return BackendServer.status("success", "Unfollow successfully");
        mine.add(other.id);
        return BackendServer.status("success", "Follow successfully");
    }

    /** E20: who follows id, each with whether id follows them back. */
    private JsonObject followerList(Map<String, String> form) {
        BackendServer.User me = server.user(form, "id");
        if (me == null) return BackendServer.failure("Account not found");
        JsonArray list = new JsonArray();
        for (BackendServer.User u : server.users.values()) {
            if (!followees(u.id).contains(me.id)) continue;
            JsonObject row = person(u);
            row.addProperty("is_follow", String.valueOf(followees(me.id).contains(u.id)));
            list.add(row);
        }
        return BackendServer.listReply("Followers", "followers_list", list);
    }

    /** E21: whom id follows, in the order followed. */
    private JsonObject followingList(Map<String, String> form) {
        BackendServer.User me = server.user(form, "id");
        if (me == null) return BackendServer.failure("Account not found");
        JsonArray list = new JsonArray();
        for (String id : followees(me.id)) list.add(person(server.users.get(id)));
        return BackendServer.listReply("Following", "following_list", list);
    }

    /** E08: the heartbeat; "online" or "" is Online, "busy" Busy, "offline" Offline. */
    private JsonObject userOnlineStatus(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        String status = BackendServer.field(form, "status").toLowerCase();
        u.onlineStatus = status.equals("busy") ? "Busy" : status.equals("offline") ? "Offline" : "Online";
        return BackendServer.status("success", "Status updated");
    }
}
