package com.fenrovex.quartz;

import static com.fenrovex.quartz.Jobs.BILLS;
import static com.fenrovex.quartz.Jobs.DOLLAR;
import static com.fenrovex.quartz.Jobs.fire;
import static com.fenrovex.quartz.Jobs.invoiceStatus;
import static com.fenrovex.quartz.Jobs.liveBill;
import static com.fenrovex.quartz.Jobs.paymentsTo;
import static com.fenrovex.quartz.Jobs.shareOf;
import static com.fenrovex.session.Users.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrovex.api.RestServer;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.BillPaymentDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.PaymentTypeEnum;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillInvoice;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.payment.service.PaymentService;
import com.fenrovex.quartz.EmailBatches.BatchJobStateDBO;
import com.fenrovex.quartz.EmailBatches.BatchJobStateDao;
import com.fenrovex.quartz.EmailBatches.iSendMarketingEmailsDaily;
import com.fenrovex.quartz.autocharge.AutoChargeBillPayersTask;
import com.fenrovex.quartz.invoicealert.UpcomingInvoiceAlertJob;
import com.fenrovex.session.Users;
import com.fenrovex.utils.DayToSettleUtil;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/** Each scheduled job fired as QuartzRunner's scheduler fires it, on data made through the services. */
public class ScheduledJobsTest {

    /**
     * Only the id is set; the charges below pass nothing else of the rule.
     */
    private static SplitRule rule(String id) {
        SplitRule rule = new SplitRule();
        rule.setId(id);
        return rule;
    }

    @Test
    public void theInvoiceAlertTextsEachPayerWhoStillOwesABillDueSoon() throws Exception {
        // Fresh numbers, so texts from other tests in the shared outbox cannot match.
        String annPhone = RestServer.newPhone();
        String bobPhone = RestServer.newPhone();
        PrincipalEntity ann = Users.signUp(annPhone, "hash-ann");
        PrincipalEntity bob = Users.signUp(bobPhone, "hash-bob");
        // Only bob gets a card, so ann alone also gets the no-funding-source text.
        Jobs.card(bob);
        String name = "Alert " + UUID.randomUUID();
        // Due on the soonest day a charge could settle, so the invoice counts as due soon. Ann
        // covers 50 of the 100 and bob, once accepted, the other 50.
        liveBill(name, 100, DayToSettleUtil.getSoonestDayCanSettle(DateTime.now(), Instrument.Type.CREDIT_CARD, PaymentTypeEnum.ACH),
                ann, 50, bob);

        fire(UpcomingInvoiceAlertJob.class);

        assertTrue(Jobs.texted(annPhone, "Your portion of the bill '" + name + "' must be paid by"));
        assertTrue(Jobs.texted(annPhone, "you don't have a primary funding source"));
        assertTrue(Jobs.texted(bobPhone, "Your portion of the bill '" + name + "' must be paid by"));
    }

    @Test
    public void autoChargeChargesTheUncoveredCardSharesOfBillsThatAreDueOnce() throws Exception {
        PrincipalEntity ann = Users.signUp();
        PrincipalEntity cid = Users.signUp();
        Jobs.card(ann);
        DateTime later = DateTime.now().plusDays(40);
        // Ann covers 60 of this bill and cid, who has no card, covers 40. Only this invoice is
        // moved to be due now.
        BillDto due = liveBill("Due " + UUID.randomUUID(), 100, later, ann, 60, cid);
        BillDto notYet = liveBill("Later " + UUID.randomUUID(), 100, later, ann, 100, null);
        Jobs.due(due.getCurrentInvoice().getId(), DateTime.now());

        fire(AutoChargeBillPayersTask.class);
        // Fired twice. The single payment below shows the second run does not charge the same
        // share again.
        fire(AutoChargeBillPayersTask.class);

        List<PaymentDbObject> charged = paymentsTo(shareOf(ann, due));
        assertEquals(1, charged.size());
        // Sixty dollars is 60,000,000 micros.
        assertEquals(60 * DOLLAR, (long) charged.get(0).getAmount().getAmountAsMicros());
        assertEquals(PaymentDbObject.Status.SETTLED, charged.get(0).getStatus());
        assertTrue(paymentsTo(shareOf(cid, due)).isEmpty());
        // Cid's 40 stays unpaid, so the invoice remains FUNDING rather than FUNDED.
        assertEquals(FundingInstanceStatusDbEnum.FUNDING, invoiceStatus(due.getCurrentInvoice().getId()));
        assertTrue(paymentsTo(shareOf(ann, notYet)).isEmpty());
        assertEquals(FundingInstanceStatusDbEnum.ACTIVE, invoiceStatus(notYet.getCurrentInvoice().getId()));
    }

