/*
 * Models a card notification telling a user that the recipient accepted their payment, exposed
 * through the CustomerCommunication accessors that delivery code reads and sets. Builder.build
 * validates the inputs, creates the object through the private constructor, assigns a random UUID,
 * the account, the idempotency key and the current UTC time, and then renders a card whose only
 * action is dismiss. The UUID has to exist before rendering, because the dismiss action is built
 * from it. Defaults are a single CARD delivery step and LOW priority, and delivery fields stay
 * null until a caller sets them.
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
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * A Peer-to-Peer payment notification triggered by the recipient accepting the user's payment.
 */
public class P2PRecipientAccepted implements CustomerCommunication {
    /**
     * Random UUID from Builder.build, returned by getId and given to the dismiss action at render
     * time. Changing it later with setId does not reach that action.
     */
    private String uuid;
    private Account account;
    /**
     * Left null by the builder; only setInvitation fills it.
     */
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Null after build until a caller records the delivery, as is deliveryTimestamp.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    /**
     * Accepted from the builder without validation, so it may be null or empty.
     */
    private String idempotencyKey;

    /**
     * Private so that Builder.build is the only way to create instances. The field initializers
     * still run here, so each object starts with deliveryOrder [CARD] and priority LOW.
     */
    private P2PRecipientAccepted() {}

    // Object defaults
    private List<DeliveryMethod> deliveryOrder = Lists
            .newArrayList(DeliveryMethod.CARD);

    private Priority priority = Priority.LOW;

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public void setId(String id) {
        uuid = id;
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
    public void setInAppCardNotification(
            InAppCardNotification inAppCardNotification) {
        this.inAppCardNotification = inAppCardNotification;
    }

    @Override
    public List<DeliveryMethod> getDeliveryOrder() {
        // Returns the internal mutable list, not a copy, so caller edits change the delivery
        // order.
        return deliveryOrder;
    }

    /**
     * @param deliveryOrder the order in which this notification will be
     *                      delivered
     */
    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Stores the caller's reference unchanged, with no check for null or empty lists.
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

    private void generateEmailNotification() {
        //stub not yet implemented
    }

    private void generateTextNotification() {
        //stub not yet implemented
    }

    private void generatePushNotification() {
        //stub not yet implemented
    }

    /**
     * Replaces any existing card with a new one. It depends on uuid already being set, since that
     * value becomes the dismiss target.
     */
    private void generateInAppCardNotification(String receivingUserName, Double amount,
                                       String receivingUserAvatarUrl, String paymentId) {

        InAppCardNotification cardNotification = new InAppCardNotification();
        // The card starts unread, and no background colour is set here.
        cardNotification.setHasRead(false);
        // With receivingUserName R and amount 40, this gives "R accepted your payment of $40.00!".
        // %.2f rounds to two decimals in the JVM default locale, and build has already ensured
        // amount is not null, so unboxing cannot fail here.
        cardNotification.setTitle(String.format("%s accepted your payment of $%.2f!", receivingUserName, amount));
        // The builder does not require an avatar URL, so this may be null.
        cardNotification.setCardImageUrl(receivingUserAvatarUrl);

        Action cardAction = new Action(); // no action for main card click
        cardNotification.setCardAction(cardAction);

        // Only a dismiss action is offered
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");
        // The dismiss action carries this communication's own id.
        cardNotification.addAction(dismiss);

        this.inAppCardNotification = cardNotification;
    }

    /**
     * Used to construct instances of P2PRecipientAccepted.
     */
    public static class Builder {
        /**
         * Builder state. build requires account, receivingUserName, amount and paymentId, while
         * idempotencyKey and receivingUserAvatarUrl may stay null.
         */
        private Account account;
        private String idempotencyKey;
        private String receivingUserName;
        private Double amount;
        private String receivingUserAvatarUrl;
        private String paymentId;

        /**
         * Each setter overwrites any earlier value and returns the same builder, so calls can be
         * chained in any order.
         */
        public Builder account(Account account) {
            this.account = account;
            return this;
        }

        public Builder idempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public Builder receivingUserName(String receivingUserName) {
            this.receivingUserName = receivingUserName;
            return this;
        }

        public Builder amount(Double amount) {
            this.amount = amount;
            return this;
        }

        public Builder receivingUserAvatarUrl(String receivingUserAvatarUrl) {
            this.receivingUserAvatarUrl = receivingUserAvatarUrl;
            return this;
        }

        public Builder paymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * Checks run before anything is created: a null account or amount throws
         * NullPointerException, and a null or empty receivingUserName or paymentId throws
         * IllegalArgumentException. Each successful call makes a distinct instance with its own
         * UUID and creation time.
         */
        public P2PRecipientAccepted build() {
            Preconditions.checkNotNull(this.account,
                    "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(receivingUserName),
                            "Must supply the receiving user's name");
            Preconditions.checkNotNull(amount,
                    "Must declare the amount.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(paymentId),
                    "Must define the payment ID");

            P2PRecipientAccepted notification = new P2PRecipientAccepted();
            // Set before generateInAppCardNotification, which passes this id to the dismiss
            // action.
            notification.uuid = UUID.randomUUID().toString();
            notification.account = this.account;
            notification.idempotencyKey = this.idempotencyKey;
            // Stamped in UTC when build runs.
            notification.creationTime = DateTimeUtil.nowUtc();
            notification.generateInAppCardNotification(receivingUserName, amount,
                    receivingUserAvatarUrl, paymentId);
            notification.generateEmailNotification();
            notification.generatePushNotification();
            notification.generateTextNotification();
            return notification;
        }

    }
}
