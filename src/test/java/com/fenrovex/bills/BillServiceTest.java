/*
 * Exercises the bill service end to end against the shared test users and database. A helper
 * creates a draft recurring $100 bill. Split rules are added before the manager patches the bill
 * to PENDING, and members accept their rules until it turns ACTIVE. The second test drives invoice
 * rollover by marking the current funding instance as paid out through a direct update. The third
 * saves payments straight onto a split rule inside a Hibernate transaction, then asks the
 * funding-instance DAO to close it. Helpers pass amounts in micros, while each account's share
 * comes back in dollars.
 */
package com.fenrovex.bills;

import static com.fenrovex.session.Users.assertStatus;
import static com.fenrovex.session.Users.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenrovex.bills.service.BillService;
import com.fenrovex.db.dao.FundingInstanceDao;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.CurrencyDbEnum;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.SplitRuleDbObject;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillDtoStatusEnum;
import com.fenrovex.domain.dto.BillInvoice;
import com.fenrovex.domain.dto.NewSplitRuleDto;
import com.fenrovex.domain.dto.Recipient;
import com.fenrovex.domain.dto.SplitRuleDto;
import com.fenrovex.domain.dto.UserReferenceSimpleDto;
import com.fenrovex.quartz.Jobs;
import com.fenrovex.session.Users;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class BillServiceTest {

    /**
     * One dollar in micros, the unit Amount and MoneyDbObject hold and getAmountAsMicros returns;
     * 100 * DOLLAR is 100,000,000.
     */
    private static final long DOLLAR = 1000000L;
    private final BillService bills = get(BillService.class);

    /** A $100 monthly bill paid to another DotCom user, first due on 31 January 2031. */
    private String newBill(PrincipalEntity manager) {
        // The payee is a freshly signed-up account, so each call to this helper gives its bill a
        // new recipient.
        AccountDto payee = Users.signUp().getAccount();
        BillDto bill = new BillDto().setDisplayName("Rent").setBaseAmount(new Amount(100 * DOLLAR))
                .setBillRecipient(new Recipient(payee)).setRecurs(true)
                .setStartingTimestamp(new DateTime(2031, 1, 31, 12, 0, DateTimeZone.UTC));
        // The service hands back the bill as a draft whose first invoice already carries the full
        // base amount, which the helper checks before returning only the id.
        BillDto created = bills.createBill(manager, bill);
        assertEquals(BillDtoStatusEnum.DRAFT, created.getStatus());
        assertEquals(100 * DOLLAR, (long) created.getCurrentInvoice().getAmountDue().getAmountAsMicros());
        return created.getId();
    }

    /**
     * Adds one pending rule with both a dollar amount (turned into micros) and a percentage; a
     * null member leaves the rule with no user reference, and the tests below show such a rule
     * ending up as the manager's own share.
     */
    private SplitRuleDto split(PrincipalEntity manager, String billId, AccountDto member, long dollars, double percent) {
        NewSplitRuleDto rule = new NewSplitRuleDto();
        if (member != null) {
            UserReferenceSimpleDto reference = new UserReferenceSimpleDto();
            reference.setAccountId(member.getId());
            rule.setUserReference(reference);
        }
        rule.setAmount(new Amount(dollars * DOLLAR));
        rule.setPercentage(percent);
        return bills.savePendingSplitRule(manager, billId, rule);
    }

    /**
     * Sending out is a patch carrying only the new status; a refusal reaches the caller as the
     * status assertStatus checks.
     */
    private BillDto sendOut(PrincipalEntity manager, String billId) {
        return bills.patchBill(manager, billId, new BillDto().setStatus(BillDtoStatusEnum.PENDING));
    }

    @Test
    public void splitsMustCoverTheWholeBillBeforeItGoesOutAndEachMemberThenOwesTheirShare() {
        PrincipalEntity manager = Users.signUp();
        PrincipalEntity member = Users.signUp();
        String billId = newBill(manager);
        split(manager, billId, null, 60, 60.0);
        SplitRuleDto share = split(manager, billId, member.getAccount(), 30, 30.0);
        // Rules now total $90 of $100 and 90%, so sending out is refused with 403.
        assertStatus(403, () -> sendOut(manager, billId));

        // This rule brings the amounts to $95 while the percentages reach 100%, and sending out is
        // still refused, so the dollar amounts must cover the whole bill as well.
        SplitRuleDto wrong = split(manager, billId, member.getAccount(), 5, 10.0);
        assertStatus(403, () -> sendOut(manager, billId));
        bills.deletePendingSplitRule(manager, billId, wrong.getId());
        // With the wrong rule deleted, $60 + $30 + $10 and 60% + 30% + 10% both make the whole
        // bill.
        SplitRuleDto rest = split(manager, billId, member.getAccount(), 10, 10.0);

        // Only the manager may send the bill out; the member gets 403 even though the rules now
        // cover it.
        assertStatus(403, () -> bills.patchBill(member, billId, new BillDto().setStatus(BillDtoStatusEnum.PENDING)));
        assertEquals(BillDtoStatusEnum.PENDING, sendOut(manager, billId).getStatus());
        // Once the bill is PENDING, no further rule can be added.
        assertStatus(403, () -> split(manager, billId, null, 1, 1.0));

        // The member owns two rules and must accept each; after the first the bill stays PENDING,
        // and it turns ACTIVE once the second is accepted too.
        bills.acceptSplitRule(member, billId, share.getId());
        assertEquals(BillDtoStatusEnum.PENDING, bills.getBill(member, billId).getStatus());
        bills.acceptSplitRule(member, billId, rest.getId());
        BillDto live = bills.getBill(member, billId);
        assertEquals(BillDtoStatusEnum.ACTIVE, live.getStatus());
        // Per-account dues come back in dollars: the member's two rules give 30 + 10 = 40, and the
        // rule with no member reference leaves 60 to the manager.
        assertEquals(40.0, live.getCurrentInvoice().getCurrentAccountAmountDue(), 0);
        assertEquals(60.0, bills.getBill(manager, billId).getCurrentInvoice().getCurrentAccountAmountDue(), 0);
    }

    @Test
    public void theNextInvoiceComesOnlyOnceTheCurrentIsPaidOutAndKeepsToTheMonthsLastDay() {
        PrincipalEntity manager = Users.signUp();
        String billId = newBill(manager);
        // One rule covers the whole bill for the manager, so no member has a rule to accept and
        // sending out goes straight to ACTIVE.
        split(manager, billId, null, 100, 100.0);
        assertEquals(BillDtoStatusEnum.ACTIVE, sendOut(manager, billId).getStatus());
        // The current invoice's id doubles as the funding instance id, which the update below
        // targets.
        String first = bills.getBill(manager, billId).getCurrentInvoice().getId();

        // While that funding instance has not begun its payout, asking for the next invoice makes
        // none.
        bills.generateNextInvoiceIfNecessary(first);
        assertEquals(1, bills.getBillInvoices(manager, billId).size());

        // Marks the invoice as paid out directly in the database, skipping the payout flow.
        Users.update("update " + FundingInstanceDbObject.class.getSimpleName() + " set status = :s where id = :id",
                "s", FundingInstanceStatusDbEnum.PAYOUT_INITIATED, "id", first);
        // until the next invoice is made the bill has no current one, and is still listed
        assertNull(bills.getBills(manager).get(0).getCurrentInvoice());
        // Now the next invoice is made; the first fell on a month's last day, so the next is due
        // on the following month's last day, the 28th, at the same noon UTC time.
        bills.generateNextInvoiceIfNecessary(first);
        BillInvoice next = bills.getBill(manager, billId).getCurrentInvoice();
        assertEquals(new DateTime(2031, 2, 28, 12, 0, DateTimeZone.UTC).getMillis(), next.getDueDate().getMillis());
        assertEquals(100 * DOLLAR, (long) next.getAmountDue().getAmountAsMicros());
        assertEquals(100.0, next.getCurrentAccountAmountDue(), 0);

        // A repeat call for the same invoice adds nothing, so the count stays at two.
        bills.generateNextInvoiceIfNecessary(first);
        assertEquals(2, bills.getBillInvoices(manager, billId).size());
    }

    @Test
    public void theRecipientIsPaidOutWhatHasSettledIntoTheBillAndNoMore() {
        PrincipalEntity manager = Users.signUp();
        String billId = newBill(manager);
        split(manager, billId, null, 100, 100.0);
        sendOut(manager, billId);
        // The bill's only rule, the manager's full share.
        String share = bills.getBill(manager, billId).getCurrentInvoice().getSplitRules().get(0).getId();
        // Payments are written straight into the session rather than through the service: one $1
        // payment for each status value, each pointed at the rule.
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) {
                SplitRuleDbObject rule = (SplitRuleDbObject) session.get(SplitRuleDbObject.class, share);
                for (PaymentDbObject.Status status : PaymentDbObject.Status.values()) {
                    PaymentDbObject paid = new PaymentDbObject();
                    paid.setCreateProperties();
                    paid.setOwningAccount(rule.getAccount());
                    paid.setPayToSplitRule(rule);
                    paid.setStatus(status);
                    paid.setAmount(new MoneyDbObject(DOLLAR, CurrencyDbEnum.USD));
                    session.save(paid);
                }
                // Closing runs in the same transaction as the saves and produces the payout the
                // query below finds.
                new FundingInstanceDao().attemptToCloseFundingInstance(share, session);
                return null;
            }
        }.execute(Void.class);
        List<?> payouts = Jobs.query("from PaymentDbObject where sourceSplitRule.id = :id", "id", share);
        // Exactly one payout comes from the rule, and it carries one dollar, so of all the
        // statuses saved only one payment's amount counted as settled.
        assertEquals(1, payouts.size());
        assertEquals("the settled dollar alone", DOLLAR, (long) ((PaymentDbObject) payouts.get(0)).getAmount().getAmountAsMicros());
    }
}
