/*
 * Finds every funding instance in status FUNDED and, one at a time, records its collected fee and
 * then asks Allied to pay the biller. Each database step runs in its own
 * HibernateTransactionWrapper, so the fee check, fee insert, bill payment insert and final status
 * update each commit separately. A BillPaymentDbObject row is inserted as NOT_YET_REQUESTED before
 * the Allied call, because its generated id is the reference sent to Allied. The Allied result
 * sets that row to REQUESTED or FAILED_RETRY, and in either case the instance then moves to
 * PAYOUT_INITIATED and the next invoice is generated if needed. Any exception ends the whole run
 * and produces an ops alert email instead of being rethrown.
 */
package com.fenrovex.quartz;

import com.fenrovex.bills.service.BillService;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.BillPaymentDbObject;
import com.fenrovex.db.domain.DotComCollectedFeesDbObject;
import com.fenrovex.db.domain.FeeDbObject;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingInstanceStatusDbEnum;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.PaymentTypeDbEnum;
import com.fenrovex.db.domain.VendorCommunicationDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.PaymentTypeEnum;
import com.fenrovex.domain.common.VendorCommunication;
import com.fenrovex.integration.allied.HttpRequestUtil;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.integration.allied.service.impl.AlliedServiceImpl;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pays all FundingInstances in FundingInstanceStatus FUNDED. For each one the fee is recorded once and a
 * payment to the Biller is requested through Allied. A requested instance is moved to PAYOUT_INITIATED;
 * if the request to Allied fails, the BillPaymentDbObject is stored as FAILED_RETRY.
 */

public class RequestBillPaymentTask extends BatchJob {

	private final static Logger LOG = LoggerFactory.getLogger(RequestBillPaymentTask.class);
	@VisibleForTesting
	protected final static String JOB_NAME = "BILL_PAYMENT";
    /**
     * This default client is replaced in the constructor by the injected AlliedService, so it is
     * only in effect while the object is being constructed.
     */
    private AlliedService alliedService = new AlliedServiceImpl(new HttpRequestUtil(), Clock.systemUTC());
	private BillService billService;
    private NotificationService notificationService;

    @Inject
    public RequestBillPaymentTask(BillService billService, AlliedService alliedService, NotificationService ns)
    {
    	this.billService = billService;
        this.alliedService = alliedService;
        this.notificationService = ns;
    }

    /**
     * The loop stops at the first exception, so instances after the failing one wait for the next
     * run. doWork itself never rethrows.
     */
    @Override
    public void doWork(JobExecutionContext context) throws JobExecutionException
    {
        try {
            List<FundingInstance> needToBePaid = getFundedFundingInstances();
            for (FundingInstance fi : needToBePaid) {
                FundingPlan fundingPlan = getFundingPlanFromFundingInstance(fi.getId());
                // may have already had fees pulled. Check to make sure we don't double pull
                accountForFee(fundingPlan, fi);
                // may have already been submitted to allied
                sendPaymentRequestToAllied(fundingPlan, fi);
            }
        }
        catch (Exception e) {
            try{
                notificationService.emailOTP("ops-alerts@mail.example",
                        EnvironmentHelper.getEnvironment().toString() + ": Exception sending payments",
                        "Something went bad sending payments to Allied. Check that payments that need to go out today are handled. Message: "
                                + e.getMessage()
                );
            }
            catch (NotificationServiceException e2)
            {
                LOG.error("Could not send error message " + e2.toString());
            }
        }
    }

