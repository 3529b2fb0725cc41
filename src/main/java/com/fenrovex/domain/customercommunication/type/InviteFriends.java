/*
 * Models a low-priority customer communication that appears only as an in-app card asking the
 * customer to invite friends. Instances come only from the nested Builder. The Builder requires an
 * account, assigns a random UUID and the current UTC creation time, and then fills in the card.
 * The email, push and text generators do nothing, so those fields stay null unless a setter fills
 * them. The delivery method, delivery timestamp and invitation also start null and change only
 * through the setters.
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
 * Invite Friends
 * <p/>
 * In-app card asking the customer to invite friends.
 */
public class InviteFriends implements CustomerCommunication {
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
  private String idempotencyKey;

  /**
   * Private, so every instance comes from Builder.build, which sets the id, account and creation
   * time before the card is generated.
   */
  private InviteFriends() {
    // prohibit outside instantiation
  }

  /**
   * Field initializers run before the constructor body even though they are declared after it, so
   * every instance starts with this single-entry list. getDeliveryOrder hands out this same list,
   * so a caller that edits it changes this object's order.
   */
  private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.CARD);
  /**
   * Starts as LOW; setPriority may replace it later.
   */
  private Priority priority = Priority.LOW;

  @Override
  public String getId() {
    return this.uuid;
  }

  @Override
  public void setId(String id) {
    this.uuid = id;
  }

  @Override
  public Account getAccount() {
    return this.account;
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
    return this.creationTime;
  }

  @Override
  public void setCreationTimestamp(DateTime creationTime) {
    this.creationTime = creationTime;
  }

  @Override
  public EmailNotification getEmailNotification() {
    return this.emailNotification;
  }

  @Override
  public void setEmailNotification(EmailNotification emailNotification) {
    this.emailNotification = emailNotification;
  }

  @Override
  public PushNotification getPushNotification() {
    return this.pushNotification;
  }

  @Override
  public void setPushNotification(PushNotification pushNotification) {
    this.pushNotification = pushNotification;
  }

  @Override
  public TextNotification getTextNotification() {
    return this.textNotification;
  }

  @Override
  public void setTextNotification(TextNotification textNotification) {
    this.textNotification = textNotification;
  }

  @Override
  public InAppCardNotification getInAppCardNotification() {
    return this.inAppCardNotification;
  }

  @Override
  public void setInAppCardNotification(InAppCardNotification inAppCardNotification) {
    this.inAppCardNotification = inAppCardNotification;
  }

  @Override
  public List<DeliveryMethod> getDeliveryOrder() {
    return this.deliveryOrder;
  }

  @Override
  public void setDeliveryOrder(List<DeliveryMethod> deliveryOrder) {
    // Stores the caller's list without copying it, so later edits to that list show through
    // getDeliveryOrder.
    this.deliveryOrder = deliveryOrder;
  }

  @Override
  public DeliveryMethod getActualDeliveryMethod() {
    return this.actualDeliveryMethod;
  }

  @Override
  public void setActualDeliveryMethod(DeliveryMethod deliveryMethod) {
    this.actualDeliveryMethod = deliveryMethod;
  }

  @Override
  public DateTime getDeliveryTimestamp() {
    return this.deliveryTimestamp;
  }

  @Override
  public void setDeliveryTimestamp(DateTime deliveryTimestamp) {
    this.deliveryTimestamp = deliveryTimestamp;
  }

  @Override
  public Priority getPriority() {
    return this.priority;
  }

  @Override
  public String getIdempotencyKey() {
    return idempotencyKey;
  }

  @Override
  public void setIdempotencyKey(String idempotencyKey) {
    this.idempotencyKey = idempotencyKey;
  }

  @Override
  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  /**
   * Empty, so emailNotification stays null after build unless setEmailNotification is called.
   */
  private void generateEmailNotification() {
    // no email notification
  }

  /**
   * Empty, so textNotification stays null after build.
   */
  private void generateTextNotification() {
    // no text notification
  }

  /**
   * Empty, so pushNotification stays null after build.
   */
  private void generatePushNotification() {
    // no push notification
  }

  /**
   * Builds a card with a fixed title, supporting text, background colour and image path, a tap
   * action for the whole card, and two buttons, Invite then Dismiss. It reads this.uuid for the
   * dismiss button, so build must assign the UUID before calling it; called earlier, the dismiss
   * action would receive null.
   */
  private void generateInAppCardNotification() {
    InAppCardNotification cardNotification = new InAppCardNotification();
    cardNotification.setBackgroundColor("#9A5CA5");
    cardNotification.setHasRead(false);
    cardNotification.setTitle("Think DotCom's pretty cool?");
    cardNotification.setSupportingText("Invite friends to split and pay bills the easy way.");
    cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

    // The card-wide tap opens the same in-app path as the Invite button below, so tapping anywhere
    // on the card and pressing Invite lead to the same place.
    Action cardAction = new Action();
    cardAction.addArg("/account/friends/invite");
    cardAction.setMethod("navigation.openUrl");
    cardNotification.setCardAction(cardAction);

    // Added before the dismiss action, so Invite comes first in the card's action list.
    Action addAction = new Action();
    addAction.addArg("/account/friends/invite");
    addAction.setLabel("Invite");
    addAction.setMethod("navigation.openUrl");
    cardNotification.addAction(addAction);

    // dismiss action
    Action dismissAction = ActionHelper.buildDismissAction(this.uuid, "Dismiss");
    cardNotification.addAction(dismissAction);

    // Overwrites any card already stored, so calling this twice keeps only the newest card.
    this.inAppCardNotification = cardNotification;
  }

  /**
   * Collects the inputs for one InviteFriends. Only the account is required; the idempotency key
   * may be left null.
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

    public InviteFriends build() {
      // Throws NullPointerException with this message before anything is created if no account was
      // given.
      Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");

      InviteFriends survey = new InviteFriends();
      // Each build call draws a fresh UUID, so building twice from one builder gives two
      // communications with the same account and key but different ids.
      survey.uuid = UUID.randomUUID().toString();
      survey.account = this.account;
      survey.idempotencyKey = this.idempotencyKey;
      // The creation time is taken when build runs, not when the builder was configured.
      survey.creationTime = DateTimeUtil.nowUtc();

      // build out the notifications
      survey.generateInAppCardNotification();
      survey.generateEmailNotification();
      survey.generatePushNotification();
      survey.generateTextNotification();

      return survey;
    }
  }
}
