/*
 * Models a customer communication that prompts an account with no payment instruments to add one,
 * delivered only as an in-app card. The nested Builder is the only way to get an instance. It
 * requires an account, assigns a random id, stamps the creation time and then builds the card,
 * whose dismiss action carries that id. Email, push and text notifications are never produced, so
 * their getters return null unless a caller sets them. After build, every field can still be
 * changed through the public CustomerCommunication setters.
 */
package com.fenrovex.domain.customercommunication.type;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.customercommunication.Action;
import com.fenrovex.domain.customercommunication.ActionHelper;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.customercommunication.DeliveryMethod;
import com.fenrovex.domain.customercommunication.EmailNotification;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.domain.customercommunication.Priority;
import com.fenrovex.domain.customercommunication.PushNotification;
import com.fenrovex.domain.customercommunication.TextNotification;
import com.fenrovex.utils.DateTimeUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * The user doesn't have any instruments to pay with.
 */
public class AddAPaymentOption implements CustomerCommunication {
    /**
     * Random UUID string assigned in build. It is also passed to the card's dismiss action, so it
     * must be set before the card is generated.
     */
    private String uuid;
    private Account account;
    /**
     * The Builder never sets this, so it stays null until setInvitation is called.
     */
    private Invitation invitation;
    private DateTime creationTime;

    private AddAPaymentOption() {
        // Instances are created through the Builder, which validates the required fields.
    }

    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Both delivery fields are null after build, and only the setters below fill them.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    // Delivered as an in-app card only.
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.CARD);
    /**
     * Starts at LOW, and build does not change it.
     */
    private Priority priority = Priority.LOW;

    @Override
    public String getId() {
        return this.uuid;
    }

    @Override
    public void setId(String uuid) {
        // Reassigning the id does not rebuild the card, so the dismiss action keeps the id it was
        // given at build time.
        this.uuid = uuid;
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
    public Account getAccount() {
        return this.account;
    }

    @Override
    public void setAccount(Account account) {
        this.account = account;
    }

    @Override
    public DateTime getCreationTimestamp() {
        return this.creationTime;
    }

    @Override
    public void setCreationTimestamp(DateTime timestamp) {
        this.creationTime = timestamp;
    }

    @Override
    public EmailNotification getEmailNotification() {
        return this.emailNotification;
    }

    @Override
    public void setEmailNotification(EmailNotification notification) {
        this.emailNotification = notification;
    }

    @Override
    public PushNotification getPushNotification() {
        return this.pushNotification;
    }

    @Override
    public void setPushNotification(PushNotification notification) {
        this.pushNotification = notification;
    }

    @Override
    public TextNotification getTextNotification() {
        return this.textNotification;
    }

    @Override
    public void setTextNotification(TextNotification notification) {
        this.textNotification = notification;
    }

    @Override
    public InAppCardNotification getInAppCardNotification() {
        return this.inAppCardNotification;
    }

    @Override
    public void setInAppCardNotification(InAppCardNotification notification) {
        this.inAppCardNotification = notification;
    }

    @Override
    public List<DeliveryMethod> getDeliveryOrder() {
        // Returns the stored list itself rather than a copy, so a caller that edits it changes
        // this communication's delivery order.
        return this.deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> order) {
        // Stores the given list as it is, with no check for null, empty or duplicate entries.
        this.deliveryOrder = order;
    }

    @Override
    public DeliveryMethod getActualDeliveryMethod() {
        return this.actualDeliveryMethod;
    }

    @Override
    public void setActualDeliveryMethod(DeliveryMethod method) {
        this.actualDeliveryMethod = method;
    }

    @Override
    public DateTime getDeliveryTimestamp() {
        return deliveryTimestamp;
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
    public void setIdempotencyKey(String key) {
        this.idempotencyKey = key;
    }

    /**
     * Build calls all three of these generators, and since they do nothing, the email, text and
     * push fields remain null after construction.
     */
    private void generateEmailNotification() {
        // No email notification for this communication.
    }

    private void generateTextNotification() {
        // No text notification for this communication.
    }

    private void generatePushNotification() {
        // No push notification for this communication.
    }

    /**
     * Builds the one card this communication delivers and stores it in inAppCardNotification. It
     * reads uuid for the dismiss action, so it must run after build assigns the id.
     */
    @SuppressWarnings("deprecation")
    private void generateInAppCardNotification() {
        InAppCardNotification notification = new InAppCardNotification();
        // Set the data.
        notification.setBackgroundColor("#24B24A");
        // Every newly built card starts unread.
        notification.setHasRead(false);
        notification.setTitle("We're ready to pay some bills.");
        notification.setSupportingText("Add payment options now.");
        notification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");
        // Tapping the card should take you to the payment options.
        Action defaultAction = new Action();
        // Tapping the card body and pressing Add both open the same path with the same method.
        defaultAction.addArg("/instruments/new");
        defaultAction.setMethod("navigation.openUrl");
        notification.setCardAction(defaultAction);
        // Add an action to add an instrument.
        Action addCard = new Action();
        addCard.addArg("/instruments/new");
        addCard.setLabel("Add");
        addCard.setMethod("navigation.openUrl");
        notification.addAction(addCard);
        // Add an action to dismiss the card.
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");
        notification.addAction(dismiss);

        // The field is assigned only after the card and all its actions are populated.
        inAppCardNotification = notification;
    }

    /**
     * Collects the one required input, the account, and an optional idempotency key. Each setter
     * returns the builder so calls can be chained.
     */
    public static class Builder {
        private Account account;
        private String idempotencyKey;

        public Builder account(Account account) {
            this.account = account;
            return this;
        }

        public Builder idempotencyKey(String key) {
            this.idempotencyKey = key;
            return this;
        }

        public AddAPaymentOption build() {
            // Guava throws NullPointerException with this message when no account was given,
            // before any instance exists.
            Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
            AddAPaymentOption notification = new AddAPaymentOption();
            // Each build call makes a fresh id, so two builds from one Builder share the account
            // and key but get different ids.
            notification.uuid = UUID.randomUUID().toString();
            notification.account = this.account;
            // This is null when idempotencyKey was never called on the builder.
            notification.idempotencyKey = this.idempotencyKey;
            // The creation time is taken at build, not when the communication is delivered.
            notification.creationTime = DateTimeUtil.nowUtc();

            // Card generation runs after the id is set because the dismiss action reads it. The
            // three calls after it leave their fields null.
            notification.generateInAppCardNotification();
            notification.generateEmailNotification();
            notification.generatePushNotification();
            notification.generateTextNotification();
            return notification;
        }
    }
}
