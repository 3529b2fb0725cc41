/*
 * Walks bills through their life cycle via BillWebService. A manager drafts a bill, adds pending
 * split rules, and moves it to PENDING; the bill turns ACTIVE once every member accepts. Later
 * tests propose new invoice splits, hand the bill to another manager, attach cards to rules and
 * pay part of a share. JSON is written with single quotes and converted by InstrumentJobsTest.q,
 * and encrypted fields pass through enc. The builders bill, newBill, split and liveBill set up
 * state, and rule, ruleOf, due and texted read it back. Most tests after the first two start from
 * liveBill.
 */
package com.fenrovex.api;

import static com.fenrovex.api.InstrumentJobsTest.card;
import static com.fenrovex.api.InstrumentJobsTest.enc;
import static com.fenrovex.api.InstrumentJobsTest.map;
import static com.fenrovex.api.InstrumentJobsTest.q;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrovex.api.RestServer.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bills, their split rules, invoices and managers through BillWebService and the running server. */
public class BillJobsTest {

    /**
     * Noon UTC on the 15th, two months ahead. This is unlike the next-day paper bill of the first
     * test, whose date the server moves.
     */
    private static final long DUE = new DateTime(DateTimeZone.UTC).plusMonths(2).withDayOfMonth(15).withTime(12, 0, 0, 0).getMillis();

    @BeforeClass
    public static void startServer() {
        RestServer.start();
    }

    /** A $120 monthly bill to a biller; a biller without an account number at it is paid by paper check. */
    static String bill(String name, String accountNumber, long due) {
        // A null accountNumber leaves the key out entirely, which makes the server pay the bill by
        // paper. Every bill built here is $120 and recurring.
        return q("{'displayName':'" + name + "','baseAmount':{'amount':120.0},'recurs':true,'startingTimestamp':" + due
                + ",'billRecipient':{'encryptedPayToName':'" + enc("City Power") + "','billerPhoneNumber':{'encryptedPhoneNumber':'5125550000',"
                + "'type':'BUSINESS'},'recipientAddress':{'address1':'" + enc("9 Grid Rd") + "','city':'" + enc("Austin") + "','state':'"
                + enc("TX") + "','zipCode':'" + enc("78702") + "'}" + (accountNumber == null ? "" : ",'accountNumber':'" + accountNumber + "'") + "}}");
    }

    static String newBill(User manager) {
        // Returns the id of a new DRAFT bill that has an account number.
        return (String) map(manager.post("/bills", bill("Power", "AC-1234", DUE))).get("id");
    }

    static String split(User manager, String billId, User member, int dollars, int percent) {
        // A null member leaves out userReference, which is the form liveBill uses for the
        // manager's own share. Dollars and percent are sent as given, so callers keep them
        // consistent, for example 60 with 50 or 36 with 30 on $120.
        String reference = member == null ? "" : "'userReference':{'accountId':'" + member.account.get("id") + "'},";
        return (String) map(manager.post("/bills/" + billId + "/pendingSplitRules",
                q("{" + reference + "'amount':{'amount':" + dollars + "},'percentage':" + percent + "}"))).get("id");
    }

    static int put(User user, String path, String json) {
        // Returns only the status code; the JSON is converted by q first.
        return user.request(path).put(Entity.json(q(json))).getStatus();
    }

    /** A live $120 bill managed by ann and split evenly with bob. */
    static String liveBill(User ann, User bob) {
        // Splits are added while the bill is DRAFT, and PENDING sends them out. The manager's
        // share needs no acceptance here, so bob's acceptance alone makes the bill ACTIVE.
        String id = newBill(ann);
        split(ann, id, null, 60, 50);
        String bobs = split(ann, id, bob, 60, 50);
        assertEquals(204, put(ann, "/bills/" + id, "{'status':'PENDING'}"));
        assertEquals(204, bob.post("/bills/" + id + "/splitRules/" + bobs + "/accept", "").getStatus());
        assertEquals("ACTIVE", ann.getMap("/bills/" + id).get("status"));
        return id;
    }

    static Object due(User user, String billId) {
        // The amount due on the current invoice depends on who asks, because each caller sees
        // their own share.
        return ((Map<?, ?>) user.getMap("/bills/" + billId).get("currentInvoice")).get("currentAccountAmountDue");
    }

    static Map<?, ?> rule(Object rules, User member) {
        // Matches on the rule's account id, and returns null when the member has no rule.
        for (Object rule : (List<?>) rules) {
            if (member.account.get("id").equals(((Map<?, ?>) ((Map<?, ?>) rule).get("account")).get("id"))) {
                return (Map<?, ?>) rule;
            }
        }
        return null;
    }

