/*
 * Models one money movement and works out which kind of movement it is from which source and
 * destination fields are filled in. Each is*Payment predicate tests one pattern of fields: funding
 * from an instrument, payout to an instrument, bill payment, bill funding, fun fund, or P2P. Each
 * predicate logs an error for the reason its pattern fails. isValid combines these predicates and,
 * through satisfyOnlyOnePaymentType, requires exactly one pattern to hold. The spawn and generate
 * methods derive child payments from this one, mostly copying its pay-on time and owner, and the
 * spawn*Payment methods run isValid on the child before returning it. Payments convert to and from
 * DTOs and database objects through two shared Orika mappers, and into AccountActivityDto entries
 * for display.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.domain.dto.AccountActivityDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ma.glasnost.orika.MapperFacade;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are mutable and have no synchronization. equals and hashCode read nearly every field,
 * so a payment changed after it was put into a HashSet or used as a map key can no longer be found
 * there.
 */
public class Payment {

	/**
	 * The classification predicates log at error level every time they return false. A single
	 * isValid call on an ordinary payment can therefore write several error lines even when the
	 * payment passes.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Payment.class);
	/**
	 * Shared Orika mapper used by the DTO conversions and by the activity methods, which map
	 * preRoundUpAmount into an Amount.
	 */
	private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;
	/**
	 * Shared Orika mapper used for the conversions to and from PaymentDbObject.
	 */
	private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;
	private String id;
	private DateTime createdTimestamp;
	private DateTime updatedTimestamp;
	private DateTime payOnTimestamp;
	private Status status;
	/**
	 * The amount used as the payment's value in micros. isValid requires it to be non-zero, and
	 * every activity and spawn method reads it. When totalAmountWithRoundUp is larger, the
	 * difference is the round-up.
	 */
	private Money preRoundUpAmount;
	/**
	 * Starts as an empty set. setPaymentEvents can replace it with null, which is why both add
	 * methods recreate it first.
	 */
	private Set<PaymentEvent> paymentEvents = new HashSet<PaymentEvent>();
	/**
	 * Reached through two accessor pairs, getParentFundingPayment/setParentFundingPayment and
	 * getParentfundingPayment/setParentfundingPayment, which both read and write this same field.
	 * Fun fund and bill funding children spawned here point to their funding payment through it.
	 */
	private Payment parentfundingPayment;
	private Account owningAccount;
	//set these for... pushes / pulls
	private Account payToDotComAccount;
	// set these for... payouts
	private Instrument payToInstrument;
	//set these for... payment to which bill
	private String payToName;
	/**
	 * isBillPayment calls isValid on this address once the funding instance and name checks pass,
	 * so the address has to be set whenever those two are.
	 */
	private Address payToAddress;
	private String payToMemoLine;
	// set these for... bill funding
	private FundingInstance payToFundingInstance;
	/**
	 * isBillFundingPayment accepts either this plan or payToSplitRule, each with an id, as the
	 * bill funding target.
	 */
	private FundingPlan payToFundingPlan;
	/**
	 * A split rule without a pay-to account with an id makes isFundingPayment fail.
	 * spawnBalanceTransfer tests this field first to choose CUSTOMER_BILL_FUNDING.
	 */
	private SplitRule payToSplitRule;
	// set these for... funFund
	private FunFund payToFunFund;
	/**
	 * Lets a P2P send target someone known only by the invitation's email, phone number or
	 * to-account id.
	 */
	private Invitation payToInvitation;
	private Payment payToPayment;
	//set these for... payable
	private Account sourceDotComAccount;
	private Instrument sourceInstrument;
	/**
	 * The incoming counterpart of payToInvitation: isP2pPayment accepts it when the pay-to account
	 * is the owning account.
	 */
	private Invitation sourceInvitation;
	/**
	 * generateRefundPayment sets this on a refund to link the payment being refunded. equals and
	 * hashCode use only its id.
	 */
	private Payment sourcePayment;
	/**
	 * Starts null. addSourcePayment creates the list on first use; the list keeps insertion order
	 * and duplicates.
	 */
	private List<Payment> sourcePayments;	
	
	/**
	 * Target fun fund for the round-up part. spawnFunFundPayment copies it into the child's
	 * payToFunFund, and validForFunFundRoundUp needs it to have an id.
	 */
	private FunFund roundUpFunFund;
	/**
	 * The amount including round-up. The round-up itself is this value minus preRoundUpAmount:
	 * 10,250,000 minus 10,000,000 micros gives 250,000.
	 */
	private Money totalAmountWithRoundUp;
	private ApprovalStatus sourceBHAccountApprovalStatus;
	private ApprovalStatus payToBHAccountApprovalStatus;
	/**
	 * Boxed, so it may be null. spawnFundingOnlyPayment copies it to the child unchanged.
	 */
	private Boolean recurrMonthly;
	private String failureReason;
	private String encryptedVendorQueryEndpoint;
	private Money fee;
	private CouponResult coupon;
	private String imageUrl;
	private Notification notification;
	private Type paymentType;
	/**
	 * Every spawn and generate method here marks its child SYSTEM.
	 */
	private Generator paymentGenerator;

	/**
	 * Stored in sourceBHAccountApprovalStatus and payToBHAccountApprovalStatus. No method in this
	 * class reads it to make a decision; equals and hashCode only compare it.
	 */
	public enum ApprovalStatus {
		PENDING, APPROVED, DECLINED, EXPIRED
	}
	

	/**
	 * INITIATED, REQUESTED, PENDING, IN_PROGRESS, CHARGED, COMPLETED, SETTLED,
	 * CANCELED, FAILED, REFUNDED
	 */
	public enum Status {
		/**
		 * Every payment built by the methods here starts INITIATED. isValid requires only that
		 * some status is set and does not check transitions between statuses.
		 */
		INITIATED, REQUESTED, PENDING, IN_PROGRESS, CHARGED, COMPLETED, SETTLED, CANCELED, FAILED, REFUNDED
	}
	
	/**
	 * The methods here assign CUSTOMER_BILL_FUNDING, P2P_FUNDING and REFUND_TO_CUSTOMER directly,
	 * and spawnFundingOnlyPayment copies the parent's value. isValid classifies a payment by its
	 * fields and never reads this value.
	 */
	public enum Type {
		UNKNOWN, 
		P2P_SEND,
		P2P_REQUEST,
		P2P_FUNDING,
		CUSTOMER_BILL_PMT,
		BILL_PAYMENT_TO_BILLER,
		CUSTOMER_BILL_FUNDING,
		CUSTOMER_ACCOUNT_FUNDING,
		CUSTOMER_WITHDRAW,
		REFUND_TO_CUSTOMER
	}
	
