/*
 * Creates, reads and updates payments, handles peer-to-peer approval and decline, builds a merged
 * activity feed, and stores one image per payment in S3. Creation always runs through
 * createPaymentHelper: setPayToSplitRuleId resolves the caller's split rule from a funding plan,
 * setDefaults fills in owner, parties, approval statuses, timestamp and status, and setPaymentType
 * classifies the payment. The payment is then validated and routed to a funding, payout, send/bill
 * or plain branch, and sendP2pNotifications runs last. Funding and payout branches pass saved
 * payments to alliedService or risePayService and persist the outcome through paymentService.
 * Approval paths read the payment, update the caller's side, settle or cancel it, and notify the
 * other party; request errors mostly surface as WebApplicationException with an HTTP status.
 */
package com.fenrovex.payment.service.impl;

import com.fenrovex.aws.s3.S3Interface;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.FundingPlanDbService;
import com.fenrovex.db.service.InstrumentDbService;
import com.fenrovex.db.service.PaymentDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.domain.dto.AccountActivityDto;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.integration.dragnet.DragnetServiceImpl;
import com.fenrovex.integration.risepay.service.RisePayService;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.payment.service.PaymentService;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.joda.time.DateTime;

/**
 * Every field is final and set in the constructor, so an instance keeps no per-request state
 * between calls.
 */
public class PaymentServiceImpl implements PaymentService {

	/**
	 * Persistence layer for payments. It is a different type from the PaymentService interface
	 * this class implements, even though the field has that name.
	 */
	private final PaymentDbService paymentService;
	private final AccountDbService accountService;
	private final AlliedService alliedService;
	private final RisePayService risePayService;
	private final InstrumentDbService instrumentService;
	private final FundingPlanDbService fundingPlanDbService;
	private final NotificationService notificationService;
	/**
	 * Built in the constructor rather than injected. Upload, delete and download all go through
	 * this single client.
	 */
	private final S3Interface s3Interface;
	/**
	 * Consulted only by approveP2p and approveIncomingP2p, before an approval is applied.
	 */
	private final DragnetServiceImpl dragnetService;

	@Inject
	public PaymentServiceImpl(PaymentDbService paymentService,
			AccountDbService accountService, AlliedService alliedService,
			RisePayService risePayService,
			InstrumentDbService instrumentService,
			FundingPlanDbService fundingPlanDbService,
			NotificationService notificationService,
			DragnetServiceImpl dragnetService) {
		super();
		this.paymentService = paymentService;
		this.accountService = accountService;
		this.alliedService = alliedService;
		this.risePayService = risePayService;
		this.instrumentService = instrumentService;
		this.fundingPlanDbService = fundingPlanDbService;
		this.notificationService = notificationService;
		// The bucket name is fixed here, so every instance reads and writes images in the same
		// bucket.
		this.s3Interface = new S3Interface("bh-payment-images");
		this.dragnetService = dragnetService;
	}

