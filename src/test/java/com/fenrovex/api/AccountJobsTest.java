/*
 * Drives the account endpoints end to end through the REST server, which is started once for the
 * class. Each test signs up its own users with User.signUp, sends JSON through that user's
 * authenticated requests, and checks the status codes and returned maps. Effects that never appear
 * in a response are checked elsewhere: texts are read from RestServer.outbox, push tokens from a
 * JSON state file, and profile images from the local storage directory. NotificationSearchJobsTest
 * imports the static helpers put and values. The private helpers wrap the birth-date, PIN, balance
 * and binary-download calls that several tests repeat.
 */
package com.fenrovex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovex.api.RestServer.User;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.CurrencyDbEnum;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.session.service.impl.SessionServiceImpl;
import com.fenrovex.utils.HmacSignature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/** Account, social and profile-image jobs of AccountWebService through the running REST server. */
public class AccountJobsTest {

    /**
     * A readable address reused as a JSON fragment by several tests; its zip code 80525 also falls
     * inside the range the zip search tests load.
     */
    private static final String ELM_STREET = "{\"address1\":\"3 Elm St\",\"city\":\"Fort Collins\",\"state\":\"CO\",\"zipCode\":\"80525\"}";

    /**
     * Runs once before the first test, so every test can assume the server is listening.
     */
    @BeforeClass
    public static void startServer() {
        RestServer.start();
    }

    @Test
    public void readUpdateAndPatchTheAccount() throws Exception {
        // Fresh sign-ups keep each test's accounts, phones and balances separate from the other
        // tests, so the tests can run in any order.
        final User user = User.signUp("Amy");
        // A PUT changes only the fields it sends. The read back joins the new first name with the
        // last name from sign-up, giving Amelia Tester.
        assertEquals(204, put(user, "/account", "{\"encryptedFirstName\":\"Amelia\",\"physicalAddress\":" + ELM_STREET + "}").getStatus());
        assertEquals("Amelia Tester", user.getMap("/account").get("firstNameLastName"));
        // Building the address from the phone keeps it unique across users and runs.
        final String email = "new" + user.phone + "@example.com";
        assertEquals(204, put(user, "/account", "{\"encryptedEmailAddress\":\"" + email + "\"}").getStatus());
        assertEquals(email, user.getMap("/account").get("encryptedEmailAddress"));
        // Adding an email sends a security text to the account's phone, and texts() matches its
        // first body line, so the wording here must match the server's exactly.
        assertTrue(texts(user.phone).contains("A new email address has been added to your DotCom account. "
                + "If you did not do this, please contact us at support@app.example."));
        // Sending an id that is not the caller's own is refused, and the test expects status 500
        // for it.
        assertEquals("another account's id", 500, put(user, "/account", "{\"id\":\"" + UUID.randomUUID() + "\"}").getStatus());
    }

    @Test
    public void findAnAccountByPhoneOrEmail() throws Exception {
        final User user = User.signUp("Bea");
        final User other = User.signUp("Cal");
        final Object id = other.account.get("id");
        // For a phone 5551234567, dashed becomes 555-123-4567, and the search still resolves it to
        // the same account.
        final String dashed = other.phone.substring(0, 3) + "-" + other.phone.substring(3, 6) + "-" + other.phone.substring(6);
        assertEquals(id, user.getMap("/account/find?phone=" + dashed).get("id"));
        assertEquals(id, user.getMap("/account/find?email=" + other.phone + "@example.com").get("id"));
        // No query gives 400, an unknown email gives 404, and both parameters together give 500.
        assertEquals("neither", 400, user.get("/account/find").getStatus());
        assertEquals("unknown", 404, user.get("/account/find?email=nobody" + user.phone + "@example.com").getStatus());
        assertEquals("both", 500, user.get("/account/find?phone=" + other.phone + "&email=" + other.phone + "@example.com").getStatus());
    }

