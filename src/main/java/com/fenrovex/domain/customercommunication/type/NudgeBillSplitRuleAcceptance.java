/*
 * Builds a critical-priority customer communication asking an account holder to accept or decline
 * a changed share of a split bill. The nested Builder collects the account, an optional
 * idempotency key and the bill and split details, and build() rejects missing required values
 * before creating anything. A successful build gives the message a random UUID and a creation
 * time, then fills the in-app card with a title, the amount owed, two image URLs, a tap action
 * that opens the bill, and Accept and Decline actions keyed by the split rule id. The rest of the
 * class is plain getters and setters that meet CustomerCommunication, through which callers later
 * record the delivery channel and timestamp.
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
import com.fenrovex.domain.customercommunication.UiMethodConstants;
import com.fenrovex.utils.DateTimeUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Holds one account's copy of this message across four channels plus delivery bookkeeping; during
 * build only the in-app card channel receives content.
 */
public class NudgeBillSplitRuleAcceptance implements CustomerCommunication {

	/**
	 * Private, so outside this class an instance can only come from Builder.build(), which as a
	 * nested class may call it; that keeps the required-field checks ahead of every construction.
	 */
	private NudgeBillSplitRuleAcceptance() {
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
	 * A new mutable ArrayList for each instance, so changing one message's order leaves other
	 * messages untouched; by default push is listed first, then text, email and card.
	 */
	private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT, DeliveryMethod.EMAIL,
			DeliveryMethod.CARD);
	/**
	 * Starts at CRITICAL, unlike the IMPORTANT default of the two payment messages; setPriority
	 * can still change it after build.
	 */
	private Priority priority = Priority.CRITICAL;

	@Override
	public String getId() {
		return this.uuid;
	}

	/**
	 * Replaces the random UUID assigned in build; no check is made for null or for clashes with
	 * other ids.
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
	 * The builder never sets an invitation, so this stays null until a caller sets one.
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
	 * Returns the field itself rather than a copy, so edits made through the returned list change
	 * this message's order.
	 */
	@Override
	public List<DeliveryMethod> getDeliveryOrder() {
		return this.deliveryOrder;
	}

	/**
	 * Keeps the given reference as it is, null included, so later edits to the caller's list also
	 * show up here.
	 */
	@Override
	public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
		this.deliveryOrder = deliveryOrder;
	}

	@Override
	public DeliveryMethod getActualDeliveryMethod() {
		return this.actualDeliveryMethod;
	}

	/**
	 * Null after build; this and the delivery timestamp are only filled when a caller records the
	 * channel that was used.
	 */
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
	 * Build copies the key without any check, so it is null unless Builder.idempotencyKey was
	 * called.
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
	 * Builds a fresh card from the builder's values and stores it in inAppCardNotification,
	 * replacing any earlier card; the logo and avatar URLs may be null because build does not
	 * check them.
	 */
	private void generateInAppCardNotification(String billName, String billId, Double splitAmount, String billOwnerName,
			String splitRuleId, String billerLogoUrl, String managerAvatarUrl) {

		InAppCardNotification cardNotification = new InAppCardNotification();
		cardNotification.setBackgroundColor(" ");
		cardNotification.setHasRead(false);

		// With owner "Landlord" and bill "Internet" the title reads "Landlord changed your portion
		// of the Internet bill."; the next line turns an amount of 42.5 into "You now owe $42.50",
		// using the JVM default locale's decimal separator.
		cardNotification.setTitle(String.format("%s changed your portion of the %s bill.", billOwnerName, billName));
		cardNotification.setSupportingText(String.format("You now owe $%.2f", splitAmount));
		cardNotification.setLogoUrl(billerLogoUrl);
		cardNotification.setCardImageUrl(managerAvatarUrl);

		// Tapping the card body runs navigation.openUrl with whatever
		// UiMethodConstants.buildOpenBillArgs returns for this bill id as its argument.
		Action cardAction = new Action();
		cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
		cardAction.setMethod("navigation.openUrl");
		cardNotification.setCardAction(cardAction);

		// Accept and Decline take the same single argument, the split rule id, and differ only in
		// label and method name; Accept is added first.
		Action addAction = new Action();
		addAction.addArg(splitRuleId);
		addAction.setLabel("Accept");
		addAction.setMethod("bills.acceptSplit");
		cardNotification.addAction(addAction);

		Action declineAction = new Action();
		declineAction.addArg(splitRuleId);
		declineAction.setLabel("Decline");
		declineAction.setMethod("bills.declineSplit");
		cardNotification.addAction(declineAction);

		this.inAppCardNotification = cardNotification;

	}

	/*
	 * Builder!
	 */

	public static class Builder {
		private Account account;
		private String idempotencyKey;
		
		private String billName;
		private String billId;
		private Double splitAmount;
		private String billOwnerName;
		private String splitRuleId;
		private String billerLogoUrl;
		private String managerAvatarUrl;

		public Builder account(Account account) {
			this.account = account;
			return this;
		}
		
		public Builder idempotencyKey(String idempotencyKey) {
			this.idempotencyKey = idempotencyKey;
			return this;
		}

		public Builder billName(String billName) {
			this.billName = billName;
			return this;
		}

		public Builder billId(String billId) {
			this.billId = billId;
			return this;
		}

		public Builder splitAmount(Double splitAmount) {
			this.splitAmount = splitAmount;
			return this;
		}

		public Builder billOwnerName(String billOwnerName) {
			this.billOwnerName = billOwnerName;
			return this;
		}

		public Builder splitRuleId(String splitRuleId) {
			this.splitRuleId = splitRuleId;
			return this;
		}

		public Builder billerLogoUrl(String billerLogoUrl) {
			this.billerLogoUrl = billerLogoUrl;
			return this;
		}

		public Builder managerAvatarUrl(String managerAvatarUrl) {
			this.managerAvatarUrl = managerAvatarUrl;
			return this;
		}

		/**
		 * Checks run in order and throw at the first failure: NullPointerException for a missing
		 * account or amount, IllegalArgumentException for a null or empty bill name, bill id,
		 * owner name or split rule id. The two URLs and the idempotency key are optional.
		 */
		public NudgeBillSplitRuleAcceptance build() {
			Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.billName), "Must identify the bill name.");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.billId), "Bill ID must be defined.");
			Preconditions.checkNotNull(this.splitAmount, "Must declare how much is owed.");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.billOwnerName), "Bill owner must be declared");
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.splitRuleId), "Split rule ID must be declared.");

			// Each build produces a new random UUID string and reads the clock through
			// DateTimeUtil.nowUtc, so two builds from identical input still have different ids and
			// may have different creation times.
			NudgeBillSplitRuleAcceptance survey = new NudgeBillSplitRuleAcceptance();
			survey.uuid = UUID.randomUUID().toString();
			survey.account = this.account;
			survey.idempotencyKey = this.idempotencyKey;
			survey.creationTime = DateTimeUtil.nowUtc();

			// Only the card generator receives the builder's values. The email, push and text
			// generators take no arguments and assign nothing, so those three notifications are
			// null on the returned object.
			survey.generateInAppCardNotification(this.billName, this.billId, this.splitAmount,
					this.billOwnerName, this.splitRuleId, this.billerLogoUrl, this.managerAvatarUrl);
			survey.generateEmailNotification();
			survey.generatePushNotification();
			survey.generateTextNotification();

			return survey;
		}
	}

}
