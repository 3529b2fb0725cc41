/*
 * Exercises payment instruments through the running REST server: adding cards and bank accounts,
 * verifying a bank account by its challenge deposit, renaming, reordering and deleting
 * instruments, and the refusals from the card and bank vendors. Its package-visible helpers build
 * single-quoted JSON requests with secrets encrypted to the server's public key, and the group and
 * payment tests reuse them. lastDeposit reads the bank vendor's saved state file to learn the
 * deposit amount.
 */
package com.fenrovex.api;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrovex.api.RestServer.User;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/** Payment instruments of InstrumentWebService through the running server, RisePay and Allied. */
public class InstrumentJobsTest {

    /**
     * Shared billing address used by every card and bank request.
     */
    static final String ADDRESS = "{'name':'Home','address1':'1 Main St','city':'Austin','state':'TX','zipCode':'78701'}";

    @BeforeClass
    public static void startServer() {
        RestServer.start();
    }

    /** JSON written with single quotes. */
    static String q(String json) {
        // Every apostrophe becomes a double quote, so values written this way cannot themselves
        // contain an apostrophe.
        return json.replace('\'', '"');
    }

    /** What a client sends for a secret: the value encrypted to the server's public key. */
    static String enc(String plain) {
        return StaticSecurityServiceImpl.encryptWithPublicKey(plain);
    }

    static Map<?, ?> map(Response response) {
        // Fails the calling test unless the answer is 200, then reads the body as a map.
        assertEquals(200, response.getStatus());
        return response.readEntity(Map.class);
    }

    static Response card(User user, String number, int expYear, int order) {
        // The display name takes the digits from index 12 on, which are the last four of a
        // 16-digit number, and expMonth is always 12.
        return user.post("/instruments/card", q("{'displayName':'Card " + number.substring(12) + "','encryptedAccountHolderName':'"
                + enc("Ann Tester") + "','encryptedCardNumber':'" + enc(number) + "','encryptedCVV':'" + enc("123")
                + "','expMonth':12,'expYear':" + expYear + ",'orderOfUse':" + order + ",'billingAddress':" + ADDRESS + "}"));
    }

    static Response bank(User user, String accountNumber, String routingNumber, int order) {
        return user.post("/instruments/bankAccount", q("{'displayName':'Checking','encryptedAccountHolderName':'" + enc("Ann Tester")
                + "','encryptedAccountNumber':'" + enc(accountNumber) + "','encryptedRoutingNumber':'" + enc(routingNumber)
                + "','orderOfUse':" + order + ",'billingAddress':" + ADDRESS + "}"));
    }

    /** The last challenge deposit that the Allied stand-in paid into the account ending in last4. */
    static double lastDeposit(String last4) throws IOException {
        // Jackson reads JSON objects into insertion-ordered maps, so the loop keeps the last
        // matching disbursement in file order; it returns -1 when no transfer matches.
        Map<?, ?> transfers = (Map<?, ?>) new ObjectMapper().readValue(new File("local/stubs/state/allied.json"), Map.class).get("transfers");
        double amount = -1;
        for (Object t : transfers.values()) {
            Map<?, ?> transfer = (Map<?, ?>) t;
            if ("DISBURSE".equals(transfer.get("Kind")) && last4.equals(transfer.get("AccountLast4"))) {
                amount = ((Number) transfer.get("Amount")).doubleValue();
            }
        }
        return amount;
    }

    private static String confirm(User user, String id, double amount) {
        return (String) map(user.post("/instruments/" + id + "/confirmChallengeAmount", "{\"challengeAmount\":{\"amount\":" + amount + "}}"))
                .get("challengeStatus");
    }

    @Test
    public void aCardIsVerifiedAtOnceAndABankAccountByItsChallengeDeposit() throws Exception {
        User ann = User.signUp("Ann");
        Map<?, ?> visa = map(card(ann, "4111111111111111", 2030, 0));
        assertEquals("CREDIT_CARD VISA VERIFIED ************1111", visa.get("type") + " " + visa.get("cardType") + " "
                + visa.get("status") + " " + visa.get("accountMask"));

        // Masking with Long.MAX_VALUE clears the sign bit, so the decimal has no minus sign. A
        // leading 9 plus its first eight digits gives a random nine-digit account number, and
        // substring(5) is its last four, matching the five-star mask.
        String number = "9" + String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE).substring(0, 8);
        Map<?, ?> checking = map(bank(ann, number, "021000021", 1));
        assertEquals("ACH PENDING *****" + number.substring(5), checking.get("type") + " " + checking.get("status") + " " + checking.get("accountMask"));
        String id = (String) checking.get("id");
        double deposit = lastDeposit(number.substring(5));
        // The assertion expects the challenge deposit to lie between 0.01 and 0.10.
        assertEquals(true, deposit >= 0.01 && deposit <= 0.10);