    @Test
    public void mailingDriversLicenceAndPhysicalAddresses() throws Exception {
        final User user = User.signUp("Dot");
        final String mailing = "{\"address1\":\"1 Main St\",\"city\":\"Fort Collins\",\"state\":\"CO\",\"zipCode\":\"80521\"}";
        // Posting an address answers with the stored address, so its first line is read straight
        // from the response.
        assertEquals("1 Main St", user.post("/account/addresses/mailingAddress", mailing).readEntity(Map.class).get("address1"));
        assertEquals("2 Oak St", user.post("/account/addresses/driversLicenseAddress", mailing.replace("1 Main", "2 Oak")).readEntity(Map.class).get("address1"));
        assertEquals("80521", user.getMap("/account/addresses/mailingAddress").get("zipCode"));
        assertEquals("2 Oak St", user.getMap("/account/addresses/driversLicenseAddress").get("address1"));
        // Mailing and licence addresses are kept apart from the physical one. Until the account
        // PUT, the physical read is empty (204) and the address list has no entries, even though
        // two other addresses exist.
        assertEquals("no physical address yet", 204, user.get("/account/addresses/physicalAddress").getStatus());
        assertEquals(0, user.getList("/account/addresses").size());
        // Only the side effect matters here, so the response is closed unread.
        put(user, "/account", "{\"physicalAddress\":" + ELM_STREET + "}").close();
        assertEquals("3 Elm St", user.getMap("/account/addresses/physicalAddress").get("address1"));
        assertEquals("3 Elm St", ((Map<?, ?>) user.getList("/account/addresses").get(0)).get("address1"));
        // Replacing the first line with an empty string must be rejected.
        assertEquals("no first line", 400, user.post("/account/addresses/mailingAddress", mailing.replace("1 Main St", "")).getStatus());
    }

    @Test
    public void securityAndNotificationSettings() throws Exception {
        final User user = User.signUp("Eli");
        // Sets all three security settings first, so the following PUT can show that sending one
        // field leaves the other two as they were.
        assertEquals(204, put(user, "/account/securitySettings", "{\"otpTransmission\":\"EMAIL\",\"authorizationType\":\"PIN\",\"accessToPhoneList\":true}").getStatus());
        put(user, "/account/securitySettings", "{\"accessToPhoneList\":false}").close();
        final Map<?, ?> security = user.getMap("/account/securitySettings");
        assertEquals("unset values stay", "EMAIL", security.get("otpTransmission"));
        assertEquals("PIN", security.get("authorizationType"));
        assertEquals(false, security.get("accessToPhoneList"));
        // An otpTransmission value the server does not know is rejected with 400.
        assertEquals("unknown transmission", 400, put(user, "/account/securitySettings", "{\"otpTransmission\":\"FAX\"}").getStatus());
        // Notification flags start false, and turning on the email flag must not touch the text
        // flag.
        assertEquals(false, user.getMap("/account/notificationSettings").get("disableAllEmailNotifications"));
        assertEquals(204, put(user, "/account/notificationSettings", "{\"disableAllEmailNotifications\":true}").getStatus());
        final Map<?, ?> notification = user.getMap("/account/notificationSettings");
        assertEquals(true, notification.get("disableAllEmailNotifications"));
        assertEquals(false, notification.get("disableAllTextNotifications"));
    }

    @Test
    public void approveRenameAndRemoveTheDeviceAndRegisterItForPushes() throws Exception {
        final User user = User.signUp("Fin");
        // The test expects the server to key this client's device as dev- plus the phone, so it
        // can address the device without reading it from the list.
        final String uuid = "dev-" + user.phone;
        assertEquals(0, user.getList("/account/approvedDevices").size());
        // The display name comes from the path, and the new device is listed as APPROVED.
        assertEquals("myphone", user.post("/account/approvedDevices/myphone", "").readEntity(Map.class).get("displayName"));
        assertEquals("APPROVED", ((Map<?, ?>) user.getList("/account/approvedDevices").get(0)).get("status"));
        assertEquals("renamed", put(user, "/account/approvedDevices/" + uuid, "{\"displayName\":\"renamed\"}").readEntity(Map.class).get("displayName"));
        assertEquals("renamed", user.getMap("/account/approvedDevices/" + uuid).get("displayName"));
        assertEquals(204, user.request("/account/approvedDevices/" + uuid).delete().getStatus());
        assertEquals(0, user.getList("/account/approvedDevices").size());
        // Once deleted, the device is no longer approved, so a second delete gives 404.
        assertEquals("not approved", 404, user.request("/account/approvedDevices/" + uuid).delete().getStatus());
        assertEquals(204, user.post("/account/droid/droid-" + user.phone, "").getStatus());
        assertEquals(204, user.post("/account/apple/apple-" + user.phone, "").getStatus());
        // Push registrations are checked in the push service's state file, which must hold both
        // tokens as quoted JSON strings.
        final String endpoints = new String(Files.readAllBytes(Paths.get("local/stubs/state/sns.json")), StandardCharsets.UTF_8);
        assertTrue(endpoints.contains("\"droid-" + user.phone + "\"") && endpoints.contains("\"apple-" + user.phone + "\""));
    }

