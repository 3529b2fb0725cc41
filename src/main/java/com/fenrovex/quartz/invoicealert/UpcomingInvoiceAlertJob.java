/*
 * Quartz job that scans active funding instances falling due around the soonest possible
 * settlement day and alerts accounts that have not yet fully paid their share. execute guards
 * against overlapping runs and runs sendOutAlertsForUpcomingPayments inside a Hibernate
 * transaction wrapper. It sends the notifications collected in a NotificationCache only after that
 * returns. The scan tries each pairing of instrument type and payment type and fetches matching
 * funding instances through UpcomingInvoiceAlertDao. It nets payments against refunds for each
 * split rule, then picks a reminder, past-due or no-funding-source message from the account's
 * primary instrument and the days left until the due date.
 */
package com.fenrovex.quartz.invoicealert;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.PaymentTypeDbEnum;
import com.fenrovex.db.domain.SplitRuleDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.PaymentTypeEnum;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.utils.DayToSettleUtil;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Session;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A job that
 * (1) goes through the active funding instances due soon
 * (2) checks how many days remain until the due date
 * (3) checks remaining amount to be paid for funding instance
 * (3.5) obtain account
 * (4) obtain primary payback method of account
 * (5) push notification if money needed
 *
 */
public class UpcomingInvoiceAlertJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(UpcomingInvoiceAlertJob.class);

    private NotificationService notifSvc;
    private UpcomingInvoiceAlertDao upcomingInvoiceAlertDao;
    /**
     * The Orika mapper shared through DomainDbObjectMapper. It converts between domain and
     * database enums and turns an AccountDbObject into the Account the notification service takes.
     */
    private MapperFacade mapper;

    /**
     * Set while execute is working, so a call on this same instance that overlaps it returns at
     * once and does nothing.
     */
    private AtomicBoolean running = new AtomicBoolean();

    /**
     * Holds notification arguments gathered during the database pass so they can be sent after it.
     * Each entry is a six-element array, and send unpacks it by the same positions that cache
     * writes.
     */
    static class NotificationCache {
        private List<Object[]> cache = new ArrayList<>();

        private void cache(Account account, String subject, String message,
                List<NotificationService.sendMethod> defaultList,
                ButtonDbObject firstButton, ButtonDbObject secondButton) {
            Object[] item = new Object[] { account, subject, message, defaultList, firstButton, secondButton };
            cache.add(item);
        }

        /**
         * Sends entries in the order they were cached, with one sendMessageToAllInList call each.
         * The casts hold because cache is the only writer of the list.
         */
        void send(NotificationService notifSvc) {
            for (Object[] item : cache) {
                notifSvc.sendMessageToAllInList((Account)item[0], (String)item[1], (String)item[2],
                        (List<NotificationService.sendMethod>)item[3],
                        (ButtonDbObject)item[4], (ButtonDbObject)item[5]);
            }
        }
    }

    @Inject
    public UpcomingInvoiceAlertJob(NotificationService notifSvc,
            UpcomingInvoiceAlertDao upcomingInvoiceAlertDao) {
        this.notifSvc = notifSvc;
        this.upcomingInvoiceAlertDao = upcomingInvoiceAlertDao;
        mapper = DomainDbObjectMapper.INSTANCE;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // compareAndSet lets exactly one caller move the flag from false to true; any other caller
        // skips this run.
        if (running.compareAndSet(false, true)) {
            NotificationCache cache = new HibernateTransactionWrapper() {

                @Override
                public NotificationCache customCode(Session session)
                        throws UnauthorizedException, EntityDoesNotExistException {
                    return sendOutAlertsForUpcomingPayments(session);
                };
            }.execute(NotificationCache.class);

            // Notifications go out only after the wrapper's execute has returned, outside the code
            // that runs with the session.
            cache.send(notifSvc);

            // done
            running.set(false);
        }
    }

    /**
     * Builds the alert list without sending anything; the caller sends it.
     */
    NotificationCache sendOutAlertsForUpcomingPayments(Session session) {
        final NotificationCache cache = new NotificationCache();
        // Shared across every pass of both loops. An account lacking a primary instrument
        // therefore gets one no-funding-source alert per run, even if it owes on several split
        // rules or plans.
        Set<AccountDbObject> accountsWithoutInstruments = new HashSet<>();
        DateTime now = DateTime.now();
        LOG.info("Starting to process alerts for invoices that have upcoming due dates");
        // look for payments due in the next few days...
        for (Instrument.Type instrumentType : new Instrument.Type[] { Instrument.Type.ACH, Instrument.Type.CREDIT_CARD,
                Instrument.Type.DEBIT_CARD }) {
            // Three instrument types times two payment types gives six passes. Each pass fetches
            // only plans of its payment type and alerts only accounts whose primary instrument is
            // of its instrument type. An owing split rule therefore gets a due-date alert from at
            // most one pass.
            for (PaymentTypeEnum paymentType : new PaymentTypeEnum[] { PaymentTypeEnum.ACH, PaymentTypeEnum.ACH_PAPER }) {
                LOG.info("For instrument type [{}], For payment type [{}]", instrumentType, paymentType);
                DateTime settleDayIfPaymentStartsNow = DayToSettleUtil.getSoonestDayCanSettle(now, instrumentType,
                        paymentType);
                LOG.info("If today the payment is made, the settle date being used is [{}]", settleDayIfPaymentStartsNow);
                // Truncating to midnight makes the query bounds and the later day count whole-day
                // values, whatever hour the job runs.
                settleDayIfPaymentStartsNow = settleDayIfPaymentStartsNow.withTimeAtStartOfDay();
                DateTime buffer = settleDayIfPaymentStartsNow.plusDays(5);

                LOG.info("using a 5 day buffer");

                final PaymentTypeDbEnum paymentTypeDb = mapper.map(paymentType, PaymentTypeDbEnum.class);
                LOG.info("Finding all funding instances that have a due date between [{}] and [{}]",
                        settleDayIfPaymentStartsNow, buffer);
                // The lower bound sits two days before the settle day, so instances already one or
                // two days late come back for the past-due message. The upper bound, the buffer,
                // is exclusive.
                Iterator<Object[]> fundingInstanceIterator = upcomingInvoiceAlertDao
                        .getEveryFundingInstanceAndItsFundingPlanThatIsDueBetween(session,
                            settleDayIfPaymentStartsNow.minusDays(2), buffer, paymentTypeDb);

                while (fundingInstanceIterator.hasNext()) {
                    Object[] pair = fundingInstanceIterator.next();
                    FundingInstanceDbObject fundingInstance = (FundingInstanceDbObject) pair[0];
                    FundingPlanDbObject fundingPlan = (FundingPlanDbObject) pair[1];
                    // Keeps only rows whose plan payment type equals the one this pass is for.
                    if (fundingPlan.getPaymentType() != paymentTypeDb) {
                        continue;
                    }
                    for (SplitRuleDbObject splitRule : fundingInstance.getSplitRules()) {
                        // This holds the net amount already paid or in flight. The test below
                        // therefore means the split rule is not yet covered.
                        long amountRemainingToBePaid = determineRemainingPaymentAmount(session, splitRule);
                        if (amountRemainingToBePaid < splitRule.getAmount().getAmountAsMicros()) {
                            // still needs to pay this amount
                            AccountDbObject account = splitRule.getAccount();
                            InstrumentDbObject instrument = upcomingInvoiceAlertDao
                                    .getPrimaryInstrument(session, account);
                            if (instrument == null) {
                                // doesn't have primary payment method
                                if (!accountsWithoutInstruments.contains(account)) {
                                    // TODO: message for credit card users?
                                    LOG.info("Account [{}] has no primary instrument, sending alert", account.getId());
                                    // The no-instrument message quotes the soonest settle day for
                                    // ACH with ACH_PAPER, whatever pairing the current pass uses.
                                    DateTime worstCaseSettleDay = DayToSettleUtil.getSoonestDayCanSettle(now, Instrument.Type.ACH, PaymentTypeEnum.ACH_PAPER);
                                    cache.cache(
                                            mapper.map(account, Account.class), "Upcoming bill",
                                            "Your portion of the bill '" + fundingPlan.getName()
                                            + "' must be paid by '" + getPrettyDueDate(worstCaseSettleDay)
                                            + "'. You still need to pay towards this bill and you don't have a primary"
                                            + " funding source set up!.",
                                            com.google.common.collect.Lists.newArrayList(
                                                    NotificationService.sendMethod.INAPP,
                                                    NotificationService.sendMethod.TEXT,
                                                    NotificationService.sendMethod.EMAIL,
                                                    NotificationService.sendMethod.PUSH),
                                            new ButtonDbObject(ButtonDbObject.Type.GOOD, "Go to bill", "/bills/" + fundingPlan.getId(), ButtonDbObject.HttpVerb.GET),
                                            null);
                                    // just send one alert rather than multiple
                                }
                                // Added whether or not an alert was just cached; the set ignores
                                // repeats.
                                accountsWithoutInstruments.add(account);
                            } else {
                                // only handle accounts whose primary instrument matches the current instrument type
                                if (instrument.getType() == mapper.map(instrumentType, InstrumentDbObject.Type.class)) {
                                    DateTime dueDate = new DateTime(fundingInstance.getDueDate());

                                    // Counts whole days from the settle day to the due date. For
                                    // settle day D, a due date of D+1 gives 1, which is in the
                                    // reminder list. A due date of D-2 gives -2, the past-due
                                    // case. Any other value caches nothing.
                                    Days daysUntilDue = Days.daysBetween(settleDayIfPaymentStartsNow.toLocalDate(),
                                            dueDate.toLocalDate());
                                    LOG.info("Account [{}] has primary instrument. Days until the funding instance "
                                            + "is due: [{}]", account.getId(), daysUntilDue.getDays());
                                    // contains compares boxed Integers by equals. Offsets outside
                                    // both lists send nothing on this run.
                                    if (Lists.newArrayList(5, 2, 1, 0).contains(daysUntilDue.getDays())) {
                                        LOG.info("Caching notification (to be sent soon) to account [{}] that their portion of the "
                                                + "funding instance [{}] is due", account.getId(), fundingInstance.getId());
                                        cache.cache(mapper.map(account, Account.class),
                                                "Upcoming bill",
                                                "Your portion of the bill '" + fundingPlan.getName()
                                                + "' must be paid by '" + getPrettyDueDate(settleDayIfPaymentStartsNow)
                                                + "'. You still need to pay towards this bill.",
                                                Lists.newArrayList(
                                                        NotificationService.sendMethod.INAPP,
                                                        NotificationService.sendMethod.TEXT,
                                                        NotificationService.sendMethod.EMAIL,
                                                        NotificationService.sendMethod.PUSH
                                                ),
                                            new ButtonDbObject(ButtonDbObject.Type.GOOD, "Go to bill", "/bills/" + fundingPlan.getId(), ButtonDbObject.HttpVerb.GET),
                                            null);
                                    } else if (Lists.newArrayList(-1, -2).contains(daysUntilDue.getDays())) {
                                        String msg = "Uh oh! Your bill '" + fundingPlan.getName()
                                                + "' needed to be paid by '" + getPrettyDueDate(settleDayIfPaymentStartsNow)
                                                + "', given your primary funding source.";
                                        // Only an ACH primary instrument gets the card suggestion
                                        // appended.
                                        if (instrument.getType() == InstrumentDbObject.Type.ACH) {
                                            msg += " Consider using a credit/debit card to quickly fund your "
                                                    + "account and pay the bill.";
                                        }
                                        cache.cache(mapper.map(account, Account.class),
                                                "Past due bill",
                                                msg,
                                                Lists.newArrayList(
                                                        NotificationService.sendMethod.INAPP,
                                                        NotificationService.sendMethod.TEXT,
                                                        NotificationService.sendMethod.EMAIL,
                                                        NotificationService.sendMethod.PUSH
                                                ),
                                            new ButtonDbObject(ButtonDbObject.Type.GOOD, "Go to bill", "/bills/" + fundingPlan.getId(), ButtonDbObject.HttpVerb.GET),
                                            null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return cache;
    }

    /**
     * Despite its name, returns the net amount paid, in micros: payments to the split rule minus
     * refunds from it. For example, payments of 60,000,000 and 30,000,000 with a 10,000,000 refund
     * give 80,000,000. Against a split amount of 100,000,000, the caller still alerts. If refunds
     * exceed payments the result is negative, which also counts as unpaid.
     */
    private long determineRemainingPaymentAmount(Session session, SplitRuleDbObject splitRule) {
        Iterator<PaymentDbObject> paymentIterator = upcomingInvoiceAlertDao.getPaymentsTowardsSplitRule(session, splitRule);
        long sum = 0L;
        while (paymentIterator.hasNext()) {
            PaymentDbObject nextPayment = paymentIterator.next();
            sum += nextPayment.getAmount().getAmountAsMicros();
        }
        // Reuses the variable for the refund query; the first iterator has been fully consumed by
        // this point.
        paymentIterator = upcomingInvoiceAlertDao.getPaymentsRefundedForSplitRule(session, splitRule);
        while (paymentIterator.hasNext()) {
            PaymentDbObject nextPayment = paymentIterator.next();
            sum -= nextPayment.getAmount().getAmountAsMicros();
        }
        return sum;
    }

    /**
     * Formats only month and day, zero padded, so day 5 of month 3 gives 03/05; the year is
     * dropped.
     */
    public static String getPrettyDueDate(DateTime dateTime) {
        return dateTime.toLocalDate().toString("MM/dd");
    }
}
