/*
 * Builds the notice that a user joined a group, as an in-app card that names the user and the
 * group and shows the user's avatar URL as its image. Acting on the card as a whole navigates to
 * the group's path, which is built from the group id. The nested Builder requires an account plus
 * a non-empty joining user name, group id and group name, while the avatar URL is passed through
 * unchecked. build assigns the random id before generating the card, because the card's only
 * listed action, Dismiss, is built from it. The other fields are plain state behind the
 * CustomerCommunication getters and setters.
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
 * Only Builder.build can create instances, because the constructor is private.
 */
public class GroupMemberJoined implements CustomerCommunication {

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
    /**
     * Like the delivery fields, the idempotency key holds whatever was given; build copies it from
     * the Builder without checking it.
     */
    private String idempotencyKey;

    private GroupMemberJoined() {}

    /**
     * Each instance gets a fresh mutable list in the order PUSH, TEXT, EMAIL, CARD, set by the
     * field initializer before the constructor body runs.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT,
            DeliveryMethod.EMAIL, DeliveryMethod.CARD);

    /**
     * This type defaults to IMPORTANT rather than CRITICAL; setPriority can change it.
     */
    private Priority priority = Priority.IMPORTANT;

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
        // Returns the stored list itself rather than a copy, so changes made through this
        // reference alter the instance's order.
        return deliveryOrder;
    }

    @Override
    public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
        // Stores the given reference directly, without a copy or a null check.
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
     * This method and the next two have empty bodies, so the email, text and push notifications
     * remain null after build unless they are set through their setters.
     */
    private void generateEmailNotification() {

    }

    private void generateTextNotification() {

    }

    private void generatePushNotification() {

    }

    /*
    This is the only part that is really unique.
     */
    private void generateInAppCardNotification(String joiningUserName, String joiningUserAvatarUrl,
            String groupId, String groupName) {
        // The card is built in a local variable and published to the field only on the last line.
        InAppCardNotification cardNotification = new InAppCardNotification();
        cardNotification.setHasRead(false);
        // The name and the group name are inserted as given; for example, "user1" and "Hikers"
        // give "user1 joined the Hikers group." build has already rejected null or empty values
        // for both.
        cardNotification.setTitle(String.format("%s joined the %s group.", joiningUserName, groupName));
        // The avatar URL is not validated, so the card image may be null or empty when the Builder
        // was given no URL.
        cardNotification.setCardImageUrl(joiningUserAvatarUrl);

        // The target path comes from UiMethodConstants.buildGroupArg(groupId), which is why build
        // insists on a non-empty group id. Unlike a labelled action, this card-level action has no
        // label and is set directly on the card.
        Action cardAction = new Action();
        cardAction.addArg(UiMethodConstants.buildGroupArg(groupId));
        cardAction.setMethod("navigation.openUrl");

        cardNotification.setCardAction(cardAction);

        // Built from the uuid that build assigned before calling this method. It is the only entry
        // added to the card's action list, so the card has no labelled navigation button.
        Action dismiss = ActionHelper.buildDismissAction(uuid, "Dismiss");

        cardNotification.addAction(dismiss);
        inAppCardNotification = cardNotification;
    }


    /**
     * The chained setters store values without checks, and build does all validation. Calling
     * build again on the same Builder yields another instance with a new id and timestamp.
     */
    public static class Builder {

        private Account account;

        private String idempotencyKey;

        private String joiningUserName;

        private String joiningUserAvatarUrl;

        private String groupId;

        private String groupName;

        public Builder() {}

        public Builder account(Account account) {
            this.account = account;
            return this;
        }

        public Builder idempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public Builder joiningUserName(String joiningUserName) {
            this.joiningUserName = joiningUserName;
            return this;
        }

        public Builder joiningUserAvatarUrl(String joiningUserAvatarUrl) {
            this.joiningUserAvatarUrl = joiningUserAvatarUrl;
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


        public GroupMemberJoined build() {
            // The account check throws NullPointerException. The three checks after it throw
            // IllegalArgumentException, and each runs in order, so the first failing check is the
            // one reported. Strings.isNullOrEmpty rejects null and "", but a value made only of
            // spaces passes. joiningUserAvatarUrl and idempotencyKey are not checked.
            Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(joiningUserName), "Must supply the joining user's name");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(groupId), "Must define the group ID");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(groupName), "Must define the group name");
            GroupMemberJoined survey = new GroupMemberJoined();
            // Assigned before generateInAppCardNotification because the dismiss action is built
            // from this id; without it, the action would receive null.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = account;
            survey.idempotencyKey = idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();
            // The four arguments must stay in the order the method declares them (name, avatar
            // URL, group id, group name), because all four are Strings and a swap would still
            // compile.
            survey.generateInAppCardNotification(joiningUserName, joiningUserAvatarUrl, groupId, groupName);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();
            return survey;
        }
    }
}
