/*
 * Builds a critical-priority communication telling a bill participant that the bill owner changed
 * their share of the bill. Its in-app card offers Accept and Decline. The nested Builder collects
 * the account, bill, new split amount, owner name, split-rule id and two optional image URLs.
 * build() validates the required values, assigns a random id and creation time, and then generates
 * the card. Both response actions carry the split-rule id as their argument, so the handlers of
 * bills.acceptSplit and bills.declineSplit receive it to identify the rule. After building, the
 * CustomerCommunication accessors expose the notifications and delivery settings and record the
 * delivery that actually took place.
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

public class BillSplitRuleEdited implements CustomerCommunication {
    /**
     * Random UUID string assigned in build(); unlike the other communication types, this card
     * builds no dismiss action, so the card does not read it.
     */
    private String uuid;
    private Account account;
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Null after build; only setActualDeliveryMethod and setDeliveryTimestamp fill these in, once
     * delivery is recorded.
     */
    private DeliveryMethod actualDeliveryMethod;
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
     * Private, so instances come from Builder.build(), which validates the inputs and generates
     * the card first.
     */
    private BillSplitRuleEdited() {}

    @Override
    public String getId() { return uuid; }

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

    /**
     * Stores the given list reference as is; later changes to that list are visible through
     * getDeliveryOrder.
     */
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
     * Creates a fresh card from the validated builder values and stores it in
     * inAppCardNotification, replacing any earlier card.
     */
    private void generateInAppCardNotification(String billName,
                                               String billId,
                                               Double splitAmount,
                                               String billOwnerName,
                                               String splitRuleId,
                                               String billerLogoUrl,
                                               String managerAvatarUrl) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // Owner name comes first: owner "Owner A" and bill "Internet" give "Owner A changed your
        // portion of the Internet bill."
        cardNotification.setTitle(String.format("%s changed your portion of the %s bill.", billOwnerName, billName));
        // With splitAmount 17.333, %.2f yields "You now owe $17.33", always with two decimals and
        // the default locale's separator.
        cardNotification.setSupportingText(String.format("You now owe $%.2f", splitAmount));
        // billerLogoUrl and managerAvatarUrl are optional in the builder and may be null here;
        // they are passed through unchanged.
        cardNotification.setLogoUrl(billerLogoUrl);

        // The card image is the manager's avatar, not the fixed image used by the other
        // communication types.
        cardNotification.setCardImageUrl(managerAvatarUrl);

        Action cardAction = new Action();
        // Tapping the card body runs navigation.openUrl with bill-opening arguments that
        // UiMethodConstants derives from billId.
        cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        // Accept passes the split-rule id to bills.acceptSplit; build() rejects a null or empty
        // splitRuleId, so this argument is always non-empty.
        Action addAction = new Action();
        addAction.addArg(splitRuleId);
        addAction.setLabel("Accept");
        addAction.setMethod("bills.acceptSplit");
        cardNotification.addAction(addAction);

        // Decline mirrors Accept with the same split-rule id but calls bills.declineSplit, so both
        // buttons point at the same rule.
        Action declineAction = new Action();
        declineAction.addArg(splitRuleId);
        declineAction.setLabel("Decline");
        declineAction.setMethod("bills.declineSplit");
        cardNotification.addAction(declineAction);

        inAppCardNotification = cardNotification;
    }

    /**
     * Fluent builder: each setter stores one value and returns this for chaining; validation
     * happens only in build().
     */
    public static class Builder {
        private Account account;
        private String idempotencyKey;
        private String billName;
        private String billId;
        private Double splitAmount;
        private String billOwnerName;
        private String splitRuleId;
        private String billerLogoUrl;
        private String managerAvatarUrl;

        public Builder() {}

        public Builder account(Account val) {
            account = val;
            return this;
        }

        public Builder idempotencyKey(String val) {
            idempotencyKey = val;
            return this;
        }

        public Builder billName(String val) {
            billName = val;
            return this;
        }

        public Builder billId(String val) {
            billId = val;
            return this;
        }

        public Builder splitAmount(Double val) {
            splitAmount = val;
            return this;
        }

        public Builder billOwnerName(String val) {
            billOwnerName = val;
            return this;
        }

        public Builder splitRuleId(String val) {
            splitRuleId = val;
            return this;
        }

        public Builder billerLogoUrl(String val) {
            billerLogoUrl = val;
            return this;
        }

        public Builder managerAvatarUrl(String val) {
            managerAvatarUrl = val;
            return this;
        }

        public BillSplitRuleEdited build() {
            // Checks run in this order, so the first failing one decides the message. checkNotNull
            // throws NullPointerException and checkArgument throws IllegalArgumentException.
            // Strings.isNullOrEmpty accepts whitespace-only text. The image URLs and
            // idempotencyKey are optional.
            Preconditions.checkNotNull(account,
                    "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billName),
                    "Must identify the bill name.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billId),
                    "Bill ID must be defined.");
            Preconditions.checkNotNull(splitAmount,
                    "Must declare how much is owed.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billOwnerName),
                    "Bill owner must be declared");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(splitRuleId),
                    "Split rule ID must be declared.");

            BillSplitRuleEdited communication = new BillSplitRuleEdited();

            // Each build gets a new random id and its own creation time, even when all the inputs
            // are identical.
            communication.uuid = UUID.randomUUID().toString();
            communication.account = account;
            communication.idempotencyKey = idempotencyKey;

            communication.creationTime = DateTimeUtil.nowUtc();

            // All seven builder values go straight into the card; splitAmount is already known to
            // be non-null, so the %.2f format gets a number.
            communication.generateInAppCardNotification(
                    billName, billId, splitAmount, billOwnerName, splitRuleId, billerLogoUrl, managerAvatarUrl);
            communication.generateEmailNotification();
            communication.generatePushNotification();
            communication.generateTextNotification();

            return communication;
        }
    }
}
