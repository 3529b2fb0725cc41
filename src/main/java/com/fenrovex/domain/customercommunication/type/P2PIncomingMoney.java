/*
 * Builds an important-priority customer communication telling an account holder that another user
 * sent them money, with Accept and Decline choices. The nested Builder gathers the account, an
 * optional idempotency key, the sender's name and avatar URL, the amount and a payment id, and
 * build() rejects missing required values. A successful build sets a random UUID and a creation
 * time, then creates the in-app card whose title states sender and amount and whose two actions
 * both carry the payment id. The remaining members are getters and setters meeting
 * CustomerCommunication, used later to record priority, delivery order and delivery details.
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
 * Per-instance state matches the other message types; only the card content and the IMPORTANT
 * default differ.
 */
public class P2PIncomingMoney implements CustomerCommunication {

	/**
	 * Private, so instances come from Builder.build() and pass its required-field checks first.
	 */
	private P2PIncomingMoney() {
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
	 * Each instance gets its own mutable list, listing push, then text, email and card by default.
	 */
	private List<DeliveryMethod> deliveryOrder =
			Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT, DeliveryMethod.EMAIL, DeliveryMethod.CARD);
	/**
	 * IMPORTANT by default, one step different from the CRITICAL bill-split nudge; callers may
	 * override it through setPriority.
	 */
	private Priority priority = Priority.IMPORTANT;

	@Override
	public String getId() {
		return this.uuid;
	}

	/**
	 * Replaces the UUID generated in build without any validation.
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
	 * The builder does not set this, so it is null until a caller supplies an invitation.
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

	/**
	 * Returns the live list, so callers that change it change this message's order.
	 */
	@Override
	public List<DeliveryMethod> getDeliveryOrder() {
		return this.deliveryOrder;
	}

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

	/**
	 * Null unless Builder.idempotencyKey was called, since build copies it without a check.
	 */
	@Override
	public String getIdempotencyKey() {
		return idempotencyKey;
	}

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
	 * Creates a new card and stores it in inAppCardNotification; the avatar URL may be null, and
	 * no background colour is set here.
	 */
	private void generateInAppCardNotification(String sendingUserName, Double amount, String sendingUserAvatarUrl,
			String paymentId) {

		InAppCardNotification cardNotification = new InAppCardNotification();
		cardNotification.setHasRead(false);
		// A sender "Payroll" and amount 150.0 give "Payroll sent you $150.00."; the amount is
		// rounded to two decimals in the JVM default locale.
		cardNotification.setTitle(String.format("%s sent you $%.2f.", sendingUserName, amount));
		cardNotification.setCardImageUrl(sendingUserAvatarUrl);

		// TODO: Define where it goes
		Action cardAction = new Action();
		// The card-level action is attached as an Action with no method, label or argument set.
		cardNotification.setCardAction(cardAction);

		// Both buttons carry only the payment id as their argument; Accept is added before Decline
		// and calls payments.accept.
		Action accept = new Action();
		accept.addArg(paymentId);
		accept.setLabel("Accept");
		accept.setMethod("payments.accept");
		cardNotification.addAction(accept);

		Action decline = new Action();
		decline.addArg(paymentId);
		decline.setLabel("Decline");
		decline.setMethod("payments.decline");
		cardNotification.addAction(decline);

		this.inAppCardNotification = cardNotification;
	}

	/*
	 * Builder!
	 */

	public static class Builder {
		private Account account;
		private String idempotencyKey;

		private String sendingUserName;
		private Double amount;
		private String sendingUserAvatarUrl;
		private String paymentId;

		public Builder account(Account account) {
			this.account = account;
			return this;
		}

		public Builder idempotencyKey(String idempotencyKey) {
			this.idempotencyKey = idempotencyKey;
			return this;
		}

		public Builder sendingUserName(String sendingUserName) {
			this.sendingUserName = sendingUserName;
			return this;
		}

		public Builder amount(Double amount) {
			this.amount = amount;
			return this;
		}

		public Builder sendingUserAvatarUrl(String sendingUserAvatarUrl) {
			this.sendingUserAvatarUrl = sendingUserAvatarUrl;
			return this;
		}

		public Builder paymentId(String paymentId) {
			this.paymentId = paymentId;
			return this;
		}

		/**
		 * Fails fast in order: NullPointerException for a missing account or amount,
		 * IllegalArgumentException for a null or empty sender name or payment id. The avatar URL
		 * and idempotency key are optional.
		 */
		public P2PIncomingMoney build() {
			Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.sendingUserName),
					"Must supply the sending user's name");
			Preconditions.checkNotNull(this.amount, "Must declare the amount.");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.paymentId), "Must define the payment ID");

			// A new random UUID and the current time from DateTimeUtil.nowUtc are set for every
			// build, so repeated builds from the same builder give distinct messages.
			P2PIncomingMoney survey = new P2PIncomingMoney();
			survey.uuid = UUID.randomUUID().toString();
			survey.account = this.account;
			survey.idempotencyKey = this.idempotencyKey;
			survey.creationTime = DateTimeUtil.nowUtc();

			// The card is the only channel built from the builder's values; the other three
			// generators assign nothing, leaving the email, push and text notifications null.
			survey.generateInAppCardNotification(this.sendingUserName, this.amount, this.sendingUserAvatarUrl,
					this.paymentId);
			survey.generateEmailNotification();
			survey.generatePushNotification();
			survey.generateTextNotification();

			return survey;
		}
	}

}
