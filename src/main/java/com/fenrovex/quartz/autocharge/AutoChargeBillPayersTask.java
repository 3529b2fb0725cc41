/*
 * Charges customers ahead of biller due dates. doWork gathers funding plans due within the paper
 * and electronic settle limits. For each plan it takes the first funding instance and calls
 * chargeIfNecessary on each split rule. That step subtracts payments already moving from the rule
 * amount and resolves an instrument, falling back to the account default. It charges when the
 * business days left are no more than the days needed, and chargeAccount then marks the instance
 * FUNDING. A system notification closes each run.
 */
package com.fenrovex.quartz.autocharge;

import com.fenrovex.db.dao.FundingInstanceDao;
import com.fenrovex.db.domain.PaymentTypeDbEnum;
import com.fenrovex.db.service.InstrumentDbService;
import com.fenrovex.db.service.PaymentDbService;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.FundingInstanceStatusEnum;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.PaymentTypeEnum;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.payment.service.PaymentService;
import com.fenrovex.quartz.BatchJob;
import com.fenrovex.utils.DayToSettleUtil;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.api.client.util.Lists;
import com.google.inject.Inject;

import java.time.Clock;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Looks for funding plans with due dates coming up and charges the
 * customer's payment method (Bank/CC) for any split rule that is not yet
 * covered, so that the charge can clear in time for the biller payment.
 * 
 * The number of business days left before the due date is compared against
 * the days needed for the instrument type and the biller's payment type.
 *
 */
public class AutoChargeBillPayersTask extends BatchJob {
	
	private final FundingInstanceDao fundingInstanceDao;
	private final PaymentDbService paymentDbService;
	private final InstrumentDbService instrumentDbService;
	private final NotificationService notificationService;
	private final PaymentService paymentService;

	/**
	 * Source of the current time (relative to bank/biller days).
	 */
	private final Clock clock;
	
	@Inject
	public AutoChargeBillPayersTask(FundingInstanceDao fundingInstanceDao, 
			PaymentDbService paymentDbService, 
			InstrumentDbService instrumentDbService,
			NotificationService notificationService,
			PaymentService paymentService,
			 final Clock clock) {
		this.fundingInstanceDao = fundingInstanceDao;
		this.paymentDbService = paymentDbService;
		this.instrumentDbService = instrumentDbService;
		this.notificationService = notificationService;
		this.paymentService = paymentService;
		this.clock = clock;
	}
	
	private DateTime getFathestRelevantBusinessDate(PaymentTypeDbEnum paymentType) {
		// The due-date limits are computed from the clock in the EST zone, while chargeIfNecessary
		// counts business days from a UTC time.
		DateTime now = new DateTime(clock.millis()).withZone(DateTimeZone.forID("EST"));
		DateTime farthestRelevantBusinessDate = null;
		// Any type other than ACH_PAPER or ACH gives null; getRelevantFundingPlans passes only
		// those two.
		if (PaymentTypeDbEnum.ACH_PAPER.equals(paymentType)){
			// check bank's settle date
			farthestRelevantBusinessDate = DayToSettleUtil.getSoonestDayCanSettle(now, Instrument.Type.ACH, PaymentTypeEnum.ACH_PAPER);
		}else if (PaymentTypeDbEnum.ACH.equals(paymentType)) {
			farthestRelevantBusinessDate = DayToSettleUtil.getSoonestDayCanSettle(now, Instrument.Type.ACH, PaymentTypeEnum.ACH);
		}		
		return farthestRelevantBusinessDate;
	}
	
	private Set<FundingPlan> getRelevantFundingPlans() {
		List<FundingPlan> allFundingPlans = Lists.newArrayList();
		
		DateTime paperDueDateLimit = getFathestRelevantBusinessDate(PaymentTypeDbEnum.ACH_PAPER);
		allFundingPlans.addAll(fundingInstanceDao.getFundingInstanceDueOnOrBeforeDate(paperDueDateLimit, PaymentTypeDbEnum.ACH_PAPER));
		
		DateTime eftDueDateLimit = getFathestRelevantBusinessDate(PaymentTypeDbEnum.ACH);
		allFundingPlans.addAll(fundingInstanceDao.getFundingInstanceDueOnOrBeforeDate(eftDueDateLimit, PaymentTypeDbEnum.ACH));
		
		// The set drops a plan returned by both queries, so its rules are not processed twice;
		// iteration order is unspecified.
		return new HashSet<FundingPlan>(allFundingPlans);
	}
	
	/**
	 * Sums the pre-round-up amounts of settled payments and of requested, in-progress, initiated
	 * and pending ones. Payments in any other status do not count toward the rule.
	 */
	private Money getAmountPaidToSplitRule(SplitRule sr) {
		Money amountInProgressOrSettled = new Money(Long.valueOf(0L));
		
		List<Payment> initiatedPayments = paymentDbService.readPaymentsBySplitRuleId(sr.getId());
		for (Payment p : initiatedPayments) {
			if (Payment.Status.SETTLED.equals(p.getStatus())) {
				amountInProgressOrSettled.add(p.getPreRoundUpAmount());
			}else if (Payment.Status.REQUESTED.equals(p.getStatus()) ||
					Payment.Status.IN_PROGRESS.equals(p.getStatus()) ||
					Payment.Status.INITIATED.equals(p.getStatus())   ||
					Payment.Status.PENDING.equals(p.getStatus())) {
				amountInProgressOrSettled.add(p.getPreRoundUpAmount());
			}
		}
		return amountInProgressOrSettled;
	}

