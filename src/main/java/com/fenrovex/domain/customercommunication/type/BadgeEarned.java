/*
 * Represents a customer communication announcing an earned badge. It is created through the nested
 * Builder and then read and updated through the CustomerCommunication getters and setters.
 * Builder.build() checks that an account, a badge name and a badge image URL are given. It then
 * assigns a random id, the account, the optional idempotency key and a creation time, and finally
 * builds the in-app card from the badge name and image. The card's dismiss action is built from
 * the id, so the id must be assigned before the card is generated. New instances default to LOW
 * priority and a delivery order holding just CARD.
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
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class BadgeEarned implements CustomerCommunication {
    private String uuid;
    private Account account;
    /**
     * Not set by Builder.build(), so it stays null until setInvitation is called.
     */
    private Invitation invitation;
    private DateTime creationTime;
    private EmailNotification emailNotification;
    private PushNotification pushNotification;
    private TextNotification textNotification;
    private InAppCardNotification inAppCardNotification;
    /**
     * Stays null after build(); it and deliveryTimestamp are filled in only through their setters.
     */
    private DeliveryMethod actualDeliveryMethod;
    private DateTime deliveryTimestamp;
    private String idempotencyKey;
    /**
     * Starts as a mutable list with the single entry CARD; getDeliveryOrder hands out this same
     * list, so changes a caller makes to it change this communication's order too.
     */
    private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.CARD);
    /**
     * Defaults to LOW; build() leaves it unchanged, so any other priority has to come from
     * setPriority afterwards.
     */
    private Priority priority = Priority.LOW;

    /**
     * Private, so code outside this class obtains instances through Builder.build(), which runs
     * the validation and card generation.
     */
    private BadgeEarned() {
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
        // Stores the caller's list itself rather than a copy, so later edits to that list are seen
        // here.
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
            final String badgeName,
            final String badgeImageUrl) {
        // Assembled locally and assigned to the field only at the end, so the field never holds a
        // half-filled card.
        InAppCardNotification cardNotification = new InAppCardNotification();
        // A freshly generated card always starts unread.
        cardNotification.setHasRead(false);
        // For a badgeName of Gold the title reads You earned Gold; build() has already rejected a
        // null or empty name.
        cardNotification.setTitle(String.format("You earned %s", badgeName));
        cardNotification.setSupportingText("Nice work!");
        cardNotification.setCardImageUrl(badgeImageUrl);

        // TODO: What happens when this card is pressed.
        Action cardAction = new Action();
        cardAction.setArgs(Lists.newArrayList("TODO: args to go to the profile page."));
        cardAction.setMethod("TODO: Go to the profile page.");
        cardNotification.setCardAction(cardAction);

        // What if the user wants to dismiss this card?
        Action dismissAction = ActionHelper.buildDismissAction(uuid, "Dismiss");
        cardNotification.addAction(dismissAction);

        // Replaces whatever card was set before, including one given through
        // setInAppCardNotification.
        inAppCardNotification = cardNotification;
    }

    /**
     * Collects the inputs for a BadgeEarned through chained setters, each returning this builder,
     * and turns them into a validated instance in build().
     */
    public static class Builder {
        private Account account;
        private String idempotencyKey;
        private String badgeName;
        private String badgeImageUrl;

        public Builder account(final Account account) {
            this.account = account;
            return this;
        }

        /**
         * Optional: build() does not check it, so a null key is carried into the communication as
         * is.
         */
        public Builder idempotencyKey(final String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public Builder badgeName(final String badgeName) {
            this.badgeName = badgeName;
            return this;
        }

        public Builder badgeImageUrl(final String badgeImageUrl) {
            this.badgeImageUrl = badgeImageUrl;
            return this;
        }

        /**
         * Checks run in order and the first failure stops the build: a missing account throws
         * NullPointerException, while a null or empty badge name or image URL throws
         * IllegalArgumentException with the given message.
         */
        public BadgeEarned build() {
            Preconditions.checkNotNull(account, "Must identify the account this notification belongs to.");
            // isNullOrEmpty rejects null and the empty string only, so a name made of spaces
            // passes.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(badgeName), "The badge name must be identified.");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(badgeImageUrl), "Please define an image for this badge.");

            final BadgeEarned survey = new BadgeEarned();
            // Assigned before any generation step because generateInAppCardNotification reads uuid
            // for the dismiss action; each build() call gets a new random id, even with the same
            // inputs and idempotency key.
            survey.uuid = UUID.randomUUID().toString();
            survey.account = this.account;
            survey.idempotencyKey = idempotencyKey;
            survey.creationTime = DateTimeUtil.nowUtc();

            // Build the messages for this communication.
            survey.generateInAppCardNotification(badgeName, badgeImageUrl);
            survey.generateEmailNotification();
            survey.generatePushNotification();
            survey.generateTextNotification();

            // The builder's fields are not cleared, so calling build() again yields a second
            // instance with the same inputs but a new id and creation time.
            return survey;
        }
    }
}