	/**
	 * The read is checked against the session; an UnauthorizedException from it becomes HTTP 401,
	 * and any other failure propagates unchanged.
	 */
	@Override
	public List<PaymentDto> getPayments(Session session, AccountDto accountDto) {
		try {
			final List<Payment> payments = this.paymentService
					.readPaymentsByAccountId(session.getSessionId(),
							accountDto.getId());
			final List<PaymentDto> dto = Payment.toDtoList(payments);
			return dto;
		} catch (UnauthorizedException e) {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
	}

	/**
	 * The lookup is scoped to the caller's account id. A missing payment, reported as
	 * EntityDoesNotExistException, becomes HTTP 404.
	 */
	@Override
	public PaymentDto getPayment(AccountDto accountDto, String paymentId) {
		try {
			final Payment payment = this.paymentService
					.readPaymentByPaymentId(accountDto.getId(), paymentId);
			return payment.toDtoObject();
		} catch (EntityDoesNotExistException e) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}

	/**
	 * Resolves an invitation to an existing account, trying email first, then phone, then the id
	 * of toAccount. The first non-empty field decides: if an email is present, the phone is never
	 * tried, even when the email lookup finds nothing. Returns null when no field is usable or the
	 * id lookup is absent.
	 */
	private Account retrieveAccountByInvitation(Invitation invite) {
		if ((!Strings.isNullOrEmpty(invite.getEmail()))) {
			return this.accountService.readAccountFromEmailAddress(invite
					.getEmail());
		} else if ((!Strings.isNullOrEmpty(invite.getPhoneNumber()))) {
			return this.accountService.readAccountFromPhoneNumber(invite
					.getPhoneNumber());
		} else if ((null != invite.getToAccount())
				&& (!Strings.isNullOrEmpty(invite.getToAccount().getId()))) {
			final Optional<Account> acct = this.accountService
					.readAccountFromId(invite.getToAccount().getId());
			// Guards against a null Optional as well as an absent one before calling get.
			if (null != acct && acct.isPresent()) {
				if (null != acct.orNull()) {
					return acct.get();
				}
			}
		}
		return null;
	}

	/**
	 * Mutates the payment in place, and the order of branches matters. Only the first matching
	 * case among pay-to invitation, source invitation, account-to-account P2P and pay-to
	 * instrument applies. The checks after that chain run independently and can overwrite the
	 * source that a branch chose.
	 */
	private void setDefaults(Account account, Payment originalPayment)
			throws NotificationServiceException {
		// The owner must be set first, because every later branch copies getOwningAccount into a
		// party slot.
		originalPayment.setOwningAccount(account);
		if (null == originalPayment.getPaymentGenerator()) {
			originalPayment.setPaymentGenerator(Payment.Generator.CUSTOMER);
		}

		// Money is being sent to an invitation. The owner becomes the payer and the invitee side
		// waits as PENDING until they act.
		if (null != originalPayment.getPayToInvitation()) {
			final Account invitationAccount = retrieveAccountByInvitation(originalPayment
					.getPayToInvitation());
			// When the invitee already has an account, linking it here lets updateP2pApproval
			// later match the approver by getToAccount().getId().
			if (null != invitationAccount) {
				originalPayment.getPayToInvitation().setToAccount(
						invitationAccount);
			}
			originalPayment.getPayToInvitation().setFromAccount(
					originalPayment.getOwningAccount());
			// we auto approve
			originalPayment.setSourceDotComAccount(originalPayment
					.getOwningAccount());
			originalPayment
					.setSourceBHAccountApprovalStatus(Payment.ApprovalStatus.APPROVED);
			originalPayment
					.setPayToBHAccountApprovalStatus(Payment.ApprovalStatus.PENDING);
			originalPayment.setStatus(Payment.Status.PENDING);
		} else if (null != originalPayment.getSourceInvitation()) {
			final Account invitationAccount = retrieveAccountByInvitation(originalPayment
					.getSourceInvitation());
			if (null != invitationAccount) {
				originalPayment.getSourceInvitation().setToAccount(
						invitationAccount);
			}
			originalPayment.getSourceInvitation().setFromAccount(
					originalPayment.getOwningAccount());
			// we auto approve
			originalPayment.setPayToDotComAccount(originalPayment
					.getOwningAccount());
			originalPayment
					.setPayToBHAccountApprovalStatus(Payment.ApprovalStatus.APPROVED);
			originalPayment
					.setSourceBHAccountApprovalStatus(Payment.ApprovalStatus.PENDING);
			originalPayment.setStatus(Payment.Status.PENDING);
		} else if ((null != originalPayment.getPayToDotComAccount()
				|| null != originalPayment.getSourceDotComAccount())
				&& originalPayment.getPayToSplitRule() == null
				&& originalPayment.getPayToFundingInstance() == null
				&& originalPayment.getPayToSplitRule() == null) {
			// Account-to-account P2P that targets no split rule or funding instance. The direction
			// depends on whether the pay-to account is the caller.
			originalPayment.setStatus(Payment.Status.PENDING);
			// Pay-to equal to the caller means a request. If no source id is supplied, neither
			// approval status is set in this branch.
			if (null != originalPayment.getPayToDotComAccount()
					&& originalPayment.getPayToDotComAccount().getId()
							.equals(account.getId())) {
				/**
				 * If we're requesting money, then we need a source account
				 * passed in so we can determine where to send the message.
				 * Also, we default the pay to status to approved. We also need
				 * to verify that the source account is in our system
				 */
				if (null != originalPayment.getSourceDotComAccount()
						&& !Strings.isNullOrEmpty(originalPayment
								.getSourceDotComAccount().getId())) {
					originalPayment
							.setPayToBHAccountApprovalStatus(Payment.ApprovalStatus.APPROVED);
					originalPayment
							.setSourceBHAccountApprovalStatus(Payment.ApprovalStatus.PENDING);
					// need to verify that we have the account.
					final Account source = this.accountService
							.readAccountFromId(
									originalPayment.getSourceDotComAccount()
											.getId()).orNull();
					// A source id that does not resolve to a stored account rejects the request
					// with 400 before anything is saved.
					if (null == source) {
						throw new WebApplicationException(
								Response.Status.BAD_REQUEST);
					}
				}
			} else {
				/**
				 * If we're sending money, we need the destination account, and
				 * then we send the authorization if the destination account
				 * wants to receive it.
				 */
				if (null == originalPayment.getSourceDotComAccount()
						|| Strings.isNullOrEmpty(originalPayment
								.getSourceDotComAccount().getId())) {
					// With no source given, the caller pays from their own account, so their side
					// is APPROVED and the recipient's side is PENDING.
					originalPayment.setSourceDotComAccount(originalPayment
							.getOwningAccount());
					originalPayment
							.setSourceBHAccountApprovalStatus(Payment.ApprovalStatus.APPROVED);
					originalPayment
							.setPayToBHAccountApprovalStatus(Payment.ApprovalStatus.PENDING);
				} else {
					// A source other than the caller was named. Only the status is set here, and
					// pay-to falls back to the owner when it is absent.
					originalPayment.setStatus(Payment.Status.PENDING);
					if (null == originalPayment.getPayToDotComAccount()) {
						originalPayment
								.setPayToDotComAccount(originalPayment
										.getOwningAccount());
					}
				}
			}
		} else if (null != originalPayment.getPayToInstrument()
				&& !Strings.isNullOrEmpty(originalPayment.getPayToInstrument()
						.getId())) {
			// paying out to an instrument draws from our own account
			originalPayment.setSourceDotComAccount(originalPayment
					.getOwningAccount());
		}

		// Funding from an instrument with no destination becomes a top-up of the owner's own
		// account. This is skipped when a split rule is the target.
		if (null != originalPayment.getSourceInstrument()
				&& !Strings.isNullOrEmpty(originalPayment.getSourceInstrument()
						.getId())) {
			if (null == originalPayment.getPayToDotComAccount()
					&& null == originalPayment.getPayToSplitRule()) {
				originalPayment.setPayToDotComAccount(originalPayment
						.getOwningAccount());
			}
		}

		// Paying a split rule draws from the owner's account. This overwrites any source chosen by
		// the branches above.
		if (null != originalPayment.getPayToSplitRule()
				&& !Strings.isNullOrEmpty(originalPayment.getPayToSplitRule()
						.getId())) {
			originalPayment.setSourceDotComAccount(originalPayment
					.getOwningAccount());
		}

		// Paying a funding plan also draws from the owner's account. This likewise overwrites an
		// earlier source.
		if (null != originalPayment.getPayToFundingPlan()
				&& !Strings
						.isNullOrEmpty(originalPayment.getPayToFundingPlan()
								.getId())) {
			originalPayment.setSourceDotComAccount(originalPayment
					.getOwningAccount());
		}

		// A missing pay-on time defaults to the current UTC time.
		if (null == originalPayment.getPayOnTimestamp()) {
			originalPayment.setPayOnTimestamp(DateTimeUtil.nowUtc());
		}

		// INITIATED applies only when no branch above set a status. For example, a payout matched
		// only the instrument branch, which sets no status, so it ends up INITIATED, while every
		// P2P branch has already set PENDING.
		if (null == originalPayment.getStatus()) {
			originalPayment.setStatus(Payment.Status.INITIATED);
		}

	}

	/**
	 * Picks the recipient and message using the same branch order as setDefaults. A known account
	 * gets an in-app message with Accept/Pay and Decline buttons. An unregistered invitee gets an
	 * email or text invite instead. Whatever notification results, possibly null, is stored on the
	 * payment and saved.
	 */
	private void sendP2pNotifications(Payment originalPayment, Account account) {

		// Both endpoints embed the payment id, so this must run after the payment has been
		// persisted. That is why createPaymentHelper calls it last.
		final String approveEndpoint = "/payments/approveP2P/"
				+ originalPayment.getId();
		final String declineEndpoint = "/payments/declineP2P/"
				+ originalPayment.getId();

		// PUSH plus TEXT is used only when money is sent to another registered account. Every
		// other sendMessage call here passes TEXT alone.
		final List<NotificationService.sendMethod> notificationList = Lists.newArrayList(
				NotificationService.sendMethod.PUSH, NotificationService.sendMethod.TEXT);
		Notification n = null;
		if (null != originalPayment.getPayToInvitation()) {
			// the is money coming to the user
			final ButtonDbObject acceptButton = ButtonDbObject.makeButton(
					ButtonDbObject.Type.GOOD, "Accept", approveEndpoint,
					ButtonDbObject.HttpVerb.POST);
			final ButtonDbObject declineButton = ButtonDbObject.makeButton(
					ButtonDbObject.Type.BAD, "Decline", declineEndpoint,
					ButtonDbObject.HttpVerb.POST);

			final Account invitationAccount = originalPayment
					.getPayToInvitation().getToAccount();
			// This account was attached by setDefaults when the invitation matched an existing
			// user.
			if (null != invitationAccount) {
				final String name = originalPayment.getOwningAccount()
						.getFirstNameLastName();
				final String textMessage = "Incoming! " + name
						+ " has sent a request to exchange money with you in dotcom.";
				n = this.notificationService.sendMessage(invitationAccount,
						"Money!", textMessage,
						Lists.newArrayList(NotificationService.sendMethod.TEXT), acceptButton,
						declineButton);
			} else if (!Strings.isNullOrEmpty(originalPayment
					.getPayToInvitation().getEmail())) {
				final String emailAddress = originalPayment
						.getPayToInvitation().getEmail();
				// Invite failures are swallowed, so a failed email or text does not abort a create
				// whose payment is already saved.
				try {
					this.notificationService.sendEmailInvite(
							emailAddress,
							"You have money!",
							new StringBuilder()
									.append(account.getFirstNameLastName())
									.append(" has sent you money! Signup for DotCom and claim your money. ")
									.append("\nhttp://www.payapp.example")
									.append("\n- Your friends at DotCom")
									.toString());
				} catch (final NotificationServiceException e) {
					// intentionally left empty
				}
			} else if (!Strings.isNullOrEmpty(originalPayment
					.getPayToInvitation().getPhoneNumber())) {
				final String phoneNumber = originalPayment
						.getPayToInvitation().getPhoneNumber();
				try {
					this.notificationService
							.sendInvitationTextMessage(
									phoneNumber,
									"You have money! Signup for DotCom to claim it. http://www.payapp.example");
				} catch (final NotificationServiceException e) {
					// intentionally left empty
				}
			}
		} else if (null != originalPayment.getSourceInvitation()) {
			// the user is requesting money
			final ButtonDbObject acceptButton = ButtonDbObject.makeButton(
					ButtonDbObject.Type.GOOD, "Pay", approveEndpoint,
					ButtonDbObject.HttpVerb.POST);
			final ButtonDbObject declineButton = ButtonDbObject.makeButton(
					ButtonDbObject.Type.BAD, "Decline", declineEndpoint,
					ButtonDbObject.HttpVerb.POST);

			final Account invitationAccount = originalPayment
					.getSourceInvitation().getToAccount();
			if (null != invitationAccount) {
				final String name = originalPayment.getOwningAccount()
						.getFirstNameLastName();
				final String textMessage = "Incoming! " + name
						+ " has sent a request to exchange money with you in dotcom.";
				n = this.notificationService.sendMessage(invitationAccount,
						"Money Request", textMessage,
						Lists.newArrayList(NotificationService.sendMethod.TEXT), acceptButton,
						declineButton);
			} else if (!Strings.isNullOrEmpty(originalPayment
					.getSourceInvitation().getEmail())) {
				final String emailAddress = originalPayment
						.getSourceInvitation().getEmail();
				try {
					this.notificationService
							.sendEmailInvite(
									emailAddress,
									"Money Request",
									new StringBuilder()
											.append(account
													.getEncryptedFirstName())
											.append(" ")
											.append(account
													.getEncryptedLastName())
											.append(" has requested money. Signup for DotCom and settle up! ")
											.append("\nhttp://www.payapp.example")
											.append("\n- Your friends at DotCom")
											.toString());
				} catch (final NotificationServiceException e) {
					// intentionally left blank.
				}
			} else if (!Strings.isNullOrEmpty(originalPayment
					.getSourceInvitation().getPhoneNumber())) {
				final String phoneNumber = originalPayment
						.getSourceInvitation().getPhoneNumber();
				try {
					this.notificationService
							.sendInvitationTextMessage(
									phoneNumber,
									"Someone requested money from you. Signup for DotCom to settle up! http://www.payapp.example");
				} catch (final NotificationServiceException e) {
					// intentionally left empty.
				}
			}
		} else if (null != originalPayment.getPayToDotComAccount()
				&& !Strings.isNullOrEmpty(originalPayment.getPayToDotComAccount().getId())) {
			
			// A pay-to account equal to the caller means the caller is requesting money. The
			// message then goes to the source account rather than the pay-to one.
			if (originalPayment.getPayToDotComAccount().getId()
					.equals(account.getId())) {
				// the user is requesting money
				// let's not send it if there's no source.
				if (null != originalPayment.getSourceDotComAccount()
						&& !Strings.isNullOrEmpty(originalPayment
								.getSourceDotComAccount().getId())) {
					// Only the first character of the last name is kept; for example, a last name
					// of "Rivera" gives "R". The last name must be non-empty, or subSequence
					// throws.
					final String textMessage = "Hi! "
							+ originalPayment.getOwningAccount()
									.getEncryptedFirstName() + " "
							+ originalPayment.getOwningAccount()
									.getEncryptedLastName().subSequence(0, 1)
							+ " has requested money from you!";

					final ButtonDbObject acceptButton = ButtonDbObject
							.makeButton(ButtonDbObject.Type.GOOD, "Pay",
									approveEndpoint,
									ButtonDbObject.HttpVerb.POST);
					final ButtonDbObject declineButton = ButtonDbObject
							.makeButton(ButtonDbObject.Type.BAD, "Decline",
									declineEndpoint,
									ButtonDbObject.HttpVerb.POST);
					n = this.notificationService.sendMessage(
							originalPayment.getSourceDotComAccount(),
							"Money Request", textMessage,
							Lists.newArrayList(NotificationService.sendMethod.TEXT), acceptButton,
							declineButton);
				}
			} else {
				// the is money coming to the user
				final String textMessage = "Hi! "
						+ originalPayment.getOwningAccount()
								.getEncryptedFirstName() + " "
						+ originalPayment.getOwningAccount()
								.getEncryptedLastName().subSequence(0, 1)
						+ " has sent you money!";
				// Money sent to another account: that recipient gets Accept and Decline buttons,
				// delivered by PUSH and TEXT.
				final ButtonDbObject acceptButton = ButtonDbObject.makeButton(
						ButtonDbObject.Type.GOOD, "Accept", approveEndpoint,
						ButtonDbObject.HttpVerb.POST);
				final ButtonDbObject declineButton = ButtonDbObject.makeButton(
						ButtonDbObject.Type.BAD, "Decline", declineEndpoint,
						ButtonDbObject.HttpVerb.POST);
				n = this.notificationService.sendMessage(
						originalPayment.getPayToDotComAccount(), "Money!",
						textMessage, notificationList, acceptButton,
						declineButton);
			}
		}
		// Storing the notification lets updateP2pApproval later find it and add the result button.
		originalPayment.setNotification(n);
		this.paymentService.updatePayment(originalPayment.getOwningAccount()
				.getId(), originalPayment);
	}

	/**
	 * Converts both DTOs to domain objects; all the work happens in createPaymentHelper.
	 */
	@Override
	public PaymentDto createPayment(AccountDto accountDto, PaymentDto payment)
			throws NotificationServiceException {
		final Account account = Account.fromDtoObject(accountDto);
		final Payment domainPayment = Payment.fromDtoObject(payment);
		return createPaymentHelper(account, domainPayment);
	}

	/**
	 * Sets a type only when none was supplied. Predicates are tried in the order P2P, payout,
	 * funding, bill funding, bill payment, and the first match wins. A bill payment is also marked
	 * as SYSTEM-generated. If no predicate matches, the type stays null.
	 */
	private void setPaymentType(Payment payment) {
		if (payment.getPaymentType() == null) {
			if (payment.isP2pPayment()) {
				if (payment.isP2PSendPayment()) {
					payment.setPaymentType(Payment.Type.P2P_SEND);
				} else {
					payment.setPaymentType(Payment.Type.P2P_REQUEST);
				}
			} else if (payment.isPayoutPayment()) {
				payment.setPaymentType(Payment.Type.CUSTOMER_WITHDRAW);
			} else if (payment.isFundingPayment()) {
				payment.setPaymentType(Payment.Type.CUSTOMER_ACCOUNT_FUNDING);
			} else if (payment.isBillFundingPayment()) {
				payment.setPaymentType(Payment.Type.CUSTOMER_BILL_PMT);
			} else if (payment.isBillPayment()) {
				payment.setPaymentType(Payment.Type.BILL_PAYMENT_TO_BILLER);
				payment.setPaymentGenerator(Payment.Generator.SYSTEM);
			}
		}
	}

	/**
	 * The order of steps matters. The split rule must be resolved before setDefaults, because
	 * setDefaults uses it to skip the P2P branch and to pick the source. Typing comes after the
	 * defaults, because the type predicates read the parties those defaults set.
	 */
	private PaymentDto createPaymentHelper(Account account,
			Payment domainPayment) throws NotificationServiceException {

		setPayToSplitRuleId(account, domainPayment);

		setDefaults(account, domainPayment);

		setPaymentType(domainPayment);

		if (!domainPayment.isValid()) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}

		// Fun fund payments are rejected with UnsupportedOperationException rather than an HTTP
		// status.
		if (domainPayment.isFunFundPayment()) {
			throw new UnsupportedOperationException("Not Implemented");
		}
		Payment savedPayment;
		// Funding branch: validate the instrument, save the payment, save any spawned bill-funding
		// or round-up child, and only then charge the instrument.
		if (domainPayment.isFundingPayment()) {
			final Payment fundingOnlyPayment = domainPayment;
			// if there is a source instrument, it can only be a credit card or
			// debit card
			validateInstrumentForPayment(domainPayment);
			savedPayment = this.paymentService.createPayment(account.getId(),
					fundingOnlyPayment);
			// if there is a bill funding payment, then it should be handled
			// here.
			domainPayment.setId(savedPayment.getId());
			if (domainPayment.validForBillFundingPayment()) {
				final Payment billFundingPayment = domainPayment
						.spawnBillFundingPayment();
				this.paymentService.createPayment(account.getId(),
						billFundingPayment);
			}
			if (domainPayment.validForFunFundRoundUp()) {
				final Payment roundUpPayment = domainPayment
						.spawnFunFundPayment();
				setFunFundFundingInstance(account.getId(), roundUpPayment);
				this.paymentService.createPayment(account.getId(),
						roundUpPayment);
			}
			// The external charge works on savedPayment, the persisted copy, not on domainPayment.
			initiateFundingTransaction(savedPayment);
		} else if (domainPayment.isPayoutPayment()) {
			// Payout branch. The balance must cover the amount first. The target instrument must
			// then exist and be ACH, or the request fails with 400, and it must be VERIFIED, or it
			// fails with 406.
			checkAccountBalance(account, domainPayment);
			final Instrument payToInstrument = this.instrumentService
					.getInstrumentByInstrumentId(domainPayment
							.getOwningAccount().getId(), domainPayment
							.getPayToInstrument().getId());
			if (payToInstrument == null) {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
			if (!Instrument.Type.ACH.equals(payToInstrument.getType())) {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
			if (!Instrument.Status.VERIFIED.equals(payToInstrument.getStatus())) {
				throw new WebApplicationException(
						Response.Status.NOT_ACCEPTABLE);
			}
			savedPayment = this.paymentService.createPayment(account.getId(),
					domainPayment);
			initiatePayoutTransaction(savedPayment);
		} else if (domainPayment.isP2PSendPayment()
				|| domainPayment.isBillFundingPayment()) {
			/**
			 * This is where we have an amount to pay, and possibly additional
			 * amounts to charge to our card and fund the account.
			 * 
			 * When we are paying someone, we initially charge the account
			 * balance, and then validate the card for the rest.
			 * 
			 * Single Pay Order
			 * 
			 * FIRST PAYMENT Account Balance Amount $10 ------------------ $10
			 * total
			 * 
			 * SECOND PAYMENT Total Amount - Account Balance Amount $25 $10
			 * amount transferred from account ---------------------- $15
			 * charged to card funded to account
			 * 
			 * paid $25
			 */
			final Money totalAmountDue = domainPayment.getPreRoundUpAmount();

			// Splits the amount due between the account balance and an external charge. The
			// balance part is the smaller of the total and the current balance.
			final Money accountBalance = this.accountService
					.getAccountBalance(domainPayment.getOwningAccount());
			// Worked example in micros: a total of 25_000_000 against a balance of 10_000_000
			// takes 10_000_000 from the balance. A total of 8_000_000 against the same balance
			// takes all 8_000_000 from the balance and leaves nothing to charge.
			Money accountBalanceChargeAmount = (totalAmountDue
					.getAmountAsMicros() > accountBalance.getAmountAsMicros()) ? new Money(
					accountBalance.getAmountAsMicros())
					: new Money(totalAmountDue.getAmountAsMicros());

			// A balance transfer is spawned only when some balance can be used. A zero or negative
			// balance skips straight to the external charge.
			if (accountBalanceChargeAmount.getAmountAsMicros() > 0) {
				// move the available balance into this payment
				Payment moveBalancePayment = domainPayment
						.spawnBalanceTransfer(accountBalanceChargeAmount);
				// The parent is saved lazily, the first time a child is attached, and the child is
				// added as a source payment before that save. If the parent already has an id from
				// the balance step, the overflow step below does not save it again.
				if (Strings.isNullOrEmpty(domainPayment.getId())) {
					domainPayment.addSourcePayment(moveBalancePayment);
					domainPayment = this.paymentService.createPayment(
							account.getId(), domainPayment);
				}
				// The transfer points at the parent payment, and its own pay-to account and split
				// rule are cleared. The balance therefore moves into the parent rather than
				// straight to the parent's recipient.
				moveBalancePayment.setPayToPayment(domainPayment);
				moveBalancePayment.setPayToDotComAccount(null);
				moveBalancePayment.setPayToSplitRule(null);
				moveBalancePayment = this.paymentService.createPayment(
						account.getId(), moveBalancePayment);
				// Re-reads the amount from the saved transfer, so the overflow below is computed
				// from the amount as persisted.
				accountBalanceChargeAmount = moveBalancePayment
						.getPreRoundUpAmount();
			}

			// Overflow is the total minus the balance part; for example, 25_000_000 - 10_000_000 =
			// 15_000_000 micros charged externally.
			final Money overFlowChargeAmount = new Money(Long.valueOf(totalAmountDue.getAmountAsMicros().longValue()
							- accountBalanceChargeAmount.getAmountAsMicros().longValue()));
			if (overFlowChargeAmount.getAmountAsMicros() > 0) {
				// get default instrument or provided instrument, charge that
				// instrument.
				if (domainPayment.getSourceInstrument() == null
						|| Strings.isNullOrEmpty(domainPayment
								.getSourceInstrument().getId())) {
					// With no instrument supplied, the account's valid default instrument is used.
					// If there is none, the request fails with 400.
					final Instrument instrument = this.instrumentService
							.readValidDefaultInstrument(domainPayment
									.getOwningAccount().getId());
					if (instrument == null) {
						throw new WebApplicationException(
								Response.Status.BAD_REQUEST);
					}
					domainPayment.setSourceInstrument(instrument);
				}
				// After this call, the source instrument is the fully loaded, verified record
				// rather than the one from the request.
				validateInstrumentForPayment(domainPayment);
				Payment additionalFundingPayment = domainPayment
						.spawnFundingOnlyPayment(overFlowChargeAmount);

				// The funding child's type follows the parent: P2P_SEND gives P2P_FUNDING, and
				// CUSTOMER_BILL_PMT gives CUSTOMER_BILL_FUNDING. Any other parent type keeps
				// whatever spawnFundingOnlyPayment set.
				if (Payment.Type.P2P_SEND.equals(domainPayment.getPaymentType())) {
					additionalFundingPayment
							.setPaymentType(Payment.Type.P2P_FUNDING);
				} else if (Payment.Type.CUSTOMER_BILL_PMT.equals(domainPayment
						.getPaymentType())) {
					additionalFundingPayment
							.setPaymentType(Payment.Type.CUSTOMER_BILL_FUNDING);
				}

				if (Strings.isNullOrEmpty(domainPayment.getId())) {
					domainPayment.addSourcePayment(additionalFundingPayment);
					domainPayment = this.paymentService.createPayment(
							account.getId(), domainPayment);
				}

				additionalFundingPayment.setPayToPayment(domainPayment);
				additionalFundingPayment = this.paymentService.createPayment(
						account.getId(), additionalFundingPayment);

				// Only the overflow child starts an external transaction. The balance transfer is
				// persisted but not sent to a processor here.
				initiateFundingTransaction(additionalFundingPayment);
			}

			// Re-reads the parent so the result includes the children linked to it during the
			// steps above.
			savedPayment = this.paymentService.readPaymentByPaymentId(
					account.getId(), domainPayment.getId());
		} else {
			// Every other case, such as a P2P request, is saved as is, with no external
			// transaction.
			savedPayment = this.paymentService.createPayment(account.getId(),
					domainPayment);
		}

		// reload the saved payment before notifying
		savedPayment = this.paymentService.readPaymentByPaymentId(
				savedPayment.getOwningAccount().getId(), savedPayment.getId());
		// Notifications come after every save and external call, so the message buttons carry the
		// final payment id.
		sendP2pNotifications(savedPayment, account);

		return savedPayment.toDtoObject();
	}

	/**
	 * Loads the source instrument scoped to the owner, so a foreign or unknown id fails with 400.
	 * The payment must already have a source instrument with an id. Cards are allowed only when
	 * EnvironmentHelper.getCardsEnabled is true, and otherwise fail with 503. Finally, the loaded
	 * record replaces the request's instrument and must pass verifyInstrument.
	 */
	private void validateInstrumentForPayment(Payment payment) {
		final Instrument fundingInstrument = this.instrumentService
				.getInstrumentByInstrumentId(payment.getOwningAccount().getId(),
						payment.getSourceInstrument().getId());
		if (fundingInstrument == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		} else if (Instrument.Type.CREDIT_CARD
				.equals(fundingInstrument.getType())
				|| Instrument.Type.DEBIT_CARD.equals(fundingInstrument
						.getType())) {
			if (!EnvironmentHelper.getCardsEnabled()) {
				throw new WebApplicationException(
						Response.Status.SERVICE_UNAVAILABLE);
			}
		}
		payment.setSourceInstrument(fundingInstrument);
		verifyInstrument(fundingInstrument);
	}

	/**
	 * Applies only when the payment targets a funding plan and has no split rule id. It loads the
	 * plan's current invoice and picks the caller's own split rule from it. A missing invoice or a
	 * missing rule for the caller fails with 400, and a null rule set fails with 500.
	 */
	private void setPayToSplitRuleId(Account account, Payment payment) {
		if ((payment.getPayToSplitRule() == null ||
				Strings.isNullOrEmpty(payment.getPayToSplitRule().getId())) 
				&& payment.getPayToFundingPlan() != null
				&& !Strings.isNullOrEmpty(payment.getPayToFundingPlan().getId())) {
			// we're billing a bill.
			final FundingInstance currentInvoice = this.fundingPlanDbService
					.getCurrentInvoice(account, payment.getPayToFundingPlan()
							.getId());
			if (currentInvoice == null) {
				// that means we weren't able to compile the funding instance.
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
			if (currentInvoice.getSplitRules() == null) {
				throw new WebApplicationException(
						Response.Status.INTERNAL_SERVER_ERROR);
			}

			SplitRule mySplitRule = null;
			final Set<SplitRule> allSplitRules = currentInvoice.getSplitRules();
			// Stops at the first rule whose account id matches the caller. If several rules match,
			// which one is chosen depends on the Set's iteration order.
			for (final SplitRule sr : allSplitRules) {
				if (sr.getAccount().getId().equals(account.getId())) {
					mySplitRule = sr;
					break;
				}
			}

			if (mySplitRule == null) {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
			payment.setPayToSplitRule(mySplitRule);
		}
	}

	/**
	 * Runs only when the caller is the source account. The round-up total is preferred over the
	 * pre-round-up amount when it is present. For example, a total of 20_500_000 micros against a
	 * balance of 20_250_000 fails with 400. An amount exactly equal to the balance passes, because
	 * the comparison is strict.
	 */
	private void checkAccountBalance(Account account, Payment payment) {
		if (payment.getSourceDotComAccount().getId().equals(account.getId())) {
			final Money currentBalance = this.accountService
					.getAccountBalance(account);
			Money totalAmountFromAccountBalance = payment
					.getPreRoundUpAmount();
			if (payment.getTotalAmountWithRoundUp() != null) {
				totalAmountFromAccountBalance = payment
						.getTotalAmountWithRoundUp();
			}
			if (totalAmountFromAccountBalance == null) {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}

			if (totalAmountFromAccountBalance.getAmountAsMicros() > currentBalance
					.getAmountAsMicros()) {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
		}
	}

	/**
	 * An instrument with no type, or with any status other than VERIFIED, is rejected with 412.
	 * ACH and other types are answered the same way.
	 */
	private void verifyInstrument(Instrument instrument) {
		if (null == instrument.getType()) {
			// we aren't verified, throw an exception.
			throw new WebApplicationException(
					Response.Status.PRECONDITION_FAILED);
		}
		if (!Instrument.Status.VERIFIED.equals(instrument.getStatus())) {
			if (Instrument.Type.ACH.equals(instrument.getType())) {
				throw new WebApplicationException(
						Response.Status.PRECONDITION_FAILED);
			} else {
				throw new WebApplicationException(
						Response.Status.PRECONDITION_FAILED);
			}
		}
	}

	private void initiatePayoutTransaction(Payment savedPayment) {
		Instrument payToInstrument = savedPayment.getPayToInstrument();
		// reload the full pay-to instrument
		payToInstrument = this.instrumentService.getInstrumentByInstrumentId(
				savedPayment.getOwningAccount().getId(), savedPayment
						.getPayToInstrument().getId());
		savedPayment.setPayToInstrument(payToInstrument);

		// The payout call records its outcome on savedPayment's status, which is read right after.
		this.alliedService.payoutTransaction(savedPayment);

		// On FAILED, the balance change is reversed before the payment is saved.
		if (savedPayment.getStatus().equals(Payment.Status.FAILED)) {
			// the transaction was not successful, so change the real amount on
			// the users balance back, reverting it to what it was before the
			// ACH was successful.
			this.paymentService.reverseFailedPayoutPayment(savedPayment);
		}

		// Saved in every case, so both success and failure states are persisted.
		this.paymentService.updatePayment(savedPayment.getOwningAccount()
				.getId(), savedPayment);
	}

	/**
	 * Dispatches an external charge according to the type of the reloaded source instrument. ACH
	 * goes to fundPaymentFromAllied, and credit or debit cards go to fundPaymentFromRisePay. Other
	 * types, a missing instrument and a missing id are saved as FAILED with a reason, then
	 * answered with 400. A null type answers 401 without saving.
	 */
	private void initiateFundingTransaction(Payment savedPayment) {
		Instrument sourceInstrument = savedPayment.getSourceInstrument();
		if (sourceInstrument != null) {
			if (!Strings.isNullOrEmpty(sourceInstrument.getId())) {
				sourceInstrument = this.instrumentService
						.getInstrumentByInstrumentId(savedPayment
								.getOwningAccount().getId(), sourceInstrument
								.getId());
				// The reloaded record replaces the request's copy before dispatch.
				savedPayment.setSourceInstrument(sourceInstrument);
				if (sourceInstrument.getType() != null) {
					if (sourceInstrument.getType().equals(
							Instrument.Type.ACH)) {
						this.fundPaymentFromAllied(savedPayment);
					} else if (sourceInstrument.getType().equals(
							Instrument.Type.CREDIT_CARD)
							|| sourceInstrument.getType().equals(
									Instrument.Type.DEBIT_CARD)) {
						this.fundPaymentFromRisePay(savedPayment);
						// Only a card charge that reaches CHARGED is completed and settled here.
						// ACH funding keeps whatever status alliedService set.
						if (savedPayment.getStatus().equals(
								Payment.Status.CHARGED)) {
							savedPayment.setStatus(Payment.Status.COMPLETED);
							this.paymentService.updatePayment(savedPayment
									.getOwningAccount().getId(), savedPayment);
							// Settlement follows the COMPLETED save, so the stored status is
							// already COMPLETED by the time settlement runs.
							this.paymentService
									.settlePaymentToDotComAccount(savedPayment
											.getId());
						}
					} else {
						savedPayment.setStatus(Payment.Status.FAILED);
						savedPayment.setFailureReason("Unknown instrument type: "
								+ sourceInstrument.getType());
						this.paymentService.updatePayment(savedPayment
								.getOwningAccount().getId(), savedPayment);
						throw new WebApplicationException(
								Response.Status.BAD_REQUEST);
					}
				} else {
					throw new WebApplicationException(
							Response.Status.UNAUTHORIZED);
				}
			} else {
				savedPayment.setStatus(Payment.Status.FAILED);
				savedPayment.setFailureReason("Non-existent source instrument");
				this.paymentService.updatePayment(savedPayment
						.getOwningAccount().getId(), savedPayment);
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
		} else {
			savedPayment.setStatus(Payment.Status.FAILED);
			savedPayment.setFailureReason("Non-existent source instrument");
			this.paymentService.updatePayment(savedPayment.getOwningAccount()
					.getId(), savedPayment);
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}

	/**
	 * Fund the payment from the allied account.
	 * 
	 * @param payment
	 */
	private void fundPaymentFromAllied(Payment payment) {
		// The external call may change the payment's status and fields, and the update persists
		// those changes.
		this.alliedService.sendFundingPayment(payment);
		// update the payment, this sometimes could be paying.
		this.paymentService.updatePayment(payment.getOwningAccount().getId(),
				payment);
	}

	/**
	 * Charge the amount from a risepay card.
	 * 
	 * @param payment
	 */
	private void fundPaymentFromRisePay(Payment payment) {
		// As with ACH, the charge result lives on the payment and is persisted right after the
		// call.
		this.risePayService.chargeAccount(payment);
		this.paymentService.updatePayment(payment.getOwningAccount().getId(),
				payment);
	}

	/**
	 * The whole DTO is converted and handed to updatePayment under the caller's account id. No
	 * field or ownership checks happen here.
	 */
	@Override
	public void patchPayment(AccountDto accountDto, PaymentDto payment) {
		this.paymentService.updatePayment(accountDto.getId(),
				Payment.fromDtoObject(payment));
	}

	@Override
	public void approveP2p(AccountDto accountDto, String paymentId) {
		// The dragnet check runs before any approval is applied. Declining does not run it.
		this.dragnetService.checkIfDragnetIsDone(accountDto);
		updateP2pApproval(accountDto.getId(), paymentId,
				Payment.ApprovalStatus.APPROVED);

	}

	@Override
	public void declineP2p(AccountDto accountDto, String paymentId) {
		updateP2pApproval(accountDto.getId(), paymentId,
				Payment.ApprovalStatus.DECLINED);
	}

	/**
	 * Flow for a caller answering a P2P payment. A missing payment gives 400. The owner may not
	 * decline their own payment, which gives 403. The status must be null, INITIATED or PENDING,
	 * or the call fails with 412. The caller must be on the source or pay-to side, or it fails
	 * with 403. If the caller's side is no longer PENDING, nothing happens and no error is raised.
	 */
	private void updateP2pApproval(String accountId, String paymentId,
			Payment.ApprovalStatus approvalStatus) {
		// update the status, make sure the user has money, and then move on.
		final Payment payment = this.paymentService.readPaymentByPaymentId(
				accountId, paymentId);
		// The owner check comes first, so a requester who is also the pay-to account cannot
		// decline their own request.
		if (null != payment
				&& Payment.ApprovalStatus.DECLINED.equals(approvalStatus)
				&& accountId.equals(payment.getOwningAccount().getId())) {
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
		if (null != payment) {
			if (null == payment.getStatus()
					|| payment.getStatus().equals(Payment.Status.INITIATED)
					|| payment.getStatus().equals(Payment.Status.PENDING)) {
				// The source side matches either the source account or the account resolved from a
				// source invitation.
				if ((null != payment.getSourceDotComAccount() && accountId
						.equals(payment.getSourceDotComAccount().getId()))
						|| (null != payment.getSourceInvitation() && accountId
								.equals(payment.getSourceInvitation()
										.getToAccount().getId()))) {
					if (Payment.ApprovalStatus.PENDING.equals(payment
							.getSourceBHAccountApprovalStatus())) {
						handleOutgoingP2pApprovalUpdate(payment, accountId,
								approvalStatus);
						// After the update, the stored notification gets a third button showing
						// the result ("Paid!" or "Declined"), with no endpoint, and is marked
						// read.
						ButtonDbObject.Type buttonType = null;
						String buttonText = "";
						if (Payment.ApprovalStatus.APPROVED.equals(approvalStatus)) {
							buttonType = ButtonDbObject.Type.APPROVED;
							buttonText = "Paid!";
						} else if (Payment.ApprovalStatus.DECLINED
								.equals(approvalStatus)) {
							buttonType = ButtonDbObject.Type.DECLINED;
							buttonText = "Declined";
						}
						// This is the notification saved by sendP2pNotifications when the payment
						// was created.
						final Notification n = payment.getNotification();
						n.setButton3(ButtonDbObject.makeButton(buttonType,
								buttonText, null, null));
						n.setHasRead(true);
						this.notificationService.updateNotification(n);
					}
				} else if ((null != payment.getPayToDotComAccount() && accountId
						.equals(payment.getPayToDotComAccount().getId()))
						|| (null != payment.getPayToInvitation() && accountId
								.equals(payment.getPayToInvitation()
										.getToAccount().getId()))) {
					// Pay-to side: the caller is accepting or declining money sent to them, and
					// the button reads "Accepted!" or "Declined".
					if (payment.getPayToBHAccountApprovalStatus().equals(
							Payment.ApprovalStatus.PENDING)) {
						handleIncomingP2pApprovalUpdate(payment, accountId,
								approvalStatus);
						ButtonDbObject.Type buttonType = null;
						String buttonText = "";
						if (Payment.ApprovalStatus.APPROVED.equals(approvalStatus)) {
							buttonType = ButtonDbObject.Type.APPROVED;
							buttonText = "Accepted!";
						} else if (Payment.ApprovalStatus.DECLINED
								.equals(approvalStatus)) {
							buttonType = ButtonDbObject.Type.DECLINED;
							buttonText = "Declined";
						}
						final Notification n = payment.getNotification();
						n.setButton3(ButtonDbObject.makeButton(buttonType,
								buttonText, null, null));
						n.setHasRead(true);
						this.notificationService.updateNotification(n);
					}
				} else {
					throw new WebApplicationException(Response.Status.FORBIDDEN);
				}
			} else {
				throw new WebApplicationException(
						Response.Status.PRECONDITION_FAILED);
			}
		} else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}

	}

	/**
	 * Applies the recipient's answer. On approval, an invitee with a resolved account is promoted
	 * to payToDotComAccount and saved. The approval is then recorded, and the payment is settled
	 * to the recipient with the owner notified, or cancelled with the source account notified.
	 */
	private void handleIncomingP2pApprovalUpdate(Payment payment,
			String accountId, Payment.ApprovalStatus status) {
		if (Payment.ApprovalStatus.APPROVED.equals(status)
				&& (null != payment.getPayToInvitation() && null != payment
						.getPayToInvitation().getToAccount())
				&& !Strings.isNullOrEmpty(payment.getPayToInvitation()
						.getToAccount().getId())) {
			// we found an existing account, so use this one for
			// future payments.
			payment.setPayToDotComAccount(payment.getPayToInvitation()
					.getToAccount());
			this.paymentService.updatePayment(accountId, payment);
		}

		// Only the id is needed, so a bare Account carrying just that id is passed to the update.
		final Account account = new Account();
		account.setId(accountId);
		// the approver's name, as the payment holds that account (directly or by its invitation)
		final Account approver = null != payment.getPayToDotComAccount() ? payment
				.getPayToDotComAccount() : payment.getPayToInvitation().getToAccount();

		this.paymentService.updateIncomingP2pApproval(account, payment.getId(),
				status);

		// Result messages go out in-app, by text and by email.
		final List<NotificationService.sendMethod> methodsOfDelivery = Lists.newArrayList(
				NotificationService.sendMethod.INAPP, NotificationService.sendMethod.TEXT,
				NotificationService.sendMethod.EMAIL);
		// settle the payment and notify the sender
		if (Payment.ApprovalStatus.APPROVED.equals(status)) {
			this.paymentService.settlePaymentToDotComAccount(payment.getId());
			this.notificationService.sendMessage(payment.getOwningAccount(),
					"Success!", approver.getFirstNameLastName()
							+ " accepted your money.", methodsOfDelivery);
		} else if (Payment.ApprovalStatus.DECLINED.equals(status)) {
			this.paymentService.settleCanceledPayment(payment.getId());
			this.notificationService.sendMessage(
					payment.getSourceDotComAccount(), "Money Declined",
					"The money you sent " + approver.getFirstNameLastName()
							+ " was declined.", methodsOfDelivery);
		}

	}

	/**
	 * Applies the payer's answer. On approval, an invitee with a resolved account is promoted to
	 * sourceDotComAccount and saved. The payer must have at least the pre-round-up amount, or the
	 * call fails with 400. For example, a balance of 5_000_000 micros against 8_000_000 is
	 * rejected, while equal amounts pass. The balance check runs after any promotion has been
	 * saved but before the approval status changes.
	 */
	private void handleOutgoingP2pApprovalUpdate(Payment payment,
			String accountId, Payment.ApprovalStatus status) {

		if (Payment.ApprovalStatus.APPROVED.equals(status)
				&& (null != payment.getSourceInvitation() && null != payment
						.getSourceInvitation().getToAccount())
				&& !Strings.isNullOrEmpty(payment.getSourceInvitation()
						.getToAccount().getId())) {
			payment.setSourceDotComAccount(payment.getSourceInvitation()
					.getToAccount());
			this.paymentService.updatePayment(accountId, payment);
		}

		// now get the account that needs to get the balance updated
		final Optional<Account> optAcct = this.accountService
				.readAccountFromId(accountId);
		if (null != optAcct && optAcct.isPresent()
				&& null != optAcct.orNull()) {
			if (Payment.ApprovalStatus.APPROVED.equals(status)) {
				// validate that the account approving has the money
				if (optAcct.get().getBalance().getBalance()
						.getAmountAsMicros() < payment.getPreRoundUpAmount()
						.getAmountAsMicros()) {
					throw new WebApplicationException(
							Response.Status.BAD_REQUEST);
				}
			}
			// As with incoming updates, a bare Account with only the id is enough for the status
			// update.
			final Account account = new Account();
			account.setId(accountId);
			// go through and update the status
			this.paymentService.updateOutgoingP2pApproval(account,
					payment.getId(), status);
			final List<NotificationService.sendMethod> methodsOfDelivery = Lists.newArrayList(
					NotificationService.sendMethod.INAPP, NotificationService.sendMethod.TEXT,
					NotificationService.sendMethod.EMAIL);
			// settle the payment and notify the requester
			if (Payment.ApprovalStatus.APPROVED.equals(status)) {
				this.paymentService.settlePaymentToDotComAccount(payment
						.getId());
				this.notificationService.sendMessage(
						payment.getOwningAccount(), "Money!",
						optAcct.get().getFirstNameLastName() + " sent you money.",
						methodsOfDelivery);
			} else if (Payment.ApprovalStatus.DECLINED.equals(status)) {
				this.paymentService.settleCanceledPayment(payment.getId());
				this.notificationService.sendMessage(
						payment.getPayToDotComAccount(), "Request Declined",
						"Your request for money from "
								+ optAcct.get().getFirstNameLastName()
								+ " was declined.", methodsOfDelivery);
			}

		} else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}

	@Override
	public void approveIncomingP2p(AccountDto accountDto, String paymentId) {
		// Runs the dragnet check, reads the payment scoped to the caller, and applies an APPROVED
		// incoming update with the caller as the approver.
		this.dragnetService.checkIfDragnetIsDone(accountDto);
		final Payment payment = this.paymentService.readPaymentByPaymentId(
				accountDto.getId(), paymentId);
		handleIncomingP2pApprovalUpdate(payment, accountDto.getId(),
				Payment.ApprovalStatus.APPROVED);
	}

	@Override
	public void approveOutgoingP2p(AccountDto accountDto, String paymentId) {
		final Payment payment = this.paymentService.readPaymentByPaymentId(
				accountDto.getId(), paymentId);
		// A missing payment fails with 400 before any party check.
		if (null == payment) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		// The caller counts as the payer when they are the source account, or the account resolved
		// from the source invitation.
		final boolean isPayer = (null != payment.getSourceDotComAccount() && accountDto
				.getId().equals(payment.getSourceDotComAccount().getId()))
				|| (null != payment.getSourceInvitation()
						&& null != payment.getSourceInvitation().getToAccount() && accountDto
						.getId().equals(payment.getSourceInvitation().getToAccount().getId()));
		// Approval needs both the payer role and a source side still PENDING; otherwise the call
		// fails with 403.
		if (!isPayer
				|| !Payment.ApprovalStatus.PENDING.equals(payment
						.getSourceBHAccountApprovalStatus())) {
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
		handleOutgoingP2pApprovalUpdate(payment, accountDto.getId(),
				Payment.ApprovalStatus.APPROVED);

	}

	@Override
	public void declineIncomingP2p(AccountDto accountDto, String paymentId) {
		// Applies a DECLINED incoming update with the caller as the responder.
		final Payment payment = this.paymentService.readPaymentByPaymentId(
				accountDto.getId(), paymentId);
		handleIncomingP2pApprovalUpdate(payment, accountDto.getId(),
				Payment.ApprovalStatus.DECLINED);
	}

	@Override
	public void declineOutgoingP2p(AccountDto accountDto, String paymentId) {
		// Applies a DECLINED outgoing update with the caller as the responder.
		final Payment payment = this.paymentService.readPaymentByPaymentId(
				accountDto.getId(), paymentId);
		handleOutgoingP2pApprovalUpdate(payment, accountDto.getId(),
				Payment.ApprovalStatus.DECLINED);
	}

	/**
	 * For a fun fund payment that names a fun fund id, attaches a newly constructed
	 * FundingInstance as the pay-to target. Any other payment is left untouched.
	 */
	private void setFunFundFundingInstance(String accountId, Payment payment) {
		// check if we're sending to a fun fund
		if (payment.isFunFundPayment() && payment.getPayToFunFund() != null
				&& !Strings.isNullOrEmpty(payment.getPayToFunFund().getId())) {
			FundingInstance funFundFundingInstance = new FundingInstance();
			payment.setPayToFundingInstance(funFundFundingInstance);
		}
	}

	@Override
	public List<PaymentDto> getAllP2pPayments(AccountDto accountDto) {
		// Converts every P2P payment stored for the account, whatever its status, into DTOs.
		final List<Payment> payments = this.paymentService
				.readAllP2pPayments(accountDto.getId());
		return Payment.toDtoList(payments);
	}

	@Override
	public List<PaymentDto> getPendingP2pPayments(AccountDto accountDto) {
		// Returns the repository's pending P2P payments for the account as DTOs.
		final List<Payment> payments = this.paymentService
				.readPendingP2pPayments(accountDto.getId());
		return Payment.toDtoList(payments);
	}

	@Override
	public List<Account> userWithSuccessfulPayments(DateTime start, DateTime end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Account> userWithUnsuccesfulPayments(DateTime start,
			DateTime end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Account> userWithFunFundContribution(DateTime start,
			DateTime end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Account> userWithEnoughMoneyForTwoWeeks(DateTime start) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Account> userWithoutMoneyForTwoWeeks(DateTime start) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Household> housesWithBillsPaidNoIncident(DateTime start,
			DateTime end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Household> housesWithBillsPaidWithIncident(DateTime start,
			DateTime end) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds a single feed from three sources: funding payments, promo payments and P2P payments.
	 * Only SETTLED entries are kept, and each is converted by its own method. Funding and P2P
	 * entries are converted from the account's point of view.
	 */
	@Override
	public List<AccountActivityDto> getAllActivity(AccountDto account) {
		List<AccountActivityDto> sortedAccountActivity = Lists.newArrayList();
		final List<Payment> allFundingPayments = this.paymentService
				.readFundingPayments(account.getId());
		for (Payment fundingPmt : allFundingPayments) {
			if (Payment.Status.SETTLED.equals(fundingPmt.getStatus())) {
				AccountActivityDto activity = fundingPmt
						.convertToFundingAccountActivity(account.getId());
				sortedAccountActivity.add(activity);
			}
		}
		final List<Payment> allPromoCodes = this.paymentService
				.getPromoPayments(account.getId());
		for (Payment promoPmt : allPromoCodes) {
			if (Payment.Status.SETTLED.equals(promoPmt.getStatus())) {
				AccountActivityDto activity = promoPmt
						.convertToPromoAccountActivity();
				sortedAccountActivity.add(activity);
			}
		}
		final List<Payment> allP2pPayments = this.paymentService
				.readAllP2pPayments(account.getId());
		for (Payment p2pPayment : allP2pPayments) {
			if (Payment.Status.SETTLED.equals(p2pPayment.getStatus())) {
				AccountActivityDto activity = p2pPayment
						.convertToP2pAccountActivity(account.getId());
				sortedAccountActivity.add(activity);
			}
		}
		// Sorts oldest first by date in milliseconds. List.sort is stable, so entries with equal
		// times keep the order funding, promo, P2P.
		sortedAccountActivity.sort((a, b) -> Long.compare(a.getDate()
				.getMillis(), b.getDate().getMillis()));
		return sortedAccountActivity;
	}

	/**
	 * Steps run in a fixed order. The new object is uploaded, the old key is taken from the
	 * current URL, the payment is saved with the new URL, and only then is the old object deleted.
	 * The stored URL has the form "/payments/{id}/image/{key}".
	 */
	@Override
	public void uploadImage(AccountDto account, int contentLength,
			String extension, String paymentId, InputStream inputStream) {
		final Payment payment = this.paymentService.readPaymentByPaymentId(
				account.getId(), paymentId);
		if (payment == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		// upload the image, get the key
		String key = this.s3Interface.upload(inputStream, contentLength,
				extension);
		// delete the old image if there is one.
		String oldImageLink = null;
		if (!Strings.isNullOrEmpty(payment.getImageUrl())) {
			oldImageLink = getS3ImageKey(payment.getImageUrl());
		}
		// Only the key's last path segment is parsed back later, so the key must not contain a
		// slash.
		payment.setImageUrl("/payments/" + payment.getId() + "/image/" + key);
		this.paymentService.updatePayment(account.getId(), payment);
		if (!Strings.isNullOrEmpty(oldImageLink)) {
			this.s3Interface.delete(oldImageLink);
		}
	}

	/**
	 * Take a relative imageRelativePath,
	 * 
	 * @param imageRelativePath
	 * @return string (s3key)
	 */
	private String getS3ImageKey(String imageRelativePath) {
		// Returns the last path segment; for example, "/payments/p1/image/abc.jpg" gives
		// "abc.jpg".
		String[] splitValue = imageRelativePath.split("/");
		return splitValue[splitValue.length - 1];
	}

	@Override
	public void deleteImage(AccountDto account, String paymentId) {
		final Payment payment = this.paymentService.readPaymentByPaymentId(
				account.getId(), paymentId);
		if (payment == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		// Null and empty URLs both mean there is no image, so the call returns without touching
		// S3.
		if (Strings.isNullOrEmpty(payment.getImageUrl())) {
			// no images, lets just return;
			return;
		}
		String s3Key = getS3ImageKey(payment.getImageUrl());

		// delete the old image on s3, if it's there.
		this.s3Interface.delete(s3Key);

		// remove the key
		payment.setImageUrl("");
		// The URL is cleared to an empty string, which later null-or-empty checks treat the same
		// as no image.
		this.paymentService.updatePayment(account.getId(), payment);
	}

	@Override
	public StreamingOutput downloadImage(AccountDto account, String paymentId,
			String imageKey) {
		final Payment payment = this.paymentService.readPaymentByPaymentId(
				account.getId(), paymentId);
		if (payment == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		if (Strings.isNullOrEmpty(payment.getImageUrl())) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		String s3Key = getS3ImageKey(payment.getImageUrl());
		// The requested key must match the stored one, so only the payment's current image can be
		// fetched.
		if (!s3Key.equals(imageKey)) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		if (!Strings.isNullOrEmpty(s3Key)) {
			// The stream is lazy: S3 is read only when JAX-RS writes the response. An IOException
			// raised at that point becomes 404.
			StreamingOutput stream = new StreamingOutput() {
				@Override
				public void write(OutputStream output)
						throws WebApplicationException {
					try {
						PaymentServiceImpl.this.s3Interface.download(s3Key,
								output);
					} catch (final IOException e) {
						throw new WebApplicationException(
								Response.Status.NOT_FOUND);
					}
				}
			};
			return stream;
		} else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}
	
	/**
	 * Builds a system-generated bill payment. Its source is a bare Account carrying only the given
	 * id, and it targets the given split rule and instrument. The payment then goes through the
	 * normal create flow. Because the type and status are preset, setPaymentType leaves the type
	 * alone and setDefaults keeps INITIATED. The created DTO is discarded.
	 */
	@Override
	public void chargeAccount(String accountId, Instrument defaultInstrument,
			Money amountToCharge, SplitRule splitRule)
			throws NotificationServiceException {
		
		final Account account = new Account();
		account.setId(accountId);
		
		final Payment billPayment = new Payment();
		billPayment.setPreRoundUpAmount(amountToCharge);
		billPayment.setStatus(Payment.Status.INITIATED);
		billPayment.setSourceDotComAccount(account);
		billPayment.setPayToSplitRule(splitRule);
		billPayment.setSourceInstrument(defaultInstrument);
		billPayment.setPaymentGenerator(Payment.Generator.SYSTEM);
		billPayment.setPaymentType(Payment.Type.CUSTOMER_BILL_PMT);
		
		createPaymentHelper(account, billPayment);
		
	}

}
