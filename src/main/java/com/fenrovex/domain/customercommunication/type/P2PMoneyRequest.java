/*
 * Builds an important-priority customer communication telling an account holder that another user
 * is requesting money from them, offering Pay and Decline. The nested Builder collects the
 * account, an optional idempotency key, the requester's name and avatar URL, the amount and a
 * payment id, and build() checks the required ones before creating anything. On success the
 * message gets a random UUID and a creation time, and the in-app card is filled with a coloured
 * background, a title stating requester and amount, and two actions keyed by the payment id. The
 * other members are getters and setters satisfying CustomerCommunication, through which callers
 * set delivery order, priority and delivery results.
 */
package com.fenrovex.domain.customercommunication.type;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.customercommunication.Action;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.customercommunication.DeliveryMethod;
import com.fenrovex.domain.customercommunication.EmailNotification;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.domain.customercommunication.Priority;
import com.fenrovex.domain.customercommunication.PushNotification;
import com.fenrovex.domain.customercommunication.TextNotification;
import com.fenrovex.utils.DateTimeUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Same state layout as P2PIncomingMoney; the card wording, background colour and action method
 * names are what set it apart.
 */
public class P2PMoneyRequest implements CustomerCommunication {

	/**
	 * Only reachable from the nested Builder, so each instance made outside this class has passed
	 * build()'s checks.
	 */
	private P2PMoneyRequest() {
	}

	private String uuid;
	private Account account;
	private Invitation invitation;

	private DateTime creationTime;

	private EmailNotification emailNotification;
	private PushNotification pushNotification;
	private TextNotification textNotification;
	private InAppCardNotification inAppCardNotification;

	private DeliveryMethod actualDeliveryMethod;
	private DateTime deliveryTimestamp;
	private String idempotencyKey;

