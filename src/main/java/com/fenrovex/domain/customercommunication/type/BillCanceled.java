/*
 * Represents a critical customer communication telling a bill participant that the bill's owner
 * canceled it and that their share was returned. The nested Builder validates the account, bill
 * name, bill id, split amount and owner name. It then assigns a random id, the account, the
 * optional idempotency key and a creation time before building the in-app card. The card shows the
 * owner and bill in its title and the formatted amount in its supporting text, opens the bill when
 * tapped, and carries a dismiss action built from the id, which is why the id is set first.
 * Priority starts at CRITICAL and delivery order at PUSH, TEXT, EMAIL, CARD.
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

public class BillCanceled implements CustomerCommunication {
    private String uuid;
    private Account account;
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Null after build(); it and deliveryTimestamp are set only through their setters.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;
    /**
     * Mutable list naming all four delivery methods in this fixed order; getDeliveryOrder returns
     * this same list and setDeliveryOrder replaces it with the caller's list without copying.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(
            DeliveryMethod.PUSH, DeliveryMethod.TEXT, DeliveryMethod.EMAIL, DeliveryMethod.CARD);
    /**
     * Defaults to CRITICAL and is left as is by build(); setPriority is what changes it
     * afterwards.
     */
    private Priority priority = Priority.CRITICAL;

    /**
     * Private, so code outside this class gets instances from Builder.build(), which runs the
     * checks and generates the card.
     */
    private BillCanceled() {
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
            final String billOwnerName,
            final String billerLogoUrl,
            final String managerAvatarUrl) {
        // Filled in locally and stored in the field as the last step, so the field is never left
        // holding a partly built card.
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // With billOwnerName Roommate and billName Internet the title is Roommate canceled the
        // Internet bill.; both values were checked non-empty in build().
        cardNotification.setTitle(String.format("%s canceled the %s bill.", billOwnerName, billName));
        // %.2f rounds to two decimals: a splitAmount of 42.5 gives $42.50 has been deposited back
        // in your account. The amount is not range-checked, so a negative value appears with a
        // minus sign after the dollar sign.
        cardNotification.setSupportingText(String.format("$%.2f has been deposited back in your account.", splitAmount));
        // build() does not check billerLogoUrl or managerAvatarUrl, so either may be null and is
        // passed to the card unchanged.
        cardNotification.setLogoUrl(billerLogoUrl);
        cardNotification.setCardImageUrl(managerAvatarUrl);

        Action cardAction = new Action();
        // Tapping the card calls navigation.openUrl with the arguments UiMethodConstants builds
        // from billId, which build() requires to be non-empty.
        cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        // Reads uuid, which build() assigns before calling this method; generated earlier, the
        // dismiss action would get a null id.
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismiss);

        inAppCardNotification = cardNotification;
    }

    /**
     * Gathers the bill details through chained setters that each return this builder; nothing is
     * checked until build().
     */
    public static class Builder {
        private Account account;
        private String idempotencyKey;
        private String billName;
        private String billId;
        private Double splitAmount;
        private String billOwnerName;
        private String billerLogoUrl;
        private String managerAvatarUrl;

        public Builder account(final Account account) {
            this.account = account;
            return this;
        }

        public Builder idempotencyKey(final String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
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

        /**
         * A boxed Double, so an amount that was never supplied stays null and build() can reject
         * it.
         */
        public Builder splitAmount(final Double splitAmount) {
            this.splitAmount = splitAmount;
            return this;
        }

        public Builder billOwnerName(final String billOwnerName) {
            this.billOwnerName = billOwnerName;
            return this;
        }

        public Builder billerLogoUrl(final String billerLogoUrl) {
            this.billerLogoUrl = billerLogoUrl;
            return this;
        }

        public Builder managerAvatarUrl(final String managerAvatarUrl) {
            this.managerAvatarUrl = managerAvatarUrl;
            return this;
        }

        /**
         * Checks run in order and the first failure aborts: a null account or splitAmount throws
         * NullPointerException, and a null or empty billName, billId or billOwnerName throws
         * IllegalArgumentException; idempotencyKey, billerLogoUrl and managerAvatarUrl are not
         * checked.
         */
        public BillCanceled build() {
            Preconditions.checkNotNull(account, "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billName), "Must identify the bill name.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billId), "Bill ID must be defined.");
            Preconditions.checkNotNull(splitAmount, "Must declare how much is owed.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(billOwnerName), "Bill owner must be declared");


            final BillCanceled survey = new BillCanceled();
            // Set before the card is generated because the dismiss action is built from it; every
            // build() call draws a fresh random id.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            survey.idempotencyKey = idempotencyKey;
            // Records when the communication was built; deliveryTimestamp stays null until
            // setDeliveryTimestamp is called.
            survey.creationTime = DateTimeUtil.nowUtc();

            // Build the messages for this communication.
            survey.generateInAppCardNotification(
                    billName,
                    billId,
                    splitAmount,
                    billOwnerName,
                    billerLogoUrl,
                    managerAvatarUrl);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();

            // Builder fields are kept, so a second build() returns another instance with the same
            // content but a new id and creation time.
            return survey;
        }
    }
}
