/*
 * Models the notification raised when a member leaves a group: the owning account, timestamps,
 * delivery settings and one object per delivery channel. A caller fills the nested Builder, and
 * build() does the rest in order. It checks the required inputs, creates the instance through the
 * private constructor, assigns a random id, copies the account and idempotency key, stamps the
 * creation time and then runs each channel generator. The in-app card gets a title naming the
 * member and the group, uses the member's avatar as its image, opens the group when tapped and
 * offers a dismiss action keyed by the instance id. The getters and setters expose this state to
 * the code that delivers and records the notification.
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
 * Display when a user leaves the group.
 *
 */
public class GroupMemberLeft implements CustomerCommunication {

    /**
     * Random UUID string assigned in build(). The dismiss action is built from it, so it must be
     * set before the card is generated.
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
     * This field and deliveryTimestamp are left null by build() and are filled only through their
     * setters.
     */
    private DeliveryMethod actualDeliveryMethod;

    private DateTime deliveryTimestamp;

    private String idempotencyKey;

    private GroupMemberLeft() {
        // enforce construction through builder
    }

    /**
     * Each instance gets its own mutable ArrayList in the order PUSH, TEXT, EMAIL, CARD.
     * getDeliveryOrder returns this same list, so a caller that edits it changes the order for
     * this instance.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH,
            DeliveryMethod.TEXT,
            DeliveryMethod.EMAIL,
            DeliveryMethod.CARD);

    /**
     * Every instance starts at IMPORTANT; setPriority can override it.
     */
    private Priority priority = Priority.IMPORTANT;

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public void setId(String id) {
        // Replaces only the id. A card that is already built keeps the dismiss action made from
        // the earlier uuid.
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
     * Builds the card from the builder's inputs and stores it in inAppCardNotification, replacing
     * any earlier card. For example, leavingUserName "Member1" with groupName "Hikers" gives the
     * title "Member1 left the Hikers group."
     */
    private void generateInAppCardNotification(String leavingUserName,
                                               String leavingUserAvatarUrl,
                                               String groupId,
                                               String groupName) {
        InAppCardNotification cardNotification = new InAppCardNotification();
        // New cards start unread.
        cardNotification.setHasRead(false);
        cardNotification.setTitle(String.format("%s left the %s group.", leavingUserName, groupName));
        // build() never checks the avatar URL, so a null or empty value is passed on as the image
        // unchanged.
        cardNotification.setCardImageUrl(leavingUserAvatarUrl);
        Action cardAction = new Action();
        // Tapping the card calls navigation.openUrl with the argument that
        // UiMethodConstants.buildGroupArg produces from groupId.
        cardAction.addArg(UiMethodConstants.buildGroupArg(groupId));
        cardAction.setMethod("navigation.openUrl");
        cardNotification.setCardAction(cardAction);

        // Reads the uuid field, which build() sets before calling this method. Called any earlier,
        // it would receive null.
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismiss);

        this.inAppCardNotification = cardNotification;
    }

    /**
     * Collects inputs through chained setters that each return this; nothing is checked until
     * build().
     */
    public static class Builder {

        private Account account;

        private String idempotencyKey;

        private String leavingUserName;

        private String leavingUserAvatarUrl;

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

        public Builder leavingUserName(String leavingUserName) {
            this.leavingUserName = leavingUserName;
            return this;
        }

        public Builder leavingUserAvatarUrl(String leavingUserAvatarUrl) {
            this.leavingUserAvatarUrl = leavingUserAvatarUrl;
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
         * Each call validates the inputs and then makes a new object with a new random id. Two
         * build() calls on one Builder therefore give two notifications with different ids but the
         * same idempotency key.
         */
        public GroupMemberLeft build() {

            // A null account fails here with a NullPointerException. The three string checks below
            // fail with an IllegalArgumentException when the value is null or "", while a blank "
            // " passes.
            Preconditions.checkNotNull(this.account,"Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(leavingUserName), "Must supply the leaving user's name");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(groupId), "Must define the group ID");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(groupName), "Must define the group name");

            GroupMemberLeft survey = new GroupMemberLeft();
            // The id is set before the generators run because generateInAppCardNotification reads
            // it for the dismiss action.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            // The idempotency key is not checked and may be null.
            survey.idempotencyKey = this.idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();

            survey.generateInAppCardNotification(leavingUserName, leavingUserAvatarUrl, groupId, groupName);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();
            return survey;
        }
    }
}
