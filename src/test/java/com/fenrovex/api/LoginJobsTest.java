/*
 * Checks sign-up, sign-in, sign-out, username availability, password reset and password change
 * through the running REST server. It also checks the refusals for a bad password, an unknown
 * user, a missing session or CSRF token, a taken phone and a wrong OTP. Each test signs up its own
 * user, and OTPs are read back through RestServer.lastOtp.
 */
package com.fenrovex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenrovex.api.RestServer.User;

import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sign-up, sign-in and password jobs of LoginWebService through the running REST server. */
public class LoginJobsTest {

    @BeforeClass
    public static void startServer() {
        RestServer.start();
    }

    @Test
    public void serverAnswersHealthCheckAndHello() {
        // The expected getplain text carries the hi set by the call before it, so these calls keep
        // their order.
        assertEquals("ok", RestServer.request("/health-check").get(String.class));
        assertEquals("Set Message to hi", RestServer.request("/hellodotcom/hi").get(String.class));
        assertEquals("Hello World - hi", RestServer.request("/hellodotcom/getplain").get(String.class));
    }

    @Test
    public void signUpValidatesThePhoneAndOpensASession() throws Exception {
        final User user = User.signUp("Ann");
        // The sign-up answer asks for PHONE_OTP, while the account read afterwards already shows a
        // verified primary phone.
        assertEquals("PHONE_OTP", user.account.get("actionRequired"));
        final Map<?, ?> account = user.getMap("/account");
        assertEquals(user.account.get("id"), account.get("id"));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) account.get("primaryPhoneNumber")).get("verified"));
    }

    @Test
    public void signInAndSignOut() throws Exception {
        final User user = User.signUp("Ben");
        // signIn returns the HTTP status, and hash1 with secret2 is the pair that succeeds for a
        // fresh user in these tests.
        assertEquals(200, user.signIn("hash1", "secret2"));
        assertEquals(user.account.get("id"), user.getMap("/account").get("id"));
        assertEquals(200, user.post("/login/logout", "").getStatus());
        // After logout the same session gets 401.
        assertEquals(401, user.get("/account").getStatus());
    }

    @Test
    public void usernameAvailabilityAndCheckPoint() throws Exception {
        final User user = User.signUp("Cid");
        final String taken = "{\"account\":{\"primaryPhoneNumber\":{\"encryptedPhoneNumber\":\"" + user.phone + "\"}}}";
        // A phone that is already registered is reported unavailable and a fresh one from newPhone
        // is reported available. The check point for the registered phone returns salt1 as its
        // salt, together with a non-null check point.
        assertEquals(Boolean.FALSE, RestServer.post("/login/checkUsernameAvailability", taken).readEntity(Boolean.class));
        final String free = "{\"account\":{\"primaryPhoneNumber\":{\"encryptedPhoneNumber\":\"" + RestServer.newPhone() + "\"}}}";
        assertEquals(Boolean.TRUE, RestServer.post("/login/checkUsernameAvailability", free).readEntity(Boolean.class));
        final Map<?, ?> checkPoint = RestServer.post("/login/checkPoint", "{\"encryptedPhoneNumber\":\"" + user.phone + "\"}").readEntity(Map.class);
        assertEquals("salt1", checkPoint.get("salt"));
        assertNotNull(checkPoint.get("checkPoint"));
    }

    @Test
    public void resetPasswordWithTheTextedOtp() throws Exception {
        final User user = User.signUp("Dee");
        assertEquals(204, RestServer.post("/login/resetPassword/" + user.phone, "").getStatus());
        // The body is a format string, and its %s receives the OTP texted by the reset request
        // above.
        final String reset = "{\"encryptedPrimaryPhoneNumber\":\"" + user.phone + "\",\"otpRequest\":{\"type\":\"PHONE\",\"otpValue\":\"%s\"},"
                + "\"newCredentials\":{\"encryptedHashedPassword\":\"hash2\",\"encryptedSalt\":\"salt2\"}}";
        assertEquals(204, RestServer.post("/login/resetPassword", String.format(reset, RestServer.lastOtp(user.phone))).getStatus());
        // Once the password is reset, the old hash fails with 401 and the new hash2 succeeds.
        assertEquals(401, user.signIn("hash1", "secret2"));
        assertEquals(200, user.signIn("hash2", "secret2"));
    }

    @Test
    public void changePasswordAndSendOtp() throws Exception {
        final User user = User.signUp("Eve");
        assertEquals(204, user.post("/account/sendOtp", "{\"type\":\"PHONE\"}").getStatus());
        assertEquals("SUCCESS", user.post("/account/validateOtp", "{\"type\":\"PHONE\",\"otpValue\":\""
                + RestServer.lastOtp(user.phone) + "\"}").readEntity(Map.class).get("otpResult"));
        // The current password is proven with passwordProof over the phone, hash1 and secret1, and
        // the next sign-in then uses hash3.
        final String change = "{\"currentPasswordHash\":\"" + RestServer.passwordProof(user.phone, "hash1", "secret1")
                + "\",\"encryptedNewPasswordHash\":\"hash3\",\"encryptedNewPasswordHashSalt\":\"salt3\"}";
        assertEquals(200, user.post("/login/changePassword", change).getStatus());
        assertEquals(200, user.signIn("hash3", "secret4"));
    }

    @Test
    public void refusals() throws Exception {
        final User user = User.signUp("Fay");
        assertEquals("wrong password", 401, user.signIn("nothash", "secret2"));
        final String unknown = "{\"account\":{\"primaryPhoneNumber\":{\"encryptedPhoneNumber\":\"" + RestServer.newPhone()
                + "\"}},\"credentials\":{\"encryptedHashedPassword\":\"x\"},\"sessionSecret\":\"s\"}";
        assertEquals("unknown user", 401, RestServer.post("/login/signIn", unknown).getStatus());
        assertEquals("no session", 401, RestServer.request("/account").get().getStatus());
        // A post that carries only the session cookie, with no CSRF token, is refused with 403
        // even though the session is valid.
        final Response noCsrf = RestServer.request("/account/validateOtp").cookie("SESID", user.sessionId)
                .post(javax.ws.rs.client.Entity.json("{\"type\":\"PHONE\",\"otpValue\":\"1\"}"));
        assertEquals("no CSRF token", 403, noCsrf.getStatus());
        // Signing up again with a phone already in use answers 400.
        assertEquals("phone taken", 400, RestServer.post("/login", "{\"account\":{\"primaryPhoneNumber\":{\"encryptedPhoneNumber\":\""
                + user.phone + "\"}},\"credentials\":{\"encryptedHashedPassword\":\"h\",\"encryptedSalt\":\"s\"}}").getStatus());
        // Asking for a reset OTP still succeeds, but the reset itself then fails with 400 for an
        // OTP of 000000 sent without a type.
        assertEquals("wrong OTP on reset", 204, RestServer.post("/login/resetPassword/" + user.phone, "").getStatus());
        assertEquals(400, RestServer.post("/login/resetPassword", "{\"encryptedPrimaryPhoneNumber\":\"" + user.phone
                + "\",\"otpRequest\":{\"otpValue\":\"000000\"},\"newCredentials\":{\"encryptedHashedPassword\":\"h\"}}").getStatus());
    }
}