	/**
	 * The methods in this class only ever assign SYSTEM.
	 */
	public enum Generator {
		UNKNOWN, SYSTEM, CUSTOMER
	}

	/**
	 * True only when a round-up fun fund with an id is set, the total strictly exceeds the
	 * pre-round-up amount, and an owner is set. Once the fun fund check passes, both amounts are
	 * read before owningAccount is checked, so both must be non-null. Example: a total of
	 * 10,000,000 with a pre-round-up amount of 10,000,000 gives false, because nothing is left to
	 * round up.
	 */
	public boolean validForFunFundRoundUp() {

		if (roundUpFunFund != null && !Strings.isNullOrEmpty(roundUpFunFund.getId())
				&& totalAmountWithRoundUp.getAmountAsMicros() > preRoundUpAmount.getAmountAsMicros()
				&& owningAccount != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a display entry as seen by accountId. The source side gets a negative SEND_MONEY
	 * amount and the pay-to side a positive RECIEVE_MONEY amount. The source side is tested first,
	 * so an account that is both source and pay-to is shown as the sender. If accountId matches
	 * neither side, only the date is set. accountId must be non-null whenever an account it is
	 * compared with has an id.
	 */
	public AccountActivityDto convertToP2pAccountActivity(String accountId) {

		AccountActivityDto accountActivity = new AccountActivityDto();
		// updatedTimestamp, not createdTimestamp, dates the entry; all three activity builders do
		// this.
		accountActivity.setDate(updatedTimestamp);

		if (getSourceDotComAccount() != null
				&& !Strings.isNullOrEmpty(sourceDotComAccount.getId())
				&& accountId.equals(sourceDotComAccount.getId())) {

			accountActivity.setAmount(DTO_MAPPER.map(preRoundUpAmount, Amount.class));
			// Flips the sign on the mapped Amount, so a 5,000,000-micro send shows as -5,000,000
			// to the sender. The receiver's branch keeps the positive value.
			accountActivity.getAmount().setAmountAsMicros(-accountActivity.getAmount().getAmountAsMicros());
			accountActivity.setType(AccountActivityDto.Type.SEND_MONEY);
			// The title reads the other side's display name; either view falls back to the
			// invitation's email or phone number.
			accountActivity.setTitle("Sent $$ to : " + nameOf(payToDotComAccount, payToInvitation));
		}
		else if (getPayToDotComAccount() != null
				&& !Strings.isNullOrEmpty(payToDotComAccount.getId())
				&& accountId.equals(payToDotComAccount.getId())) {

			accountActivity.setAmount(DTO_MAPPER.map(preRoundUpAmount, Amount.class));
			accountActivity.setType(AccountActivityDto.Type.RECIEVE_MONEY);
			accountActivity.setTitle("$$ received from : " + nameOf(sourceDotComAccount, sourceInvitation));
		}

		return accountActivity;
	}

	/**
	 * The account's display name, or without an account the invitation's email, else its phone
	 * number.
	 */
	private static String nameOf(Account account, Invitation invitation) {
		// Returns null when both arguments are null. An invitation with an empty email falls
		// through to its phone number even when that is null or empty.
		return account != null ? account.getDisplayName()
				: invitation == null ? null
				: !Strings.isNullOrEmpty(invitation.getEmail()) ? invitation.getEmail() : invitation.getPhoneNumber();
	}

	/**
	 * Derives a system payment that moves accountBalanceChargeAmount out of the owner's account,
	 * with the owner as source, toward whatever this payment pays. A split rule wins and makes a
	 * bill funding transfer. Otherwise a pay-to account or invitation makes a P2P funding
	 * transfer. With neither, the child gets no destination and no type. Unlike the spawn*Payment
	 * methods, it does not call isValid, so the caller receives the payment whatever its fields
	 * hold.
	 */
	public Payment spawnBalanceTransfer(Money accountBalanceChargeAmount) {

		Payment balanceTransfer = new Payment();
		balanceTransfer.setPayOnTimestamp(payOnTimestamp);
		balanceTransfer.setStatus(Payment.Status.INITIATED);
		balanceTransfer.setOwningAccount(owningAccount);
		balanceTransfer.setSourceDotComAccount(owningAccount);
		balanceTransfer.setPreRoundUpAmount(accountBalanceChargeAmount);
		balanceTransfer.setPaymentGenerator(Generator.SYSTEM);
		
		if (payToSplitRule != null) {
			balanceTransfer.setPayToSplitRule(payToSplitRule);
			balanceTransfer.setPaymentType(Type.CUSTOMER_BILL_FUNDING);
		}
		else if (payToDotComAccount != null || payToInvitation != null) {
			balanceTransfer.setPayToDotComAccount(payToDotComAccount);
			balanceTransfer.setPayToInvitation(payToInvitation);
			balanceTransfer.setPaymentType(Type.P2P_FUNDING);
		}

		return balanceTransfer;
	}

	public Payment spawnFundingOnlyPayment() {
		// Passes null so the overload derives the amount from this payment's own amounts.
		return spawnFundingOnlyPayment((Money)null);
	}

	/**
	 * Builds the leg that moves money from sourceInstrument into the owner's own account. This
	 * payment must classify as funding or bill funding, or be a P2P payment with a source
	 * instrument; otherwise the method throws before building anything. With a null amount, the
	 * child takes the round-up total when it exceeds preRoundUpAmount and takes preRoundUpAmount
	 * otherwise. For example, a pre-round-up amount of 10,000,000 with a total of 10,250,000 gives
	 * 10,250,000, while a null or equal total gives 10,000,000.
	 */
	public Payment spawnFundingOnlyPayment(Money amount) {

		if (!this.isFundingPayment() && !this.isBillFundingPayment() && (!this.isP2pPayment() || this.sourceInstrument == null)) {
			throw new IllegalStateException("This payment can not created a Bill funding payment.");
		}

		Payment fundingPayment = new Payment();
		fundingPayment.setPayOnTimestamp(payOnTimestamp);
		fundingPayment.setStatus(Payment.Status.INITIATED);
		fundingPayment.setOwningAccount(owningAccount);
		fundingPayment.setSourceInstrument(sourceInstrument);
		// Making the owner the pay-to account keeps isFundingPayment's rule that any pay-to
		// account equals the owner.
		fundingPayment.setPayToDotComAccount(owningAccount);
		fundingPayment.setRecurrMonthly(this.recurrMonthly);
		// The parent's type is copied unchanged, so a child of a P2P payment keeps a P2P type.
		fundingPayment.setPaymentType(paymentType);
		fundingPayment.setPaymentGenerator(Generator.SYSTEM);

		if (amount == null) {
			// preRoundUpAmount must be non-null here whenever a total is present, because both are
			// read in the comparison.
			if (totalAmountWithRoundUp != null && (totalAmountWithRoundUp.getAmountAsMicros() > preRoundUpAmount.getAmountAsMicros())) {
				fundingPayment.setPreRoundUpAmount(totalAmountWithRoundUp);
			}
			else {
				fundingPayment.setPreRoundUpAmount(this.preRoundUpAmount);
			}
		}
		else {
			fundingPayment.setPreRoundUpAmount(amount);
		}

		// Fails, and the method then throws, when the chosen amount is zero, when no pay-on
		// timestamp was inherited, or when the child matches more than one type pattern.
		if (fundingPayment.isValid()) {
			return fundingPayment;
		}
		else {
			throw new IllegalStateException("Tried to build Bill funding payment but it wasn't valid.");
		}
	}

	/**
	 * Splits off the round-up: the child carries totalAmountWithRoundUp minus preRoundUpAmount
	 * from the owner's account into roundUpFunFund and links back to this payment as its parent.
	 * This payment must be a funding payment with a positive total. roundUpFunFund must be
	 * non-null, because its id is read in the precondition.
	 */
	public Payment spawnFunFundPayment() {
		if (!this.isFundingPayment() || this.totalAmountWithRoundUp.getAmountAsMicros() <= 0 || Strings.isNullOrEmpty(roundUpFunFund.getId())) {
			throw new IllegalStateException("This payment can not created a FunFund payment.");
		}

		Payment roundUpPayment = new Payment();
		roundUpPayment.setPayOnTimestamp(payOnTimestamp);
		roundUpPayment.setStatus(Payment.Status.INITIATED);
		// Example: a total of 10,250,000 with a pre-round-up amount of 10,000,000 micros gives
		// 250,000. When the two are equal, the difference is 0, isValid below rejects the child,
		// and the method throws.
		roundUpPayment.setPreRoundUpAmount(new Money(totalAmountWithRoundUp.getAmountAsMicros() - preRoundUpAmount.getAmountAsMicros()));
		roundUpPayment.setParentFundingPayment(this);
		roundUpPayment.setOwningAccount(this.owningAccount);
		// Source equal to owner, plus payToFunFund, is exactly the pattern isFunFundPayment tests.
		roundUpPayment.setSourceDotComAccount(this.owningAccount);
		roundUpPayment.setPayToFunFund(this.roundUpFunFund);
		roundUpPayment.setPaymentGenerator(Generator.SYSTEM);

		if (roundUpPayment.isValid()) {
			return roundUpPayment;
		}
		else {
			throw new IllegalStateException("Tried to build Fun Fund payment but it wasn't valid.");
		}
	}

	/**
	 * Checks only that the owner has an id and that a split rule with an id is set. owningAccount
	 * itself must be non-null, because its id is read first. It does not run isBillFundingPayment,
	 * so no source account is required.
	 */
	public boolean validForBillFundingPayment() {
		if (Strings.isNullOrEmpty(this.owningAccount.getId())) {
			return false;
		}
		else if (this.payToSplitRule == null || Strings.isNullOrEmpty(this.payToSplitRule.getId())) {
			return false;
		}
		return true;
	}

	/**
	 * Reverses this payment toward its source account for the same pre-round-up amount and links
	 * the original through sourcePayment. It sets no owner or pay-on timestamp and does not call
	 * isValid, so a caller that needs isValid to pass has to set both first.
	 */
	public Payment generateRefundPayment() {
		Payment refundPayment = new Payment();
		refundPayment.setPreRoundUpAmount(this.getPreRoundUpAmount());
		refundPayment.setPayToDotComAccount(this.sourceDotComAccount);
		refundPayment.setSourcePayment(this);
		refundPayment.setStatus(Status.INITIATED);
		refundPayment.setPaymentGenerator(Generator.SYSTEM);
		refundPayment.setPaymentType(Type.REFUND_TO_CUSTOMER);
		return refundPayment;
	}

	/**
	 * Builds the leg from the owner's account to the bill. The child moves preRoundUpAmount to
	 * payToSplitRule and payToFundingPlan and has this payment as its parent. This payment must be
	 * a funding payment, and payToSplitRule must be non-null with an id, or the method throws. No
	 * payment type is set on the child.
	 */
	public Payment spawnBillFundingPayment() {
		if (!this.isFundingPayment() || Strings.isNullOrEmpty(this.payToSplitRule.getId())) {
			throw new IllegalStateException("This payment can not created a Bill funding payment.");
		}

		Payment billFundingPayment = new Payment();
		billFundingPayment.setPayOnTimestamp(payOnTimestamp);
		billFundingPayment.setStatus(Payment.Status.INITIATED);
		billFundingPayment.setPreRoundUpAmount(preRoundUpAmount);
		billFundingPayment.setParentFundingPayment(this);
		billFundingPayment.setOwningAccount(this.owningAccount);
		billFundingPayment.setSourceDotComAccount(this.owningAccount);
		billFundingPayment.setPayToSplitRule(payToSplitRule);
		billFundingPayment.setPayToFundingPlan(this.payToFundingPlan);
		billFundingPayment.setPaymentGenerator(Generator.SYSTEM);

		if (billFundingPayment.isValid()) {
			return billFundingPayment;
		}
		else {
			throw new IllegalStateException("Tried to build Bill funding payment but it wasn't valid.");
		}
	}

	/**
	 * Checks run in a fixed order; the first failure logs its reason and returns false, though the
	 * type predicates called here also log their own reasons. A pay-on timestamp at epoch
	 * millisecond 0 counts as missing, and a negative amount passes the non-zero rule. After the
	 * owner check, at least one type predicate must hold, and satisfyOnlyOnePaymentType must then
	 * find exactly one.
	 */
	public boolean isValid() {

		if (payOnTimestamp == null || payOnTimestamp.getMillis() == 0) {
			LOG.error("All payments must have a payOnTimestamp");
			return false;
		}
		else if (status == null) {
			LOG.error("All payments must have a status.");
			return false;
		}
		else if (preRoundUpAmount == null || preRoundUpAmount.getAmountAsMicros() == 0) {
			LOG.error("All payments must have a non-zero amount");
			return false;
		}
		else if (owningAccount == null || Strings.isNullOrEmpty(owningAccount.getId())) {
			LOG.error("All payments must have an owning account that has been created.");
			return false;
		}
		else if (!this.isFundingPayment() && !this.isPayoutPayment() && !this.isBillPayment()
				&& !this.isBillFundingPayment() && !this.isFunFundPayment() && !this.isP2pPayment()) {
			LOG.error("Payments must have an explicitly known type.");
			return false;
		}
		else if (!this.satisfyOnlyOnePaymentType()) {
			LOG.error("Payments cannot have conflicting properties.");
			return false;
		}
		return true;
	}

	/**
	 * Counts the type patterns that hold and accepts a count of exactly 1. Bill funding and fun
	 * fund are counted only when the funding pattern fails, so a payment with a source instrument,
	 * a source account equal to the owner and a split rule counts once as funding rather than
	 * twice. Example: a P2P send that also has a payToInstrument with an id matches both P2P and
	 * payout, is logged with a count of 2, and is rejected.
	 */
	private boolean satisfyOnlyOnePaymentType() {

		int amountTrue = 0;
		if (this.isFundingPayment()) {
			amountTrue++;
		}
		else {
			if (this.isBillFundingPayment()) amountTrue++;
			if (this.isFunFundPayment()) amountTrue++;
		}

		if (this.isBillPayment()) amountTrue++;
		if (this.isP2pPayment()) amountTrue++;
		if (this.isPayoutPayment()) amountTrue++;

		if (amountTrue == 1) {
			return true;
		}
		else {
			LOG.error("Payment satisfied " + amountTrue + " payment types.");
			return false;
		}
	}

	/**
	 * Pattern for money moving from the owner's own account into a fun fund. Source and owner must
	 * both have ids and be the same account, and payToFunFund must have an id.
	 */
	public boolean isFunFundPayment() {
		if (sourceDotComAccount == null || Strings.isNullOrEmpty(this.sourceDotComAccount.getId())) {
			LOG.error("Payments to fun funds must have a source DotCom account.");
			return false;
		}
		else if (owningAccount == null || Strings.isNullOrEmpty(this.owningAccount.getId())) {
			LOG.error("Payments to funFunds must have an owning DotCom account.");
			return false;
		}
		else if (!this.owningAccount.getId().equals(this.sourceDotComAccount.getId())) {
			LOG.error("The owning account must match the source account for payments to FunFunds.");
			return false;
		}
		else if (payToFunFund == null || Strings.isNullOrEmpty(payToFunFund.getId())) {
			LOG.error("The payment must be allocated to a particular funFund.");
			return false;
		}
		return true;
	}

	/**
	 * Pattern for money moving from the owner's account toward a bill. A split rule or a funding
	 * plan with an id is enough as the target, and the source account must be the owner.
	 */
	public boolean isBillFundingPayment() {
		if (((payToSplitRule == null || Strings.isNullOrEmpty(payToSplitRule.getId())) &&
				(payToFundingPlan == null || Strings.isNullOrEmpty(payToFundingPlan.getId())))) {
			LOG.error("Bill funding payments must have a payToSplitRule or a payTo bill denoted.");
			return false;
		}
		else if (sourceDotComAccount == null || Strings.isNullOrEmpty(sourceDotComAccount.getId())) {
			LOG.error("Bill funding payments must have a source DotCom account.");
			return false;
		}
		else if (owningAccount == null || Strings.isNullOrEmpty(owningAccount.getId())) {
			LOG.error("Bill funding payments must have an owningAccount.");
			return false;
		}
		else if (!owningAccount.getId().equals(sourceDotComAccount.getId())) {
			LOG.error("For a bill funding payment, the source DotCom account must match the owning DotCom account.");
			return false;
		}
		return true;
	}

	/**
	 * Pattern for paying a biller: a funding instance with an id, a non-empty pay-to name and memo
	 * line, and a valid pay-to address. It reads no account fields at all.
	 */
	public boolean isBillPayment() {
		if (payToFundingInstance == null || Strings.isNullOrEmpty(payToFundingInstance.getId())) {
			LOG.error("Bill payments must denote which funding instance it is paying.");
			return false;
		}
		else if (Strings.isNullOrEmpty(payToName)) {
			LOG.error("The pay to name cannot be null for a Bill payment.");
			return false;
		}
		else if (!payToAddress.isValid()) {
			LOG.error("The pay to address must be valid for a Bill payment.");
			return false;
		}
		else if (Strings.isNullOrEmpty(payToMemoLine)) {
			LOG.error("The pay to memo line cannot be null for a Bill payment.");
			return false;
		}
		return true;
	}

	/**
	 * Pattern for money drawn from an external instrument. The source instrument and the owner
	 * must both have ids. A pay-to account is demanded only when a split rule is set, and any
	 * pay-to account that is present must be the owner. So an instrument with an owner and nothing
	 * else already passes.
	 */
	public boolean isFundingPayment() {
		if (sourceInstrument == null || Strings.isNullOrEmpty(sourceInstrument.getId())) {
			LOG.error("A funding payment must have a source instrument ID.");
			return false;
		}
		else if ((payToDotComAccount == null || Strings.isNullOrEmpty(payToDotComAccount.getId()))
				&& payToSplitRule != null) {
			LOG.error("A funding payment must have a payToDotComAccount.");
			return false;
		}
		else if (owningAccount == null || Strings.isNullOrEmpty(owningAccount.getId())) {
			LOG.error("A funding payment must have an owning account.");
			return false;
		}
		else if (payToDotComAccount != null && !owningAccount.getId().equals(payToDotComAccount.getId())) {
			LOG.error("A funding payment payToDotCom account must be equal to the owning account.");
			return false;
		}
		return true;
	}

	/**
	 * Pattern for paying out from the owner's account to an instrument. Source and owner must be
	 * the same account with ids, and payToInstrument must have an id.
	 */
	public boolean isPayoutPayment() {
		if (sourceDotComAccount == null || Strings.isNullOrEmpty(sourceDotComAccount.getId())) {
			LOG.error("A payout payment must have a source DotCom account.");
			return false;
		}
		else if (owningAccount == null || Strings.isNullOrEmpty(owningAccount.getId())) {
			LOG.error("A payout payment must have an owning account.");
			return false;
		}
		else if (!sourceDotComAccount.getId().equals(owningAccount.getId())) {
			LOG.error("A payout payment source Account must match the owning account.");
			return false;
		}
		else if (payToInstrument == null || Strings.isNullOrEmpty(payToInstrument.getId())) {
			LOG.error("A payout payment pay to Instrument must exist.");
			return false;
		}
		return true;
	}

	/**
	 * The two invitation branches accept an invitation side identified by email, phone number or
	 * to-account id, with the account on the other side equal to the owner. Otherwise both
	 * accounts need ids and one of them must be the owner. owningAccount must be non-null whenever
	 * a branch reaches its final id comparison.
	 */
	public boolean isP2pPayment() {
		/**
		 * Here are the possible patterns for a P2P payment
		 * SendMoney: Account --> UnregisteredUser || RegisteredUser (via BH Account)
		 * RequestMoney: Account --> UnregisteredUser || RegisteredUser (via BH Account)
		 * P2PFunding from Register User: RegisteredUser (via BH Account) --> Account
		 */
		if (payToInvitation != null
				&& (!Strings.isNullOrEmpty(payToInvitation.getEmail())
						|| !Strings.isNullOrEmpty(payToInvitation.getPhoneNumber())
						|| payToInvitation.getToAccount() != null && !Strings.isNullOrEmpty(payToInvitation.getToAccount().getId()))
				&& sourceDotComAccount != null && !Strings.isNullOrEmpty(sourceDotComAccount.getId())
				&& sourceDotComAccount.getId().equals(owningAccount.getId())) {
			return true;
		}
		else if (sourceInvitation != null
				&& (!Strings.isNullOrEmpty(sourceInvitation.getEmail())
						|| !Strings.isNullOrEmpty(sourceInvitation.getPhoneNumber())
						|| sourceInvitation.getToAccount() != null && !Strings.isNullOrEmpty(sourceInvitation.getToAccount().getId()))
				&& payToDotComAccount != null && !Strings.isNullOrEmpty(payToDotComAccount.getId())
				&& payToDotComAccount.getId().equals(owningAccount.getId())) {
			return true;
		}
		else if (payToDotComAccount == null || Strings.isNullOrEmpty(payToDotComAccount.getId())) {
			LOG.error("A P2P push payment must have a payToDotCom account.");
			return false;
		}
		else if (sourceDotComAccount == null || Strings.isNullOrEmpty(sourceDotComAccount.getId())) {
			LOG.error("There must be a source DotCom account for P2P payments.");
			return false;
		}
		else if (!payToDotComAccount.getId().equals(owningAccount.getId())
				&& !sourceDotComAccount.getId().equals(owningAccount.getId())) {
			LOG.error("Either the source or the destination account must equal the owning account.");
			return false;
		}
		return true;
	}

	/**
	 * True whenever the source account is the owner, whether or not a pay-to invitation is set;
	 * the second branch does not look at the pay-to side. When a source account is set,
	 * owningAccount must be non-null, and the source id must be non-null for the second branch.
	 */
	public boolean isP2PSendPayment() {
		if (payToInvitation != null
				&& (!Strings.isNullOrEmpty(payToInvitation.getEmail())
						|| !Strings.isNullOrEmpty(payToInvitation.getPhoneNumber())
						|| payToInvitation.getToAccount() != null && !Strings.isNullOrEmpty(payToInvitation.getToAccount().getId()))
				&& sourceDotComAccount != null && !Strings.isNullOrEmpty(sourceDotComAccount.getId())
				&& sourceDotComAccount.getId().equals(owningAccount.getId())) {
			return true;
		}
		else if (sourceDotComAccount != null && sourceDotComAccount.getId().equals(owningAccount.getId())) {
			return true;
		}
		return false;
	}

	/**
	 * Orika's mapAsList maps each element into a new Payment and keeps the list order.
	 */
	public static List <Payment> fromDbObjectList (List<PaymentDbObject> fromList) {
		return DB_MAPPER.mapAsList(fromList, Payment.class);
	}

	public static List <PaymentDto> toDtoList (List<Payment> payments) {
		return DTO_MAPPER.mapAsList(payments, PaymentDto.class);
	}

	public PaymentDto toDtoObject () {
		return DTO_MAPPER.map(this, PaymentDto.class);
	}

	public static Payment fromDtoObject (PaymentDto dtoObj) {
		return DTO_MAPPER.map(dtoObj, Payment.class);
	}

	/**
	 * The field mapping is whatever DB_MAPPER defines; nothing is checked or validated here.
	 */
	public static Payment fromDbObject (PaymentDbObject fromPayment) {
		return DB_MAPPER.map(fromPayment, Payment.class);
	}

	public PaymentDbObject toDbObject () {
		return DB_MAPPER.map(this, PaymentDbObject.class);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DateTime getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(DateTime createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	/**
	 * This timestamp dates every AccountActivityDto built in this class.
	 */
	public DateTime getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	public void setUpdatedTimestamp(DateTime updatedTimeatmp) {
		this.updatedTimestamp = updatedTimeatmp;
	}

	public DateTime getPayOnTimestamp() {
		return payOnTimestamp;
	}

	public void setPayOnTimestamp(DateTime payOnTimestamp) {
		this.payOnTimestamp = payOnTimestamp;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Money getPreRoundUpAmount() {
		return preRoundUpAmount;
	}

	public void setPreRoundUpAmount(Money preRoundUpAmount) {
		this.preRoundUpAmount = preRoundUpAmount;
	}

	public Payment getParentFundingPayment() {
		return parentfundingPayment;
	}

	public void setParentFundingPayment(Payment fundingPayment) {
		this.parentfundingPayment = fundingPayment;
	}

	public Set<PaymentEvent> getPaymentEvents() {
		return paymentEvents;
	}

	/**
	 * Recreates the set if setPaymentEvents left it null. The HashSet drops an event equal to one
	 * it already holds.
	 */
	public void addPaymentEvent(PaymentEvent paymentEvent) {
		if (paymentEvents == null) {
			paymentEvents = new HashSet<PaymentEvent>();
		}
		paymentEvents.add(paymentEvent);
	}

	/**
	 * Stores the given set itself, so later add calls also change the caller's set.
	 */
	public void setPaymentEvents(Set<PaymentEvent> paymentEvents) {
		this.paymentEvents = paymentEvents;
	}

	public Account getOwningAccount() {
		return owningAccount;
	}

	public void setOwningAccount(Account owningAccount) {
		this.owningAccount = owningAccount;
	}

	public FundingInstance getPayToFundingInstance() {
		return payToFundingInstance;
	}

	public void setPayToFundingInstance(FundingInstance payToFundingInstance) {
		this.payToFundingInstance = payToFundingInstance;
	}

	public SplitRule getPayToSplitRule() {
		return payToSplitRule;
	}

	public void setPayToSplitRule(SplitRule payToSplitRule) {
		this.payToSplitRule = payToSplitRule;
	}

	public FundingPlan getPayToFundingPlan() {
		return payToFundingPlan;
	}

	public void setPayToFundingPlan(FundingPlan payToFundingPlan) {
		this.payToFundingPlan = payToFundingPlan;
	}

	public Account getPayToDotComAccount() {
		return payToDotComAccount;
	}

	public void setPayToDotComAccount(Account payToDotComAccount) {
		this.payToDotComAccount = payToDotComAccount;
	}

	public Instrument getPayToInstrument() {
		return payToInstrument;
	}

	public void setPayToInstrument(Instrument payToInstrument) {
		this.payToInstrument = payToInstrument;
	}

	public String getPayToName() {
		return payToName;
	}

	public void setPayToName(String payToName) {
		this.payToName = payToName;
	}

	public Address getPayToAddress() {
		return payToAddress;
	}

	public void setPayToAddress(Address payToAddress) {
		this.payToAddress = payToAddress;
	}

	public String getPayToMemoLine() {
		return payToMemoLine;
	}

	public void setPayToMemoLine(String payToMemoLine) {
		this.payToMemoLine = payToMemoLine;
	}

	public Invitation getPayToInvitation() {
		return payToInvitation;
	}

	public void setPayToInvitation(Invitation payToInvitation) {
		this.payToInvitation = payToInvitation;
	}

	public Payment getPayToPayment() {
		return payToPayment;
	}

	public void setPayToPayment(Payment payToPayment) {
		this.payToPayment = payToPayment;
	}

	public Account getSourceDotComAccount() {
		return sourceDotComAccount;
	}

	public void setSourceDotComAccount(Account sourceDotComAccount) {
		this.sourceDotComAccount = sourceDotComAccount;
	}

	public Instrument getSourceInstrument() {
		return sourceInstrument;
	}

	public void setSourceInstrument(Instrument sourceInstrument) {
		this.sourceInstrument = sourceInstrument;
	}

	public Invitation getSourceInvitation() {
		return sourceInvitation;
	}

	public void setSourceInvitation(Invitation sourceInvitation) {
		this.sourceInvitation = sourceInvitation;
	}

	public Payment getSourcePayment() {
		return sourcePayment;
	}

	public void setSourcePayment(Payment sourcePayment) {
		this.sourcePayment = sourcePayment;
	}
	
	public List<Payment> getSourcePayments() {
		return sourcePayments;
	}
	
	public void setSourcePayments(List<Payment> sourcePayments) {
		this.sourcePayments = sourcePayments;
	}
	
	/**
	 * Creates the list on first use, and duplicate payments are kept.
	 */
	public void addSourcePayment(Payment payment) {
		if(this.sourcePayments == null) {
			this.sourcePayments = new ArrayList<Payment>();
		}
		this.sourcePayments.add(payment);
	}

	public FunFund getPayToFunFund() {
		return payToFunFund;
	}

	public void setPayToFunFund(FunFund payToFunFund) {
		this.payToFunFund = payToFunFund;
	}

	public FunFund getRoundUpFunFund() {
		return roundUpFunFund;
	}

	public void setRoundUpFunFund(FunFund roundUpFunFund) {
		this.roundUpFunFund = roundUpFunFund;
	}

	public Money getTotalAmountWithRoundUp() {
		return totalAmountWithRoundUp;
	}

	public void setTotalAmountWithRoundUp(Money totalAmountWithRoundUp) {
		this.totalAmountWithRoundUp = totalAmountWithRoundUp;
	}

	public ApprovalStatus getSourceBHAccountApprovalStatus() {
		return sourceBHAccountApprovalStatus;
	}

	public void setSourceBHAccountApprovalStatus(ApprovalStatus sourceBHAccountApprovalStatus) {
		this.sourceBHAccountApprovalStatus = sourceBHAccountApprovalStatus;
	}

	public ApprovalStatus getPayToBHAccountApprovalStatus() {
		return payToBHAccountApprovalStatus;
	}

	public void setPayToBHAccountApprovalStatus(ApprovalStatus payToBHAccountApprovalStatus) {
		this.payToBHAccountApprovalStatus = payToBHAccountApprovalStatus;
	}

	public Boolean getRecurrMonthly() {
		return recurrMonthly;
	}

	public void setRecurrMonthly(Boolean recurrMonthly) {
		this.recurrMonthly = recurrMonthly;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	public String getEncryptedVendorQueryEndpoint() {
		return encryptedVendorQueryEndpoint;
	}

	public void setEncryptedVendorQueryEndpoint(String vendorQueryEndpoint) {
		this.encryptedVendorQueryEndpoint = vendorQueryEndpoint;
	}

	public Payment getParentfundingPayment() {
		return parentfundingPayment;
	}

	public void setParentfundingPayment(Payment parentfundingPayment) {
		this.parentfundingPayment = parentfundingPayment;
	}

	public Money getFee() {
		return fee;
	}

	public void setFee(Money fee) {
		this.fee = fee;
	}

	public CouponResult getCoupon() {
		return coupon;
	}

	public void setCoupon(CouponResult coupon) {
		this.coupon = coupon;
	}

	/**
	 * newPaymentEvents must be non-null, because addAll is called on it. Events equal to ones
	 * already held are dropped.
	 */
	public void addPaymentEvents(Set<PaymentEvent> newPaymentEvents) {
		if (paymentEvents == null) {
			paymentEvents = new HashSet<PaymentEvent>();
		}
		paymentEvents.addAll(newPaymentEvents);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	/**
	 * Builds a positive FUNDING_PMT entry titled with the source instrument's display name, so
	 * sourceInstrument must be set.
	 */
	public AccountActivityDto convertToFundingAccountActivity(String accountId) {

		AccountActivityDto accountActivity = new AccountActivityDto();
		accountActivity.setAmount(DTO_MAPPER.map(preRoundUpAmount, Amount.class));
		accountActivity.setDate(updatedTimestamp);
		accountActivity.setType(AccountActivityDto.Type.FUNDING_PMT);
		accountActivity.setTitle("Funding payment from " + sourceInstrument.getDisplayName());
		return accountActivity;
	}

	/**
	 * Builds a positive PROMO entry titled with the coupon code, so coupon must be set.
	 */
	public AccountActivityDto convertToPromoAccountActivity() {

		AccountActivityDto accountActivity = new AccountActivityDto();
		accountActivity.setAmount(DTO_MAPPER.map(preRoundUpAmount, Amount.class));
		accountActivity.setDate(updatedTimestamp);
		accountActivity.setType(AccountActivityDto.Type.PROMO);
		accountActivity.setTitle("Promotion code: " + coupon.getCouponCode());
		return accountActivity;
	}

	public Generator getPaymentGenerator() {
		return paymentGenerator;
	}

	public void setPaymentGenerator(Generator paymentGenerator) {
		this.paymentGenerator = paymentGenerator;
	}

	public Type getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(Type paymentType) {
		this.paymentType = paymentType;
	}

	/**
	 * Combines the fields with the usual multiply-by-31 scheme, counting a null field as 0. The
	 * parent, pay-to and source payments add only their id's hash, which keeps hashing from
	 * descending into those payments' own fields and links.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((coupon == null) ? 0 : coupon.hashCode());
		result = prime * result + ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
		result = prime * result + ((encryptedVendorQueryEndpoint == null) ? 0 : encryptedVendorQueryEndpoint.hashCode());
		result = prime * result + ((failureReason == null) ? 0 : failureReason.hashCode());
		result = prime * result + ((fee == null) ? 0 : fee.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
		result = prime * result + ((notification == null) ? 0 : notification.hashCode());
		result = prime * result + ((owningAccount == null) ? 0 : owningAccount.hashCode());
		// A linked payment without an id contributes 0, the same as having no linked payment.
		result = prime * result + ((parentfundingPayment == null) ? 0 : parentfundingPayment.getId() == null ? 0 : parentfundingPayment.getId().hashCode());
		result = prime * result + ((payOnTimestamp == null) ? 0 : payOnTimestamp.hashCode());
		result = prime * result + ((payToAddress == null) ? 0 : payToAddress.hashCode());
		result = prime * result + ((payToBHAccountApprovalStatus == null) ? 0 : payToBHAccountApprovalStatus.hashCode());
		result = prime * result + ((payToDotComAccount == null) ? 0 : payToDotComAccount.hashCode());
		result = prime * result + ((payToFunFund == null) ? 0 : payToFunFund.hashCode());
		result = prime * result + ((payToFundingInstance == null) ? 0 : payToFundingInstance.hashCode());
		result = prime * result + ((payToFundingPlan == null) ? 0 : payToFundingPlan.hashCode());
		result = prime * result + ((payToInstrument == null) ? 0 : payToInstrument.hashCode());
		result = prime * result + ((payToInvitation == null) ? 0 : payToInvitation.hashCode());
		result = prime * result + ((payToMemoLine == null) ? 0 : payToMemoLine.hashCode());
		result = prime * result + ((payToName == null) ? 0 : payToName.hashCode());
		result = prime * result + ((payToPayment == null) ? 0 : payToPayment.getId() == null ? 0 : payToPayment.getId().hashCode());
		result = prime * result + ((payToSplitRule == null) ? 0 : payToSplitRule.hashCode());
		result = prime * result + ((paymentEvents == null) ? 0 : paymentEvents.hashCode());
		result = prime * result + ((paymentGenerator == null) ? 0 : paymentGenerator.hashCode());
		result = prime * result + ((paymentType == null) ? 0 : paymentType.hashCode());
		result = prime * result + ((preRoundUpAmount == null) ? 0 : preRoundUpAmount.hashCode());
		result = prime * result + ((recurrMonthly == null) ? 0 : recurrMonthly.hashCode());
		result = prime * result + ((roundUpFunFund == null) ? 0 : roundUpFunFund.hashCode());
		result = prime * result + ((sourceBHAccountApprovalStatus == null) ? 0 : sourceBHAccountApprovalStatus.hashCode());
		result = prime * result + ((sourceDotComAccount == null) ? 0 : sourceDotComAccount.hashCode());
		result = prime * result + ((sourceInstrument == null) ? 0 : sourceInstrument.hashCode());
		result = prime * result + ((sourceInvitation == null) ? 0 : sourceInvitation.hashCode());
		result = prime * result + ((sourcePayment == null) ? 0 : sourcePayment.getId() == null ? 0 : sourcePayment.getId().hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + ((totalAmountWithRoundUp == null) ? 0 : totalAmountWithRoundUp.hashCode());
		result = prime * result + ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
		return result;
	}

	/**
	 * Compares the same fields hashCode combines, one by one, and returns false at the first
	 * difference. Enum fields are compared with ==, and linked payments are compared by id only.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		// Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
		// plain Payment.
		if (getClass() != obj.getClass()){
			return false;
		}
		Payment other = (Payment) obj;
		if (coupon == null) {
			if (other.coupon != null){
				return false;
			}
		}
		else if (!coupon.equals(other.coupon)){
			return false;
		}
		if (createdTimestamp == null) {
			if (other.createdTimestamp != null){
				return false;
			}
		}
		else if (!createdTimestamp.equals(other.createdTimestamp)){
			return false;
		}
		if (encryptedVendorQueryEndpoint == null) {
			if (other.encryptedVendorQueryEndpoint != null){
				return false;
			}
		}
		else if (!encryptedVendorQueryEndpoint.equals(other.encryptedVendorQueryEndpoint)){
			return false;
		}
		if (failureReason == null) {
			if (other.failureReason != null){
				return false;
			}
		}
		else if (!failureReason.equals(other.failureReason)){
			return false;
		}
		if (fee == null) {
			if (other.fee != null){
				return false;
			}
		}
		else if (!fee.equals(other.fee)){
			return false;
		}
		if (id == null) {
			if (other.id != null){
				return false;
			}
		}
		else if (!id.equals(other.id)){
			return false;
		}
		if (imageUrl == null) {
			if (other.imageUrl != null){
				return false;
			}
		}
		else if (!imageUrl.equals(other.imageUrl)){
			return false;
		}
		if (notification == null) {
			if (other.notification != null){
				return false;
			}
		}
		else if (!notification.equals(other.notification)){
			return false;
		}
		if (owningAccount == null) {
			if (other.owningAccount != null){
				return false;
			}
		}
		else if (!owningAccount.equals(other.owningAccount)){
			return false;
		}
		if (parentfundingPayment == null) {
			if (other.parentfundingPayment != null){
				return false;
			}
		}
		else if (parentfundingPayment.getId() == null) {
			if (other.parentfundingPayment != null){
				return false;
			}
		}
		else if (other.parentfundingPayment == null || !parentfundingPayment.getId().equals(other.parentfundingPayment.getId())){
			return false;
		}
		if (payOnTimestamp == null) {
			if (other.payOnTimestamp != null){
				return false;
			}
		}
		else if (!payOnTimestamp.equals(other.payOnTimestamp)){
			return false;
		}
		if (payToAddress == null) {
			if (other.payToAddress != null){
				return false;
			}
		}
		else if (!payToAddress.equals(other.payToAddress)){
			return false;
		}
		if (payToBHAccountApprovalStatus != other.payToBHAccountApprovalStatus){
			return false;
		}
		if (payToDotComAccount == null) {
			if (other.payToDotComAccount != null){
				return false;
			}
		}
		else if (!payToDotComAccount.equals(other.payToDotComAccount)){
			return false;
		}
		if (payToFunFund == null) {
			if (other.payToFunFund != null){
				return false;
			}
		}
		else if (!payToFunFund.equals(other.payToFunFund)){
			return false;
		}
		if (payToFundingInstance == null) {
			if (other.payToFundingInstance != null){
				return false;
			}
		}
		else if (!payToFundingInstance.equals(other.payToFundingInstance)){
			return false;
		}
		if (payToFundingPlan == null) {
			if (other.payToFundingPlan != null){
				return false;
			}
		}
		else if (!payToFundingPlan.equals(other.payToFundingPlan)){
			return false;
		}
		if (payToInstrument == null) {
			if (other.payToInstrument != null){
				return false;
			}
		}
		else if (!payToInstrument.equals(other.payToInstrument)){
			return false;
		}
		if (payToInvitation == null) {
			if (other.payToInvitation != null){
				return false;
			}
		}
		else if (!payToInvitation.equals(other.payToInvitation)){
			return false;
		}
		if (payToMemoLine == null) {
			if (other.payToMemoLine != null){
				return false;
			}
		}
		else if (!payToMemoLine.equals(other.payToMemoLine)){
			return false;
		}
		if (payToName == null) {
			if (other.payToName != null){
				return false;
			}
		}
		else if (!payToName.equals(other.payToName)){
			return false;
		}
		if (payToPayment == null) {
			if (other.payToPayment != null){
				return false;
			}
		}
		else if (payToPayment.getId() == null) {
			if (other.payToPayment == null || other.payToPayment.getId() != null){
				return false;
			}
		}
		else if (other.payToPayment == null || !payToPayment.getId().equals(other.getPayToPayment().getId())){
			return false;
		}
		if (payToSplitRule == null) {
			if (other.payToSplitRule != null){
				return false;
			}
		}
		else if (!payToSplitRule.equals(other.payToSplitRule)){
			return false;
		}
		if (paymentEvents == null) {
			if (other.paymentEvents != null){
				return false;
			}
		}
		else if (!paymentEvents.equals(other.paymentEvents)){
			return false;
		}
		if (paymentGenerator != other.paymentGenerator){
			return false;
		}
		if (paymentType != other.paymentType){
			return false;
		}
		if (preRoundUpAmount == null) {
			if (other.preRoundUpAmount != null){
				return false;
			}
		}
		else if (!preRoundUpAmount.equals(other.preRoundUpAmount)){
			return false;
		}
		if (recurrMonthly == null) {
			if (other.recurrMonthly != null){
				return false;
			}
		}
		else if (!recurrMonthly.equals(other.recurrMonthly)){
			return false;
		}
		if (roundUpFunFund == null) {
			if (other.roundUpFunFund != null){
				return false;
			}
		}
		else if (!roundUpFunFund.equals(other.roundUpFunFund)){
			return false;
		}
		if (sourceBHAccountApprovalStatus != other.sourceBHAccountApprovalStatus){
			return false;
		}
		if (sourceDotComAccount == null) {
			if (other.sourceDotComAccount != null){
				return false;
			}
		}
		else if (!sourceDotComAccount.equals(other.sourceDotComAccount)){
			return false;
		}
		if (sourceInstrument == null) {
			if (other.sourceInstrument != null){
				return false;
			}
		}
		else if (!sourceInstrument.equals(other.sourceInstrument)){
			return false;
		}
		if (sourceInvitation == null) {
			if (other.sourceInvitation != null){
				return false;
			}
		}
		else if (!sourceInvitation.equals(other.sourceInvitation)){
			return false;
		}
		if (sourcePayment == null) {
			if (other.sourcePayment != null){
				return false;
			}
		}
		else if (sourcePayment.getId() == null) {
			if (other.sourcePayment == null || other.sourcePayment.getId() != null){
				return false;
			}
		}
		else if (other.sourcePayment == null || !sourcePayment.getId().equals(other.sourcePayment.getId())){
			return false;
		}
		if (status != other.status){
			return false;
		}
		if (totalAmountWithRoundUp == null) {
			if (other.totalAmountWithRoundUp != null){
				return false;
			}
		}
		else if (!totalAmountWithRoundUp.equals(other.totalAmountWithRoundUp)){
			return false;
		}
		if (updatedTimestamp == null) {
			if (other.updatedTimestamp != null){
				return false;
			}
		}
		else if (!updatedTimestamp.equals(other.updatedTimestamp)){
			return false;
		}
		return true;
	}
}
