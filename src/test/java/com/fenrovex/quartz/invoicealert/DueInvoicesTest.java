/*
 * Makes a live bill and a draft bill with the same due date for one new user. It probes the alert
 * query with windows just around that date and the auto-charge query with cutoffs just around it,
 * each filtered by payment type. A second invoice with the same due date is then added to the live
 * bill, to confirm the auto-charge query still returns that plan only once.
 */
package com.fenrovex.quartz.invoicealert;

import static com.fenrovex.quartz.Jobs.billerBill;
import static com.fenrovex.quartz.Jobs.liveBill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovex.db.dao.FundingInstanceDao;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.PaymentTypeDbEnum;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillDtoStatusEnum;
import com.fenrovex.domain.dto.BillInvoice;
import com.fenrovex.quartz.Jobs;
import com.fenrovex.session.Users;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.Test;

/** Which invoices the invoice alert and the auto-charge pick as due. */
public class DueInvoicesTest {

    /**
     * Runs the alert DAO inside the wrapper's Hibernate session and collects the id of the funding
     * instance in each row's first column. Those ids are invoice ids, compared with
     * getCurrentInvoice().getId().
     */
    private static Set<String> alerted(final DateTime from, final DateTime to, final PaymentTypeDbEnum type) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) {
                Set<String> ids = new HashSet<>();
                Iterator<Object[]> rows = new UpcomingInvoiceAlertDao().getEveryFundingInstanceAndItsFundingPlanThatIsDueBetween(session, from, to, type);
                // Only row[0] is read; the funding plan in the other column is not used here.
                rows.forEachRemaining(row -> ids.add(((FundingInstanceDbObject) row[0]).getId()));
                return ids;
            }
        }.execute(Set.class);
    }

    /**
     * The auto-charge query returns funding plans whose ids are bill ids, so the bill id is
     * matched directly.
     */
    private static boolean charged(String billId, DateTime onOrBefore, PaymentTypeDbEnum type) {
        return new FundingInstanceDao().getFundingInstanceDueOnOrBeforeDate(onOrBefore, type).stream()
                .map(FundingPlan::getId).anyMatch(billId::equals);
    }

    @Test
    public void aLiveAchBillsInvoiceIsDueInTheAlertsHalfOpenWindowAndForAutoChargeOnOrBeforeADate() {
        PrincipalEntity ann = Users.signUp();
        BillDto live = liveBill("Due " + UUID.randomUUID(), 80, DateTime.now().plusDays(60), ann, 80, null);
        String invoice = live.getCurrentInvoice().getId();
        // The due date is read back from the saved invoice, so every window below is built from
        // the stored value.
        DateTime due = live.getCurrentInvoice().getDueDate();
        BillDto draft = billerBill(ann, "Draft " + UUID.randomUUID(), 80, due);
        assertEquals(BillDtoStatusEnum.DRAFT, draft.getStatus());

        // Worked window checks: the due date is found in [due, due+5d] and in [due-5d, due+1ms].
        // It is not found when the window ends exactly at due (281) or starts 1ms after it (282),
        // so the end of the window is excluded.
        assertTrue(alerted(due, due.plusDays(5), PaymentTypeDbEnum.ACH).contains(invoice));
        assertTrue(alerted(due.minusDays(5), due.plusMillis(1), PaymentTypeDbEnum.ACH).contains(invoice));
        assertFalse(alerted(due.minusDays(5), due, PaymentTypeDbEnum.ACH).contains(invoice));
        assertFalse(alerted(due.plusMillis(1), due.plusDays(5), PaymentTypeDbEnum.ACH).contains(invoice));
        // Filtering by another payment type, or asking about the draft bill's invoice, must not
        // return the live invoice.
        assertFalse(alerted(due, due.plusDays(5), PaymentTypeDbEnum.ACH_PAPER).contains(invoice));
        assertFalse(alerted(due, due.plusDays(5), PaymentTypeDbEnum.ACH).contains(draft.getCurrentInvoice().getId()));

        // The auto-charge cutoff includes its own date: the bill shows up at due but not at due
        // minus 1ms, and not for ACH_PAPER or the draft.
        assertTrue(charged(live.getId(), due, PaymentTypeDbEnum.ACH));
        assertFalse(charged(live.getId(), due.minusMillis(1), PaymentTypeDbEnum.ACH));
        assertFalse(charged(live.getId(), due, PaymentTypeDbEnum.ACH_PAPER));
        assertFalse(charged(draft.getId(), due, PaymentTypeDbEnum.ACH));

        // Saving a second invoice due on the same date gives the plan two due invoices, and the
        // query must still list that plan just once.
        BillInvoice second = new BillInvoice();
        second.setDueDate(due);
        second.setAmountDue(new Amount(80 * 1000000L));
        Jobs.BILLS.saveBillInvoice(ann, live.getId(), second);
        assertEquals("a plan with two due invoices comes once", 1, new FundingInstanceDao().getFundingInstanceDueOnOrBeforeDate(due, PaymentTypeDbEnum.ACH)
                .stream().filter(plan -> plan.getId().equals(live.getId())).count());
    }
}
