/*
 * Models a customer communication inviting an account to share a bill. It carries the account,
 * timestamps, delivery order, priority and one model per channel. The nested Builder requires an
 * account, owner name, bill name, split amount, total amount, split rule id and bill id. It then
 * assigns a random UUID, the idempotency key and the current UTC time, and builds an in-app card.
 * The card shows both amounts and the inviter's avatar, opens the bill when tapped, and offers
 * Accept and Decline actions that both carry the split rule id. Unlike the edited and due-payment
 * cards, it has no dismiss action, so the card does not read the communication's own id. State is
 * otherwise read and replaced through the interface getters and setters.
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
 * Indicates that you've been invited to join a bill.
 */
public class BillInvitation implements CustomerCommunication {
    /**
     * Holds a random UUID string assigned in build. The card built here does not use it.
     */
    private String uuid;
    private Account account;
    /**
     * The builder does not set this, even though this class concerns an invitation; it stays null
     * until setInvitation is called.
     */
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Both start null and are assigned only through their setters.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    /**
     * Private, so instances come only from Builder.build.
     */
    private BillInvitation() {
        // private constructor
    }

    // This is the default delivery order and priority for all users.
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(
            DeliveryMethod.PUSH,
            DeliveryMethod.TEXT,
            DeliveryMethod.EMAIL,
            DeliveryMethod.CARD);
    /**
     * These initializers run before the constructor body, so each instance gets its own mutable
     * PUSH, TEXT, EMAIL, CARD list and CRITICAL priority.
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
        // Returns the stored list itself, so changes the caller makes to it are seen by this
        // communication.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Stores the reference directly, with no null, empty or duplicate check.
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
     * TODO Generate an email for the invitation.
     */
    private void generateEmailNotification() {

    }

    /**
     * TODO Generate a text notification for this invitation.
     */
    private void generateTextNotification() {

    }

    /**
     * TODO Generate a push notification for this invitation.
     */
    private void generatePushNotification() {

    }

    /**
     * Generate a card for display in the users feed. Combine all of the details necessary to feed back into the
     * Invitation.
     *
     * @param billOwnerName The name of the bill owner.
     * @param billName The name of the bill.
     * @param splitAmount The amount the associated split rule is for.
     * @param totalAmount The total amount on the bill.
     * @param splitRuleId The id of the associated split rule.
     * @param billId The id of the bill, we'll use this to generate the universal link.
     * @param billerLogoUrl The URL of the original bills biller.
     * @param inviterAvatarUrl The URL of the inviter customer avatar.
     */
    private void generateInAppCardNotification(
            String billOwnerName,
            String billName,
            Double splitAmount,
            Double totalAmount,
            String splitRuleId,
            String billId,
            String billerLogoUrl,
            String inviterAvatarUrl
    ) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setBackgroundColor("#F26E52");
        cardNotification.setHasRead(false);

        // For example, billOwnerName "Landlord" and billName "Water" give "Landlord has invited
        // you to split Water.".
        cardNotification.setTitle(String.format("%s has invited you to split %s.", billOwnerName, billName));
        // Both amounts are rounded to two decimals in the default locale. For example, splitAmount
        // 25.0 and totalAmount 100.0 give "You will owe $25.00 of the total $100.00.". build does
        // not compare the two amounts, so the text shows whatever values were given.
        cardNotification.setSupportingText(String.format("You will owe $%.2f of the total $%.2f.", splitAmount, totalAmount));
        cardNotification.setLogoUrl(billerLogoUrl);
        // billerLogoUrl and inviterAvatarUrl are both optional in the builder, so either setter
        // here may receive null.
        cardNotification.setCardImageUrl(inviterAvatarUrl);

        Action cardAction = new Action();
        // Tapping the card body sends the open-bill arguments for billId with the
        // navigation.openUrl method.
        cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        Action addAction = new Action();
        // The argument list is a new one-element list holding only the split rule id, so the
        // accept action identifies the split rule, not the bill.
        addAction.setArgs(Lists.newArrayList(splitRuleId));
        addAction.setLabel("Accept");
        // Accept is added first, then Decline. Both use the same single split-rule-id argument but
        // different bills.* method names.
        addAction.setMethod("bills.acceptSplit");
        cardNotification.addAction(addAction);

        Action declineAction = new Action();
        // This is a separate list from the accept action's, so changing one action's arguments
        // leaves the other's unchanged.
        declineAction.setArgs(Lists.newArrayList(splitRuleId));
        declineAction.setLabel("Decline");
        declineAction.setMethod("bills.declineSplit");
        cardNotification.addAction(declineAction);

        // The field is assigned only after all three actions are attached.
        inAppCardNotification = cardNotification;
    }

    /**
     * Encapsulates business logic for constructing a model of this object.
     */
    public static class Builder {
        /**
         * These hold the inputs until build. Each chained setter overwrites an earlier value and
         * returns this, and no setter validates.
         */
        private Account account;
        private String idempotencyKey;
        private String billOwnerName;
        private String billName;
        private Double splitAmount;
        private Double totalAmount;
        private String splitRuleId;
        private String billId;
        private String billerLogoUrl;
        private String inviterAvatarUrl;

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

        public Builder splitAmount(Double splitAmount) {
            this.splitAmount = splitAmount;

            return this;
        }

        public Builder totalAmount(Double totalAmount) {
            this.totalAmount = totalAmount;

            return this;
        }

        public Builder splitRuleId(String splitRuleId) {
            this.splitRuleId = splitRuleId;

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

        public Builder inviterAvatarUrl(String inviterAvatarUrl) {
            this.inviterAvatarUrl = inviterAvatarUrl;

            return this;
        }

        public BillInvitation build() {
            // Validation happens before any object exists. A null account, splitAmount or
            // totalAmount throws NullPointerException, and a null or empty owner name, bill name,
            // split rule id or bill id throws IllegalArgumentException. idempotencyKey and both
            // URLs may stay null.
            Preconditions.checkNotNull(account, "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billOwnerName), "Must identify the bill owners name.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billName), "Must identify the bill name.");
            Preconditions.checkNotNull(splitAmount, "Split rule amount must be defined.");
            Preconditions.checkNotNull(totalAmount, "Total bill amoutn must be defined");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(splitRuleId), "SplitRuleId must be defined.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billId), "Bill ID must be defined.");
            // Each build call creates a new instance with its own UUID and timestamp, so a builder
            // can be reused.
            BillInvitation communication = new BillInvitation();

            // Fill Required Fields
            communication.uuid = UUID.randomUUID().toString();
            communication.account = account;
            communication.idempotencyKey = idempotencyKey;
            // The creation time is read from DateTimeUtil.nowUtc at build time, not supplied by
            // the caller.
            communication.creationTime = DateTimeUtil.nowUtc();

            // Generate the appropriate models for this class.
            communication.generateInAppCardNotification(
                    billOwnerName,
                    billName,
                    splitAmount,
                    totalAmount,
                    splitRuleId,
                    billId,
                    billerLogoUrl,
                    inviterAvatarUrl
            );
            communication.generateEmailNotification();
            communication.generatePushNotification();
            communication.generateTextNotification();

            return communication;
        }
    }
}
