/*
 * Builds a critical-priority communication warning that a stored card is about to expire, with an
 * in-app card that prompts the user to add a replacement. The nested Builder takes the account, an
 * optional idempotency key and last4, the value shown as the ending of the card number. build()
 * then assigns a random id and creation time and generates the card, whose dismiss action depends
 * on that id. The object that build() returns is a mutable record; its accessors expose the
 * notifications, the delivery order and the delivery outcome.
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

public class CardAboutToExpire implements CustomerCommunication {
    /**
     * Random UUID string set in build() before the card is generated, because the card's dismiss
     * action is built from it.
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
    /**
     * Null after build; set only through setDeliveryTimestamp, together with
     * setActualDeliveryMethod, when delivery is recorded.
     */
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    /**
     * Default order PUSH, TEXT, EMAIL, CARD, created as a new mutable list for each instance;
     * getDeliveryOrder returns this same list, so edits made through it change this
     * communication's order.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(
            DeliveryMethod.PUSH,
            DeliveryMethod.TEXT,
            DeliveryMethod.EMAIL,
            DeliveryMethod.CARD
    );

    /**
     * Every instance starts at CRITICAL; only setPriority changes it.
     */
    private Priority priority = Priority.CRITICAL;

    /**
     * Private, so instances come from Builder.build(), which sets the id before generating the
     * card.
     */
    private CardAboutToExpire() {}

    @Override
    public String getId() { return uuid; }

    /**
     * Changes only the stored id; the dismiss action already on the card keeps the id it was built
     * with.
     */
    @Override
    public void setId(String id) { uuid = id; }

    @Override
    public Account getAccount() { return account; }

    @Override
    public void setAccount(Account account) { this.account = account; }

    @Override
    public Invitation getInvitation() { return invitation; }

    @Override
    public void setInvitation(Invitation invitation) { this.invitation = invitation; }

    @Override
    public DateTime getCreationTimestamp() { return creationTime; }

    @Override
    public void setCreationTimestamp(DateTime creationTime) { this.creationTime = creationTime; }

    @Override
    public EmailNotification getEmailNotification() { return emailNotification; }

    @Override
    public void setEmailNotification(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    @Override
    public PushNotification getPushNotification() { return pushNotification; }

    @Override
    public void setPushNotification(PushNotification pushNotification) { this.pushNotification = pushNotification; }

    @Override
    public TextNotification getTextNotification() { return textNotification; }

    @Override
    public void setTextNotification(TextNotification textNotification) { this.textNotification = textNotification; }

    @Override
    public InAppCardNotification getInAppCardNotification() { return inAppCardNotification; }

    @Override
    public void setInAppCardNotification(InAppCardNotification inAppCardNotification) {
        this.inAppCardNotification = inAppCardNotification;
    }

    @Override
    public List<DeliveryMethod> getDeliveryOrder() { return deliveryOrder; }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) { this.deliveryOrder = deliveryOrder; }

    @Override
    public DeliveryMethod getActualDeliveryMethod() { return actualDeliveryMethod; }

    @Override
    public void setActualDeliveryMethod(DeliveryMethod deliveryMethod) { this.actualDeliveryMethod = deliveryMethod; }

    @Override
    public DateTime getDeliveryTimestamp() { return deliveryTimestamp; }

    @Override
    public void setDeliveryTimestamp(DateTime deliveryTimestamp) { this.deliveryTimestamp = deliveryTimestamp; }

    @Override
    public Priority getPriority() { return priority; }

    @Override
    public void setPriority(Priority priority) { this.priority = priority; }

    @Override
    public String getIdempotencyKey() { return idempotencyKey; }

    @Override
    public void setIdempotencyKey(String idempotencyKey) { this.idempotencyKey = idempotencyKey; }

    private void generateEmailNotification() {
    }

    private void generateTextNotification() {
    }

    private void generatePushNotification() {
    }

    /**
     * Creates a fresh card and stores it in inAppCardNotification, replacing any earlier one; the
     * title is the only text that depends on last4.
     */
    private void generateInAppCardNotification(String last4) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // last4 "1234" gives "Your card ending in 1234 is expiring soon and will be deleted."; the
        // value is inserted exactly as the builder received it.
        cardNotification.setTitle(String.format("Your card ending in %s is expiring soon and will be deleted.", last4));
        cardNotification.setSupportingText("Do you have a new one to add now?");

        // Fixed image path, the same one the bill-payment card uses.
        cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

        Action cardAction = new Action();
        // The card body and the Add button both open this same new-card path, so either tap leads
        // to the same form.
        cardAction.addArg("/instruments/new?type=card");
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        Action addAction = new Action();
        addAction.addArg("/instruments/new?type=card");
        addAction.setMethod("navigation.openUrl");
        addAction.setLabel("Add");
        cardNotification.addAction(addAction);

        // Reads uuid, which build() assigns before calling this method; calling it any earlier
        // would give the dismiss action a null id.
        Action dismissAction = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismissAction);

        inAppCardNotification = cardNotification;
    }

    /**
     * Fluent builder: each setter stores one value and returns this for chaining; nothing is
     * checked until build().
     */
    public static class Builder {
        private Account account;
        private String idempotencyKey;
        private String last4;

        public Builder() {}

        public Builder account(Account val) {
            account = val;
            return this;
        }

        public Builder idempotencyKey(String val) {
            idempotencyKey = val;
            return this;
        }

        public Builder last4(String val) {
            last4 = val;
            return this;
        }

        public CardAboutToExpire build() {
            // Only the account is required; a missing account throws NullPointerException with
            // this message, and last4 and idempotencyKey are passed on as given.
            Preconditions.checkNotNull(account,
                    "Must identify the account this notification belongs to.");

            CardAboutToExpire communication = new CardAboutToExpire();

            // Assigned before generateInAppCardNotification because the dismiss action embeds this
            // id.
            communication.uuid = UUID.randomUUID().toString();
            communication.account = account;
            communication.idempotencyKey = idempotencyKey;

            // Taken once for each build, so each instance records its own creation time alongside
            // its own random id.
            communication.creationTime = DateTimeUtil.nowUtc();

            communication.generateInAppCardNotification(last4);
            communication.generateEmailNotification();
            communication.generatePushNotification();
            communication.generateTextNotification();

            return communication;
        }
    }
}