    @Test
    public void achSettlementCapturesBankChargesOlderThanTheCutoffOnSettlementDays() throws Exception {
        PrincipalEntity bob = Users.signUp();
        Instrument bank = Jobs.bank(bob);
        BillDto bill = liveBill("Settle " + UUID.randomUUID(), 40, DateTime.now().plusDays(40), bob, 40, null);
        get(PaymentService.class).chargeAccount(bob.getAccount().getId(), bank, new Money(40 * DOLLAR), rule(shareOf(bob, bill)));
        PaymentDbObject billPayment = paymentsTo(shareOf(bob, bill)).get(0);
        assertEquals(PaymentDbObject.Status.INITIATED, billPayment.getStatus());
        // Backdates the charge's events ten days so the payment is older than any settlement
        // cutoff.
        for (Object event : Jobs.query("select e.id from PaymentDbObject p join p.paymentEvents e where p.payToPayment.id = :p", "p", billPayment.getId())) {
            Users.update("update PaymentEventDbObject set createdTimestamp = :t where id = :id", "t", DateTime.now().minusDays(10).getMillis(), "id", event);
        }

        fire(SettleAchTransaction.class);

        DateTime est = DateTime.now(DateTimeZone.forID("EST"));
        // The outcome depends on the clock: the job settles only from 08:00 EST on a settlement
        // day, otherwise everything stays INITIATED and ACTIVE.
        boolean settles = est.getHourOfDay() >= 8 && DayToSettleUtil.isTodayADayWeSettle(est);
        assertEquals(settles ? PaymentDbObject.Status.SETTLED : PaymentDbObject.Status.INITIATED,
                paymentsTo(shareOf(bob, bill)).get(0).getStatus());
        assertEquals(settles ? FundingInstanceStatusDbEnum.FUNDED : FundingInstanceStatusDbEnum.ACTIVE,
                invoiceStatus(bill.getCurrentInvoice().getId()));
    }

    @Test
    public void aFundedInvoiceIsPaidToTheBillerThroughAlliedAndTheNextOneIssued() throws Exception {
        PrincipalEntity ann = Users.signUp();
        Instrument card = Jobs.card(ann);
        BillDto bill = liveBill("Pay " + UUID.randomUUID(), 25, DateTime.now().plusDays(40), ann, 25, null);
        final String first = bill.getCurrentInvoice().getId();
        get(PaymentService.class).chargeAccount(ann.getAccount().getId(), card, new Money(25 * DOLLAR), rule(shareOf(ann, bill)));
        // A card charge of the whole 25 funds the invoice at once, with no settlement wait as for
        // a bank charge.
        assertEquals(FundingInstanceStatusDbEnum.FUNDED, invoiceStatus(first));
        assertEquals(BillInvoice.Status.FUNDED, BILLS.getBills(ann).get(0).getCurrentInvoice().getStatus());

        fire(RequestBillPaymentTask.class);

        assertEquals(FundingInstanceStatusDbEnum.PAYOUT_INITIATED, invoiceStatus(first));
        List<?> requested = Jobs.query("select state from BillPaymentDbObject where fundingInstance.id = :id", "id", first);
        assertEquals(1, requested.size());
        assertEquals(BillPaymentDbObject.State.REQUESTED, requested.get(0));
        // The bill recurs, so paying out the first invoice also issues the next, making two.
        assertEquals(2, BILLS.getBillInvoices(ann, bill.getId()).size());
    }

    @Test
    public void marketingMailsAccountsWithoutAHouseholdOnceTheyAreTwoDaysOldAndMovesItsWindowOn() throws Exception {
        PrincipalEntity ann = Users.signUp();
        long created = DateTime.now().minusDays(10).getMillis();
        // The account was created ten days ago. 2 days (172,800,000 ms) plus 1 hour (3,600,000 ms)
        // puts its two-day mark one hour before this checkpoint.
        long lastRun = created + 2 * 24 * 3600 * 1000L + 3600 * 1000L;
        Users.update("update " + AccountDbObject.class.getSimpleName() + " set createdTimestamp = :t where id = :id",
                "t", created, "id", ann.getAccount().getId());
        iSendMarketingEmailsDaily.setCheckpoint("handleNoHouse", lastRun, null);
        // Cleared so the run does not resume past this account.
        Users.update("update " + BatchJobStateDBO.class.getSimpleName() + " set lastAccountHandled = null where jobname = 'handleNoHouse'");
        // With endtime equal to starttime, no earlier run appears to be in progress, so the job is
        // allowed to run.
        Users.update("update " + BatchJobStateDBO.class.getSimpleName() + " set endtime = starttime where jobname = 'iSendMarketingEmailsDaily'");

        fire(iSendMarketingEmailsDaily.class);

        Account account = new Account();
        account.setId(ann.getAccount().getId());
        assertTrue(get(NotificationService.class).getAllNotifications(account).stream()
                .anyMatch(n -> "Where are your roommates?".equals(n.getSubject())));
        BatchJobStateDBO state = BatchJobStateDao.getiState("handleNoHouse");
        assertTrue(state.getLastAccountHandled() >= created);
        // The window moves on: the checkpoint passes lastRun and matches the daily job's own
        // checkpoint.
        assertTrue(state.getCheckpoint() > lastRun);
        assertEquals(BatchJobStateDao.getiState("iSendMarketingEmailsDaily").getCheckpoint(), state.getCheckpoint());
    }
}