    /**
     * Returns an empty list when the criteria query yields null; otherwise the rows are converted
     * with FundingInstance.fromDboList.
     */
    private List<FundingInstance> getFundedFundingInstances()
    {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                List<FundingInstanceDbObject> allFundedInstance = (List<FundingInstanceDbObject>) session
                    .createCriteria(FundingInstanceDbObject.class)
                    .add(Restrictions.eq("status", FundingInstanceStatusDbEnum.FUNDED))
                        .list();
                if (allFundedInstance == null) {
                    return new ArrayList< FundingInstance >();
                }
                return FundingInstance.fromDboList(allFundedInstance);
            }
        }.execute(List.class);
    }

    /**
     * Joins plans to their funding instances and keeps only plans that have a bill. Returns null
     * when no plan matches. Hibernate's uniqueResult throws if more than one plan matches.
     */
    private FundingPlan getFundingPlanFromFundingInstance(final String fundingInstanceId) {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {

                FundingPlanDbObject fp = (FundingPlanDbObject) session.
                        createCriteria(FundingPlanDbObject.class)
                        .createAlias("fundingInstances", "i", JoinType.INNER_JOIN)
                        .add(Restrictions.eq("i.id", fundingInstanceId))
                        .createAlias("bill", "b")
                        .add(Restrictions.isNotNull("b.id"))
                        .uniqueResult();
                if (fp == null) {
                    return null;
                }
                return DomainDbObjectMapper.INSTANCE.map(fp, FundingPlan.class);
            }
        }.execute(FundingPlan.class);
    }

    /**
     * Idempotent per instance. If a payment row for the instance already exists in any state other
     * than FAILED_RETRY or NOT_YET_REQUESTED (for example REQUESTED), nothing is sent. Otherwise a
     * new row is saved and used for this attempt, so an earlier failed attempt is retried under a
     * fresh id.
     */
    private void sendPaymentRequestToAllied(FundingPlan fundingPlan, final FundingInstance fi) {
        final BillPaymentDbObject billPayment = new BillPaymentDbObject();
        billPayment.setFundingInstance(DomainDbObjectMapper.INSTANCE.map(fi, FundingInstanceDbObject.class));
        billPayment.setCreateProperties();
        billPayment.setState(BillPaymentDbObject.State.NOT_YET_REQUESTED);
        final String id = new HibernateTransactionWrapper(){
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {

                // The existence check and the insert at 155 run in the same transaction.
                List<BillPaymentDbObject> billPayments = session
                            .createCriteria(BillPaymentDbObject.class)
                            .createAlias("fundingInstance", "fi")
                            .add(Restrictions.eq("fi.id", fi.getId()))
                            .add(Restrictions.ne("state", BillPaymentDbObject.State.FAILED_RETRY))
                            .add(Restrictions.ne("state", BillPaymentDbObject.State.NOT_YET_REQUESTED))
                        .list();
                    if (billPayments != null && !billPayments.isEmpty()) {
                        return null;
                    }
                // session.save returns the generated identifier, and this code treats it as a
                // String.
                String id = (String)session.save(billPayment);
                return id;
            }
        }.execute(String.class);

        // if id is null, a payment for this instance has already been requested
        if (id == null) {
            return;
        }
        // The id is copied back onto the object so Allied gets the reference and the
        // session.update at 214 targets the saved row.
        billPayment.setId(id);

        Biller biller = fundingPlan.getBill();
        String customerName = fundingPlan.getEncryptedCustomerName();
        // Uses the plan manager's mailing address, or the driver's license address as a fallback.
        Address customerAddress = getReturnAddress(fundingPlan.getManager());
        Money amount = fi.getAmountDue();
        VendorCommunication vc =
                alliedService
                    .makePaymentToBiller(
                            billPayment.getId(),
                            biller,
                            customerName,
                            customerAddress,
                            amount
                        );
        // The vendor communication is attached whether or not the call succeeded, so failed
        // attempts are recorded as well.
        VendorCommunicationDbObject dboVc = vc.toDbo();
        dboVc.setCreateProperties();
        billPayment.addVendorCommunication(dboVc);

        if (vc.wasSuccessful()) {
            billPayment.setState(BillPaymentDbObject.State.REQUESTED);
        }
        else {
            try{
                notificationService.emailOTP(
                        "ops-alerts@mail.example",
                        EnvironmentHelper.getEnvironment().toString() + ": Requesting BillPayment from Allied Failed.",
                        "Requesting payment of BillId "
                                + fundingPlan.getId()
                                + " to Allied failed to be completed. Please follow up."
                );
            }
            catch (NotificationServiceException e)
            {
                // ignored; the bill payment is still marked for retry below
            }
            // FAILED_RETRY does not block the check at 145, so the next run inserts a new payment
            // row and calls Allied again.
            billPayment.setState(BillPaymentDbObject.State.FAILED_RETRY);
        }
        billPayment.setUpdateProperties();
        // Second transaction. It reloads the instance by id so its status is changed on a
        // session-attached copy, and it reattaches the payment with update.
        new HibernateTransactionWrapper(){
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                FundingInstanceDbObject localFi = (FundingInstanceDbObject) session.createCriteria(FundingInstanceDbObject.class)
                        .add(Restrictions.idEq(fi.getId()))
                        .uniqueResult();
                // only update the status when the FundingInstance is found
                if (localFi != null) {
                    // Set for both REQUESTED and FAILED_RETRY outcomes. The instance is then no
                    // longer FUNDED, so getFundedFundingInstances will not return it again.
                    localFi.setStatus(FundingInstanceStatusDbEnum.PAYOUT_INITIATED);
                    session.update(localFi);
                }
                session.update(billPayment);
                return null;
            }
        }.execute(Void.class);
        // once a bill is submitted, create the next invoice if necessary
        billService.generateNextInvoiceIfNecessary(fi.getId());
    }

    /**
     * Only a null mailing address triggers the fallback. The driver's license address is returned
     * without a check, so the result can still be null.
     */
    public Address getReturnAddress(Account billOwner) {
        if (billOwner.getMailingAddress() == null) {
            return billOwner.getDriversLicenseAddress();
        }
        else {
            return billOwner.getMailingAddress();
        }
    }

    /**
     * Records a collected fee for the instance at most once per successful insert. The amount
     * comes from the FeeDbObject configured for the plan's payment type.
     */
    private void accountForFee(final FundingPlan fp, final FundingInstance fi) {

        Money feeRecord = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException
            {
                DotComCollectedFeesDbObject fees = (DotComCollectedFeesDbObject) session
                        .createCriteria(DotComCollectedFeesDbObject.class)
                        .createAlias("sourceFundingInstance", "fi")
                        .add(Restrictions.eq("fi.id", fi.getId()))
                        .uniqueResult();
                // A record with a null amount counts as no record, so a fee would be saved again.
                if (fees == null || fees.getAmount() == null) {
                    return null;
                }
                return DomainDbObjectMapper.INSTANCE.map(fees.getAmount(), Money.class);
            }
        }.execute(Money.class);

        if (feeRecord != null) {
            return;
        }

        final PaymentTypeEnum paymentType = fp.getPaymentType();
        final PaymentTypeDbEnum dbPaymentType = DomainDbObjectMapper.INSTANCE.map(paymentType, PaymentTypeDbEnum.class);
        Money feeAmount = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // Expects at most one fee row per payment type, because uniqueResult is used.
                FeeDbObject fee = (FeeDbObject) session.createCriteria(FeeDbObject.class)
                        .add(Restrictions.eq("paymentType", dbPaymentType))
                        .uniqueResult();
                if (fee == null) {
                    return null;
                }
                return DomainDbObjectMapper.INSTANCE.map(fee.getAmountInMicros(), Money.class);
            }
        }.execute(Money.class);

        // With no configured fee or a zero fee, nothing is stored, so this lookup is repeated on
        // every run for the same instance.
        if ((feeAmount == null) || (feeAmount.getAmountAsMicros().longValue() == 0L)) {
            return;
        }
        final DotComCollectedFeesDbObject collectedFee = new DotComCollectedFeesDbObject();
        collectedFee.setAmount(feeAmount.toDbo());
        collectedFee.setCreatedTimestamp(DateTimeUtil.nowUtc().getMillis());
        collectedFee.setSourceFundingInstance(DomainDbObjectMapper.INSTANCE.map(fi, FundingInstanceDbObject.class));
        // Runs in a new transaction, separate from the existence check at 233.
        String id = new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                return (String)session.save(collectedFee);
            }
        }.execute(String.class);

        // A null or empty id triggers an ops alert. The error is logged only when that alert
        // itself cannot be sent.
        if (Strings.isNullOrEmpty(id)) {
            try {
                notificationService
                        .emailOTP(
                                "ops-alerts@mail.example",
                                EnvironmentHelper.getEnvironment() + ": Unable to record fee",
                                "Unable to record fee for FundingInstance ID " + fi.getId()
                        );
            } catch (NotificationServiceException e) {
                LOG.error("Unable to record fee for funding instance ID " + fi.getId());
            }
        }
    }

    @Override
    public String getUniqueJobName() {
        return JOB_NAME;
    }
}
