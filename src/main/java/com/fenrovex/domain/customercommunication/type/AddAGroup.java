/*
 * A communication that asks an account to create a group to share bills with. Instances come only
 * from Builder, because the constructor is private. build requires an account, then sets a random
 * UUID id, the idempotency key and the creation time, and then builds the in-app card. The email,
 * push and text generators assign nothing, so only the card payload is filled. Tapping the card or
 * its Add button opens NEW_GROUP_ARG through navigation.openUrl, and Dismiss calls
 * notifications.dismiss with this communication's id. Delivery order starts as CARD only and
 * priority starts as LOW.
 */
package com.fenrovex.domain.customercommunication.type;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.customercommunication.Action;
import com.fenrovex.domain.customercommunication.ActionHelper;
import com.fenrovex.domain.customercommunication.CardConstants;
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
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class AddAGroup implements CustomerCommunication {

	/**
	 * Assigned by build; the dismiss action holds a copy of the reference taken when the card was
	 * made, so a later setId does not reach the card.
	 */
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
	 * Private, so Builder.build is the only way to get an instance with uuid set before the card
	 * is generated.
	 */
	private AddAGroup(){}
	
    /**
     * Mutable list created for each instance and returned as is by getDeliveryOrder, so changing
     * the returned list changes this instance.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.CARD);
    /**
     * Rank 15 in Priority.
     */
    private Priority priority = Priority.LOW;
	
	@Override
	public String getId() {
		return this.uuid;
	}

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
		return invitation;
	}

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
		return textNotification;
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
	 * Stores the given list itself, including null, without copying it.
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
		return this.idempotencyKey;
	}

	@Override
	public void setIdempotencyKey(String idempotencyKey) {
		this.idempotencyKey = idempotencyKey;
	}

	/**
	 * Assigns nothing; emailNotification remains null after build.
	 */
	private void generateEmailNotification() {
		//TODO build it
	}

	/**
	 * Assigns nothing; textNotification remains null after build.
	 */
	private void generateTextNotification() {
		//TODO build it
	}

	/**
	 * Assigns nothing; pushNotification remains null after build.
	 */
	private void generatePushNotification() {
		//TODO build it
	}

	/**
	 * Depends on uuid already being set, because the dismiss action copies it. Calling it again
	 * replaces the stored card.
	 */
	private void generateInAppCardNotification() {

		InAppCardNotification card = new InAppCardNotification();
		// No background color is set here, unlike AddABill's card.
		card.setHasRead(false);
		card.setTitle("Are your bills lonely?");
		card.setSupportingText("Add a group to share them with.");
		card.setCardImageUrl(CardConstants.DOTCOM_MARK_IMAGE_URL);

		// Unlabelled action for a tap on the whole card, opening NEW_GROUP_ARG.
		Action goSomewhere = new Action();
		goSomewhere.addArg(UiMethodConstants.NEW_GROUP_ARG);
		goSomewhere.setMethod(UiMethodConstants.OPEN_URL);
		card.setCardAction(goSomewhere);

		// First button, labelled Add, with the same target as the card action.
		Action addAction = new Action();
		addAction.addArg(UiMethodConstants.NEW_GROUP_ARG);
		addAction.setLabel(CardConstants.ADD_LABEL);
		addAction.setMethod(UiMethodConstants.OPEN_URL);		
		card.addAction(addAction);
	
		// Second button, carrying the current uuid as its only argument.
		Action dismiss = ActionHelper.buildDismissAction(uuid, CardConstants.DISMISS_LABEL);
		card.addAction(dismiss);

		this.inAppCardNotification = card;
	}

	/**
	 * Chained setters fill the account and an optional idempotency key. Every build call makes a
	 * separate instance with a freshly generated id and creation time.
	 */
	public static class Builder {

		private Account account;
		private String idempotencyKey;

		public Builder account(Account account) {
			this.account = account;
			return this;
		}

		public Builder idempotencyKey(String idempotencyKey) {
			this.idempotencyKey = idempotencyKey;
			return this;
		}

		public AddAGroup build() {

			// A null account stops here with a NullPointerException and this message; nothing is
			// built.
			Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");

			AddAGroup survey = new AddAGroup();
			// Set before generateInAppCardNotification, so the dismiss argument is this id and not
			// null.
			survey.uuid = UUID.randomUUID().toString();
			survey.account = this.account;
			// Copied without a check, so it may be null.
			survey.idempotencyKey = idempotencyKey;
			survey.creationTime = DateTimeUtil.nowUtc();
			survey.generateInAppCardNotification();
			survey.generateEmailNotification();
			survey.generatePushNotification();
			survey.generateTextNotification();
			return survey;
		}

	}



}
