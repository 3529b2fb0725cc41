/*
 * Starts the CSR server once for the class with Dropwizard's test support and calls its HTTP
 * endpoints through one shared JAX-RS client, checking fixed replies, password checks and account
 * lookups. Reps are created by building the session service directly against the local session
 * database, outside the HTTP server, and the DAO tests reuse that helper. Password checks run both
 * over HTTP and through the client-side AccountInfoServiceImpl, so a lockout caused on one path
 * shows up on the other.
 */
package com.fenrovex.csr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovex.DotComConfiguration;
import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.fenrovex.csr.security.authenticator.AuthUtil;
import com.fenrovex.csr.security.db.dao.SessionDao;
import com.fenrovex.csr.security.db.service.SessionDbServiceLocalClient;
import com.fenrovex.csr.security.service.OtpServiceImpl;
import com.fenrovex.csr.security.service.impl.NotificationServiceImpl;
import com.fenrovex.csr.security.service.impl.SessionServiceImpl;
import com.fenrovex.csr.server.impl.AccountInfoServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;

import io.dropwizard.testing.DropwizardTestSupport;

import java.time.Clock;
import java.util.UUID;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CSR server as CSRApplication starts it from example.yml (LOCAL, HTTPS on 8443), called as the
 * CSR client calls it. Surefire gives each test class its own JVM, so it starts beside no REST
 * server.
 */
public class CSRServerJobsTest {

    private static final String BASE = "https://localhost:8443";
    private static final Client CLIENT = ClientBuilder.newClient();
    private static DropwizardTestSupport<DotComConfiguration> support;

    @BeforeClass
    public static void start() {
        // before() starts the application from example.yml and returns once it is up, so tests can
        // call it right away; stop() shuts it down after the last test.
        support = new DropwizardTestSupport<>(CSRApplication.class, "example.yml");
        support.before();
    }

    @AfterClass
    public static void stop() {
        support.after();
    }

    /** A CSR account made as the client's SignUp makes it; returns {email, phone}. */
    static String[] signUpRep(final String password) throws Exception {
        // The phone number is 555 followed by seven digits from a random UUID's low bits: the
        // remainder lies strictly between -10,000,000 and 10,000,000, so its absolute value always
        // fits seven digits, e.g. a remainder of -42 gives 0000042 and the number 5550000042. The
        // email is built from the phone, so the two vary together.
        final String phone = "555" + String.format("%07d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000L));
        final String email = "rep" + phone + "@example.com";
        final Clock clock = Clock.systemUTC();
        final CheckinService cs = new CheckinServiceImpl(clock);
        // The account is made through the session service's own createAccount, not through any
        // HTTP endpoint.
        new SessionServiceImpl(clock, new SessionDbServiceLocalClient(new SessionDao(new SessionUtils(clock))), cs,
                new OtpServiceImpl(null, null), new NotificationServiceImpl(), new AuthUtil(cs))
                .createAccount("Rita", "Rep", email, phone, password);
        return new String[] {email, phone};
    }

    /**
     * Sends a request with no body and returns the raw response, so callers can check statuses
     * other than 200.
     */
    private static Response call(final String method, final String path) {
        return CLIENT.target(BASE + path).request().method(method);
    }

    /**
     * Fails the test, naming the path, unless the reply is 200, then returns the body as text.
     */
    private static String answer(final String method, final String path) {
        final Response response = call(method, path);
        assertEquals(path, 200, response.getStatus());
        return response.readEntity(String.class);
    }

    @Test
    public void healthCheckAndGreetings() {
        // GET and POST on the same paths must give the same fixed replies.
        assertEquals("ok", answer("GET", "/health-check"));
        assertEquals("{\"contents\": {\"body\": \"hello Ann\"}}", answer("GET", "/csr/hello/Ann"));
        assertEquals("{\"contents\": {\"body\": \"hello Ann\"}}", answer("POST", "/csr/hello/Ann"));
        assertEquals("{\"contents\": {\"body\": \"hello world\"}}", answer("GET", "/csr/msg"));
        assertEquals("{\"contents\": {\"body\": \"hello world\"}}", answer("POST", "/csr/msg"));
    }

    @Test
    public void authenticationTakesTheRightPasswordAndLocksAfterFiveWrongOnes() throws Exception {
        final String[] rep = signUpRep("pw-right");
        // Over HTTP the rep is addressed by email and phone as two path segments, while the
        // password travels in a header.
        final String who = rep[0] + "/" + rep[1];
        final AccountInfoServiceImpl client = new AccountInfoServiceImpl();
        assertEquals("true", getAuthentication(who, "pw-right"));
        assertTrue(client.doAuthentication(rep[0], rep[1], "pw-right"));
        // Putting the password in the path as a further segment matches no route, so the reply is
        // 404.
        assertEquals("no password in the path", 404, call("POST", "/csr/postAuthentication/" + who + "/pw-right").getStatus());
        // The right password with a phone that doesn't match the email is refused, and the reply
        // is still 200 with false.
        assertEquals("false", getAuthentication(rep[0] + "/5550000000", "pw-right"));
        assertFalse(client.doAuthentication("nobody@example.com", "5550000000", "pw-right"));
        // Five wrong passwords through the client lock the account, after which even the right
        // password is refused over HTTP.
        for (int i = 0; i < 5; i++) {
            assertFalse(client.doAuthentication(rep[0], rep[1], "pw-wrong"));
        }
        assertEquals("false", getAuthentication(who, "pw-right"));
    }

    private static String getAuthentication(final String who, final String pass) {
        // The status is 200 whether the check passes or fails; the body is the text true or false.
        final Response response = CLIENT.target(BASE + "/csr/getAuthentication/" + who).request().header("pass", pass).get();
        assertEquals(200, response.getStatus());
        return response.readEntity(String.class);
    }

    @Test
    public void accountLookups() throws Exception {
        final String[] rep = signUpRep("pw");
        // These endpoints give fixed replies: a set JSON body for the account, empty bodies for
        // the two lookups and 204 No Content for the info post.
        assertEquals("{\"in getAccountInfo\":1}", answer("GET", "/csr/getAccount/" + rep[1]));
        assertEquals("", answer("POST", "/csr/postInstrumentsById/" + rep[1]));
        assertEquals("", answer("POST", "/csr/postHouseholdsById/" + rep[1]));
        assertEquals(204, call("POST", "/csr/postInfo/name/Rita").getStatus());
    }
}
