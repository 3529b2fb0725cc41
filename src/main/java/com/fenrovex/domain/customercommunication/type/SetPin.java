/*
 * Models a customer communication that prompts the account holder to add a PIN, delivered as an
 * in-app card. Builder.build checks for an account, assigns a random UUID and the current UTC
 * time, then runs the generate steps. The card step builds a gray-backed card whose tap and
 * Continue button both open /account/pin/new. All other state is exposed through the
 * CustomerCommunication getters and setters as plain fields. Delivery order starts as only CARD
 * and priority as LOW.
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
 * Only the nested Builder can create an instance, because the constructor is private. After that,
 * every property can be changed through the public interface setters.
 */
public class SetPin implements CustomerCommunication {

    /**
     * Generated once in build. The card's dismiss action receives this value when the card is
     * made, so changing it later through setId leaves that action with the original id.
     */
    private String uuid;
    private Account account;
    private Invitation invitation;
    /**
     * Recorded by build via DateTimeUtil.nowUtc(), so it marks when build ran.
     */
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;

    /**
     * Java runs the deliveryOrder and priority initializers before this empty body, although they
     * appear below it in the source.
     */
    private SetPin() {
    }

    /**
     * A notification may be delivered through multiple mechanisms.  The order
     * of delivery determines the sequence that it is attempted.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.CARD);

    /**
     * Stays null after build together with deliveryTimestamp until their setters are called.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    /**
     * Taken from the Builder without validation; it is null if the Builder never received one.
     */
    private String idempotencyKey;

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
        // Hands out the stored list itself. Modifying the returned list alters this instance's
        // delivery order directly.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Keeps the caller's list reference (or null) in place of the default single-entry [CARD]
        // list.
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
     * Needs uuid to be set already, because the dismiss action below is built from it. build
     * assigns uuid first for that reason.
     */
    private void generateInAppCardNotification() {
        InAppCardNotification cardNotification = new InAppCardNotification();
        // The background color string is passed to InAppCardNotification unchanged.
        cardNotification.setBackgroundColor("#A6A8AB");
        cardNotification.setHasRead(false);
        cardNotification.setTitle("Too many verification code text messages?");
        cardNotification.setSupportingText("Add a PIN and wave them goodbye.");
        cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

        Action cardAction = new Action();
        cardAction.addArg("/account/pin/new");
        cardAction.setMethod("navigation.openUrl");
        // Tapping the card body and the Continue button both run navigation.openUrl on the same
        // path, so they lead to the same page.
        cardNotification.setCardAction(cardAction);

        /*
         * Add action - will continue with the flow and navigate to the new page
         */
        Action addAction = new Action();
        addAction.addArg("/account/pin/new");
        addAction.setLabel("Continue");
        addAction.setMethod("navigation.openUrl");
        cardNotification.addAction(addAction);

        /*
         * Dismiss action
         */
        Action dismissAction = ActionHelper.buildDismissAction(uuid, "Dismiss");
        // Appended after Continue, giving the card two actions in the order Continue, Dismiss.
        cardNotification.addAction(dismissAction);

        // Published to the field only after all card parts are set.
        this.inAppCardNotification = cardNotification;
    }

    /**
     * Each build call creates a fresh SetPin with its own UUID and timestamp. The Builder keeps
     * its account and key, so it can be reused.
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

        public SetPin build() {
            // A null account fails here with NullPointerException carrying this message, before
            // any instance is created.
            Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");

            SetPin survey = new SetPin();
            // Assigned before the card is generated so the dismiss action gets a real id rather
            // than null.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            survey.idempotencyKey = idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();

            survey.generateInAppCardNotification();

            survey.generateEmailNotification();

            survey.generatePushNotification();

            survey.generateTextNotification();

            // Returned with deliveryOrder [CARD] and priority LOW. The invitation, actual delivery
            // method and delivery timestamp remain null.
            return survey;
        }
    }
}