    @Test
    public void birthDateAndIdCheck() throws Exception {
        final User user = User.signUp("Gia");
        // Before any birth date is posted, the read gives 404.
        assertEquals("none yet", 404, user.get("/account/dob").getStatus());
        assertEquals(204, user.post("/account/dob", "{\"encryptedBirthMonth\":\"1\",\"encryptedBirthDay\":\"2\",\"encryptedBirthYear\":\"1990\"}").getStatus());
        // The PUT sends only the year, so the month and day from the POST survive: 1, 2, 1991.
        assertEquals(204, put(user, "/account/dob", "{\"encryptedBirthYear\":\"1991\"}").getStatus());
        assertEquals(Arrays.asList("1", "2", "1991"), dob(user));
        // An ID check carries its own birth date and licence address and overwrites both. Its day
        // key is encryptedBirthDayOfMonth, while /account/dob uses encryptedBirthDay.
        final String idCheck = "{\"legalFirstName\":\"Gia\",\"legalLastName\":\"Tester\",\"encryptedBirthMonth\":\"3\","
                + "\"encryptedBirthYear\":\"1992\",\"encryptedBirthDayOfMonth\":\"4\",\"driversLicenseAddress\":" + ELM_STREET + "}";
        assertEquals(204, user.post("/account/idcheck", idCheck).getStatus());
        assertEquals(Arrays.asList("3", "4", "1992"), dob(user));
        assertEquals("3 Elm St", user.getMap("/account/addresses/driversLicenseAddress").get("address1"));
        // Removing 1992 leaves encryptedBirthYear as an empty string, which the check rejects with
        // 400.
        assertEquals("no birth year", 400, user.post("/account/idcheck", idCheck.replace("1992", "")).getStatus());
    }

    @Test
    public void setChangeAndAuthorizeThePin() throws Exception {
        final User user = User.signUp("Hal");
        // Stores hash pin1 with secret salt1. A second POST is refused with 401 because a PIN now
        // exists.
        assertEquals(204, user.post("/account/pin", "{\"encryptedHashedPinValue\":\"pin1\",\"encryptedPinSecret\":\"salt1\"}").getStatus());
        assertEquals("a PIN is set already", 401, user.post("/account/pin", "{\"encryptedHashedPinValue\":\"x\",\"encryptedPinSecret\":\"y\"}").getStatus());
        // The proof is built from the current check point and a PIN hash. One built from pin1
        // authorizes, and one built from pin0 gives successful false.
        assertTrue(authorizePin(user, pinProof(user, "pin1", "s1"), "s1"));
        assertFalse(authorizePin(user, pinProof(user, "pin0", "s1"), "s1"));
        // The %s is filled with a PIN proof, while the new hash and its secret are sent as plain
        // strings.
        final String change = "{\"currentPasswordHash\":\"%s\",\"currentSalt\":\"s1\",\"encryptedNewPasswordHash\":\"pin2\",\"encryptedNewPasswordHashSalt\":\"salt2\"}";
        assertEquals("wrong PIN", 401, user.post("/account/changePin", String.format(change, pinProof(user, "pin0", "s1"))).getStatus());
        assertEquals(204, user.post("/account/changePin", String.format(change, pinProof(user, "pin1", "s1"))).getStatus());
        // After the change, the check point reports the new secret salt2, and a proof built from
        // pin2 authorizes.
        assertEquals("salt2", pinCheckPoint(user, user.phone).get("salt"));
        assertTrue(authorizePin(user, pinProof(user, "pin2", "s1"), "s1"));
        // A fresh phone number has no account and no PIN, so the check point answers 404.
        assertEquals("no PIN for the phone", 404, user.post("/account/pinCheckPoint", "{\"encryptedPhoneNumber\":\"" + RestServer.newPhone() + "\"}").getStatus());
    }

