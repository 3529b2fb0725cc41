/*
 * Represents a critical customer communication confirming that a bill's amount has been paid. The
 * nested Builder validates the account, bill name, bill id and split amount. It then assigns a
 * random id, the optional idempotency key, the account and a creation time before building the
 * in-app card. The card names the bill in its title, shows the formatted amount, carries the
 * biller logo, opens the bill when tapped and offers a dismiss action built from the id, so the id
 * has to be set first. Priority starts at CRITICAL and delivery order at PUSH, TEXT, EMAIL, CARD;
 * other state is read and changed through the CustomerCommunication getters and setters.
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

public class BillDueAndPaid implements CustomerCommunication {
    private String uuid;
    private Account account;
    /**
     * Never set by the builder; it stays null until setInvitation is called.
     */
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;
    /**
     * All four delivery methods in a fixed order, held in a mutable list that getDeliveryOrder
     * returns directly, so edits through the getter change this instance.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(
            DeliveryMethod.PUSH, DeliveryMethod.TEXT, DeliveryMethod.EMAIL, DeliveryMethod.CARD);
    /**
     * CRITICAL unless changed later with setPriority; build() does not touch it.
     */
    private Priority priority = Priority.CRITICAL;

    /**
     * Private, so outside code goes through Builder.build(), which validates the inputs and builds
     * the card.
     */
    private BillDueAndPaid() {
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public void setId(final String id) {
        this.uuid = id;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public void setAccount(final Account account) {
        this.account = account;
    }

    @Override
    public Invitation getInvitation() {
        return invitation;
    }

    @Override
    public void setInvitation(final Invitation invitation) {
        this.invitation = invitation;
    }

    @Override
    public DateTime getCreationTimestamp() {
        return creationTime;
    }

    @Override
    public void setCreationTimestamp(final DateTime creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public EmailNotification getEmailNotification() {
        return emailNotification;
    }

    @Override
    public void setEmailNotification(final EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    @Override
    public PushNotification getPushNotification() {
        return pushNotification;
    }

    @Override
    public void setPushNotification(final PushNotification pushNotification) {
        this.pushNotification = pushNotification;
    }

    @Override
    public TextNotification getTextNotification() {
        return textNotification;
    }

    @Override
    public void setTextNotification(final TextNotification textNotification) {
        this.textNotification = textNotification;
    }

    @Override
    public InAppCardNotification getInAppCardNotification() {
        return inAppCardNotification;
    }

    @Override
    public void setInAppCardNotification(final InAppCardNotification inAppCardNotification) {
        this.inAppCardNotification = inAppCardNotification;
    }

    @Override
    public List<DeliveryMethod> getDeliveryOrder() {
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(final List<DeliveryMethod> deliveryOrder) {
        // Keeps the caller's list reference rather than copying it, so later changes to that list
        // show up here.
        this.deliveryOrder = deliveryOrder;
    }

    @Override
    public DeliveryMethod getActualDeliveryMethod() {
        return actualDeliveryMethod;
    }

    @Override
    public void setActualDeliveryMethod(final DeliveryMethod deliveryMethod) {
        this.actualDeliveryMethod = deliveryMethod;
    }

    @Override
    public DateTime getDeliveryTimestamp() {
        return deliveryTimestamp;
    }

    @Override
    public void setDeliveryTimestamp(final DateTime deliveryTimestamp) {
        this.deliveryTimestamp = deliveryTimestamp;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void setPriority(final Priority priority) {
        this.priority = priority;
    }

    @Override
    public String getIdempotencyKey() {
        return idempotencyKey;
    }

    @Override
    public void setIdempotencyKey(final String idempotencyKey) {
        this.idempotencyKey = idempotencyKey;
    }

    private void generateEmailNotification() {
        // TODO
    }

    private void generateTextNotification() {
        //TODO
    }

    private void generatePushNotification() {
        //TODO
    }

    /**
     * Generates the in-app notification.
     */
    private void generateInAppCardNotification(
            final String billName,
            final String billId,
            final Double splitAmount,
            final String billerLogoUrl) {
        // Built in a local variable and assigned to the field at the end, so the field never holds
        // a partly filled card.
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // For billName Water the title is Water has been paid!., and build() guarantees the name
        // is non-empty.
        cardNotification.setTitle(String.format("%s has been paid!.", billName));
        // Formats to two decimals, so a splitAmount of 25 reads Your bill amount of $25.00 has
        // been paid.; build() rejects a null amount but not a negative one.
        cardNotification.setSupportingText(String.format("Your bill amount of $%.2f has been paid.", splitAmount));
        // billerLogoUrl is not checked in build(), so a null logo reaches the card unchanged; no
        // card image is set for this communication.
        cardNotification.setLogoUrl(billerLogoUrl);

        Action cardAction = new Action();
        // A tap calls navigation.openUrl with the arguments UiMethodConstants derives from the
        // required billId.
        cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        // Uses uuid, which must already be assigned; build() does that before calling this method,
        // otherwise the dismiss action would get a null id.
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismiss);

        inAppCardNotification = cardNotification;
    }

    /**
     * Accumulates the inputs through chained setters that return this builder; validation happens
     * in build(), not in the setters.
     */
    public static class Builder {
        private Account account;
        private String idempotencyKey;
        private String billName;
        private String billId;
        private Double splitAmount;
        private String billerLogoUrl;

        public Builder account(final Account account) {
            this.account = account;
            return this;
        }

        public Builder billName(final String billName) {
            this.billName = billName;
            return this;
        }

        public Builder billId(final String billId) {
            this.billId = billId;
            return this;
        }

        public Builder splitAmount(final Double splitAmount) {
            this.splitAmount = splitAmount;
            return this;
        }

        public Builder billerLogoUrl(final String billerLogoUrl) {
            this.billerLogoUrl = billerLogoUrl;
            return this;
        }

        /**
         * Optional: build() never checks it, so a null key is copied into the communication.
         */
        public Builder idempotencyKey(final String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        /**
         * The first failing check aborts the build: a null account or splitAmount throws
         * NullPointerException, and a null or empty billName or billId throws
         * IllegalArgumentException with the shown message.
         */
        public BillDueAndPaid build() {
            Preconditions.checkNotNull(account, "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billName), "Must identify the bill name.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billId), "Bill ID must be defined.");
            Preconditions.checkNotNull(splitAmount, "Must declare how much was paid.");

            final BillDueAndPaid survey = new BillDueAndPaid();
            // Must come before generateInAppCardNotification, whose dismiss action is built from
            // uuid; each call to build() yields a new random id.
            survey.uuid = UUID.randomUUID().toString();
            survey.idempotencyKey = idempotencyKey;
            survey.account = this.account;
            // Stamped once at build time and independent of deliveryTimestamp, which the builder
            // leaves null.
            survey.creationTime = DateTimeUtil.nowUtc();

            // Build the messages for this communication.
            survey.generateInAppCardNotification(
                    billName,
                    billId,
                    splitAmount,
                    billerLogoUrl);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();

            // The builder keeps its fields and can be reused; each further build() returns a
            // separate instance with a new id and creation time.
            return survey;
        }
    }
}
