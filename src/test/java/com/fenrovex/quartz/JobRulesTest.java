/*
 * Tests scheduled-job rules, using the helpers in Jobs. One test checks the ACH settlement cutoff,
 * then charges a live bill's share from a bank account and captures the ACH funding, which settles
 * the bill payment and funds its invoice. Others check that a BatchJob skips its work while its
 * database row says RUNNING and releases the row after a failure. The last checks when a marketing
 * batch state lets a new run start.
 */
package com.fenrovex.quartz;

import static com.fenrovex.quartz.Jobs.DOLLAR;
import static com.fenrovex.quartz.Jobs.invoiceStatus;
import static com.fenrovex.quartz.Jobs.liveBill;
import static com.fenrovex.quartz.Jobs.paymentsTo;
import static com.fenrovex.quartz.Jobs.shareOf;
import static com.fenrovex.session.Users.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrovex.db.domain.BatchJobDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.payment.service.PaymentService;
import com.fenrovex.quartz.EmailBatches.BatchJobStateDBO;
import com.fenrovex.session.Users;
import com.fenrovex.utils.DayToSettleUtil;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class JobRulesTest {

    private static final DateTimeZone EST = DateTimeZone.forID("EST");

    @Test
    public void anAchChargeSettlesOnceItsRequestIsOlderThanTheCutoffAndThenFundsItsInvoice() throws Exception {
        // The minimum time lands four weekdays back at hour 16: from a Friday on the Monday of the
        // same week, and from a Monday back over the weekend to the Tuesday before.
        assertEquals(new DateTime(2026, 11, 16, 16, 0, EST),
                DayToSettleUtil.generateMinTimeToSettleIfBefore(new DateTime(2026, 11, 20, 10, 0, EST), 16, "EST", 4));
        assertEquals(new DateTime(2026, 11, 10, 16, 0, EST),
                DayToSettleUtil.generateMinTimeToSettleIfBefore(new DateTime(2026, 11, 16, 10, 0, EST), 16, "EST", 4));

        PrincipalEntity bob = Users.signUp();
        Instrument bank = Jobs.bank(bob);
        // A 30-dollar bill due in 40 days, with Bob as manager paying all 30 himself and no
        // member.
        BillDto bill = liveBill("Ach " + UUID.randomUUID(), 30, DateTime.now().plusDays(40), bob, 30, null);
        SplitRule share = new SplitRule();
        share.setId(shareOf(bob, bill));
        get(PaymentService.class).chargeAccount(bob.getAccount().getId(), bank, new Money(30 * DOLLAR), share);
        // The first payment into Bob's share is the bill payment; the ACH funding payment points
        // at it.
        final String billPayment = paymentsTo(share.getId()).get(0).getId();

        SettleAchTransaction settle = get(SettleAchTransaction.class);
        // A cutoff five minutes ago finds none of this funding, because the request was only just
        // made; five minutes ahead finds exactly one ACH payment.
        assertTrue(fundingOf(settle, DateTime.now().minusMinutes(5), billPayment).isEmpty());
        List<Payment> due = fundingOf(settle, DateTime.now().plusMinutes(5), billPayment);
        assertEquals(1, due.size());
        assertEquals(Instrument.Type.ACH, due.get(0).getSourceInstrument().getType());

        // Capturing settles the bill payment and funds the invoice, and the funding no longer
        // appears as due.
        settle.capturePayment(due.get(0));

        assertEquals(PaymentDbObject.Status.SETTLED, paymentsTo(share.getId()).get(0).getStatus());
        assertEquals(FundingInstanceStatusDbEnum.FUNDED, invoiceStatus(bill.getCurrentInvoice().getId()));
        assertTrue(fundingOf(settle, DateTime.now().plusMinutes(5), billPayment).isEmpty());
    }

    private static List<Payment> fundingOf(SettleAchTransaction settle, DateTime cutoff, String billPayment) {
        // Only funding aimed at this bill payment is kept, so ACH payments that other tests left
        // in the database do not count.
        return settle.getAllAchPaymentsToSettleBeforeTime(cutoff).stream()
                .filter(p -> p.getPayToPayment() != null && billPayment.equals(p.getPayToPayment().getId())).collect(Collectors.toList());
    }

    /** A batch job that counts its runs and fails when told to. */
    private static final class Counting extends BatchJob {
        /**
         * A unique name gives each instance its own BatchJobDbObject row.
         */
        final String name = "test-" + UUID.randomUUID();
        int runs;
        boolean failing;

        @Override
        public String getUniqueJobName() {
            return name;
        }

        @Override
        public void doWork(JobExecutionContext context) throws JobExecutionException {
            runs++;
            if (failing) {
                throw new JobExecutionException("failed");
            }
        }
    }

    private static Object state(String jobName) {
        return Jobs.query("select state from BatchJobDbObject where jobName = :n", "n", jobName).get(0);
    }

    private static void setState(String jobName, BatchJobDbObject.State state) {
        Users.update("update BatchJobDbObject set state = :s where jobName = :n", "s", state, "n", jobName);
    }

    @Test
    public void aBatchJobRunsOnlyWhileNoOtherRunHoldsItsRowAndAlwaysReleasesIt() throws Exception {
        Counting job = new Counting();
        // The first run does the work once and leaves the row NOT_RUNNING.
        job.execute(null);
        assertEquals(1, job.runs);
        assertEquals(BatchJobDbObject.State.NOT_RUNNING, state(job.name));

        // With the row marked RUNNING, execute skips doWork, so the count stays at 1.
        setState(job.name, BatchJobDbObject.State.RUNNING);
        job.execute(null);
        assertEquals(1, job.runs);

        setState(job.name, BatchJobDbObject.State.NOT_RUNNING);
        // A failing run still counts, its exception reaches the caller, and the row is set back to
        // NOT_RUNNING anyway.
        job.failing = true;
        try {
            job.execute(null);
            fail("the failure reaches the scheduler");
        } catch (JobExecutionException expected) {
        }
        assertEquals(2, job.runs);
        assertEquals(BatchJobDbObject.State.NOT_RUNNING, state(job.name));
    }

    @Test
    public void aMarketingBatchRunsWhenTheLastRunEndedOrTimedOut() {
        BatchJobStateDBO state = BatchJobStateDBO.NewBatchJobState("test-" + UUID.randomUUID());
        // A new state has never run, so it may run.
        assertTrue(state.shouldRun());
        long now = System.currentTimeMillis();
        // A start after the last end means a run is still going.
        state.setEndtime(now);
        state.setStarttime(now + 1000);
        assertFalse(state.shouldRun());
        // Ended ten minutes ago and started a second later, the old run has timed out and a new
        // one may start.
        state.setEndtime(now - 10 * 60 * 1000);
        state.setStarttime(now - 10 * 60 * 1000 + 1000);
        assertTrue(state.shouldRun());
        // a run that started 5 s ago, long after the last one ended, still holds the job
        state.setStarttime(now - 5000);
        assertFalse(state.shouldRun());
    }
}
