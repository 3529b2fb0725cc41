package com.fenrovex.api;

import com.fenrovex.DotComApplication;
import com.fenrovex.DotComConfiguration;
import com.fenrovex.session.service.impl.SessionServiceImpl;
import com.fenrovex.utils.HmacSignature;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import io.dropwizard.testing.DropwizardTestSupport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

/**
 * The REST server as DotComApplication starts it from example.yml (LOCAL, HTTPS on 8443, with the
 * stand-ins of stubs/), started once for all tests: QuartzRunner schedules on the JVM's one
 * default scheduler, so the application can start only once per JVM. A User signs up, reads its
 * OTP from the stand-ins' outbox and calls the server with its session cookie and CSRF token.
 */
public final class RestServer {

    public static final String BASE = "https://localhost:8443";
    private static DropwizardTestSupport<DotComConfiguration> support;
    /**
     * The Jackson provider lets responses be read as Map and List.
     */
    private static final Client CLIENT = ClientBuilder.newClient().register(JacksonJsonProvider.class);

    private RestServer() {
    }

    /**
     * Synchronized so that two classes starting together still create one server. The support is
     * never stopped here, so the server lives until the JVM exits.
     */
    public static synchronized void start() {
        if (support == null) {
            support = new DropwizardTestSupport<>(DotComApplication.class, "example.yml");
            support.before();
        }
    }

    public static Invocation.Builder request(final String path) {
        // Accepts plain text as well as JSON, since some resources are read as strings.
        return CLIENT.target(BASE + path).request("application/json", "text/plain");
    }

    public static Response post(final String path, final String json) {
        return request(path).post(Entity.json(json));
    }

    /** What the stand-ins have sent so far (texts, e-mails, pushes), as they wrote it. */
    public static String outbox() throws IOException {
        // The path is relative to the working directory. The file is read whole on every call and
        // keeps growing over the run.
        return new String(Files.readAllBytes(Paths.get("local/stubs/outbox.txt")), StandardCharsets.UTF_8);
    }

    /** The last code texted to the phone number, as the Twilio stand-in wrote it to the outbox. */
    public static String lastOtp(final String phone) throws IOException {
        // The outbox writes the number with +1. The lazy gap stops at the first code line after
        // that recipient, so a code sent to another phone further down is not taken.
        final Matcher m = Pattern.compile("to: \\+1" + phone + "\\n(?:.*\\n)*?  Your verification code from DotCom is: (\\d+)").matcher(outbox());
        String code = null;
        // Keeps the last match, the newest code, and returns null when the phone got none.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** What a client sends as the password: the HMAC of the check point and its stored hash. */
    public static String passwordProof(final String phone, final String hash, final String secret) {
        final Map<?, ?> checkPoint = post("/login/checkPoint", "{\"encryptedPhoneNumber\":\"" + phone + "\"}").readEntity(Map.class);
        // Fetches a fresh check point on each call and signs check point plus hash; for example,
        // "c" and "hash1" sign "chash1". The key is the secret's bytes in the platform charset.
        return HmacSignature.generateSignature(checkPoint.get("checkPoint") + hash, secret.getBytes(), SessionServiceImpl.getHashAlgorithm());
    }

    public static String newPhone() {
        // Taking the remainder first keeps the value within ±9,999,999, so abs cannot overflow.
        // For example, 42 gives "5550000042". Numbers are random and not checked for reuse.
        return "555" + String.format("%07d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000L));
    }

    public static final class User {
        public final String phone;
        public String sessionId;
        public String csrfToken;
        public Map<?, ?> account;

        private User(final String phone) {
            this.phone = phone;
        }

        /** Signs up with password hash "hash1" and validates the phone with the texted OTP. */
        public static User signUp(final String firstName) throws IOException {
            final User user = new User(newPhone());
            // The session secret "secret1" and device "dev-<phone>" set here are what later proofs
            // and sign-ins refer to.
            final Response response = RestServer.post("/login", "{\"account\":{\"encryptedEmailAddress\":\"" + user.phone + "@example.com\","
                    + "\"encryptedFirstName\":\"" + firstName + "\",\"encryptedLastName\":\"Tester\",\"otherEncryptedEmailAddresses\":[],"
                    + "\"acceptedTermsAndConditions\":true,\"termsAndConditionsVersion\":\"1\","
                    + "\"primaryPhoneNumber\":{\"encryptedPhoneNumber\":\"" + user.phone + "\",\"type\":\"MOBILE\"}},"
                    + "\"credentials\":{\"encryptedHashedPassword\":\"hash1\",\"encryptedSalt\":\"salt1\"},"
                    + "\"device\":{\"encryptedDeviceUuid\":\"dev-" + user.phone + "\"},\"sessionSecret\":\"secret1\"}");
            user.take(response);
            // Sent with the session and CSRF token just taken; the response is closed unread.
            user.post("/account/validateOtp", "{\"type\":\"PHONE\",\"otpValue\":\"" + lastOtp(user.phone) + "\"}").close();
            return user;
        }

        /** Signs in again with the given password hash and session secret; returns the status. */
        public int signIn(final String hash, final String secret) {
            final Response response = RestServer.post("/login/signIn", "{\"account\":{\"primaryPhoneNumber\":{\"encryptedPhoneNumber\":\""
                    + phone + "\"}},\"credentials\":{\"encryptedHashedPassword\":\"" + passwordProof(phone, hash, secret)
                    + "\"},\"device\":{\"encryptedDeviceUuid\":\"dev-" + phone + "\"},\"sessionSecret\":\"" + secret + "\"}");
            final int status = response.getStatus();
            // A refused sign-in keeps the earlier session and token.
            if (status == 200) {
                take(response);
            }
            return status;
        }

        private void take(final Response response) {
            final NewCookie cookie = response.getCookies().get("SESID");
            // Without a SESID cookie, sessionId is null and later requests go out without a
            // cookie.
            sessionId = cookie == null ? null : cookie.getValue();
            // The body can be read only once; the CSRF token comes from this account JSON.
            account = response.readEntity(Map.class);
            csrfToken = (String) account.get("csrfToken");
        }

        public Invocation.Builder request(final String path) {
            final Invocation.Builder builder = RestServer.request(path).header("X-CSRF-Token", csrfToken);
            return sessionId == null ? builder : builder.cookie("SESID", sessionId);
        }

        public Response get(final String path) {
            return request(path).get();
        }

        public Response post(final String path, final String json) {
            return request(path).post(Entity.json(json));
        }

        public Map<?, ?> getMap(final String path) {
            return get(path).readEntity(Map.class);
        }

        public List<?> getList(final String path) {
            return get(path).readEntity(List.class);
        }
    }
}