    static String ruleOf(List<?> rules, User member) {
        // Throws NullPointerException when the member has no rule.
        return (String) rule(rules, member).get("id");
    }

    /** Whether the Twilio stand-in texted the phone this text. */
    static boolean texted(String phone, String text) throws IOException {
        // The lookahead stops at a line starting with ===, so the text must appear, indented two
        // spaces, inside the same outbox message addressed to the phone.
        return Pattern.compile("to: \\+1" + phone + "\\n(?:(?!===).*\\n)*?  " + Pattern.quote(text)).matcher(RestServer.outbox()).find();
    }

    @Test
    public void aBillerBillIsCreatedEditedAndShownWithItsImage() throws Exception {
        User ann = User.signUp("Ann");
        Map<?, ?> bill = map(ann.post("/bills", bill("Power", "AC-1234", DUE)));
        // A bill with an account number is paid electronically and starts as DRAFT.
        assertEquals("electronic at Allied", "DRAFT ACH", bill.get("status") + " " + bill.get("paymentType"));
        String id = (String) bill.get("id");
        // Due tomorrow with no account number, so it is paid by paper. The server moves the start
        // to its earliest possible date and warns that a card is needed; the two timestamps must
        // agree within a minute.
        Map<?, ?> paper = map(ann.post("/bills", bill("Water", null, new DateTime().plusDays(1).getMillis())));
        assertEquals("ACH_PAPER", paper.get("paymentType"));
        assertEquals("Due date was adjusted to the earliest date possible. You will have to pay with a card.", paper.get("warning"));
        assertTrue(Math.abs((Long) paper.get("earliestPossibleDueDate") - (Long) paper.get("startingTimestamp")) < 60000);

        assertEquals(204, put(ann, "/bills/" + id, "{'displayName':'Electric'}"));
        assertEquals("Electric", ann.getMap("/bills/" + id).get("displayName"));
        assertEquals(2, ann.getList("/bills/getBills").size());
        // A memo over 24 characters and an edit by a user who does not manage the bill are both
        // refused with 403.
        assertEquals("memo over 24 characters", 403, put(ann, "/bills/" + id, "{'memo':'this memo is longer than 24'}"));
        assertEquals("not the manager", 403, put(User.signUp("Bob"), "/bills/" + id, "{'displayName':'Mine'}"));

        byte[] image = "PNG-BYTES".getBytes(StandardCharsets.UTF_8);
        assertEquals(204, ann.request("/bills/" + id + "/image").header("X-File-Extension", "png")
                .post(Entity.entity(image, MediaType.APPLICATION_OCTET_STREAM)).getStatus());
        // The upload answers 204 with no body, so the stored image name is read back from the
        // bill.
        String name = (String) ((Map<?, ?>) ((List<?>) ann.getMap("/bills/" + id).get("images")).get(0)).get("imageName");
        assertArrayEquals(image, ann.request("/bills/" + id + "/image/" + name).accept(MediaType.APPLICATION_OCTET_STREAM).get(byte[].class));
        assertEquals(204, ann.request("/bills/" + id + "/image/" + name).delete().getStatus());
        // Once deleted, the same image name gives 404.
        assertEquals(404, ann.request("/bills/" + id + "/image/" + name).accept(MediaType.APPLICATION_OCTET_STREAM).get().getStatus());

        assertEquals(204, ann.post("/bills/" + id + "/inviteUser", "{\"encryptedEmail\":\"friend@example.com\"}").getStatus());
        // An invitation with neither email nor phone answers 500.
        assertEquals("neither email nor phone", 500, ann.post("/bills/" + id + "/inviteUser", "{}").getStatus());
    }

