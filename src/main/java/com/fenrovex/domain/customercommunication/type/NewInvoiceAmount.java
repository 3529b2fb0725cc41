/*
 * Models an important-priority communication that asks the customer how much a named bill came to
 * this month, shown as an in-app card. The nested Builder is the only way to create one. It
 * requires an account, a non-empty bill name and a non-empty bill id, then assigns a random UUID
 * and the current UTC time. It then builds the card from the bill name, the bill id and an
 * optional logo URL. The email, push and text generators are empty, so the card is the only
 * notification filled at build time, even though the delivery order lists other channels first.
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
 * New Invoice Amount Request
 */
public class NewInvoiceAmount implements CustomerCommunication {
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
   * Private, so instances only come from Builder.build after its argument checks pass.
   */
  private NewInvoiceAmount() {
    // prohibit outside instantiation
  }

  /**
   * Lists push, text and email ahead of card, but only the card has content after build, so the
   * earlier channels have no notification object unless a setter supplies one. getDeliveryOrder
   * returns this list itself, not a copy.
   */
  private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT,
                                                                  DeliveryMethod.EMAIL, DeliveryMethod.CARD);
  /**
   * Starts as IMPORTANT; setPriority may change it.
   */
  private Priority priority = Priority.IMPORTANT;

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
   * Empty, so emailNotification stays null after build.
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
   * Receives its arguments from Builder.build after validation, so billName and billId are
   * non-empty here, while billerLogoUrl is unchecked and may be null. The card gets a fixed title,
   * a question naming the bill, a tap action that opens the bill, and two buttons, Edit then
   * Dismiss.
   */
  private void generateInAppCardNotification(String billName, String billId, String billerLogoUrl) {
    InAppCardNotification cardNotification = new InAppCardNotification();

    cardNotification.setHasRead(false);
    cardNotification.setTitle("It's a new month!");
    // For example, a bill name of Water gives "How much was Water this month?".
    cardNotification.setSupportingText(String.format("How much was %s this month?", billName));
    // Passed through unvalidated, so the card's logo URL is null when the builder was never given
    // one.
    cardNotification.setLogoUrl(billerLogoUrl);

    Action cardAction = new Action();
    // The open-bill argument is derived from the bill id by UiMethodConstants rather than written
    // inline.
    cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
    cardAction.setMethod("navigation.openUrl");
    cardNotification.setCardAction(cardAction);

    // Unlike the tap action, Edit carries no argument; the bill id reaches it only through the
    // method value built by buildEditBillArgs.
    Action editAction = new Action();
    editAction.setLabel("Edit");
    editAction.setMethod(UiMethodConstants.buildEditBillArgs(billId));
    cardNotification.addAction(editAction);

    // Reads this.uuid, which build assigns before calling this method; the dismiss button is added
    // after Edit, so it is second in the action list.
    Action dismiss = ActionHelper.buildDismissAction(this.uuid, "Dismiss");
    cardNotification.addAction(dismiss);

    // Overwrites any card already stored on this instance.
    this.inAppCardNotification = cardNotification;
  }

  /**
   * Gathers the bill details. The setters may be called in any order, and nothing is checked until
   * build.
   */
  public static class Builder {
    private Account account;
    private String idempotencyKey;
    private String billName;
    private String billId;
    private String billerLogoUrl;

    public Builder account(Account account) {
      this.account = account;
      return this;
    }

    public Builder idempotencyKey(String idempotencyKey) {
      this.idempotencyKey = idempotencyKey;
      return this;
    }

    public Builder billName(String billName) {
      this.billName = billName;
      return this;
    }

    public Builder billId(String billId) {
      this.billId = billId;
      return this;
    }

    public Builder billerLogoUrl(String billerLogoUrl) {
      this.billerLogoUrl = billerLogoUrl;
      return this;
    }

    public NewInvoiceAmount build() {
      // All checks run before the instance exists. A null account throws NullPointerException, and
      // a null or empty bill name or bill id throws IllegalArgumentException; the logo URL and
      // idempotency key are not checked.
      Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(this.billName), "Must identify the bill name.");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(this.billId), "Bill ID must be defined.");

      NewInvoiceAmount survey = new NewInvoiceAmount();
      // A fresh UUID is drawn on each build call, so reusing one builder yields distinct
      // communications.
      survey.uuid = UUID.randomUUID().toString();
      survey.account = this.account;
      survey.idempotencyKey = idempotencyKey;
      // The creation time is captured at build time in UTC.
      survey.creationTime = DateTimeUtil.nowUtc();

      // build out the notifications
      survey.generateInAppCardNotification(billName, billId, billerLogoUrl);
      survey.generateEmailNotification();
      survey.generatePushNotification();
      survey.generateTextNotification();

      return survey;
    }
  }
}