	/**
	 * A separate mutable list for each message; the default lists push, text, email, then card.
	 */
	private List<DeliveryMethod> deliveryOrder =
			Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT, DeliveryMethod.EMAIL, DeliveryMethod.CARD);
	/**
	 * IMPORTANT by default, matching P2PIncomingMoney; setPriority can change it.
	 */
	private Priority priority = Priority.IMPORTANT;

	@Override
	public String getId() {
		return this.uuid;
	}

	/**
	 * Overwrites the random UUID from build; null or duplicate ids are not rejected here.
	 */
	@Override
	public void setId(String id) {
		this.uuid = id;
	}

	@Override
	public Account getAccount() {
		return this.account;
	}

	@Override
	public void setAccount(Account account) {
		this.account = account;
	}

	@Override
	public Invitation getInvitation() {
		return this.invitation;
	}

	/**
	 * Never called by the builder, so the invitation is null until set here.
	 */
	@Override
	public void setInvitation(Invitation invitation) {
		this.invitation = invitation;
	}

	@Override
	public DateTime getCreationTimestamp() {
		return this.creationTime;
	}

	@Override
	public void setCreationTimestamp(DateTime creationTime) {
		this.creationTime = creationTime;
	}

	@Override
	public EmailNotification getEmailNotification() {
		return this.emailNotification;
	}

	@Override
	public void setEmailNotification(EmailNotification emailNotification) {
		this.emailNotification = emailNotification;
	}

	@Override
	public PushNotification getPushNotification() {
		return this.pushNotification;
	}

	@Override
	public void setPushNotification(PushNotification pushNotification) {
		this.pushNotification = pushNotification;
	}

	@Override
	public TextNotification getTextNotification() {
		return this.textNotification;
	}

	@Override
	public void setTextNotification(TextNotification textNotification) {
		this.textNotification = textNotification;
	}

	@Override
	public InAppCardNotification getInAppCardNotification() {
		return this.inAppCardNotification;
	}

	@Override
	public void setInAppCardNotification(InAppCardNotification inAppCardNotification) {
		this.inAppCardNotification = inAppCardNotification;
	}

	@Override
	public List<DeliveryMethod> getDeliveryOrder() {
		return this.deliveryOrder;
	}

	/**
	 * Keeps the caller's reference as given, null included, so later edits to that list affect
	 * this message.
	 */
	@Override
	public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
		this.deliveryOrder = deliveryOrder;
	}

	@Override
	public DeliveryMethod getActualDeliveryMethod() {
		return this.actualDeliveryMethod;
	}

	@Override
	public void setActualDeliveryMethod(DeliveryMethod deliveryMethod) {
		this.actualDeliveryMethod = deliveryMethod;
	}

	@Override
	public DateTime getDeliveryTimestamp() {
		return this.deliveryTimestamp;
	}

	@Override
	public void setDeliveryTimestamp(DateTime deliveryTimestamp) {
		this.deliveryTimestamp = deliveryTimestamp;
	}

	@Override
	public Priority getPriority() {
		return this.priority;
	}

	@Override
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	public String getIdempotencyKey() {
		return idempotencyKey;
	}

	/**
	 * The builder copies its key unchecked, so this may arrive null.
	 */
	@Override
	public void setIdempotencyKey(String idempotencyKey) {
		this.idempotencyKey = idempotencyKey;
	}

	/*
	 * Generation
	 */

	private void generateEmailNotification() {
		// TODO: We really need to the get the e-mail dialog ready, don't we.
	}

	private void generateTextNotification() {
		// TODO: Gotta figure out this drip campaign for texts as well.
	}

	private void generatePushNotification() {
		// TODO: And all the push stuff.
	}

	/**
	 * Creates a new card and stores it in inAppCardNotification, replacing any previous one; the
	 * avatar URL may be null because build does not check it.
	 */
	private void generateInAppCardNotification(String requestingUserName, Double amount, String requestingUserAvatarUrl,
			String paymentId) {

		InAppCardNotification cardNotification = new InAppCardNotification();
		// A fixed hex colour string; P2PIncomingMoney leaves its card's background unset.
		cardNotification.setBackgroundColor("#F26E52");
		cardNotification.setHasRead(false);
		// A requester "Payroll" with amount 19.999 gives "Payroll requested $20.00 from you.",
		// since %.2f rounds to two decimals in the JVM default locale.
		cardNotification.setTitle(String.format("%s requested $%.2f from you.", requestingUserName, amount));
		cardNotification.setCardImageUrl(requestingUserAvatarUrl);

		// TODO: Define where it goes
		Action cardAction = new Action();
		// The card-level action is an Action with no method, label or argument set.
		cardNotification.setCardAction(cardAction);

		// The positive button is labelled "Pay" but calls payments.acceptRequest; both buttons
		// take the payment id as their only argument, Pay first.
		Action accept = new Action();
		accept.addArg(paymentId);
		accept.setLabel("Pay");
		accept.setMethod("payments.acceptRequest");
		cardNotification.addAction(accept);

		Action decline = new Action();
		decline.addArg(paymentId);
		decline.setLabel("Decline");
		decline.setMethod("payments.declineRequest");
		cardNotification.addAction(decline);

		this.inAppCardNotification = cardNotification;
	}

	/*
	 * Builder!
	 */

	public static class Builder {
		private Account account;
		private String idempotencyKey;

		private String requestingUserName;
		private Double amount;
		private String requestingUserAvatarUrl;
		private String paymentId;

		public Builder account(Account account) {
			this.account = account;
			return this;
		}

		public Builder idempotencyKey(String idempotencyKey) {
			this.idempotencyKey = idempotencyKey;
			return this;
		}

		public Builder requestingUserName(String requestingUserName) {
			this.requestingUserName = requestingUserName;
			return this;
		}

		public Builder amount(Double amount) {
			this.amount = amount;
			return this;
		}

		public Builder requestingUserAvatarUrl(String requestingUserAvatarUrl) {
			this.requestingUserAvatarUrl = requestingUserAvatarUrl;
			return this;
		}

		public Builder paymentId(String paymentId) {
			this.paymentId = paymentId;
			return this;
		}

		/**
		 * Throws at the first failing check: NullPointerException for a missing account or amount,
		 * IllegalArgumentException for a null or empty requester name or payment id. Avatar URL
		 * and idempotency key are optional.
		 */
		public P2PMoneyRequest build() {
			Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.requestingUserName),
					"Must supply the requesting user's name");
			Preconditions.checkNotNull(this.amount, "Must declare the amount.");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.paymentId), "Must define the payment ID");

			// Each build gets its own random UUID and a creation time read from
			// DateTimeUtil.nowUtc, even when the inputs are identical.
			P2PMoneyRequest survey = new P2PMoneyRequest();
			survey.uuid = UUID.randomUUID().toString();
			survey.account = this.account;
			survey.idempotencyKey = this.idempotencyKey;
			survey.creationTime = DateTimeUtil.nowUtc();

			// Only the card generator receives the builder's values; the email, push and text
			// generators assign nothing, so those notifications are null on the returned object.
			survey.generateInAppCardNotification(this.requestingUserName, this.amount, this.requestingUserAvatarUrl,
					this.paymentId);
			survey.generateEmailNotification();
			survey.generatePushNotification();
			survey.generateTextNotification();

			return survey;
		}
	}

}