    @Test
    public void aDeclinedSplitSendsTheBillBackToDraftUntilEveryMemberAccepts() throws Exception {
        User ann = User.signUp("Ann");
        User bob = User.signUp("Bob");
        User cid = User.signUp("Cid");
        String id = newBill(ann);
        split(ann, id, null, 60, 50);
        // The shares are manager 60 at 50%, bob 36 at 30% and cid 24 at 20%, which add up to 120
        // and 100%.
        String bobs = split(ann, id, bob, 36, 30);
        String cids = split(ann, id, cid, 24, 20);
        assertEquals(204, put(ann, "/bills/" + id, "{'status':'PENDING'}"));
        // Moving to PENDING texts each member that the manager added them.
        assertTrue(texted(bob.phone, "Lucky you! Ann Tester just added you to the 'Power' bill in DotCom!"));

        // A decline leaves the bill PENDING. The manager must set it back to DRAFT before deleting
        // and re-adding cid's split, then set PENDING again.
        assertEquals(204, cid.post("/bills/" + id + "/splitRules/" + cids + "/decline", "").getStatus());
        assertEquals("PENDING", ann.getMap("/bills/" + id).get("status"));
        assertEquals(204, put(ann, "/bills/" + id, "{'status':'DRAFT'}"));
        assertEquals(204, ann.request("/bills/" + id + "/pendingSplitRules/" + cids).delete().getStatus());
        cids = split(ann, id, cid, 24, 20);
        assertEquals(204, put(ann, "/bills/" + id, "{'status':'PENDING'}"));

        // A nudge texts bob again, asking him to accept his part.
        assertEquals(204, ann.post("/bills/" + id + "/splitRules/" + bobs + "/nudge", "").getStatus());
        assertTrue(texted(bob.phone, "Accept your part of City Power from Ann Tester."));
        assertEquals(204, bob.post("/bills/" + id + "/splitRules/" + bobs + "/accept", "").getStatus());
        assertEquals("PENDING", ann.getMap("/bills/" + id).get("status"));
        // After bob accepts, the bill is still PENDING; cid's acceptance makes it ACTIVE, and cid
        // then owes his 24.
        assertEquals(204, cid.post("/bills/" + id + "/splitRules/" + cids + "/accept", "").getStatus());
        assertEquals("ACTIVE", cid.getMap("/bills/" + id).get("status"));
        assertEquals(24.0, due(cid, id));
        assertEquals(3, ann.getList("/bills/" + id + "/splitRules").size());
        assertTrue(ann.get("/bills/" + id + "/activities").readEntity(String.class).contains("All splits have been accepted"));
    }

    @Test
    public void anInvoiceSplitChangesOnlyOnceEveryMemberAcceptsIt() throws Exception {
        User ann = User.signUp("Ann");
        User bob = User.signUp("Bob");
        String id = liveBill(ann, bob);
        String invoice = (String) ((Map<?, ?>) ann.getMap("/bills/" + id).get("currentInvoice")).get("id");
        assertEquals(invoice, ann.getMap("/bills/" + id + "/invoices/" + invoice).get("id"));
        assertEquals("no such invoice", 404, ann.get("/bills/" + id + "/invoices/" + UUID.randomUUID()).getStatus());
        assertEquals("one invoice, whatever its split rules", 1, ann.getList("/bills/" + id + "/invoices").size());
        // The backslashes match the escaped quotes around the bill name inside the returned JSON
        // string.
        assertTrue(bob.get("/bills/upcomingBills").readEntity(String.class).contains("Bill \\\"Power\\\" Due"));

        String path = "/bills/" + id + "/invoices/" + invoice;
        // Two rules, each with an amount and a percentage. Of the 120 total, 50 is 41.6667% and 70
        // is 58.3333%.
        String proposal = "[{'account':{'id':'%s'},'amount':{'amount':%d},'percentage':%s},{'account':{'id':'%s'},'amount':{'amount':%d},'percentage':%s}]";
        Response proposed = ann.post(path + "/splitRules", q(String.format(proposal, ann.account.get("id"), 50, "41.6667", bob.account.get("id"), 70, "58.3333")));
        assertEquals(2, proposed.readEntity(List.class).size());
        List<?> pending = (List<?>) bob.getMap(path).get("pendingSplitRules");
        // A user who is not on the bill gets 404 for a member's rule.
        assertEquals("not a member's rule", 404, User.signUp("Cid").post(path + "/splitRules/" + ruleOf(pending, bob) + "/accept", "").getStatus());
        // Bob's acceptance alone leaves his due at 60. It becomes 70 only after the manager
        // accepts as well.
        assertEquals(204, bob.post(path + "/splitRules/" + ruleOf(pending, bob) + "/accept", "").getStatus());
        assertEquals(60.0, due(bob, id));
        assertEquals(204, ann.post(path + "/splitRules/" + ruleOf(pending, ann) + "/accept", "").getStatus());
        assertEquals(70.0, due(bob, id));

        // A second proposal of 20 and 100. Bob declines it, so his due stays 70 and the invoice
        // shows DECLINED.
        ann.post(path + "/splitRules", q(String.format(proposal, ann.account.get("id"), 20, "16.6667", bob.account.get("id"), 100, "83.3333"))).close();
        pending = (List<?>) bob.getMap(path).get("pendingSplitRules");
        assertEquals(204, bob.post(path + "/splitRules/" + ruleOf(pending, bob) + "/decline", "").getStatus());
        assertEquals(70.0, due(bob, id));
        assertTrue(bob.get(path).readEntity(String.class).contains("\"DECLINED\""));
    }

