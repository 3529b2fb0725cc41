/*
 * Models a customer communication that invites an account to redeem a promo code, delivered only
 * as an in-app card. The nested Builder is the only way to get an instance. It requires an
 * account, assigns a random id, generates the card right after the id and before the account and
 * creation time are set, and then returns. No email, push or text notification is ever produced,
 * so those getters return null unless a caller sets them. All fields remain changeable through the
 * public CustomerCommunication setters after build.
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
import com.google.api.client.util.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class AddPromoCode implements CustomerCommunication {
    /**
     * Random UUID string assigned in build. It is also given to the card's dismiss action, so it
     * has to be set before generateInAppCardNotification runs.
     */
    private String uuid;
    private Account account;
    /**
     * Build never sets this, so it stays null until setInvitation is called.
     */
    private Invitation invitation;
    private DateTime creationTime;

    private AddPromoCode() {
        // Instances are created through the Builder, which validates the required fields.
    }

    // No email notification.
    private EmailNotification emailNotification = null;
    // No push notifications.
    private PushNotification pushNotification = null;
    // No text notifications.
    private TextNotification textNotification = null;
    private InAppCardNotification inAppCardNotification;

    /**
     * Card is the only entry, and build does not change it.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.CARD);
    /**
     * This and deliveryTimestamp are null after build, and only their setters fill them.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    /**
     * Starts at LOW, and the Builder does not override it.
     */
    private Priority priority = Priority.LOW;
    private String idempotencyKey;


    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public void setId(String uuid) {
        // Reassigning the id leaves the card as it is, so the dismiss action keeps the id from
        // build time.
        this.uuid = uuid;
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
        // Returns the stored list itself rather than a copy, so edits by the caller alter this
        // communication's delivery order.
        return this.deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> order) {
        // Stores the list reference unchecked, so null or empty lists are accepted.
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
     * Builds the single card and assigns it to inAppCardNotification. It reads only uuid, which is
     * why build can call it before the account and creation time are assigned.
     */
    @SuppressWarnings("deprecation")
    private void generateInAppCardNotification() {
        InAppCardNotification notification = new InAppCardNotification();
        // Set the data.
        notification.setBackgroundColor("#A6A8AB");
        // Each new card starts unread.
        notification.setHasRead(false);
        notification.setSupportingText("Redeem it here.");
        notification.setTitle("Got a promo code for DotCom?");
        notification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");
        // Tapping the card should take you to the promotion code
        // add screen.
        Action defaultAction = new Action();
        // Tapping the card and pressing Add both open the same coupon path with the same method.
        defaultAction.addArg("/account/coupon/new");
        defaultAction.setMethod("navigation.openUrl");
        notification.setCardAction(defaultAction);
        // Add an action to add a promo code.
        Action addCode = new Action();
        addCode.addArg("/account/coupon/new");
        addCode.setLabel("Add");
        addCode.setMethod("navigation.openUrl");
        notification.addAction(addCode);
        // Add an action to dismiss the card.
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");
        notification.addAction(dismiss);

        // The field is set only after the card and its actions are fully populated.
        inAppCardNotification = notification;
    }


    /**
     * Holds the required account and an optional idempotency key. Each setter returns the builder
     * so calls can be chained.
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

        public AddPromoCode build() {
            // Fails with this message when no account was supplied, before any instance is
            // created.
            Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
            AddPromoCode notification = new AddPromoCode();
            // Each build call draws a new id, so repeated builds from one Builder differ only in
            // id and creation time.
            notification.uuid = UUID.randomUUID().toString();
            // This call must come after the id is assigned. It does not depend on the account, key
            // or creation time set below it.
            notification.generateInAppCardNotification();
            notification.account = this.account;
            // This is null if the builder's idempotencyKey was never called.
            notification.idempotencyKey = this.idempotencyKey;
            notification.creationTime = DateTimeUtil.nowUtc();
            return notification;
        }
    }
}
