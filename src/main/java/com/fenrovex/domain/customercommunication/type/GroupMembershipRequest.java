/*
 * Models the notification that asks the account owner to join another user's group, holding the
 * account, timestamps, delivery settings and one object per channel. The nested Builder gathers
 * the requester's name and avatar plus the group id and name. build() checks these, creates the
 * instance through the private constructor, sets a random id, the account, the idempotency key and
 * the creation time, and then runs each channel generator. The in-app card has an "invited you to
 * join" title and opens the group when tapped. It offers Join and Decline actions that call
 * groups.acceptInvite and groups.declineInvite with the group id. The getters and setters expose
 * the state to the code that delivers and records it.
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
 * Display when another user requests that the existing user join one of their groups.
 *
 */
public class GroupMembershipRequest implements CustomerCommunication {

    /**
     * Random UUID string assigned in build(). The card's actions here are keyed by groupId, not by
     * this id.
     */
    private String uuid;

    private Account account;

    /**
     * The builder never sets this, so it remains null unless setInvitation is called.
     */
    private Invitation invitation;

    private DateTime creationTime;

    private EmailNotification emailNotification;

    private PushNotification pushNotification;

    private TextNotification textNotification;

    private InAppCardNotification inAppCardNotification;

    /**
     * This field and deliveryTimestamp stay null after build() and change only through their
     * setters.
     */
    private DeliveryMethod actualDeliveryMethod;

    private DateTime deliveryTimestamp;

    private String idempotencyKey;

    private GroupMembershipRequest() {
        // enforce construction through builder
    }

    /**
     * Each instance gets its own mutable list, ordered PUSH, TEXT, EMAIL, CARD. The getter hands
     * out this live list, so edits to it change this instance's order.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH,
                                                                    DeliveryMethod.TEXT,
                                                                    DeliveryMethod.EMAIL,
                                                                    DeliveryMethod.CARD);

    /**
     * Starts at IMPORTANT for every instance, and setPriority may replace it.
     */
    private Priority priority = Priority.IMPORTANT;

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public void setId(String id) {
        // Changing the id afterwards does not rebuild the card that is already stored.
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
     * Builds the card from the builder's inputs and assigns it to inAppCardNotification,
     * overwriting any earlier card.
     */
    private void generateInAppCardNotification(String requestingUserName,
                                               String requestingUserAvatarUrl,
                                               String groupId,
                                               String groupName) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // For example, requestingUserName "Member1" with groupName "Hikers" gives the title
        // "Member1 invited you to join the Hikers group."
        cardNotification.setTitle(String.format("%s invited you to join the %s group.", requestingUserName, groupName));
        // build() does not check the avatar URL, so null or empty values reach the card image
        // unchanged.
        cardNotification.setCardImageUrl(requestingUserAvatarUrl);
        Action cardAction = new Action();
        // The tap target is navigation.openUrl with the argument that
        // UiMethodConstants.buildGroupArg makes from groupId.
        cardAction.addArg(UiMethodConstants.buildGroupArg(groupId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        // Join receives the raw groupId rather than the buildGroupArg form used for the tap
        // target. Actions keep the order they are added in, so Join comes before Decline.
        Action accept = new Action();
        accept.addArg(groupId);
        accept.setLabel("Join");
        accept.setMethod("groups.acceptInvite");
        cardNotification.addAction(accept);

        // Decline mirrors Join but calls groups.declineInvite. This card gets no dismiss action;
        // these two actions are its only buttons.
        Action decline = new Action();
        decline.addArg(groupId);
        decline.setLabel("Decline");
        decline.setMethod("groups.declineInvite");
        cardNotification.addAction(decline);

        this.inAppCardNotification = cardNotification;
    }

    /**
     * Holds inputs set through chained calls that each return this; validation happens only in
     * build().
     */
    public static class Builder {

        private Account account;

        private String idempotencyKey;

        private String requestingUserName;

        private String requestingUserAvatarUrl;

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

        public Builder requestingUserName(String requestingUserName) {
            this.requestingUserName = requestingUserName;
            return this;
        }

        public Builder requestingUserAvatarUrl(String requestingUserAvatarUrl) {
            this.requestingUserAvatarUrl = requestingUserAvatarUrl;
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
         * Each call checks the inputs and produces a new object with its own random id. Repeated
         * calls on one Builder give distinct ids that share one idempotency key.
         */
        public GroupMembershipRequest build() {

            // A null account throws a NullPointerException. The three string checks below throw an
            // IllegalArgumentException when the value is null or "", while whitespace such as " "
            // passes.
            Preconditions.checkNotNull(this.account,"Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(requestingUserName),
                                        "Must supply the requesting user's name");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(groupId), "Must define the group ID");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(groupName), "Must define the group name");

            GroupMembershipRequest survey = new GroupMembershipRequest();
            // Set before the generators run so the instance has its id once build() returns.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            // Copied unchecked, so it may be null.
            survey.idempotencyKey = this.idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();

            survey.generateInAppCardNotification(requestingUserName, requestingUserAvatarUrl, groupId, groupName);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();
            return survey;
        }
    }
}
