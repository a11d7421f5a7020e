/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** The account's own profile: what the Profile tab, the edit form and the album show, the pictures, the password. */
final class OwnProfile {
    /** The album holds as many pictures as the app has slots for. */
    private static final int ALBUM_SIZE = 6;

    private final BackendServer server;
    private int nextPictureId = 1;

    OwnProfile(BackendServer server) {
        this.server = server;
        server.endpoints.put("get_user_profile", this::getUserProfile);
        server.endpoints.put("change_profile_picture", this::changeProfilePicture);
        server.endpoints.put("add_picture", this::addPicture);
        server.endpoints.put("remove_picture", this::removePicture);
        server.endpoints.put("update_profile", this::updateProfile);
        server.endpoints.put("change_password", this::changePassword);
    }

    /** E10: the own profile, with the counts of followers and followed and the album. */
    private JsonObject getUserProfile(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        int followers = 0;
        for (Set<String> followed : server.following.values()) {
            if (followed.contains(u.id)) followers++;
        }
        JsonObject reply = BackendServer.status("success", "Profile");
        reply.addProperty("id", u.id);
        reply.addProperty("name", u.name);
        reply.addProperty("country", u.country);
        reply.addProperty("online_status", u.onlineStatus);
        reply.addProperty("age", BackendServer.age(u.dob));
        reply.addProperty("dob", u.dob);
        reply.addProperty("email", u.email == null ? "" : u.email);
        reply.addProperty("mob_num", u.mobile);
        reply.addProperty("aboutMe", u.aboutMe);
        reply.addProperty("user_type", u.userType);
        reply.addProperty("image", u.image);
        // The Profile tab spells a host being verified "in_process" (LandingActivity's log-in reply: "inprocess").
        reply.addProperty("is_verified", u.isVerified.equals("inprocess") ? "in_process" : u.isVerified);
        reply.addProperty("total_coin", String.valueOf(u.coins));
        reply.addProperty("diomonds", String.valueOf(u.diamonds));
        reply.addProperty("coin_rate", u.coinRate);
        reply.addProperty("total_following", server.following.getOrDefault(u.id, Collections.emptySet()).size());
        reply.addProperty("total_followers", followers);
        reply.addProperty("room_id", u.roomId);
        JsonArray album = new JsonArray();
        for (BackendServer.Picture p : u.pictures) {
            JsonObject picture = new JsonObject();
            picture.addProperty("image", p.url);
            picture.addProperty("image_id", p.id);
            album.add(picture);
        }
        reply.add("image_list", album);
        return reply;
    }

    /** E12: a new profile picture; its URL. */
    private JsonObject changeProfilePicture(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        String image = BackendServer.field(form, "image");
        if (image.isEmpty()) return BackendServer.failure("Please choose a picture");
        u.image = server.saveImage(image);
        JsonObject reply = BackendServer.status("success", "Profile picture changed");
        reply.addProperty("url", u.image);
        return reply;
    }

    /** E13: a picture added to the album. */
    private JsonObject addPicture(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        String image = BackendServer.field(form, "image");
        if (image.isEmpty()) return BackendServer.failure("Please choose a picture");
        if (u.pictures.size() >= ALBUM_SIZE) return BackendServer.failure("Your album is full");
        BackendServer.Picture p = new BackendServer.Picture();
        p.id = String.valueOf(nextPictureId++);
        p.url = server.saveImage(image);
        u.pictures.add(p);
        JsonObject reply = BackendServer.status("success", "Picture added");
        reply.addProperty("image", p.url);
        return reply;
    }

    /** E14: a picture of the account's own album removed. */
    private JsonObject removePicture(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        String imageId = BackendServer.field(form, "image_id");
        if (!u.pictures.removeIf(p -> p.id.equals(imageId))) return BackendServer.failure("Picture not found");
        return BackendServer.status("success", "Picture removed");
    }

    /** E11: the fields of the edit form. */
    private JsonObject updateProfile(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        u.name = BackendServer.field(form, "name");
        u.mobile = BackendServer.field(form, "mob_num");
        u.aboutMe = BackendServer.field(form, "aboutMe");
        u.country = BackendServer.field(form, "country");
        u.dob = BackendServer.field(form, "dob");
        JsonObject reply = BackendServer.status("success", "Profile updated");
        reply.addProperty("id", u.id);
        reply.addProperty("country", u.country);
        reply.addProperty("name", u.name);
        reply.addProperty("online_status", u.onlineStatus);
        reply.addProperty("age", BackendServer.age(u.dob));
        return reply;
    }

    /** E06: a new password, once the current one is given. */
    private JsonObject changePassword(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        if (!u.passwordHash.equals(BackendServer.hash(BackendServer.field(form, "password")))) {
            return BackendServer.failure("Your current password is wrong");
        }
        String password = BackendServer.field(form, "new_password");
        if (password.isEmpty()) return BackendServer.failure("Please enter new password");
        u.passwordHash = BackendServer.hash(password);
        return BackendServer.status("success", "Your password has been changed");
    }
}
