/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Chat tab: one-to-one messages, the conversations, and the video calls of an account. */
final class Chat {
    /** One chat message from one account to another. */
    static final class Message {
        String id, fromId, toId, text, date;
        boolean read;
    }

    private final BackendServer server;
    private final List<Message> messages = new ArrayList<>();

    Chat(BackendServer server) {
        this.server = server;
        server.endpoints.put("send_message", this::sendMessage);
        server.endpoints.put("message_list", this::messageList);
        server.endpoints.put("chat_message", this::chatMessage);
        server.endpoints.put("history_for_user", form -> callHistory(form, false));
        server.endpoints.put("call_history_host", form -> callHistory(form, true));
    }

    /** The OpenTok session of the conversation of [a] and [b], the same from both sides. */
    private static String sessionId(String a, String b) {
        return a.compareTo(b) < 0 ? "chat_" + a + "_" + b : "chat_" + b + "_" + a;
    }

    private static String token(String sessionId, String id) {
        return sessionId + "_token_" + id;
    }

    /** Keeps the message of id to user_id and pushes it to user_id, naming the conversation's session. */
    private JsonObject sendMessage(Map<String, String> form) {
        BackendServer.User from = server.user(form, "id");
        BackendServer.User to = server.user(form, "user_id");
        String text = BackendServer.field(form, "message");
        if (from == null || to == null) return BackendServer.failure("Account not found");
        if (text.isEmpty()) return BackendServer.failure("Please enter message");
        Message m = new Message();
        m.id = String.valueOf(messages.size() + 1);
        m.fromId = from.id;
        m.toId = to.id;
        m.text = text;
        m.date = BackendServer.now();
        messages.add(m);
        String session = sessionId(from.id, to.id);
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notification_type", "sender_message");
        push.put("title", "New message");
        push.put("message", text);
        push.put("message_id", m.id);
        push.put("sendername", from.name);
        push.put("senderpic", from.image);
        push.put("id", from.id);
        push.put("session_id", session);
        push.put("token_id", token(session, to.id));
        server.push(to, push);
        JsonObject reply = BackendServer.status("success", "Message sent");
        reply.addProperty("message_id", m.id);
        reply.addProperty("date_time", m.date);
        return reply;
    }

    /** The messages of user_id to id that id has not read yet (now read), and id's place in their session. */
    private JsonObject messageList(Map<String, String> form) {
        BackendServer.User me = server.user(form, "id");
        BackendServer.User other = server.user(form, "user_id");
        if (me == null || other == null) return BackendServer.failure("Account not found");
        JsonArray list = new JsonArray();
        for (Message m : messages) {
            if (m.read || !m.fromId.equals(other.id) || !m.toId.equals(me.id)) continue;
            m.read = true;
            JsonObject o = new JsonObject();
            o.addProperty("message_id", m.id);
            o.addProperty("message", m.text);
            o.addProperty("date_time", m.date);
            list.add(o);
        }
        String session = sessionId(me.id, other.id);
        JsonObject reply = BackendServer.status("success", "Messages");
        reply.addProperty("session_id", session);
        reply.addProperty("token_id", token(session, me.id));
        reply.add("messages", list);
        return reply;
    }

    /** E25: one row per person id has written with, newest conversation first: the last message and the unread count. */
    private JsonObject chatMessage(Map<String, String> form) {
        String me = BackendServer.field(form, "id");
        Map<String, Message> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (Message m : messages) {
            if (!m.fromId.equals(me) && !m.toId.equals(me)) continue;
            String other = m.fromId.equals(me) ? m.toId : m.fromId;
            last.remove(other);
            last.put(other, m);
            if (m.toId.equals(me) && !m.read) unread.merge(other, 1, Integer::sum);
        }
        if (last.isEmpty()) return BackendServer.failure("No messages yet");
        List<String> others = new ArrayList<>(last.keySet());
        JsonArray list = new JsonArray();
        for (int i = others.size() - 1; i >= 0; i--) {
            BackendServer.User u = server.users.get(others.get(i));
            Message m = last.get(u.id);
            JsonObject o = new JsonObject();
            o.addProperty("name", u.name);
            o.addProperty("image", u.image);
            o.addProperty("host_id", u.id);
            o.addProperty("message_from", m.fromId);
            o.addProperty("chat_message", m.text);
            o.addProperty("date_time", m.date);
            o.addProperty("unread_count", String.valueOf(unread.getOrDefault(u.id, 0)));
            list.add(o);
        }
        return BackendServer.listReply("Messages", "messages", list);
    }

    /** E23/E24: the calls of id (as the host or as the caller), newest first, each with the other party. */
    private JsonObject callHistory(Map<String, String> form, boolean host) {
        String me = BackendServer.field(form, "id");
        JsonArray list = new JsonArray();
        for (int i = server.calls.size() - 1; i >= 0; i--) {
            BackendServer.Call c = server.calls.get(i);
            if (!me.equals(host ? c.hostId : c.callerId)) continue;
            BackendServer.User other = server.users.get(host ? c.callerId : c.hostId);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("status", c.status);
            o.addProperty("user_id", other.id);
            o.addProperty("name", other.name);
            o.addProperty("country", other.country);
            o.addProperty("image", other.image);
            o.addProperty("call_log_id", c.id);
            o.addProperty("date_time", c.date);
            list.add(o);
        }
        if (list.size() == 0) return BackendServer.failure("No video calls yet");
        return BackendServer.listReply("Video calls", "call_list", list);
    }
}
