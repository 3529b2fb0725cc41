/*
 * Builds a customer communication that asks the user to verify a bank account, and it can only be
 * created through the nested Builder because the constructor is private. build() checks the
 * account and instrument ID, then assigns a random UUID, the idempotency key and a UTC creation
 * time before it runs the channel generators. Of those generators, only the in-app card one fills
 * a notification here. The card must be generated after the UUID is assigned, because its dismiss
 * action is keyed on that UUID. Delivery order and priority start from field defaults and, like
 * the other fields, can be replaced through the interface setters.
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
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class VerifyBankAccount implements CustomerCommunication {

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
   * Private so that instances come only from Builder.build(), which sets the ID, account and
   * creation time before returning the object.
   */
  private VerifyBankAccount() {}

  /**
   * Default channel order is push, text, email, then card. The getter hands out this same list, so
   * a caller that edits it changes this instance's order. setDeliveryOrder stores the caller's
   * list reference instead.
   */
  private List<DeliveryMethod> deliveryOrder =
      Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT, DeliveryMethod.EMAIL,
          DeliveryMethod.CARD);

  private Priority priority = Priority.IMPORTANT;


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

  private void generateEmailNotification() {}

  private void generateTextNotification() {}

  private void generatePushNotification() {}

  /**
   * Replaces any existing card with a new unread one. It reads this.uuid for the dismiss action,
   * so it must run after the UUID is set; if it ran earlier, the dismiss action would receive a
   * null ID.
   */
  private void generateInAppCardNotification(String instrumentId) {
    InAppCardNotification cardNotification = new InAppCardNotification();
    cardNotification.setBackgroundColor("#24B24A");
    cardNotification.setHasRead(false);
    cardNotification.setTitle("We deposited money in your bank account.");
    cardNotification.setSupportingText("Verify it so your account can be used.");

    cardNotification.setCardImageUrl("/image/bh-general-images/dotcom_mark.png");

    Action cardAction = new Action();
    // The card tap and the Verify button get the same method and arguments built from the same
    // instrument ID, so both lead to the same verification target.
    cardAction.addArg(UiMethodConstants.buildVerifyBankAccountArgs(instrumentId));
    cardAction.setMethod("navigation.openUrl");
    cardNotification.setCardAction(cardAction);

    Action addAction = new Action();
    addAction.addArg(UiMethodConstants.buildVerifyBankAccountArgs(instrumentId));
    addAction.setLabel("Verify");
    addAction.setMethod("navigation.openUrl");
    cardNotification.addAction(addAction);

    Action dismissAction = ActionHelper.buildDismissAction(this.uuid, "Dismiss");
    cardNotification.addAction(dismissAction);

    this.inAppCardNotification = cardNotification;
  }

  /**
   * Collects the inputs for one communication. instrumentId is used only to build the card actions
   * and is not stored on the result.
   */
  public static class Builder {
    private Account account;
    private String idempotencyKey;
    private String instrumentId;

    public Builder() {}

    public Builder account(Account account) {
      this.account = account;
      return this;
    }

    public Builder idempotencyKey(String idempotencyKey) {
      this.idempotencyKey = idempotencyKey;
      return this;
    }

    public Builder instrumentId(String instrumentId) {
      this.instrumentId = instrumentId;
      return this;
    }

    /**
     * Fails before any object is created: a null account throws NullPointerException, and a null
     * or empty instrument ID throws IllegalArgumentException. The idempotency key is not checked
     * and may stay null.
     */
    public VerifyBankAccount build() {
      Preconditions.checkNotNull(account,
          "Must identify the account this notification belongs to.");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(instrumentId),
          "The instrument ID to verify must be set.");

      VerifyBankAccount notification = new VerifyBankAccount();
      // Assigned before the generators run because the card's dismiss action reads the UUID.
      // Moving this line below them would leave dismiss with a null ID.
      notification.uuid = UUID.randomUUID().toString();
      notification.account = account;
      notification.idempotencyKey = idempotencyKey;
      // The creation time is stamped at build time from DateTimeUtil rather than supplied by the
      // caller.
      notification.creationTime = DateTimeUtil.nowUtc();

      notification.generateInAppCardNotification(instrumentId);
      notification.generateEmailNotification();
      notification.generatePushNotification();
      notification.generateTextNotification();

      return notification;
    }
  }

}