    @Test
    public void invitationsFriendsFeedbackAndTransactions() throws Exception {
        final User user = User.signUp("Jan");
        final User other = User.signUp("Kai");
        final String invitee = RestServer.newPhone();
        // Bulk invitations accept a list mixing an email entry and an account-id entry.
        assertEquals(204, user.post("/account/sendInvitations", "[{\"encryptedEmailAddress\":\"a@example.com\"},{\"accountId\":\"x\"}]").getStatus());
        assertEquals(204, user.post("/account/invite", "{\"phoneNumber\":\"" + invitee + "\"}").getStatus());
        // A phone invitation texts the invitee, and the text names the inviter by full name.
        assertTrue(texts(invitee).get(0).startsWith("Congrats! Jan Tester invited you to end roommate bill-splitting drama forever."));
        assertEquals(204, user.post("/account/invite", "{\"email\":\"friend" + invitee + "@example.com\"}").getStatus());
        // A phone that already belongs to a member cannot be invited (403). An empty body or a
        // body with both phone and email gives 400.
        assertEquals("a member already", 403, user.post("/account/invite", "{\"phoneNumber\":\"" + other.phone + "\"}").getStatus());
        assertEquals("neither", 400, user.post("/account/invite", "{}").getStatus());
        assertEquals("both", 400, user.post("/account/invite", "{\"phoneNumber\":\"" + invitee + "\",\"email\":\"a@example.com\"}").getStatus());
        // The caller appears under me, and Kai appears among the friends even though this test
        // never links the two accounts.
        final Map<?, ?> friends = user.getMap("/account/friends");
        assertEquals(user.account.get("id"), ((Map<?, ?>) friends.get("me")).get("id"));
        assertTrue(values((List<?>) friends.get("friends"), "id").contains(other.account.get("id")));
        // The test expects a brand-new account to report two account transactions.
        assertEquals(2, user.post("/account/accountTransactions", "").readEntity(List.class).size());
        assertEquals(204, user.post("/account/feedback", "{\"message\":\"nice app\"}").getStatus());
    }

