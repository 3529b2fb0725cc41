/*
 * Builds the customer notice for a payment card that expired and was deleted. Its only generated
 * content is an in-app card whose title includes the card's last four digits. Callers create it
 * through the nested Builder, which requires an account, assigns a random id and a creation time,
 * and then runs the four generate steps. The id has to be set before the card is generated,
 * because the card's dismiss action is built from it. Every other field is plain state behind the
 * CustomerCommunication getters and setters, with no checks on the values stored.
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
 * The constructor is private, so instances come from Builder.build and start with an id, an
 * account and a creation time already set.
 */
public class CardExpired implements CustomerCommunication {

    private String uuid;
    private Account account;
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Stays null after build and is filled only through setActualDeliveryMethod; deliveryTimestamp
     * works the same way through its own setter.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    private CardExpired() {}

    /**
     * Each instance gets its own mutable list in the order PUSH, TEXT, EMAIL, CARD. This
     * initializer sits below the constructor, but Java runs field initializers before the
     * constructor body, so the list exists by the time build returns.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT,
            DeliveryMethod.EMAIL, DeliveryMethod.CARD);

    /**
     * CRITICAL is only the default for this type; setPriority replaces it without any check.
     */
    private Priority priority = Priority.CRITICAL;

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public void setId(String id) {
        this.uuid = id;
    }

    @Override
    public Account getAccount() {
        return account;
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
        return creationTime;
    }

    @Override
    public void setCreationTimestamp(DateTime creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public EmailNotification getEmailNotification() {
        return emailNotification;
    }

    @Override
    public void setEmailNotification(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    @Override
    public PushNotification getPushNotification() {
        return pushNotification;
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
        return inAppCardNotification;
    }

    @Override
    public void setInAppCardNotification(InAppCardNotification inAppCardNotification) {
        this.inAppCardNotification = inAppCardNotification;
    }

    @Override
    public List<DeliveryMethod> getDeliveryOrder() {
        // Returns the stored list itself rather than a copy, so a caller that changes the list
        // also changes this instance's order.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Stores the caller's list reference as given, including null, and does not copy it.
        this.deliveryOrder = deliveryOrder;
    }

    @Override
    public DeliveryMethod getActualDeliveryMethod() {
        return actualDeliveryMethod;
    }

    @Override
    public void setActualDeliveryMethod(DeliveryMethod deliveryMethod) {
        this.actualDeliveryMethod = deliveryMethod;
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
        return priority;
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public String getIdempotencyKey() {
        return idempotencyKey;
    }

    @Override
    public void setIdempotencyKey(String idempotencyKey) {
        this.idempotencyKey = idempotencyKey;
    }


    /**
     * This method and the two below have empty bodies, so build leaves the email, text and push
     * notifications null; they change only through their setters.
     */
    private void generateEmailNotification() {

    }

    private void generateTextNotification() {

    }

    private void generatePushNotification() {

    }

    /*
    This is the only part that is really unique. Only the title changes depending on the last 4 of the
    payment method used.
     */
    private void generateInAppCardNotification(String last4) {
        // The card is assembled in a local variable and assigned to the field only as the last
        // step, so the field stays unchanged if any step before that throws.
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // last4 is inserted as given, so "1234" yields "Your card ending in 1234 expired and has
        // been deleted."; build does not check last4, and String.format renders a null as the text
        // null.
        cardNotification.setTitle(String.format("Your card ending in %s expired and has been deleted.",
                last4));
        cardNotification.setSupportingText("Add a card.");
        cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

        // The card-level action and the Add action below both call navigation.openUrl with the
        // same add-card path. The card-level action has no label and is set on the card, while Add
        // is labelled and appended to the card's action list.
        Action cardAction = new Action();
        cardAction.addArg("/instruments/new?type=card");
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        Action addAction = new Action();
        addAction.addArg("/instruments/new?type=card");
        addAction.setMethod("navigation.openUrl");
        addAction.setLabel("Add");
        cardNotification.addAction(addAction);

        // Uses the uuid that build assigned before calling this method, so the dismiss action
        // receives the id the instance had at build time.
        Action dismissAction = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismissAction);

        inAppCardNotification = cardNotification;
    }


    /**
     * The chained setters only store values and do no checks; build validates them. Each call to
     * build yields a new instance with a fresh id and timestamp, even from the same Builder.
     */
    public static class Builder {

        private Account account;

        private String idempotencyKey;

        private String last4;

        public Builder() {}

        public Builder account(Account account) {
            this.account = account;
            return this;
        }

        public Builder idempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public Builder last4(String last4) {
            this.last4 = last4;
            return this;
        }

        public CardExpired build() {
            // Throws NullPointerException with this message when no account was given;
            // idempotencyKey and last4 are not checked and may be null.
            Preconditions.checkNotNull(account, "Must identify the account this notification belongs to.");
            CardExpired survey = new CardExpired();
            // Assigned before generateInAppCardNotification, because the dismiss action is built
            // from this id.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = account;
            survey.idempotencyKey = idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();
            // The card is generated first; the three calls after it have empty bodies, so their
            // order does not change the result.
            survey.generateInAppCardNotification(last4);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();
            return survey;
        }
    }
}
