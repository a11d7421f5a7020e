/* Part of the backend stand-in (see BackendServer): the endpoints of one area of the app. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** Sign-up after E01: the mailed code, the profile, host documents, the country catalogue, a lost password, the terms. */
final class Onboarding {
    private final BackendServer server;
    private final Random random = new Random();
    /** The selfie URL each host sent for verification, by user id. */
    private final Map<String, String> selfies = new HashMap<>();

    Onboarding(BackendServer server) {
        this.server = server;
        server.endpoints.put("verify_otp", this::verifyOtp);
        server.endpoints.put("resend_otp", this::resendOtp);
        server.endpoints.put("complete_profile", this::completeProfile);
        server.endpoints.put("country_list", this::countryList);
        server.endpoints.put("document_verification", this::documentVerification);
        server.endpoints.put("forgot_password", this::forgotPassword);
        server.pages.put("terms", resource("terms.html"));
    }

    /** A data file beside this class (stubs/backend). */
    static String resource(String name) {
        try (InputStream in = Onboarding.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** E02: the code mailed at sign-up verifies the email. */
    private JsonObject verifyOtp(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        if (u.otp.isEmpty() || !u.otp.equals(BackendServer.field(form, "otp"))) {
            return BackendServer.failure("Invalid verification code");
        }
        u.otp = "";
        u.otpVerified = true;
        JsonObject reply = BackendServer.status("success", "Email verified");
        JsonObject data = new JsonObject();
        data.addProperty("id", u.id);
        data.addProperty("email", u.email);
        reply.add("data", data);
        return reply;
    }

    /** E03: a new code, mailed. */
    private JsonObject resendOtp(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        if (u.otpVerified) return BackendServer.failure("Email already verified");
        server.sendOtp(u);
        return BackendServer.status("success", "A new code has been sent to " + u.email);
    }

    /** E04: nick name, gender, date of birth and picture; the gender's account type. */
    private JsonObject completeProfile(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        String userType = BackendServer.field(form, "user_type");
        String image = BackendServer.field(form, "image");
        if (!userType.equals("user") && !userType.equals("host")) return BackendServer.failure("Invalid account type");
        if (BackendServer.field(form, "nick_name").isEmpty() || BackendServer.field(form, "dob").isEmpty()) {
            return BackendServer.failure("Please enter nick name and date of birth");
        }
        if (userType.equals("host") && image.isEmpty()) return BackendServer.failure("Please choose profile picture");
        u.userType = userType;
        u.gender = BackendServer.field(form, "gender");
        u.name = BackendServer.field(form, "nick_name");
        u.dob = BackendServer.field(form, "dob");
        if (!image.isEmpty()) u.image = server.saveImage(image);
        // Users need no documents; hosts wait for theirs (document_verification).
        u.isVerified = userType.equals("host") ? "false" : "true";
        u.profileCompleted = true;
        JsonObject reply = BackendServer.status("success", "Profile completed");
        JsonObject data = new JsonObject();
        data.addProperty("id", u.id);
        data.addProperty("email", u.email == null ? "" : u.email);
        data.addProperty("user_type", u.userType);
        reply.add("data", data);
        return reply;
    }

    /** E09: the catalogue in countries.json. */
    private JsonObject countryList(Map<String, String> form) {
        JsonArray list = new JsonArray();
        for (JsonElement name : JsonParser.parseString(resource("countries.json")).getAsJsonArray()) {
            JsonObject country = new JsonObject();
            country.add("country_name", name);
            country.addProperty("country_image", "");
            list.add(country);
        }
        return BackendServer.listReply("Country list", "country_list", list);
    }

    /** The host's documents: a selfie, mobile number and country; the host is then being verified. */
    private JsonObject documentVerification(Map<String, String> form) {
        BackendServer.User u = server.user(form, "id");
        if (u == null) return BackendServer.failure("Account not found");
        String image = BackendServer.field(form, "image");
        String country = BackendServer.field(form, "country");
        String mobile = BackendServer.field(form, "mob_num");
        if (image.isEmpty() || country.isEmpty() || mobile.isEmpty()) {
            return BackendServer.failure("Please send a selfie, mobile number and country");
        }
        selfies.put(u.id, server.saveImage(image));
        u.country = country;
        u.mobile = mobile;
        // LandingActivity's spelling; the own-profile reply (ProfileFragment) reads "in_process" (api.md M10).
        u.isVerified = "inprocess";
        return BackendServer.status("success", "Your documents have been sent for verification");
    }

    /** E05: a new password, mailed. */
    private JsonObject forgotPassword(Map<String, String> form) {
        String email = BackendServer.field(form, "email");
        BackendServer.User u = email.isEmpty() ? null : server.findBy("email", email);
        if (u == null) return BackendServer.failure("No account found for " + email);
        String password = String.format("%08d", random.nextInt(100_000_000));
        u.passwordHash = BackendServer.hash(password);
        server.mail(u.email, "Your new Prilaza password is " + password);
        return BackendServer.status("success", "A new password has been sent to " + u.email);
    }
}