        // The wrong guess is one cent off, going downward when the deposit is at the 0.10 top so
        // that the guess stays in range.
        assertEquals("INVALID", confirm(ann, id, deposit == 0.10 ? 0.09 : deposit + 0.01));
        assertEquals("a wrong guess spends the deposit", "INVALID", confirm(ann, id, deposit));
        assertEquals(204, ann.post("/instruments/" + id + "/resendChallenge", "").getStatus());
        // The state file is read again after the resend, so the newest deposit is the one
        // confirmed.
        assertEquals("CONFIRMED", confirm(ann, id, lastDeposit(number.substring(5))));
        assertEquals("VERIFIED", ann.getMap("/instruments/" + id).get("status"));
        assertEquals("two deposits at most", 400, ann.post("/instruments/" + id + "/resendChallenge", "").getStatus());
        // The card and the bank account both remain.
        assertEquals(2, ann.getList("/instruments").size());
    }

    @Test
    public void theOwnerRenamesReordersAndDeletesInstruments() throws Exception {
        User ann = User.signUp("Ann");
        String first = (String) map(card(ann, "4111111111111111", 2030, 0)).get("id");
        String second = (String) map(card(ann, "5555555555554444", 2031, 1)).get("id");
        String third = (String) map(card(ann, "4012888888881881", 2032, 2)).get("id");

        assertEquals(204, ann.request("/instruments/" + first).put(Entity.json("{\"displayName\":\"Everyday\"}")).getStatus());
        assertEquals("Everyday 0", ann.getMap("/instruments/" + first).get("displayName") + " " + ann.getMap("/instruments/" + first).get("orderOfUse"));
        assertEquals(204, ann.request("/instruments/" + third).put(Entity.json("{\"orderOfUse\":0}")).getStatus());
        // Moving the third card to order 0 shifts the others up by one, giving third 0, first 1
        // and second 2. Deleting the first card then closes the gap to 0 and 1.
        assertEquals("[0, 1, 2]", "[" + order(ann, third) + ", " + order(ann, first) + ", " + order(ann, second) + "]");

        assertEquals(204, ann.request("/instruments/" + first).delete().getStatus());
        assertEquals(2, ann.getList("/instruments").size());
        assertEquals("[0, 1]", "[" + order(ann, third) + ", " + order(ann, second) + "]");

        User bob = User.signUp("Bob");
        // Another user's instrument answers 401, and a put whose body id differs from the path id
        // answers 500.
        assertEquals("another user's instrument", 401, bob.get("/instruments/" + second).getStatus());
        assertEquals("body id differs from the path", 500,
                ann.request("/instruments/" + second).put(Entity.json("{\"id\":\"" + third + "\"}")).getStatus());
    }

    private static Object order(User user, String id) {
        return user.getMap("/instruments/" + id).get("orderOfUse");
    }

    @Test
    public void cardsAndBankAccountsThatTheVendorsRefuse() throws Exception {
        User ann = User.signUp("Ann");
        // None of the three refusals stores an instrument, so the list stays empty. A card with an
        // unrecognised BIN is still saved, untyped and PENDING.
        assertEquals("card number fails the Luhn check at RisePay", 404, card(ann, "4111111111111112", 2030, 0).getStatus());
        assertEquals("expired card declined by the zero-dollar authorisation", 400, card(ann, "4111111111111111", 2020, 0).getStatus());
        assertEquals("routing number refused by Allied", 503, bank(ann, "123456789", "123456789", 0).getStatus());
        assertEquals(0, ann.getList("/instruments").size());
        Map<?, ?> unknown = map(card(ann, "4012888888881881", 2030, 0));
        assertEquals("a BIN whose second digit is 0 has no known type", "null PENDING", unknown.get("type") + " " + unknown.get("status"));
    }
}
