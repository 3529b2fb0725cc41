/*
 * Settles ACH payments once per run on qualifying days. The injected clock's time is converted to
 * EST, and nothing happens before 8 AM. On days DayToSettleUtil accepts, the job queries initiated
 * ACH payments whose pending ACH_REQUESTED event predates a computed cutoff, then captures and
 * settles each one to the DotCom account. Ops receive an email when the query starts, when nothing
 * is found, and when the day is skipped. Any exception, including a failure to send one of those
 * emails, triggers an error email and is rethrown wrapped in a RuntimeException, which leaves the
 * remaining payments unprocessed.
 */
package com.fenrovex.quartz;

import com.amazonaws.services.directory.model.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.service.PaymentDbService;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.PaymentEvent;
import com.fenrovex.domain.common.Vendor;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DayToSettleUtil;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;

import java.time.Clock;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settles initiated ACH payments whose ACH request was made before the settlement cutoff. Runs only on
 * settlement days from 8AM EST on; the captured payments are settled to the DotCom account.
 */
public class SettleAchTransaction extends BatchJob {

    private final static Logger LOG = LoggerFactory.getLogger(SettleAchTransaction.class);
	private final PaymentDbService paymentService;
	private final NotificationService notificationService;
    /**
     * Injected so the current time can be controlled. Only the hour check and the cutoff use it;
     * the skip log at 393 reads DateTimeUtil.nowEST instead.
     */
    private final Clock clock;

    @Inject
	public SettleAchTransaction(PaymentDbService paymentDbService, NotificationService notificationService, Clock clock ) {
		this.paymentService = paymentDbService;
        this.notificationService = notificationService;
        this.clock = clock;
	}

    @Override
    public String getUniqueJobName() {
        return "ACH_SETTLEMENT";
    }

    @Override
    public void doWork(JobExecutionContext context) throws JobExecutionException {
        try {
            LOG.info("Looking for ACH transactions to settle.");
            // The instant stays the same; withZone only changes the fields read from it, such as
            // getHourOfDay.
            DateTime nowUtc = new DateTime(clock.millis());
            DateTime estNow = nowUtc.withZone(DateTimeZone.forID("EST"));

            // we should not even try until 8am.
            if (estNow.getHourOfDay() < 8) {
                LOG.info("We don't settle until at least 8AM in the day.");
            } else if (DayToSettleUtil.isTodayADayWeSettle(estNow)) {

                notificationService.emailOTP("ops-alerts@mail.example",
                        EnvironmentHelper.getEnvironment().toString() + ": Starting ACH Settlement Query<EOM>", "");

                // cutoff at 4pm EST, looking back 4 days
                DateTime minCutoffForSettlementToday = DayToSettleUtil
                        .generateMinTimeToSettleIfBefore(estNow, 16, "EST", 4);
                List<Payment> pendingAchCardPayments = getAllAchPaymentsToSettleBeforeTime(
                        minCutoffForSettlementToday);
                if (pendingAchCardPayments != null && !pendingAchCardPayments.isEmpty()) {
                    for (Payment payment : pendingAchCardPayments) {
                        // Payments are updated one by one without a shared transaction, so
                        // payments captured before a failure stay completed.
                        capturePayment(payment);
                    }
                } else {
                    notificationService.emailOTP("ops-alerts@mail.example",
                            EnvironmentHelper.getEnvironment().toString() + ": No ACH Txn to settle.<EOM>", "");
                    LOG.info("No pending debit card transaction to settle.");
                }
            }

            // today is not a settlement day.
            else {
                notificationService.emailOTP("ops-alerts@mail.example",
                        EnvironmentHelper.getEnvironment().toString() + ": Skipping ACH Settlement today.<EOM>", "");
                LOG.info("We do not settle today. " + DateTimeUtil.nowEST().toString());
            }
        }
        catch (Exception e) {
            try{
                notificationService.emailOTP("ops-alerts@mail.example",
                        EnvironmentHelper.getEnvironment().toString() + ": Error Trying to Settle ACH",
                        e.toString());
            }
            catch (NotificationServiceException e1)
            {
                // Logged only when the alert email cannot be sent; the original exception is still
                // rethrown below.
                LOG.error("Terminal Error processing ACH transactions: " + e.toString());
            }
            // Rethrow after notifying
            throw new RuntimeException(e);
        }
    }

    /**
     * The ACH_REQUESTED events are marked successful, then the payment gets one CAPTURE event and is
     * settled once.
     */
    public void capturePayment(Payment payment) {
        // A payment with null events is left untouched: no CAPTURE event, no status change, no
        // settlement.
        Set<PaymentEvent> events = payment.getPaymentEvents();
        if (events != null) {
            for (PaymentEvent event : events) {
                // Every ACH_REQUESTED event is marked SUCCESS, including ones that did not match
                // the query's PENDING and cutoff filters.
                if (PaymentEvent.State.ACH_REQUESTED.equals(event.getState())) {
                    event.setStatus(PaymentEvent.Status.SUCCESS);
                }
            }
            PaymentEvent capture = new PaymentEvent();
            capture.setCreatedTimestamp(DateTimeUtil.nowUtc());
            capture.setVendor(Vendor.ALLIED);
            capture.setStatus(PaymentEvent.Status.SUCCESS);
            capture.setState(PaymentEvent.State.CAPTURE);
            payment.setStatus(Payment.Status.COMPLETED);
            payment.addPaymentEvent(capture);
            // The update is keyed by the owning account's id and must come before
            // settlePaymentToDotComAccount, which receives only the payment id.
            paymentService.updatePayment(payment.getOwningAccount().getId(), payment);
            paymentService.settlePaymentToDotComAccount(payment.getId());
        }
    }

    @VisibleForTesting
    protected List<Payment> getAllAchPaymentsToSettleBeforeTime(final DateTime time)
    {
        return new HibernateTransactionWrapper(){
            @Override
            public Object customCode(Session session) throws com.fenrovex.db.dao.exceptions.UnauthorizedException,
                    EntityDoesNotExistException
            {
                // Joining paymentEvents can return the same payment once per matching event;
                // duplicates are removed before fromDbObjectList receives them.
                List<PaymentDbObject> payments = session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("sourceInstrument", "i")
                        .createAlias("paymentEvents", "pe")
                        .add(Restrictions.eq("i.type", InstrumentDbObject.Type.ACH))
                        .add(Restrictions.eq("status", PaymentDbObject.Status.INITIATED))
                        .add(Restrictions.eq("pe.status", PaymentEvent.Status.PENDING))
                        .add(Restrictions.eq("pe.state", PaymentEvent.State.ACH_REQUESTED))
                        .add(Restrictions.lt("pe.createdTimestamp", time.getMillis()))
                        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                        .list();
                // DISTINCT_ROOT_ENTITY is applied in memory after the SQL join, so each payment
                // appears once.
                return Payment.fromDbObjectList(payments);
            }
        }.execute(List.class);
    }
}
