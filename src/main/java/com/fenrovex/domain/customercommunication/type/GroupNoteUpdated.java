/*
 * Models the notification that a group's note has changed, holding the account, timestamps,
 * delivery settings and one object per channel. The nested Builder takes an account, an
 * idempotency key and a group id and name. build() checks these, creates the instance through the
 * private constructor, assigns a random id and the creation time, and then runs each channel
 * generator. The in-app card names only the group in its title, has no image, opens the group when
 * tapped and offers a dismiss action keyed by the instance id. The getters and setters expose the
 * state to the delivering code.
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
 * Instances come only from the nested Builder, since the constructor is private.
 */
public class GroupNoteUpdated implements CustomerCommunication {


    /**
     * Random UUID string assigned in build(). The dismiss action on the card is built from it.
     */
    private String uuid;

    private Account account;

    /**
     * The builder never sets this, so it stays null unless setInvitation is called.
     */
    private Invitation invitation;

    private DateTime creationTime;

    private EmailNotification emailNotification;

    private PushNotification pushNotification;

    private TextNotification textNotification;

    private InAppCardNotification inAppCardNotification;

    /**
     * This field and deliveryTimestamp remain null after build() and are filled only by their
     * setters.
     */
    private DeliveryMethod actualDeliveryMethod;

    private DateTime deliveryTimestamp;

    private String idempotencyKey;

    private GroupNoteUpdated() {
        // enforce construction through builder
    }

    /**
     * A separate mutable ArrayList for each instance, ordered PUSH, TEXT, EMAIL, CARD.
     * getDeliveryOrder returns this list itself, so changes made through it affect this instance.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH,
                                                                    DeliveryMethod.TEXT,
                                                                    DeliveryMethod.EMAIL,
                                                                    DeliveryMethod.CARD);

    /**
     * Defaults to IMPORTANT; setPriority overrides it.
     */
    private Priority priority = Priority.IMPORTANT;

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public void setId(String id) {
        // Only the field changes. The stored card keeps the dismiss action made from the uuid it
        // had at build time.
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
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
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

    private void generateEmailNotification() {
        // TODO: IMPLEMENT EMAIL
    }

    private void generateTextNotification() {
        // TODO: IMPLEMENT TEXT
    }

    private void generatePushNotification() {
        // TODO: IMPLEMENT PUSH
    }

    /**
     * Builds the card and stores it in inAppCardNotification, replacing any earlier one. No card
     * image is set.
     */
    private void generateInAppCardNotification(String groupId,
                                               String groupName) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // For example, groupName "Hikers" gives the title "The note for Hikers has been updated."
        cardNotification.setTitle(String.format("The note for %s has been updated.", groupName));
        Action cardAction = new Action();
        // Tapping the card calls navigation.openUrl with the argument that
        // UiMethodConstants.buildGroupArg derives from groupId.
        cardAction.addArg(UiMethodConstants.buildGroupArg(groupId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        // Uses the uuid field, which build() assigns before calling this method. Run earlier, it
        // would pass null.
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismiss);

        this.inAppCardNotification = cardNotification;
    }

    /**
     * Only the account, idempotency key and group fields are collected; each setter returns this
     * for chaining.
     */
    public static class Builder {

        private Account account;

        private String idempotencyKey;

        private String groupId;

        private String groupName;

        public Builder() {
        }

        public Builder account(Account account) {
            this.account = account;
            return this;
        }


        public Builder idempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder groupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        /**
         * Checks the inputs, then makes a new object. Each call gets a fresh random id even when
         * the idempotency key is the same.
         */
        public GroupNoteUpdated build() {

            // A null account throws a NullPointerException. A groupId or groupName that is null or
            // "" throws an IllegalArgumentException, but " " passes.
            Preconditions.checkNotNull(this.account,"Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(groupId), "Must define the group ID");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(groupName), "Must define the group name");

            GroupNoteUpdated survey = new GroupNoteUpdated();
            // Assigned before generateInAppCardNotification, which needs it for the dismiss
            // action.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            // Copied as given, with no check, so it may be null.
            survey.idempotencyKey = this.idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();

            survey.generateInAppCardNotification(groupId, groupName);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();
            return survey;
        }
    }
}