    @Test
    public void theManagerHandsOverAndMembersPickTheirCardOrAskToLeave() throws Exception {
        User ann = User.signUp("Ann");
        User bob = User.signUp("Bob");
        String id = liveBill(ann, bob);
        String propose = "{\"id\":\"" + bob.account.get("id") + "\"}";
        // The handover is only a proposal: pendingManager stays set until bob accepts, and
        // declining clears it.
        assertEquals(204, ann.post("/bills/" + id + "/newManager", propose).getStatus());
        assertEquals(bob.account.get("id"), ((Map<?, ?>) ann.getMap("/bills/" + id).get("pendingManager")).get("id"));
        assertEquals(204, bob.post("/bills/" + id + "/newManager/decline", "").getStatus());
        assertNull(ann.getMap("/bills/" + id).get("pendingManager"));
        assertEquals(204, ann.post("/bills/" + id + "/newManager", propose).getStatus());
        // A user who is not on the bill cannot accept the handover.
        assertEquals("not on the bill", 404, User.signUp("Cid").post("/bills/" + id + "/newManager/accept", "").getStatus());
        assertEquals(204, bob.post("/bills/" + id + "/newManager/accept", "").getStatus());
        assertEquals(bob.account.get("id"), ((Map<?, ?>) ann.getMap("/bills/" + id).get("accountHolder")).get("id"));
        // Once bob manages the bill, the old manager's edits are refused.
        assertEquals("no longer the manager", 403, put(ann, "/bills/" + id, "{'displayName':'Mine'}"));

        List<?> rules = ann.getList("/bills/" + id + "/splitRules");
        // card() adds 4111111111111111 to bob's instruments, and its id is then set on bob's own
        // rule.
        String bobCard = (String) map(card(bob, "4111111111111111", 2030, 0)).get("id");
        assertEquals(204, bob.post("/bills/" + id + "/splitRule/" + ruleOf(rules, bob) + "/" + bobCard, "").getStatus());
        // Bob sees the masked number on his rule, while the other member sees no instrument there.
        assertEquals("************1111", ((Map<?, ?>) rule(bob.getMap("/bills/" + id).get("splitRules"), bob).get("instrument")).get("accountMask"));
        assertNull("hidden from the other members", rule(ann.getMap("/bills/" + id).get("splitRules"), bob).get("instrument"));
        // Bob cannot put his card on the manager's rule; that gives 400.
        assertEquals("another member's rule", 400, bob.post("/bills/" + id + "/splitRule/" + ruleOf(rules, ann) + "/" + bobCard, "").getStatus());

        // A member asks to leave by setting REQUESTING_REMOVAL on their own rule, which texts the
        // current manager, bob.
        assertEquals(204, put(ann, "/bills/" + id + "/splitRules/" + ruleOf(rules, ann), "{'autoFund':true,'status':'REQUESTING_REMOVAL'}"));
        assertTrue(texted(bob.phone, "Ann Tester has requested to be removed from the bill \"Power\"."));
        assertTrue(ann.get("/bills/" + id + "/splitRules").readEntity(String.class).contains("REQUESTING_REMOVAL"));
    }

    @Test
    public void aMemberPaysPartOfTheirShareWithACardAndTheCardFeeComesOnTop() throws Exception {
        User ann = User.signUp("Ann");
        User bob = User.signUp("Bob");
        String id = liveBill(ann, bob);
        String bobCard = (String) map(card(bob, "5555555555554444", 2030, 0)).get("id");
        // Bob pays $25 of his $60 share with a card, and the payment settles at once.
        Map<?, ?> payment = map(bob.post("/payments", q("{'payToBillId':'" + id + "','fundingInstrumentId':'" + bobCard + "','baseAmount':{'amount':25.0}}")));
        assertEquals("SETTLED CUSTOMER_BILL_PMT", payment.get("status") + " " + payment.get("paymentType"));
        // Only bob's due drops, from 60 to 60 - 25 = 35, while ann's stays 60.
        assertEquals(35.0, due(bob, id));
        assertEquals(60.0, due(ann, id));
        String payments = bob.get("/payments").readEntity(String.class);
        // The card fee comes on top of the payment: 25 × 0.029 = 0.725, shown as 0.73.
        assertTrue("2.9% of $25 on the card funding", payments.contains("\"fee\":{\"currencyCode\":\"USD\",\"amount\":0.73}"));
        // The card funds the payment directly, so bob's account balance stays 0.
        assertEquals(0.0, bob.post("/account/accountBalance", "").readEntity(Map.class).get("amount"));
    }
}
