/*
 * Drives households and account-to-account payments through the running REST server, with several
 * freshly signed-up users per test, and borrows request and fixture helpers from the bill and
 * instrument tests. The household test walks one household through creation, invitations, joining,
 * bills, lease and property details, an image, and leaving. The payment tests trace exact balances
 * as money is sent, requested, approved and declined, and they check card fees against the payment
 * gateway's saved state file. Every step depends on the state the earlier steps left, so the steps
 * must keep their order.
 */
package com.fenrovex.api;

import static com.fenrovex.api.BillJobsTest.liveBill;
import static com.fenrovex.api.BillJobsTest.put;
import static com.fenrovex.api.InstrumentJobsTest.bank;
import static com.fenrovex.api.InstrumentJobsTest.card;
import static com.fenrovex.api.InstrumentJobsTest.map;
import static com.fenrovex.api.InstrumentJobsTest.q;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrovex.api.RestServer.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.junit.BeforeClass;
import org.junit.Test;

/** Households of GroupWebService and money between accounts of PaymentWebService, through the running server. */
public class GroupPaymentJobsTest {

    @BeforeClass
    public static void startServer() {
        RestServer.start();
    }

    /**
     * Joins each account's encryptedFirstName with single spaces, so a single member yields just
     * that name, and splitting the result on spaces counts the members.
     */
    private static String names(Object accounts) {
        StringBuilder names = new StringBuilder();
        for (Object account : (List<?>) accounts) {
            names.append(((Map<?, ?>) account).get("encryptedFirstName")).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Posts the raw bytes as an octet stream with an X-File-Extension header of jpg and returns
     * only the status code.
     */
    private static int upload(User user, String path, byte[] image) {
        return user.request(path).header("X-File-Extension", "jpg").post(Entity.entity(image, MediaType.APPLICATION_OCTET_STREAM)).getStatus();
    }

    @Test
    public void roommatesAreInvitedJoinAndLeaveAHouseholdWithItsBillsLeaseAndImage() throws Exception {
        User ann = User.signUp("Ann");
        User bob = User.signUp("Bob");
        User cid = User.signUp("Cid");
        // Two households are created so that the list below counts 2, and only the first
        // household's id is kept.
        String id = (String) map(ann.post("/groups/households", q("{'displayName':'Elm St','notes':'trash on tue'}"))).get("id");
        map(ann.post("/groups/households", q("{'displayName':'Cabin'}")));
        assertEquals(2, ann.getList("/groups/households").size());
        assertEquals(204, put(ann, "/groups/households/" + id, "{'displayName':'Elm Street'}"));
        String home = "/groups/households/" + id;
        // The put changed only displayName, so the notes given at creation survive the partial
        // update.
        assertEquals("Elm Street trash on tue", ann.getMap(home).get("displayName") + " " + ann.getMap(home).get("notes"));

        // Invitations go out by account id, by phone number, and by an email that has no account
        // yet; naming both an email and a phone for a new user is refused with 400.
        assertEquals(204, ann.post(home + "/invite", "{\"accountId\":\"" + bob.account.get("id") + "\"}").getStatus());
        assertEquals(204, ann.post(home + "/invite", "{\"encryptedPhoneNumber\":\"" + cid.phone + "\"}").getStatus());
        assertEquals(204, ann.post(home + "/invite", "{\"encryptedEmail\":\"newbie@example.com\"}").getStatus());
        assertEquals("email and phone of a new user", 400,
                ann.post(home + "/invite", "{\"encryptedEmail\":\"x@example.com\",\"encryptedPhoneNumber\":\"5129990000\"}").getStatus());
        assertEquals("Elm Street", ((Map<?, ?>) bob.getList("/groups/pendingHouseholds").get(0)).get("displayName"));
        Map<?, ?> household = ann.getMap(home);
        assertEquals("Ann", names(household.get("roommates")));
        // Before anyone joins, the creator is the only roommate and two invitations are pending.
        // The first invitation entry is then cancelled by its id.
        assertEquals(2, ((List<?>) household.get("pendingRoommates")).size());
        String invitation = (String) ((Map<?, ?>) ((List<?>) household.get("invitations")).get(0)).get("id");
        assertEquals(204, ann.request(home + "/invite/" + invitation).delete().getStatus());

        assertEquals(204, bob.post(home + "/join", "").getStatus());
        assertEquals(204, ann.post(home + "/uninvite", "{\"id\":\"" + cid.account.get("id") + "\"}").getStatus());
        // Once uninvited, the second invitee may not join, so only the creator and the joiner
        // remain and nothing is left pending.
        assertEquals("uninvited", 403, cid.post(home + "/join", "").getStatus());
        household = ann.getMap(home);
        assertEquals(2, names(household.get("roommates")).split(" ").length);
        assertEquals(0, ((List<?>) household.get("pendingRoommates")).size() + ((List<?>) household.get("invitations")).size());

        // liveBill, from the bill tests, makes a bill for these two users. Attaching it sets its
        // householdId, and detaching it empties the household's bill list.
        String bill = liveBill(ann, bob);
        assertEquals(204, ann.post(home + "/bills", "{\"id\":\"" + bill + "\"}").getStatus());
        assertEquals(id, bob.getMap("/bills/" + bill).get("householdId"));
        assertEquals(1, ((List<?>) bob.getMap(home).get("bills")).size());
        assertEquals(204, ann.request(home + "/bills/" + bill).delete().getStatus());
        assertEquals(0, ((List<?>) bob.getMap(home).get("bills")).size());

        assertEquals(204, put(ann, home + "/leaseInformation", "{'monthlyRent':{'amount':1800},'daysBeforeLateFee':5,'petsAllowed':true,"
                + "'contacts':[{'title':'Landlord','name':'Lou','phoneNumbers':[{'encryptedPhoneNumber':'5125552222','type':'BUSINESS'}]}]}"));
        // Lease and property details written by one roommate are read back by the other, and
        // amounts come back as doubles, so 1800 prints as 1800.0.
        Map<?, ?> lease = bob.getMap(home + "/leaseInformation");
        assertEquals("1800.0 5 true Lou", ((Map<?, ?>) lease.get("monthlyRent")).get("amount") + " " + lease.get("daysBeforeLateFee") + " "
                + lease.get("petsAllowed") + " " + ((Map<?, ?>) ((List<?>) lease.get("contacts")).get(0)).get("name"));
        assertEquals(204, put(ann, home + "/propertyInformation", "{'buildingType':'HOUSE','numberOfBedrooms':3,'laundryFacility':'PRIVATE'}"));
        Map<?, ?> property = bob.getMap(home + "/propertyInformation");
        assertEquals("HOUSE 3 PRIVATE", property.get("buildingType") + " " + property.get("numberOfBedrooms") + " " + property.get("laundryFacility"));

        byte[] image = "JPEG-BYTES".getBytes(StandardCharsets.UTF_8);
        assertEquals(204, upload(ann, home + "/image", image));
        assertArrayEquals(image, bob.request(home + "/image").accept(MediaType.APPLICATION_OCTET_STREAM).get(byte[].class));
        assertEquals(204, ann.request(home + "/image").delete().getStatus());
        // After deletion the image request answers 404 instead of bytes.
        assertEquals(404, bob.request(home + "/image").accept(MediaType.APPLICATION_OCTET_STREAM).get().getStatus());

        assertEquals(204, bob.post(home + "/leave", "").getStatus());
        assertEquals("Ann", names(ann.getMap(home).get("roommates")));
        // After leaving, only the creator remains, and a user who never joined gets 403 on the
        // household.
        assertEquals("not a roommate", 403, cid.get(home).getStatus());
    }

    /**
     * Posts to /account/accountBalance and reads the amount field as a double.
     */
    private static double balance(User user) {
        return ((Number) user.post("/account/accountBalance", "").readEntity(Map.class).get("amount")).doubleValue();
    }

    /** Whether the user has a notification with this text. */
    private static boolean told(User user, String text) {
        // Searches the raw body of one notifications listing for the text instead of parsing it.
        return user.get("/notifications/allnotifications/L/start/0").readEntity(String.class).contains(text);
    }

    /**
     * Posts a payment, requires a 200 answer and returns the created payment as a map.
     */
    private static Map<?, ?> pay(User user, String json) {
        return map(user.post("/payments", q(json)));
    }

    @Test
    public void moneySentAndRequestedMovesBothBalancesOnceTheOtherSideAgrees() throws Exception {
        User ann = User.signUp("Ann");
        User bob = User.signUp("Bob");
        User cid = User.signUp("Cid");
        String annId = (String) ann.account.get("id");
        String bobId = (String) bob.account.get("id");
        String annCard = (String) map(card(ann, "4111111111111111", 2030, 0)).get("id");
        // A payment that names only a funding instrument loads 50 into the payer's own balance.
        pay(ann, "{'fundingInstrumentId':'" + annCard + "','baseAmount':{'amount':50.0}}");
        assertEquals(50.0, balance(ann), 0);

        // Sending debits the sender at once, taking 50 down to 30, but the receiver is credited
        // only on approval; an account that is not part of the payment gets 400.
        String sent = (String) pay(ann, "{'payToDotComAccountId':'" + bobId + "','baseAmount':{'amount':20.0}}").get("id");
        assertEquals(30.0, balance(ann), 0);
        Map<?, ?> incoming = (Map<?, ?>) bob.getList("/payments/pendingP2P").get(0);
        assertEquals(sent + " OUTGOING PENDING", incoming.get("id") + " " + incoming.get("p2pType") + " " + incoming.get("payToBHAccountApprovalStatus"));
        assertEquals("not a party to it", 400, cid.post("/payments/approveP2P/" + sent, "").getStatus());
        assertEquals(200, bob.post("/payments/approveP2P/" + sent, "").getStatus());
        assertEquals(20.0, balance(bob), 0);
        assertEquals("SETTLED", bob.getMap("/payments/" + sent).get("status"));
        assertTrue(told(ann, "Bob Tester accepted your money."));

        // A declined send refunds the sender: the balance goes from 30 to 25 on sending and back
        // to 30 on decline, while the receiver's 20 is untouched.
        String declined = (String) pay(ann, "{'payToDotComAccountId':'" + bobId + "','baseAmount':{'amount':5.0}}").get("id");
        assertEquals(25.0, balance(ann), 0);
        assertEquals(204, bob.post("/payments/declineP2P/" + declined, "").getStatus());
        assertEquals("CANCELED 30.0 20.0", ann.getMap("/payments/" + declined).get("status") + " " + balance(ann) + " " + balance(bob));
        assertTrue(told(ann, "The money you sent Bob Tester was declined."));

        // A request makes the requester the payee and the other account the source. Only the
        // source may approve it, and moving 10 makes the balances 20 and 30.
        String request = (String) pay(bob, "{'payToDotComAccountId':'" + bobId + "','sourceDotComAccountId':'" + annId + "','baseAmount':{'amount':10.0}}").get("id");
        assertEquals("the requester declines", 403, bob.post("/payments/declineP2P/" + request, "").getStatus());
        assertEquals(200, ann.post("/payments/approveP2P/" + request, "").getStatus());
        assertEquals("20.0 30.0", balance(ann) + " " + balance(bob));
        assertTrue(told(bob, "Ann Tester sent you money."));

        // The third user has no balance and no card, so approving a 100 request and sending any
        // money both fail with 400. Declining still works and notifies the requester.
        String tooMuch = (String) pay(bob, "{'payToDotComAccountId':'" + bobId + "','sourceDotComAccountId':'" + cid.account.get("id")
                + "','baseAmount':{'amount':100.0}}").get("id");
        assertEquals("no balance to pay it", 400, cid.post("/payments/approveP2P/" + tooMuch, "").getStatus());
        assertEquals(204, cid.post("/payments/declineP2P/" + tooMuch, "").getStatus());
        assertTrue(told(bob, "Your request for money from Cid Tester was declined."));
        assertEquals("no balance and no card", 400, cid.post("/payments", q("{'payToDotComAccountId':'" + annId + "','baseAmount':{'amount':1.0}}")).getStatus());

        // Approving an outgoing request twice gives 403. After 2 more go from the first user to
        // the second and 3 to the third, the balances end at 20-2-3=15, 30+2=32 and 3.
        String outgoing = (String) pay(bob, "{'payToDotComAccountId':'" + bobId + "','sourceDotComAccountId':'" + annId + "','baseAmount':{'amount':2.0}}").get("id");
        assertEquals(204, ann.post("/payments/approveOutgoingP2P/" + outgoing, "").getStatus());
        assertEquals("approved once only", 403, ann.post("/payments/approveOutgoingP2P/" + outgoing, "").getStatus());
        String toCid = (String) pay(ann, "{'payToDotComAccountId':'" + cid.account.get("id") + "','baseAmount':{'amount':3.0}}").get("id");
        assertEquals(200, cid.post("/payments/approveIncomingP2P/" + toCid, "").getStatus());
        assertEquals("15.0 32.0 3.0", balance(ann) + " " + balance(bob) + " " + balance(cid));
        // Five payments involve the first user: the send, the declined send, the request, the
        // approved outgoing one and the payment to the third user.
        assertEquals(5, ann.getList("/payments/allP2P").size());
        assertEquals(0, bob.getList("/payments/pendingP2P").size());

        byte[] receipt = "RECEIPT".getBytes(StandardCharsets.UTF_8);
        assertEquals(204, upload(ann, "/payments/" + sent + "/image", receipt));
        // The receipt is fetched from the imageUrl that the payment reports, and after the image
        // is deleted the same url answers 400.
        String url = (String) ann.getMap("/payments/" + sent).get("imageUrl");
        assertArrayEquals(receipt, ann.request(url).accept(MediaType.APPLICATION_OCTET_STREAM).get(byte[].class));
        assertEquals(204, ann.request("/payments/" + sent + "/image").delete().getStatus());
        assertEquals(400, ann.request(url).accept(MediaType.APPLICATION_OCTET_STREAM).get().getStatus());
    }

    @Test
    public void aCardChargeAddsItsFeeAtTheGatewayAndOnlyAVerifiedInstrumentFundsTheBalance() throws Exception {
        User ann = User.signUp("Ann");
        String credit = (String) map(card(ann, "5555555555554444", 2030, 0)).get("id");
        String debit = (String) map(card(ann, "4444333322221111", 2030, 1)).get("id");
        assertEquals("DEBIT_CARD", ann.getMap("/instruments/" + debit).get("type"));
        // Each card is charged 37. The credit card's fee is 1.07 and the debit card's 0.33, which
        // are 2.9% and 0.9% rounded to the cent. The gateway therefore records 38.07 and 37.33,
        // while the balance gains only 37 + 37 = 74.
        Map<?, ?> byCredit = pay(ann, "{'fundingInstrumentId':'" + credit + "','baseAmount':{'amount':37.0}}");
        Map<?, ?> byDebit = pay(ann, "{'fundingInstrumentId':'" + debit + "','baseAmount':{'amount':37.0}}");
        assertEquals("2.9% and 0.9%, to the cent", "1.07 0.33", ((Map<?, ?>) byCredit.get("fee")).get("amount") + " " + ((Map<?, ?>) byDebit.get("fee")).get("amount"));
        assertEquals("the fee is not credited", 74.0, balance(ann), 0);
        // Reads the gateway's saved state file and searches the text form of its transactions for
        // the two charged amounts.
        String settled = new ObjectMapper().readValue(new File("local/stubs/state/risepay.json"), Map.class).get("transactions").toString();
        assertTrue(settled.contains("Amount=38.07") && settled.contains("Amount=37.33"));

        String pending = (String) map(bank(ann, "123456789", "021000021", 2)).get("id");
        // A bank account still awaiting verification cannot fund a payment, so the answer is 412
        // and the balance stays 74.
        assertEquals("unverified bank account", 412, ann.post("/payments", q("{'fundingInstrumentId':'" + pending + "','baseAmount':{'amount':5.0}}")).getStatus());
        assertEquals(74.0, balance(ann), 0);
    }
}
