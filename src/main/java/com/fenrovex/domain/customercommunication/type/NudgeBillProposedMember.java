/*
 * Models a critical-priority reminder that a bill member still has to accept their share of a
 * proposed bill, delivered as push, text and in-app card content. The nested Builder validates the
 * bill details, assigns a random UUID and the current UTC time, and then builds the notifications.
 * The card is built from the bill, split rule, amount, logo and due date; the push and text
 * messages are built from the bill name and the bill owner name. Email is left empty. The card's
 * Accept button passes the split rule id to a bills.acceptSplit method, and its Dismiss button is
 * keyed to the UUID, so the UUID must be set before the card is built.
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
import org.joda.time.DateTimeZone;

/**
 * Nudge Member Bill Proposal
 */
public class NudgeBillProposedMember implements CustomerCommunication {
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
   * Private, so instances only come from Builder.build once all of its checks pass.
   */
  private NudgeBillProposedMember() {
    // prohibit outside instantiation
  }

  /**
   * Push, text and email come before card. Build fills push, text and card, so email is the only
   * listed channel that stays empty unless setEmailNotification is used.
   */
  private List<DeliveryMethod> deliveryOrder = Lists.newArrayList(DeliveryMethod.PUSH, DeliveryMethod.TEXT,
                                                                  DeliveryMethod.EMAIL, DeliveryMethod.CARD);
  /**
   * Starts as CRITICAL; setPriority may change it.
   */
  private Priority priority = Priority.CRITICAL;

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
   * Empty, so emailNotification stays null after build even though EMAIL appears in the delivery
   * order.
   */
  private void generateEmailNotification() {
    // no email notification
  }

  /**
   * build passes the bill owner name as inviteeName. For a bill name B and an owner name O, the
   * body reads "Accept your part of B from O."
   */
  private void generateTextNotification(String billName, String inviteeName) {
    TextNotification textNotification = new TextNotification();
    textNotification.setTextMessageBody(String.format("Accept your part of %s from %s.", billName, inviteeName).toString());

    // Overwrites any text notification already stored.
    this.textNotification = textNotification;
  }

  /**
   * Uses the same sentence as the text message but without the final period, under a fixed title.
   */
  private void generatePushNotification(String billName, String inviteeName) {
    PushNotification pushNotification = new PushNotification();
    pushNotification.setTitle("DotCom");
    pushNotification.setMessage(String.format("Accept your part of %s from %s", billName, inviteeName).toString());
    this.pushNotification = pushNotification;
  }

  /**
   * Builds a card with a title quoting the bill name, supporting text showing the amount and due
   * date, the biller logo, and a tap action that opens the bill. The Accept and Dismiss buttons
   * are added in that order. amountOwed and dueDate are non-null here because build checks them,
   * while billerLogoUrl may be null.
   */
  private void generateInAppCardNotification(String billName, String billId, String splitRuleId,
                                             Double amountOwed, String billerLogoUrl, DateTime dueDate) {
    // show the due date in Mountain Standard Time
    dueDate = dueDate.withZone(DateTimeZone.forID("MST"));

    InAppCardNotification cardNotification = new InAppCardNotification();

    cardNotification.setBackgroundColor(" ");
    cardNotification.setHasRead(false);
    cardNotification.setTitle(String.format("Your part of bill \"%s\" is still waiting for your approval.", billName));
    // %.2f rounds the amount to two decimals, so 12.5 prints as $12.50. Month and day are plain
    // ints, so month 3 and day 7 show as 3/7, with no zero padding.
    cardNotification.setSupportingText(String.format("You are responsible for $%.2f due on %s/%s/%s.",
                                                     amountOwed,
                                                     dueDate.getMonthOfYear(),
                                                     dueDate.getDayOfMonth(),
                                                     dueDate.getYear()));
    cardNotification.setLogoUrl(billerLogoUrl);

    // card action (open bill)
    Action cardAction = new Action();
    cardAction.addArg(UiMethodConstants.buildOpenBillArgs(billId));
    cardAction.setMethod("navigation.openUrl");
    cardNotification.setCardAction(cardAction);

    // accept action
    Action addAction = new Action();
    // The split rule id is the Accept button's only argument; build rejects a null or empty one.
    addAction.addArg(splitRuleId);
    addAction.setLabel("Accept");
    addAction.setMethod("bills.acceptSplit");
    cardNotification.addAction(addAction);

    // dismiss action
    Action dismissAction = ActionHelper.buildDismissAction(this.uuid, "Dismiss");
    // Dismiss is added last, so it is second in the action list after Accept.
    cardNotification.addAction(dismissAction);

    this.inAppCardNotification = cardNotification;
  }

  /**
   * Holds the inputs for one nudge. amountOwed stores into the field amountOwned. The logo URL and
   * idempotency key are the only inputs build does not check.
   */
  public static class Builder {
    private Account account;
    private String idempotencyKey;
    private String billName;
    private String billId;
    private String splitRuleId;
    private Double amountOwned;
    private String billerLogoUrl;
    private String billOwnerName;
    private DateTime dueDate;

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

    public Builder amountOwed(Double amountOwed) {
      this.amountOwned = amountOwed;
      return this;
    }

    public Builder splitRuleId(String splitRuleId) {
      this.splitRuleId = splitRuleId;
      return this;
    }

    public Builder billerLogoUrl(String billerLogoUrl) {
      this.billerLogoUrl = billerLogoUrl;
      return this;
    }

    public Builder billOwnerName(String billOwnerName) {
      this.billOwnerName = billOwnerName;
      return this;
    }

    public Builder dueDate(DateTime dueDate) {
      this.dueDate = dueDate;
      return this;
    }

    public NudgeBillProposedMember build() {
      // All checks run before anything is created. A null account, amount, owner name or due date
      // throws NullPointerException, and a null or empty bill name, bill id or split rule id
      // throws IllegalArgumentException. An empty owner name passes, because only null is
      // rejected.
      Preconditions.checkNotNull(this.account, "Must identify the account this notification belongs to.");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(this.billName), "Must identify the bill name.");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(this.billId), "Bill ID must be defined.");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(this.splitRuleId), "Split rule ID must be declared.");
      Preconditions.checkNotNull(this.amountOwned, "Must declare the amount which is owned.");
      Preconditions.checkNotNull(this.billOwnerName, "Must declare the bill owner name");
      Preconditions.checkNotNull(this.dueDate, "Must declare when the bill is due.");

      NudgeBillProposedMember survey = new NudgeBillProposedMember();
      // Assigned before the generators because the card's dismiss action is built from it.
      survey.uuid = UUID.randomUUID().toString();
      survey.account = this.account;
      survey.idempotencyKey = idempotencyKey;
      // The creation time is UTC, while the due date shown on the card is converted to MST
      // separately inside the card generator.
      survey.creationTime = DateTimeUtil.nowUtc();

      // build out the notifications
      survey.generateInAppCardNotification(this.billName, this.billId, this.splitRuleId, this.amountOwned,
                                           this.billerLogoUrl, this.dueDate);
      survey.generatePushNotification(this.billName, this.billOwnerName);
      survey.generateTextNotification(this.billName, this.billOwnerName);
      // Called last and does nothing, so the order of the generator calls matters only in that the
      // card follows the UUID assignment.
      survey.generateEmailNotification();

      return survey;
    }
  }
}
