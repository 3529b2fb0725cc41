/*
 * Models a customer communication about an upcoming bill payment, holding the owner account,
 * timestamps, delivery preferences and one model per delivery channel. Instances come only from
 * the nested Builder. Its build method validates the bill inputs, stamps a random UUID and the
 * current UTC time, and then turns the bill name, id, days until due, owed amount and logo into an
 * in-app card with open, pay and dismiss actions. The card generator reads the id that build has
 * already assigned, so that assignment must happen first. After construction, every field is
 * reached through the interface getters and setters, which store and return references directly.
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
 * Indicates that a bill has a 'due payment' that is coming up.
 */
public class BillDuePaymentDue implements CustomerCommunication {
    /**
     * Holds a random UUID string assigned in build. The card generator also reads it when it
     * creates the dismiss action.
     */
    private String uuid;
    private Account account;
    /**
     * The builder never assigns this, so it stays null until setInvitation is called.
     */
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * These two fields start null; the only code here that assigns them is their setters.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;

    /**
     * Private, so instances can be made only through Builder.build, which may call it because
     * Builder is a nested class.
     */
    private BillDuePaymentDue() {
        // private constructor
    }

    // This is the default delivery order and priority for all users.
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(
            DeliveryMethod.PUSH,
            DeliveryMethod.TEXT,
            DeliveryMethod.EMAIL,
            DeliveryMethod.CARD);
    /**
     * Like deliveryOrder above, this initializer runs before the constructor body even though it
     * appears after the constructor. Every new instance therefore starts with CRITICAL and with
     * its own list ordered PUSH, TEXT, EMAIL, CARD.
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
        // Returns the instance's own mutable ArrayList, so changes the caller makes to it alter
        // this communication's order.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Stores the given reference as is, with no check for null, empty or repeated entries.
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

    // No email is generated for this communication yet.
    private void generateEmailNotification() {

    }

    // No text notification is generated for this communication yet.
    private void generateTextNotification() {

    }

    // No push notification is generated for this communication yet.
    private void generatePushNotification() {

    }

    /**
     *
     * @param billName The name of the bill.
     * @param billId The id of the bill, we'll use this to generate the universal link.
     * @param dueInDays How many days until this bill is due.
     * @param splitAmount How much the invited owner owes for this bill.
     * @param billerLogoUrl The URL of the original bills biller.
     */
    private void generateInAppCardNotification(String billName, String billId, Integer dueInDays, Double splitAmount, String billerLogoUrl) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setBackgroundColor("#56B6DE");
        cardNotification.setHasRead(false);

        // The title uses %s, which prints the Integer through toString. For example, billName
        // "Rent" and dueInDays 3 give "Rent is due in 3 days.".
        cardNotification.setTitle(String.format("%s is due in %s days.", billName, dueInDays));
        // %.2f rounds to two decimals, so a splitAmount of 12.5 becomes "You owe $12.50".
        // String.format uses the default locale, which decides the decimal separator.
        cardNotification.setSupportingText(String.format("You owe $%.2f", splitAmount));
        // billerLogoUrl is not checked in build, so this may set a null logo.
        cardNotification.setLogoUrl(billerLogoUrl);

        Action cardAction = new Action();
        // The card body's action pairs the open-bill arguments built from billId with the
        // navigation.openUrl method name.
        cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        Action addAction = new Action();
        // The Pay button uses the same navigation.openUrl method but with the fund-bill arguments
        // for the same bill id. It is added before the dismiss action.
        addAction.addArg(UiMethodConstants.buildFundBill(billId));
        addAction.setLabel("Pay");
        addAction.setMethod("navigation.openUrl");
        cardNotification.addAction(addAction);

        // This reads this.uuid, so build must assign the id before calling this method; if the
        // calls were reordered, null would be passed here.
        Action dismiss = ActionHelper.buildDismissAction(this.uuid, "Dismiss");
        cardNotification.addAction(dismiss);

        // The card is assigned to the field only after every step above finishes.
        inAppCardNotification = cardNotification;
    }

    /**
     * Encapsulates business logic for constructing a model of this object.
     */
    public static class Builder {
        /**
         * These hold the inputs gathered by the chained setters. Each setter overwrites any
         * earlier value and returns this, and nothing is validated until build.
         */
        private Account account;
        private String idempotencyKey;
        private String billName;
        private String billId;
        private Integer dueInDays;
        private Double splitAmount;
        private String billerLogoUrl;

        public Builder account(Account account) {
            this.account = account;

            return this;
        }

        public Builder idempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;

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

        public Builder dueInDays(Integer dueInDays) {
            this.dueInDays = dueInDays;

            return this;
        }

        public Builder splitAmount(Double splitAmount) {
            this.splitAmount = splitAmount;

            return this;
        }

        public Builder billerLogoUrl(String billerLogoUrl) {
            this.billerLogoUrl = billerLogoUrl;

            return this;
        }

        public BillDuePaymentDue build() {
            // Validation runs before any object is created. checkNotNull throws
            // NullPointerException and checkArgument throws IllegalArgumentException, each with
            // the given message. Empty strings are rejected for billName and billId, while
            // idempotencyKey and billerLogoUrl may be null.
            Preconditions.checkNotNull(account, "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billName), "Must identify the bill name.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billId), "Bill ID must be defined.");
            Preconditions.checkNotNull(dueInDays, "Must declare when the bill is due.");
            Preconditions.checkNotNull(splitAmount, "Must declare how much is owed.");

            // Each build call makes a new instance with a new UUID and timestamp, so one builder
            // can produce several separate communications from the same inputs.
            BillDuePaymentDue communication = new BillDuePaymentDue();

            // Fill Required Fields
            communication.uuid = UUID.randomUUID().toString();
            communication.account = account;
            communication.idempotencyKey = idempotencyKey;
            // The creation time comes from DateTimeUtil.nowUtc at build time, not from any builder
            // input.
            communication.creationTime = DateTimeUtil.nowUtc();

            // Generate the appropriate models for this class.
            communication.generateInAppCardNotification(billName, billId, dueInDays, splitAmount, billerLogoUrl);
            communication.generateEmailNotification();
            communication.generatePushNotification();
            communication.generateTextNotification();

            return communication;
        }
    }
}
