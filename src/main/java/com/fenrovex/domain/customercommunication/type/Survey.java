/*
 * Models a customer communication that asks the account holder to complete a survey at a URL the
 * caller supplies. It offers a reward wording when the hasWurkCoupon flag is true. Builder.build
 * validates the account, a non-empty URL and a non-null flag, then stamps a random UUID and the
 * current UTC time. It then runs the generate steps: the card step builds an in-app card pointing
 * at the URL, and the push and text steps set those notifications to null. Delivery order starts
 * as PUSH, CARD, EMAIL, TEXT and priority as LOW.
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
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Constructed only through Builder, since the constructor is private. All fields remain writable
 * afterwards through the interface setters.
 */
public class Survey implements CustomerCommunication {

    /**
     * Random UUID from build, also embedded in the card's dismiss action when the card is built. A
     * later setId does not reach that action.
     */
    private String uuid;
    private Account account;
    private Invitation invitation;
    /**
     * Filled from DateTimeUtil.nowUtc() when build runs.
     */
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;

    /**
     * The deliveryOrder and priority initializers written below still execute before this
     * constructor body.
     */
    private Survey() {
    }

    /**
     * A notification may be delivered through multiple mechanisms.  The order
     * of delivery determines the sequence that it is attempted.
     */
    private List<DeliveryMethod> deliveryOrder =
            Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.CARD, DeliveryMethod.EMAIL, DeliveryMethod.TEXT);

    /**
     * Null after build; set only through setActualDeliveryMethod, like deliveryTimestamp.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    /**
     * Copied from the Builder without a check, so it may be null.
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
        // Returns the live four-entry list (PUSH, CARD, EMAIL, TEXT by default), not a copy. Edits
        // made through it change this instance's order.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Stores the given reference unchanged, null included.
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

    private void generateEmailNotification(String surveyUrl, Boolean hasWurkCoupon) {
    }

    /**
     * Sets the text notification to null through the public setter, clearing whatever was there;
     * surveyUrl and hasWurkCoupon are not read.
     */
    private void generateTextNotification(String surveyUrl, Boolean hasWurkCoupon) {
        this.setTextNotification(null);
    }

    /**
     * Sets the push notification to null through the setter; the survey URL and coupon flag are
     * ignored here.
     */
    private void generatePushNotification(String surveyUrl, Boolean hasWurkCoupon) {
        this.setPushNotification(null);
    }

    /**
     * Builds the card around surveyLink. Tapping the card and the Open button both call
     * navigation.openUrl with that link, and the actions end up as Open then Dismiss. The dismiss
     * action reads uuid, so build must assign it before calling this.
     */
    private void generateInAppCardNotification(String surveyLink, Boolean hasWurkCoupon) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);

        // Unboxes hasWurkCoupon, which would throw NullPointerException on null; build's
        // checkNotNull keeps that from happening. For example, false selects the plain survey
        // request text and true selects the reward text.
        if (!hasWurkCoupon) {
            cardNotification.setSupportingText("Please complete a short survey and let us know.");
        } else {
            cardNotification.setSupportingText("Complete a short survey for claim your 5$ reward");
        }

        cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

        Action cardAction = new Action();
        // Passed through unchanged; build has already rejected a null or empty link.
        cardAction.addArg(surveyLink);
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        /*
         * Open action - navigates to the survey link
         */
        Action addAction = new Action();
        addAction.addArg(surveyLink);
        addAction.setLabel("Open");
        addAction.setMethod("navigation.openUrl");
        cardNotification.addAction(addAction);

        /*
         * Dismiss action
         */
        Action dismissAction = ActionHelper.buildDismissAction(uuid, "Dismiss");
        // Added after Open, so it is the second entry in the card's action list.
        cardNotification.addAction(dismissAction);

        // The field is set only after the card is complete.
        this.inAppCardNotification = cardNotification;
    }


    /**
     * Retains its values between build calls. Each call returns a new Survey with its own UUID and
     * timestamp.
     */
    public static class Builder {

        private Account account;
        private String idempotencyKey;
        private String surveyUrl;
        /**
         * Boxed, so it stays null until hasWurkCoupon() is called. The setter takes a primitive,
         * so once called this holds true or false.
         */
        private Boolean hasWurkCoupon;

        public Builder account(Account account) {
            this.account = account;
            return this;
        }

        public Builder idempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public Builder surveyUrl(String surveyUrl) {
            this.surveyUrl = surveyUrl;
            return this;
        }

        public Builder hasWurkCoupon(boolean hasWurkCoupon) {
            this.hasWurkCoupon = hasWurkCoupon;
            return this;
        }

        public Survey build() {
            // Throws NullPointerException with this message when no account was supplied.
            Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
            // Strings.isNullOrEmpty rejects both null and "", so either makes build throw
            // IllegalArgumentException with this message.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(surveyUrl), "Must declare the URL for the survey.");
            // Without this check, a Builder whose hasWurkCoupon() was never called would fail
            // later when the card generator unboxes the flag.
            Preconditions.checkNotNull(hasWurkCoupon);


            Survey survey = new Survey();
            // Set before the card is generated so that the dismiss action receives this id instead
            // of null.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            survey.idempotencyKey = idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();

            survey.generateInAppCardNotification(surveyUrl, hasWurkCoupon);

            survey.generateEmailNotification(surveyUrl, hasWurkCoupon);

            survey.generatePushNotification(surveyUrl, hasWurkCoupon);

            survey.generateTextNotification(surveyUrl, hasWurkCoupon);

            // Returned with deliveryOrder PUSH, CARD, EMAIL, TEXT and priority LOW. Push and text
            // notifications are null, as are the invitation, actual delivery method and delivery
            // timestamp.
            return survey;
        }
    }
}
