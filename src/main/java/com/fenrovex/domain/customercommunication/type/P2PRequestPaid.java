/*
 * Holds one customer communication telling the account holder that someone paid the money they had
 * requested. It exposes the channel notifications, delivery order, priority and delivery outcome
 * of CustomerCommunication through plain getters and setters. Only the nested Builder creates
 * instances. Its build method enforces the required inputs, sets a random id and the current UTC
 * time, and then builds the in-app card from the sending user's name, amount and avatar URL. The
 * id is set first because the card's dismiss action is built from it.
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
 * Notification to the account holder that a p2p money request was accepted and paid.
 */
public class P2PRequestPaid implements CustomerCommunication {

    /**
     * Random UUID string set by build. The card's dismiss action keeps the value it received then,
     * so a later setId does not reach into that action.
     */
    private String uuid;

    private Account account;
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    /**
     * The only channel build populates. Email, push, text and the invitation stay null until their
     * setters are called.
     */
    private InAppCardNotification inAppCardNotification;
    /**
     * Null until a caller records which channel delivered the communication. The delivery
     * timestamp below is null until set as well.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    private P2PRequestPaid() { }
    
    /**
     * Field initializers run on each construction wherever they appear, so each instance owns a
     * fresh mutable list ordered push, text, email, card. getDeliveryOrder hands out that same
     * list, so a caller's edits change this instance's order.
     */
    private List<DeliveryMethod> deliveryOrder =
            Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT, DeliveryMethod.EMAIL, DeliveryMethod.CARD);
    private Priority priority = Priority.IMPORTANT;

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
        return this.invitation;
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
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

    /**
     * @return the method of the notification that was actually delivered, or null if the
     * notification has not yet been delivered.
     */
    @Override
    public DeliveryMethod getActualDeliveryMethod() {
        return actualDeliveryMethod;
    }

    /**
     * Use to identify which delivery method was actually used for registering the customer notification.
     */
    @Override
    public void setActualDeliveryMethod(DeliveryMethod deliveryMethod) {
        this.actualDeliveryMethod = deliveryMethod;
    }

    /**
     * @return the moment in time the notification was delivered.
     */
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

    }

    private void generateTextNotification() {

    }

    private void generatePushNotification() {

    }

    /**
     * Produces the unread in-app card and stores it on this instance. It reads uuid, so build must
     * have assigned the id first.
     */
    private void generateInAppCardNotification(String sendingUserName, Double amount,
            String sendingUserAvatarUrl, String paymentId) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // With name Alex and amount 40 the title reads "Alex accepted your request of $40.00 and
        // send you the money!". %.2f rounds to two places, so 0.005 may show as 0.01 or 0.00
        // depending on the double's exact value, and the separator follows the default locale.
        cardNotification.setTitle(String.format("%s accepted your request of $%.2f and send you the money!",
                sendingUserName, amount));
        // build leaves the avatar URL unchecked, so null can arrive here and is stored as given.
        cardNotification.setCardImageUrl(sendingUserAvatarUrl);
        // the card action carries no URI yet
        Action cardAction = new Action();
        cardNotification.setCardAction(cardAction);
        // Built from the current uuid. Run before build assigns it, the action would get null.
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismiss);
        inAppCardNotification = cardNotification;
    }

    /**
     * Builder to create instances of the {P2PRequestPaid}
     */
    public static class Builder {

        private Account account;
        /**
         * Optional. build copies it without checks, so null or empty keys survive. The builder may
         * be reused, and each build uses the values set at that time.
         */
        private String idempotencyKey;
        private String sendingUserName;
        private Double amount;
        private String sendingUserAvatarUrl;
        private String paymentId;

        public Builder() { }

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
         * Each call generates a new id and creation time, so two builds with the same inputs
         * differ in both. Account and idempotency key pass through unchanged.
         */
        public P2PRequestPaid build() {

            // checkNotNull raises NullPointerException and checkArgument raises
            // IllegalArgumentException, each with its message, before an instance exists.
            // isNullOrEmpty blocks null and "" but allows a blank name like " ".
            Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(sendingUserName), "Must supply the sending user's name");
            // Only null is rejected for the amount. Zero and negative amounts get through and show
            // in the title.
            Preconditions.checkNotNull(amount, "Must declare the amount.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(paymentId), "Must define the payment ID");

            P2PRequestPaid survey = new P2PRequestPaid();

            // Set ahead of card generation because the dismiss action reads uuid.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            survey.idempotencyKey = idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();

            survey.generateInAppCardNotification(sendingUserName, amount, sendingUserAvatarUrl, paymentId);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();

            return survey;
        }
    }
}
