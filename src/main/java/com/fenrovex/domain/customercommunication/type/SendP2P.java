/*
 * Models a customer communication that suggests sending or requesting money with friends,
 * delivered as an in-app card. The nested Builder requires an account and then stamps the instance
 * with a random UUID and the current UTC time. After that it runs the generate steps, and the card
 * step builds a card that opens the /payments/p2p path. Every other property is a plain field
 * behind the CustomerCommunication getters and setters. Delivery order starts as just CARD and
 * priority as LOW.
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
 * The constructor is private, so new instances come only from Builder. After build, the interface
 * setters let any holder rewrite the id, account, notifications and delivery state.
 */
public class SendP2P implements CustomerCommunication {

    /**
     * Holds the random UUID set in build. That id is also copied into the card's dismiss action at
     * build time, so a later setId does not change what the dismiss action carries.
     */
    private String uuid;
    private Account account;
    private Invitation invitation;
    /**
     * Set from DateTimeUtil.nowUtc() at the moment build runs, not when the Builder was created.
     */
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Null after build; only setActualDeliveryMethod and setDeliveryTimestamp fill this field and
     * deliveryTimestamp.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    /**
     * Copied from the Builder unchecked, so it is null when idempotencyKey() was never called.
     */
    private String idempotencyKey;

    /**
     * The deliveryOrder and priority initializers below still run before this body, even though
     * they are written after it.
     */
    private SendP2P() {
    }

    /**
     * A notification may be delivered through multiple mechanisms.  The order
     * of delivery determines the sequence that it is attempted.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.CARD);

    private Priority priority = Priority.LOW;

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
        // Returns the stored list itself, not a copy. Adding or removing entries through the
        // result changes the order for this instance.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Stores the given reference as is, null included, replacing the default [CARD] list.
        this.deliveryOrder = deliveryOrder;
    }

    @Override
    public DeliveryMethod getActualDeliveryMethod() {
        return actualDeliveryMethod;
    }

    @Override
    public void setActualDeliveryMethod(DeliveryMethod deliveryMethod) {
        actualDeliveryMethod = deliveryMethod;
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
    }

    private void generateTextNotification() {
    }

    private void generatePushNotification() {
    }

    /**
     * Tapping the card body and pressing Continue both call navigation.openUrl with the same path.
     * The action list ends up as Continue followed by Dismiss. This must run after uuid is
     * assigned, because the dismiss action is built from it.
     */
    private void generateInAppCardNotification() {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        cardNotification.setTitle("Did you know you can exchange money with friends in DotCom?");
        cardNotification.setSupportingText("Send or request cash now.");
        cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

        Action cardAction = new Action();
        cardAction.addArg("/payments/p2p");
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        /*
         * Continue action - will continue with the flow and navigate to the new page
         */
        Action addAction = new Action();
        addAction.addArg("/payments/p2p");
        addAction.setMethod("navigation.openUrl");
        addAction.setLabel("Continue");
        cardNotification.addAction(addAction);

        /*
         * Dismiss action
         */
        Action dismissAction = ActionHelper.buildDismissAction(uuid, "Dismiss");
        // Added second, so Dismiss follows Continue in the card's action list.
        cardNotification.addAction(dismissAction);

        // The field is assigned only once the card is fully assembled, so it never refers to a
        // partly built card.
        this.inAppCardNotification = cardNotification;
    }

    /**
     * Keeps the account and idempotency key between calls. Each build returns a new instance with
     * its own UUID and creation time from the same Builder values.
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

        public SendP2P build() {
            // Throws NullPointerException with this message when account() was never called or was
            // given null.
            Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");

            SendP2P survey = new SendP2P();
            // Must come before generateInAppCardNotification, which reads uuid for the dismiss
            // action; otherwise that action would receive null.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            survey.idempotencyKey = idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();

            survey.generateInAppCardNotification();

            survey.generateEmailNotification();

            survey.generatePushNotification();

            survey.generateTextNotification();

            // Returned with deliveryOrder [CARD] and priority LOW. The invitation, actual delivery
            // method and delivery timestamp are still null.
            return survey;
        }
    }
}
