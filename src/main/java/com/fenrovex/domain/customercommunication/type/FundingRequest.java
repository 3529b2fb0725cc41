/*
 * Builds the notice asking a customer to add funds, whose generated content is an in-app card
 * stating an amount and a number of days. The nested Builder requires an account, a day count and
 * an amount. It then assigns a random id and a creation time before generating the card, since the
 * card's dismiss action is built from that id. The card-level action and an Add action both
 * navigate to the funding payment path. All other fields are plain state, read and written through
 * the CustomerCommunication getters and setters without checks.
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
 * The constructor is private, so instances come from Builder.build, which fills the id, account,
 * idempotency key, creation time and in-app card.
 */
public class FundingRequest implements CustomerCommunication {

    private String uuid;
    private Account account;
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    private FundingRequest() {}

    /**
     * Each instance gets its own mutable list ordered PUSH, TEXT, EMAIL, CARD. It is created by
     * the field initializer, which Java runs before the constructor body even though it appears
     * below it.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT,
            DeliveryMethod.EMAIL, DeliveryMethod.CARD);

    /**
     * CRITICAL is the default for this type and can be replaced through setPriority.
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
        // Returns the internal list itself, so edits made by a caller change this instance's
        // delivery order.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Keeps the given reference without copying or checking it, so null is accepted.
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
     * This method and the next two have empty bodies; after build, the email, text and push
     * notifications stay null until their setters are called.
     */
    private void generateEmailNotification() {

    }

    private void generateTextNotification() {

    }

    private void generatePushNotification() {

    }

    /*
    This is the only part that is really unique. Only the title changes depending on how many days and amount.
     */
    private void generateInAppCardNotification(Double amount, Integer numOfDays) {
        // Assembled in a local variable and stored in the field only at the end, so a failure
        // partway through leaves the field as it was.
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // "%.2f" rounds the amount to two decimals, and the day count is turned into text before
        // formatting. For example, amount 12.5 with 7 days gives "You need $12.50 ... to cover the
        // next 7 days.", and 3.456 prints as 3.46. build rejects null for both values before this
        // runs.
        cardNotification.setTitle(String.format("You need $%.2f in your DotCom account to cover the next %s days.",
                amount, String.valueOf(numOfDays)));
        cardNotification.setSupportingText("Add to your balance now.");
        cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

        // The card-level action carries no label and is set on the card, while the labelled Add
        // action below opens the same funding path and is appended to the action list ahead of
        // Dismiss.
        Action cardAction = new Action();
        cardAction.addArg("/payments/new?type=funding");
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        Action addAction = new Action();
        addAction.addArg("/payments/new?type=funding");
        addAction.setLabel("Add");
        addAction.setMethod("navigation.openUrl");
        cardNotification.addAction(addAction);

        // uuid was assigned by build before this call, so the dismiss action is tied to the
        // instance's id at build time.
        Action dismissAction = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismissAction);
        inAppCardNotification = cardNotification;
    }


    /**
     * Gathers inputs through chained setters that store values as given; all validation happens in
     * build. Each build call creates a separate instance with its own random id and timestamp.
     */
    public static class Builder {

        private Account account;

        private String idempotencyKey;

        private Integer numberOfDays;

        private Double amountNeeded;

        public Builder() {}

        public Builder account(Account account) {
            this.account = account;
            return this;
        }

        public Builder idempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public Builder numberOfDays(Integer numberOfDays) {
            this.numberOfDays = numberOfDays;
            return this;
        }

        public Builder amountNeeded(Double amountNeeded) {
            this.amountNeeded = amountNeeded;
            return this;
        }

        public FundingRequest build() {
            // The checks run in order and the first missing value throws NullPointerException with
            // its message, so a missing account is reported even if the day count and amount are
            // also missing. idempotencyKey is not checked.
            Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
            Preconditions.checkNotNull(numberOfDays, "Must set the number of days");
            Preconditions.checkNotNull(amountNeeded, "Must set the amount needed.");
            FundingRequest survey = new FundingRequest();
            // Assigned before the card is generated, because the dismiss action reads this id.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = account;
            survey.idempotencyKey = idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();
            // The amount and day count are passed in that order, matching the parameter order
            // (amount, numOfDays) of generateInAppCardNotification.
            survey.generateInAppCardNotification(amountNeeded, numberOfDays);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();
            return survey;
        }
    }
}
