/*
 * Builds a critical-priority customer communication announcing that a bill payment went out, with
 * an in-app card that names the bill, the amount and the biller. Callers fill the nested Builder
 * with the account, bill and biller details. build() validates those values, stamps a fresh random
 * id and creation time, and then assembles the card from them. The result is a mutable holder:
 * later delivery code uses the CustomerCommunication accessors to read the notifications and
 * default delivery order, and to record which method was actually used and when.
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

public class BillPaymentSent implements CustomerCommunication {
    /**
     * Random UUID string assigned in build(); the card's dismiss action is built from it, so it
     * has to be set before the card is generated.
     */
    private String uuid;
    private Account account;
    private Invitation invitation;
    /**
     * Set once by build(); afterwards it changes only through setCreationTimestamp.
     */
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Null after build; it is filled only through setActualDeliveryMethod, and deliveryTimestamp
     * only through setDeliveryTimestamp.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    /**
     * Default channel order, created as a new mutable list for each instance; getDeliveryOrder
     * returns this same list, so changes made through it alter this communication's order.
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
     * Private, so instances come from Builder.build(), which populates the id, account, timestamp
     * and card before returning.
     */
    private BillPaymentSent() {}

    @Override
    public String getId() { return uuid; }

    /**
     * Replaces the id only; the card's dismiss action was built from the id held at build time and
     * is not regenerated here.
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
     * Builds a new card from the validated builder values and stores it in inAppCardNotification,
     * replacing any earlier card.
     */
    private void generateInAppCardNotification(String billName,
                                               String billId,
                                               Double amountOwed,
                                               String billerName,
                                               String billerLogoUrl) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        cardNotification.setTitle(String.format("Payment for %s has been sent.", billName));
        // With amountOwed 42.5 and billerName City Water, this reads "$42.50 has been sent to City
        // Water."; %.2f always prints two decimals, using the default locale's separator.
        cardNotification.setSupportingText(String.format("$%.2f has been sent to %s.", amountOwed, billerName));
        // The builder does not validate billerLogoUrl, so it may be null here; it is passed
        // through unchanged.
        cardNotification.setLogoUrl(billerLogoUrl);

        cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

        Action cardAction = new Action();
        // Tapping the card body runs navigation.openUrl with the bill-opening arguments that
        // UiMethodConstants derives from billId.
        cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        // Reads uuid, which build() assigns before calling this method; calling it any earlier
        // would give the dismiss action a null id.
        Action dismissAction = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismissAction);

        inAppCardNotification = cardNotification;
    }

    /**
     * Fluent builder: each setter stores one value and returns this for chaining, and nothing is
     * checked until build().
     */
    public static class Builder {
        private Account account;
        private String idempotencyKey;
        private String billName;
        private String billId;
        private Double amountOwned;
        private String billerName;
        private String billerLogoUrl;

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

        public Builder amountOwed(Double val) {
            amountOwned = val;
            return this;
        }

        public Builder billerName(String val) {
            billerName = val;
            return this;
        }

        public Builder billerLogoUrl(String val) {
            billerLogoUrl = val;
            return this;
        }

        public BillPaymentSent build() {
            // Checks run in this order, so the first missing value decides the message.
            // checkNotNull throws NullPointerException and checkArgument throws
            // IllegalArgumentException. Strings.isNullOrEmpty rejects null and "" but accepts
            // whitespace-only text. billerLogoUrl and idempotencyKey are optional.
            Preconditions.checkNotNull(account,
                    "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billName),
                    "Must identify the bill name.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billId),
                    "Bill ID must be defined.");
            Preconditions.checkNotNull(amountOwned,
                    "Must declare the amount which is owned.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billerName),
                    "Must define the biller's name");

            BillPaymentSent communication = new BillPaymentSent();

            // Assigned before generateInAppCardNotification because the dismiss action embeds this
            // id.
            communication.uuid = UUID.randomUUID().toString();
            communication.account = account;
            communication.idempotencyKey = idempotencyKey;

            // Taken once for each build, so every built instance carries its own creation time
            // alongside its own random id.
            communication.creationTime = DateTimeUtil.nowUtc();

            communication.generateInAppCardNotification(billName, billId, amountOwned, billerName, billerLogoUrl);
            communication.generateEmailNotification();
            communication.generatePushNotification();
            communication.generateTextNotification();

            return communication;
        }
    }
}