	private void chargeIfNecessary(PaymentTypeEnum paymentType,
			SplitRule sr,
			FundingInstance fi) {
		DateTime dueDate = fi.getDueDate();
		
		Money amountMovingForSplitRule = getAmountPaidToSplitRule(sr);
		Money amountNeeded = sr.getAmount();
		// Compares in micros. A rule that settled and in-flight payments already match or exceed
		// is left alone.
		if (amountMovingForSplitRule.getAmountAsMicros() >= amountNeeded.getAmountAsMicros()) {
			return;
		}
		amountNeeded.minus(amountMovingForSplitRule);
		// check sign just to make sure
		if (amountNeeded.getAmountAsMicros() <= 0L) {
			return;
		}
		
		Instrument instrument = sr.getInstrument();
		// A rule without its own instrument falls back to the account's valid default instrument.
		if (instrument == null) {
			//we're reading the default at this time.
			instrument = instrumentDbService.readValidDefaultInstrument(sr.getAccount().getId());
		}

		
		// With no instrument at all, ops gets an email and this rule is skipped. A failed email is
		// swallowed so the other rules still run.
		if (instrument == null) {
			try {
				notificationService.emailOTP("ops@autocharge.example", EnvironmentHelper.getEnvironment()+": AutoChargeFailed", 
						(new StringBuilder()).append("AccountId: ").append(sr.getAccount().getId()).
								append(" does not have valid default instrument ").
						append("to charge for SplitRuleId: ").append(sr.getId()).toString());
			}catch(NotificationServiceException nse) {
			}
			return;
		}
		
		if (Instrument.Type.ACH.equals(instrument.getType())) {
			// Business days from now to the due date.
			Integer numBusinessDaysLeft = DayToSettleUtil.businessDaysBetween(new DateTime(clock.millis()).withZone(DateTimeZone.forID("UTC")), dueDate);

			// days for the bank debit to settle plus the days the biller needs
			Integer businessDaysNeeded = 4 + numBusinessDaysNeededForBiller(paymentType);

			// A bank debit needs 4 days plus the biller's days. An ACH_PAPER biller gives 7, so
			// the charge fires once 7 or fewer business days remain; an ACH biller gives 5.
			if (numBusinessDaysLeft <= businessDaysNeeded) {
				chargeAccount(instrument, sr.getAccount().getId(), amountNeeded, sr, fi);			}
		}else if (Instrument.Type.CREDIT_CARD.equals(instrument.getType())
				|| Instrument.Type.DEBIT_CARD.equals(instrument.getType())) {
			Integer numBusinessDaysLeft = DayToSettleUtil.businessDaysBetween(new DateTime(clock.millis()).withZone(DateTimeZone.forID("UTC")), dueDate);
			// Cards need only the biller's days: 3 for ACH_PAPER, 1 for ACH. Instrument types
			// other than ACH and cards are never charged.
			Integer businessDaysNeeded = 0 + numBusinessDaysNeededForBiller(paymentType);
			if (numBusinessDaysLeft <= businessDaysNeeded) {
				chargeAccount(instrument, sr.getAccount().getId(), amountNeeded, sr, fi);
			}
		}
	}
	
	/**
	 * Any payment type other than ACH and ACH_PAPER needs no biller days.
	 */
	private Integer numBusinessDaysNeededForBiller(PaymentTypeEnum paymentType) {
		if (PaymentTypeEnum.ACH.equals(paymentType)) {
			return 1;
		}else if (PaymentTypeEnum.ACH_PAPER.equals(paymentType)){
			return 3;
		}
		return 0;
	}
	
	private void chargeAccount(
			Instrument defaultInstrument,
			String accountId,
			Money amountToCharge,
			SplitRule sr,
			FundingInstance fi ) {	
		
		// The instance becomes FUNDING only when the charge returns. A
		// NotificationServiceException skips the status update and is swallowed.
		try {
			paymentService.chargeAccount(accountId, defaultInstrument, amountToCharge, sr);
			fundingInstanceDao.updateFudingInstanceStatus(fi.getId(), FundingInstanceStatusEnum.FUNDING);
		}catch(NotificationServiceException nse) {
		}
	}

	@Override
	public String getUniqueJobName() {
		// The fully qualified class name serves as the job's unique name.
		return this.getClass().getName();
	}

	@Override
	public void doWork(JobExecutionContext context)
			throws JobExecutionException {
		Set<FundingPlan> fundingPlans = getRelevantFundingPlans();
		for (FundingPlan fp : fundingPlans) {
			// Only the first funding instance of each plan is examined. A plan with no instances
			// would make next() throw and end the run.
			FundingInstance fi = (FundingInstance) fp.getFundingInstances().iterator().next();
			for (SplitRule sr : fi.getSplitRules()) {
				chargeIfNecessary(fp.getPaymentType(), sr, fi);
			}
		}
		try {
			// Posted once the loop finishes, whether or not anything was charged; a failed post is
			// only printed.
			notificationService.postToSystemNotification("Auto Charge Completed!",
					"Auto Charge completed. This needs to be done before 4PM EST to send payments to Allied for the day.");
		}catch(NotificationServiceException nse) {
			nse.printStackTrace();
		}
	}
}
