/*
 * Models a customer communication telling a payee that a bill was edited. It carries the same
 * account, timestamp, delivery-order, priority and per-channel fields as the other bill
 * communications. The nested Builder requires an account, owner name, bill name and bill id. It
 * then assigns a random UUID, the idempotency key and the current UTC time, and builds an in-app
 * card that opens the bill and offers a dismiss action. The dismiss action reads the id assigned
 * just before, so build keeps that order. All other state is read and replaced through the
 * interface getters and setters.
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
import com.fenrovex.domain.customercommunication.UiMethodConstants;
import com.fenrovex.utils.DateTimeUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Indicates that a bill that you're a payee on has been edited.
 */
public class BillEdited implements CustomerCommunication {
    /**
     * Holds a random UUID string set in build. The card's dismiss action is built from it.
     */
    private String uuid;
    private Account account;
    /**
     * The builder never fills this; only setInvitation assigns it.
     */
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Both start null and are changed only through their setters.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private BillEdited() {
        // private constructor
    }

    // This is the default delivery order and priority for all users.
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(
            DeliveryMethod.PUSH,
            DeliveryMethod.TEXT,
            DeliveryMethod.EMAIL,
            DeliveryMethod.CARD);
    /**
     * Field initializers run before the constructor body, so every instance begins as CRITICAL
     * with its own PUSH, TEXT, EMAIL, CARD list.
     */
    private Priority priority = Priority.CRITICAL;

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
    public void setInAppCardNotification(InAppCardNotification inAppCardNotification) {
        this.inAppCardNotification = inAppCardNotification;
    }

    @Override
    public List<DeliveryMethod> getDeliveryOrder() {
        // Returns the live list rather than a copy, so changes the caller makes to it alter this
        // communication.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Replaces the list reference without checking for null or repeated entries.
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
     * TODO Generate an email for the bill edit.
     */
    private void generateEmailNotification() {

    }

    /**
     * TODO Generate a text notification for the bill edit.
     */
    private void generateTextNotification() {

    }

    /**
     * TODO Generate a push notification for the bill edit.
     */
    private void generatePushNotification() {

    }

    /**
     * Generate a card for display in the users feed.
     *
     * @param billOwnerName The name of the bill owner.
     * @param billName The name of the bill.
     * @param billId The id of the bill, we'll use this to generate the universal link.
     * @param billerLogoUrl The URL of the original bills biller.
     */
    private void generateInAppCardNotification(
            String billOwnerName,
            String billName,
            String billId,
            String billerLogoUrl
    ) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        // Unlike the due-payment and invitation cards, no background color is set on this card.
        cardNotification.setHasRead(false);

        // For example, billOwnerName "Landlord" and billName "Water" give the title "Landlord
        // edited Water.".
        cardNotification.setTitle(String.format("%s edited %s.", billOwnerName, billName));
        // The supporting text is fixed and carries no bill details.
        cardNotification.setSupportingText("Check it out!");
        // The logo URL is optional in the builder, so this may be null.
        cardNotification.setLogoUrl(billerLogoUrl);

        Action cardAction = new Action();
        // Tapping the card body sends the open-bill arguments for billId with the
        // navigation.openUrl method.
        cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        // Dismiss action for everyone
        Action dismiss = ActionHelper.buildDismissAction(this.uuid, "Dismiss");
        // The dismiss action added here is the card's only button. It was built from this.uuid,
        // which build assigns before calling this method.
        cardNotification.addAction(dismiss);

        // The field is assigned only once the card is complete.
        inAppCardNotification = cardNotification;
    }

    /**
     * Encapsulates business logic for constructing a model of this object.
     */
    public static class Builder {
        /**
         * Inputs stay here until build. Each chained setter overwrites the previous value and
         * returns this for chaining.
         */
        private Account account;
        private String idempotencyKey;
        private String billOwnerName;
        private String billName;
        private String billId;
        private String billerLogoUrl;

        public Builder account(Account account) {
            this.account = account;

            return this;
        }

        public Builder idempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;

            return this;
        }

        public Builder billOwnerName(String billOwnerName) {
            this.billOwnerName = billOwnerName;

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

        public Builder billerLogoUrl(String billerLogoUrl) {
            this.billerLogoUrl = billerLogoUrl;

            return this;
        }

        public BillEdited build() {
            // Checks run before anything is created. A null account throws NullPointerException,
            // and a null or empty owner name, bill name or bill id throws
            // IllegalArgumentException. idempotencyKey and billerLogoUrl may stay null.
            Preconditions.checkNotNull(account, "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billOwnerName), "Must identify the bill owners name.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billName), "Must identify the bill name.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billId), "Bill ID must be defined.");

            // Every call creates a new instance with a fresh UUID and timestamp, so the same
            // builder can be reused.
            BillEdited communication = new BillEdited();

            // Fill Required Fields
            communication.uuid = UUID.randomUUID().toString();
            communication.account = account;
            communication.idempotencyKey = idempotencyKey;
            // The time is taken at build time from DateTimeUtil.nowUtc; no builder input sets it.
            communication.creationTime = DateTimeUtil.nowUtc();

            // Generate the appropriate models for this class.
            communication.generateInAppCardNotification(billOwnerName, billName, billId, billerLogoUrl);
            communication.generateEmailNotification();
            communication.generatePushNotification();
            communication.generateTextNotification();

            return communication;
        }
    }
}
