/*
 * Runs the HQL queries the upcoming-invoice alert job needs on a Hibernate Session the caller
 * supplies: payments and refunds for one split rule, active funding instances with their plans
 * inside a due-date window, and an account's primary instrument. Each query names its entity by
 * the mapped class's simple name and binds every value as a named parameter. The list queries
 * return lazy iterators from iterate(), so the caller must walk them while the session is still
 * open.
 */
package com.fenrovex.quartz.invoicealert;

import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.FundingPlanDbStatusEnum;
import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.PaymentTypeDbEnum;
import com.fenrovex.db.domain.SplitRuleDbObject;

import java.util.Iterator;

import org.hibernate.Session;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data Access Object for the job's executed queries
 *
 */
class UpcomingInvoiceAlertDao {
    private static final Logger LOG = LoggerFactory.getLogger(UpcomingInvoiceAlertDao.class);

    /**
     * Obtains settled or initiated payments pointed toward a split rule
     */
    Iterator<PaymentDbObject> getPaymentsTowardsSplitRule(Session session, SplitRuleDbObject splitRule) {
        LOG.info("Obtaining all settled/initiated payments made towards splitrule {}", splitRule.getId());
        // Counts payments in SETTLED or INITIATED state, so money still in flight counts as paid.
        // The job sums these amounts and subtracts the refunds returned by the next method.
        org.hibernate.Query query = session.createQuery("select p from "
                + PaymentDbObject.class.getSimpleName() + " p where "
                + "p.payToSplitRule = :splitRule and (p.status = :statusSettled or p.status = :statusInitiated)");
        query.setParameter("splitRule", splitRule);
        query.setParameter("statusSettled", PaymentDbObject.Status.SETTLED);
        query.setParameter("statusInitiated", PaymentDbObject.Status.INITIATED);
        Iterator<PaymentDbObject> paymentIterator = query.iterate();
        return paymentIterator;
    }

    /**
     * Obtains settled or initiated refund payments made from a split rule, therefore removing from the
     * amount previously paid
     */
    Iterator<PaymentDbObject> getPaymentsRefundedForSplitRule(Session session, SplitRuleDbObject splitRule) {
        LOG.info("Obtaining all settled/initiated REFUND payments made from splitrule {}", splitRule.getId());
        // Matches on sourceSplitRule rather than payToSplitRule, so it selects money flowing back
        // out of the split rule, with the same two statuses as the payment query.
        org.hibernate.Query query = session.createQuery("select p from "
                + PaymentDbObject.class.getSimpleName() + " p where "
                + "p.sourceSplitRule = :splitRule and (p.status = :statusSettled or p.status = :statusInitiated)");
        query.setParameter("splitRule", splitRule);
        query.setParameter("statusSettled", PaymentDbObject.Status.SETTLED);
        query.setParameter("statusInitiated", PaymentDbObject.Status.INITIATED);
        Iterator<PaymentDbObject> paymentIterator = query.iterate();
        return paymentIterator;
    }

    /**
     * Returns arrays holding the funding instance at index 0 and its plan at index 1. Both must be
     * ACTIVE, the plan must have the given payment type, and the due date must fall from start
     * inclusive to end exclusive.
     */
    Iterator<Object[]> getEveryFundingInstanceAndItsFundingPlanThatIsDueBetween(Session session, DateTime start,
            DateTime end, PaymentTypeDbEnum paymentType) {
        org.hibernate.Query query = session
                .createQuery("select fi, fp from " + FundingPlanDbObject.class.getSimpleName() + " fp "
                        + "inner join fp.fundingInstances fi " + "where fi.status = :fiStatus and "
                        + "fp.status = :fpStatus and " + "fi.dueDate < :upperBounds and " + "fi.dueDate >= :lowerBounds and "
                        + "fp.paymentType = :paymentType");
        query.setParameter("fiStatus", FundingInstanceStatusDbEnum.ACTIVE);
        query.setParameter("fpStatus", FundingPlanDbStatusEnum.ACTIVE);
        // dueDate is compared against epoch milliseconds, so both bounds are bound as getMillis()
        // values rather than as DateTime objects.
        query.setParameter("upperBounds", end.getMillis());
        query.setParameter("lowerBounds", start.getMillis());
        query.setParameter("paymentType", paymentType);
        Iterator<Object[]> fundingInstanceIterator = query.iterate();
        return fundingInstanceIterator;
    }

    /**
     * Returns the account's instrument whose orderOfUse is 0, or null when there is none.
     */
    InstrumentDbObject getPrimaryInstrument(Session session, AccountDbObject account) {
        LOG.info("Obtaining the primary instrument for account {}", account.getId());
        org.hibernate.Query instrumentQuery = session
                .createQuery("from " + InstrumentDbObject.class.getSimpleName() + " inst where "
                        + "inst.account = :account and " + "inst.orderOfUse = :useOrder "
                        + "order by inst.orderOfUse");
        instrumentQuery.setParameter("account", account);
        instrumentQuery.setParameter("useOrder", 0);
        // Capping results at one keeps uniqueResult from throwing when several instruments share
        // orderOfUse 0. In that case the database decides which one comes back.
        instrumentQuery.setMaxResults(1);
        InstrumentDbObject instrument = (InstrumentDbObject) instrumentQuery.uniqueResult();
        return instrument;
    }

}