    @Test
    public void aCouponCreditsTheBalanceOnce() throws Exception {
        // The random suffix keeps the coupon code unique in the shared database.
        final String code = "try" + UUID.randomUUID().toString().substring(0, 8);
        // The coupon is saved straight into the database in the wrapper's transaction before the
        // user exists. The test then only checks that redeeming it credits 5.0.
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(final org.hibernate.Session session) {
                return session.save(new CouponDbObject(code, 5, new MoneyDbObject(5000000L, CurrencyDbEnum.USD), new MoneyDbObject(0L, CurrencyDbEnum.USD)));
            }
        }.execute(String.class);
        final User user = User.signUp("Lea");
        assertEquals(0.0, balance(user), 0);
        // The code is sent in upper case and still redeems, so the test relies on case-insensitive
        // matching.
        assertEquals(204, user.post("/account/coupon/" + code.toUpperCase(), "").getStatus());
        assertEquals(5.0, balance(user), 0);
        // A repeat claim and an unknown code both answer 204, so only the unchanged balance of 5.0
        // shows that nothing more was credited.
        assertEquals("claimed already", 204, user.post("/account/coupon/" + code, "").getStatus());
        assertEquals("unknown code", 204, user.post("/account/coupon/no" + code, "").getStatus());
        assertEquals(5.0, balance(user), 0);
        // The credit is the first entry of the activity list, typed PROMO and carrying an amount
        // of 5.0.
        final Map<?, ?> promo = (Map<?, ?>) user.getList("/account/activity").get(0);
        assertEquals("PROMO", promo.get("type"));
        assertEquals(5.0, ((Map<?, ?>) promo.get("amount")).get("amount"));
    }

    @Test
    public void uploadDownloadAndDeleteTheProfileImage() throws Exception {
        final User user = User.signUp("Max");
        final User other = User.signUp("Ned");
        // Random bytes are enough because the test only compares the image byte for byte.
        final byte[] image = new byte[300];
        new Random().nextBytes(image);
        // The file extension travels in a header next to the raw octet-stream body.
        assertEquals(204, user.request("/account/image").header("X-File-Extension", "png")
                .post(Entity.entity(image, MediaType.APPLICATION_OCTET_STREAM_TYPE)).getStatus());
        final String avatar = (String) user.getMap("/account").get("avatarUrl");
        // The avatar URL ends with the storage key, which gives the file path: bucket
        // bh-profile-images, then local%2F, then the key.
        final String key = avatar.substring("/account/accountProfile/".length());
        final Path stored = Paths.get("local/stubs/s3/bh-profile-images/local%2F" + key);
        assertArrayEquals(image, Files.readAllBytes(stored));
        assertArrayEquals(image, bytes(user, "/account/image"));
        // Another signed-in user reads the same bytes through the avatar URL and through the
        // public image path.
        assertArrayEquals(image, bytes(other, avatar));
        assertArrayEquals(image, bytes(other, "/image/bh-profile-images/" + key));
        // The same key under bucket bh-private is refused with 401.
        assertEquals("not a public bucket", 401, other.request("/image/bh-private/" + key).accept(MediaType.APPLICATION_OCTET_STREAM).get().getStatus());
        // A request carrying only the session cookie and no CSRF token is refused with 403, and
        // the file is still there afterwards.
        assertEquals("no CSRF token", 403, RestServer.request("/account/image").cookie("SESID", user.sessionId).delete().getStatus());
        assertTrue(Files.exists(stored));
        assertEquals(204, user.request("/account/image").delete().getStatus());
        assertFalse(Files.exists(stored));
        // After the delete, both a download and a second delete answer 400.
        assertEquals("no image", 400, user.request("/account/image").accept(MediaType.APPLICATION_OCTET_STREAM).get().getStatus());
        assertEquals("no image", 400, user.request("/account/image").delete().getStatus());
    }

    /**
     * The Response is returned open, for the caller to read or close.
     */
    static Response put(final User user, final String path, final String json) {
        return user.request(path).put(Entity.json(json));
    }

    /** The first body line of each text the Twilio stand-in sent to the number. */
    static List<String> texts(final String phone) throws IOException {
        // Each match starts at a to: +1phone line, skips lines lazily up to the nearest body:
        // line, and captures the next line after its two-space indent.
        final Matcher m = Pattern.compile("to: \\+1" + phone + "\\n(?:.*\\n)*?body:\\n  (.*)").matcher(RestServer.outbox());
        final List<String> texts = new ArrayList<>();
        // Each find() resumes after the previous match, so the texts come back in outbox order.
        while (m.find()) {
            texts.add(m.group(1));
        }
        return texts;
    }

    /**
     * Pulls one key from each map in list order; a map without the key contributes null.
     */
    static List<Object> values(final List<?> maps, final String key) {
        final List<Object> values = new ArrayList<>();
        for (final Object map : maps) {
            values.add(((Map<?, ?>) map).get(key));
        }
        return values;
    }

    /**
     * Returns month, day and year as one list so tests can compare them in a single assert.
     */
    private static List<Object> dob(final User user) {
        final Map<?, ?> dob = user.getMap("/account/dob");
        return Arrays.asList(dob.get("encryptedBirthMonth"), dob.get("encryptedBirthDay"), dob.get("encryptedBirthYear"));
    }

    private static Map<?, ?> pinCheckPoint(final User user, final String phone) {
        // Returns the whole response map, from which callers read checkPoint or salt.
        return user.post("/account/pinCheckPoint", "{\"encryptedPhoneNumber\":\"" + phone + "\"}").readEntity(Map.class);
    }

    /** What a client sends as the PIN: the HMAC of the check point and the PIN hash, keyed with its secret. */
    private static String pinProof(final User user, final String pinHash, final String secret) {
        // A new check point is fetched on every call and prefixed to the PIN hash. The result is
        // signed with the secret's platform-default-charset bytes, using the session service's
        // hash algorithm.
        return HmacSignature.generateSignature(pinCheckPoint(user, user.phone).get("checkPoint") + pinHash, secret.getBytes(),
                SessionServiceImpl.getHashAlgorithm());
    }

    private static boolean authorizePin(final User user, final String proof, final String secret) {
        // Sends the proof together with the secret that signed it, and returns the successful flag
        // from the answer.
        return (Boolean) user.post("/account/authPin", "{\"encryptedHashedPinValue\":\"" + proof + "\",\"encryptedPinSecret\":\"" + secret + "\"}")
                .readEntity(Map.class).get("successful");
    }

    private static double balance(final User user) {
        // Reads the amount through Number because the JSON value may arrive as an integer or a
        // decimal.
        return ((Number) user.post("/account/accountBalance", "").readEntity(Map.class).get("amount")).doubleValue();
    }

    private static byte[] bytes(final User user, final String path) {
        final Response response = user.request(path).accept(MediaType.APPLICATION_OCTET_STREAM).get();
        // Asserts status 200 before reading, with the path as the message, so a failed download
        // names its path.
        assertEquals(path, 200, response.getStatus());
        return response.readEntity(byte[].class);
    }
}
