/*
 * Carries a bill and its related data as a JSON transfer object: owner and pending manager
 * accounts, recipient, schedules, invoices, split rules, images and payment details. Most setters
 * return this so calls can be chained, and shallowCopy uses that chaining to build a copy that
 * shares every referenced object and list with the original. makeLight builds on shallowCopy to
 * produce a reduced copy whose related objects are nulled, so NON_NULL leaves them out of the
 * serialized form. toString renders the fields with empty strings in place of most null
 * references.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jersey.repackaged.com.google.common.base.Joiner;

import org.joda.time.DateTime;

/**
 * NON_NULL omits every null field from output, and ignoreUnknown lets incoming JSON carry fields
 * this class does not declare without failing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillDto extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String displayName;
    private List<S3ImageDto> images;
    private String memo;
    private BillDtoStatusEnum status;
    private Amount baseAmount;
    /**
     * amountVaries, isFunFund and isFunFundTemplate are Boolean wrappers, so each may be null,
     * meaning unset, and is then omitted from output.
     */
    private Boolean amountVaries;
    private Boolean isFunFund;
    private Boolean isFunFundTemplate;
    private String comments;
    private AccountDto accountHolder, pendingManager;
    private Recipient billRecipient;
    private DateTime startingTimestamp, endingTimestamp;
    private String householdId;
    private Boolean recurs;
    private Amount fee;
    /**
     * Stored and copied as given; this class performs no encryption or decryption on it.
     */
    private String encryptedCustomerName;
    private AddressDto customerAddress;
    private PaymentTypeDtoEnum paymentType;
    private BillInvoice currentInvoice;
    private DateTime earliestPossibleDueDate;

    //deprecated fields
    @Deprecated
    private String accountNumber;

    private List<Schedule> recurranceSchedules;
    private List<BillInvoice> invoices;
    private List<SplitRuleDto> billSplitRuleSet;
    private List<SplitRuleDto> pendingSplitRules;
    /**
     * warning and dueDate use void setters, so they cannot sit in a setter chain and are not
     * carried over by shallowCopy.
     */
    private String warning;
    private DateTime dueDate;

    /**
     * Starts the four list fields as empty, mutable lists so callers can add to them at once;
     * every other field stays null.
     */
    public BillDto() {
        invoices = new ArrayList<>();
        billSplitRuleSet = new ArrayList<>();
        pendingSplitRules = new ArrayList<>();
        recurranceSchedules = new ArrayList<>();
    }

    /**
     * Assigns each argument as given, lists included, so the caller's lists are shared and a null
     * stays null; fields not listed here, such as fee, images, recurs and paymentType, stay null.
     */
    public BillDto(String id, String displayName, AccountDto accountHolder, AccountDto pendingManager, BillDtoStatusEnum status, Recipient billRecipient, List<Schedule> recurranceSchedules, DateTime startingTimestamp,
        DateTime endingTimestamp, Amount baseAmount, Boolean amountVaries, List<BillInvoice> invoices,
        List<SplitRuleDto> billSplitRuleSet,
        List<SplitRuleDto> pendingSplitRules,
        BillInvoice currentInvoice,
        String householdId,
        String memo,
        String accountNumber) {
        this.id = id;
        this.displayName = displayName;
        this.accountHolder = accountHolder;
        this.pendingManager = pendingManager;
        this.status = status;
        this.billRecipient = billRecipient;
        this.recurranceSchedules = recurranceSchedules;
        this.startingTimestamp = startingTimestamp;
        this.endingTimestamp = endingTimestamp;
        this.baseAmount = baseAmount;
        this.amountVaries = amountVaries;
        this.invoices = invoices;
        this.billSplitRuleSet = billSplitRuleSet;
        this.pendingSplitRules = pendingSplitRules;
        this.currentInvoice = currentInvoice;
        this.householdId = householdId;
        this.memo = memo;
        this.accountNumber = accountNumber;
    }

    @JsonProperty
    public String getId() {
        return id;
    }

    @JsonProperty
    public String getDisplayName() {
        return displayName;
    }

    @JsonProperty
    public AccountDto getAccountHolder() {
        return accountHolder;
    }

    @JsonProperty
    public BillDtoStatusEnum getStatus() {
        return status;
    }

    @JsonProperty
    public Recipient getBillRecipient() {
        return billRecipient;
    }

    /**
     * Like the other list getters, returns the stored list itself, so changes a caller makes to it
     * are seen by this object.
     */
    @JsonProperty
    public List<Schedule> getRecurranceSchedules() {
        return recurranceSchedules;
    }

    @JsonProperty
    public DateTime getStartingTimestamp() {
        return startingTimestamp;
    }

    @JsonProperty
    public DateTime getEndingTimestamp() {
        return endingTimestamp;
    }

    @JsonProperty
    public Amount getBaseAmount() {
        return baseAmount;
    }

    @JsonProperty
    public List<BillInvoice> getInvoices() {
        return invoices;
    }

    @JsonProperty
    public Boolean getAmountVaries() {
        return amountVaries;
    }

    /**
     * Jackson names this property from the getter, so the billSplitRuleSet field is written under
     * the JSON key splitRules.
     */
    @JsonProperty
    public List<SplitRuleDto> getSplitRules() {
        return billSplitRuleSet;
    }

    @JsonProperty
    public List<SplitRuleDto> getPendingSplitRules() {
        return pendingSplitRules;
    }

    @JsonProperty
    public AccountDto getPendingManager() {
        return pendingManager;
    }

    @JsonProperty
    public String getHouseholdId() {
        return householdId;
    }

    @JsonProperty
    public Boolean getIsFunFund() {
        return isFunFund;
    }

    @JsonProperty
    public Boolean getIsFunFundTemplate() {
        return isFunFundTemplate;
    }

    @JsonProperty
    public String getComments() {
        return comments;
    }

    @JsonProperty
    public String getMemo() {
        return memo;
    }

    @JsonProperty
    public Boolean getRecurs() { return recurs; }

    @JsonProperty
    public List<S3ImageDto> getImages() {
        return images;
    }

    /**
     * Still annotated for output even though the field is marked deprecated; its setter returns
     * void, so it cannot be chained.
     */
    @JsonProperty
    public String getAccountNumber() {
        return accountNumber;
    }

    @JsonProperty
    public Amount getFee() {
        return fee;
    }

    @JsonProperty
    public String getEncryptedCustomerName() {
        return encryptedCustomerName;
    }

    @JsonProperty
    public AddressDto getCustomerAddress() {
        return customerAddress;
    }

    @JsonProperty
    public PaymentTypeDtoEnum getPaymentType() {
        return paymentType;
    }

    @JsonProperty
    public DateTime getEarliestPossibleDueDate() {
        return earliestPossibleDueDate;
    }

    /**
     * Fluent setter: returns this so calls can be chained, as shallowCopy does.
     */
    public BillDto setEarliestPossibleDueDate(DateTime dateTime) {
        this.earliestPossibleDueDate = dateTime;
        return this;
    }

    public BillDto setPaymentType(PaymentTypeDtoEnum paymentType) {
        this.paymentType = paymentType;
        return this;
    }

    public BillDto setCustomerAddress(AddressDto address) {
        this.customerAddress = address;
        return this;
    }

    public BillDto setEncryptedCustomerName(String encryptedCustomerName) {
        this.encryptedCustomerName = encryptedCustomerName;
        return this;
    }

    public BillDto setFee(Amount fee) {
        this.fee = fee;
        return this;
    }

    /**
     * Unlike the fluent setters around it, this one returns nothing.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public BillDto setImages(List<S3ImageDto> images) {
        this.images = images;
        return this;
    }

    public BillDto setRecurs(Boolean recurs) {
        this.recurs = recurs;
        return this;
    }

    public BillDto setMemo(String memo) {
        this.memo = memo;
        return this;
    }

    public BillDto setComments(String comments) {
        this.comments = comments;
        return this;
    }

    public BillDto setIsFunFundTemplate(Boolean isFunFundTemplate) {
        this.isFunFundTemplate = isFunFundTemplate;
        return this;
    }

    public BillDto setIsFunFund(Boolean isFunFund) {
        this.isFunFund = isFunFund;
        return this;
    }

    public BillDto setId(String id) {
        this.id = id;
        return this;
    }

    public BillDto setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public BillDto setStatus(BillDtoStatusEnum status) {
        this.status = status;
        return this;
    }

    public BillDto setBaseAmount(Amount baseAmount) {
        this.baseAmount = baseAmount;
        return this;
    }

    public BillDto setAmountVaries(Boolean amountVaries) {
        this.amountVaries = amountVaries;
        return this;
    }

    public BillDto setAccountHolder(AccountDto accountHolder) {
        this.accountHolder = accountHolder;
        return this;
    }

    public BillDto setBillRecipient(Recipient billRecipient) {
        this.billRecipient = billRecipient;
        return this;
    }

    public BillDto setStartingTimestamp(DateTime startingTimestamp) {
        this.startingTimestamp = startingTimestamp;
        return this;
    }

    public BillDto setEndingTimestamp(DateTime endingTimestamp) {
        this.endingTimestamp = endingTimestamp;
        return this;
    }

    public BillDto setRecurranceSchedules(List<Schedule> recurranceSchedules) {
        this.recurranceSchedules = recurranceSchedules;
        return this;
    }

    public BillDto setInvoices(List<BillInvoice> invoices) {
        this.invoices = invoices;
        return this;
    }

    public BillDto setBillSplitRuleSet(List<SplitRuleDto> billSplitRuleSet) {
        this.billSplitRuleSet = billSplitRuleSet;
        return this;
    }

    public BillDto setPendingSplitRules(List<SplitRuleDto> splitRules) {
        this.pendingSplitRules = splitRules;
        return this;

    }

    public BillDto setPendingManager(AccountDto account) {
        this.pendingManager = account;
        return this;
    }

    public BillDto setHouseholdId(String householdId) {
        this.householdId = householdId;
        return this;
    }

    public BillDto setCurrentInvoice(BillInvoice currentInvoice) {
        this.currentInvoice = currentInvoice;
        return this;
    }

    public BillInvoice getCurrentInvoice() {
        return currentInvoice;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public DateTime getDueDate() {
        return dueDate;
    }

    /**
     * Plain void setter; dueDate is a separate field from earliestPossibleDueDate and from
     * currentInvoice's own due date.
     */
    public void setDueDate(DateTime dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public String toString() {
        // Null object references print as empty strings, and each list is joined with commas
        // through Joiner, which throws NullPointerException on a null element inside a list.
        // status, amountVaries, householdId, comments, memo, currentInvoice and warning are added
        // directly, so an unset one prints as null. images, fee, paymentType and several other
        // fields are not printed at all.
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("displayName", displayName)
            .add("accountHolder", accountHolder != null ? accountHolder.toString() : "")
            .add("pendingManager", pendingManager != null ? pendingManager.toString() : "")
            .add("status", status)
            .add("billRecipient", billRecipient != null ? billRecipient.toString() : "")
            .add("recurranceSchedules", recurranceSchedules != null ? Joiner.on(",").join(recurranceSchedules) : "")
            .add("startingTimestamp", startingTimestamp != null ? startingTimestamp.toString() : "")
            .add("endingTimestamp", endingTimestamp != null ? endingTimestamp.toString() : "")
            .add("amount", baseAmount != null ? baseAmount.toString() : "")
            .add("invoices", invoices != null ? Joiner.on(",").join(invoices) : "")
            .add("billSplitRuleSet", billSplitRuleSet != null ? Joiner.on(",").join(billSplitRuleSet) : "")
            .add("pendingSplitRules", pendingSplitRules != null ? Joiner.on(",").join(pendingSplitRules) : "")
            .add("amountVaries", amountVaries)
            .add("household", householdId)
            .add("comments", comments)
            .add("memo", memo)
            .add("currentInvoice", currentInvoice)
            .add("warning", warning)
            .toString();
    }

    /**
     * Returns a reduced copy: it starts from shallowCopy, then nulls the account, recipient,
     * timestamp, schedule, invoice, split-rule, image and current-invoice fields on the copy only.
     * Because the copy has its own field slots, nulling them leaves this object untouched, and
     * NON_NULL then leaves those properties out of the JSON. Scalar fields such as id,
     * displayName, status, baseAmount and memo survive, while any field shallowCopy does not copy
     * is also absent.
     */
    public BillDto makeLight() {
        BillDto billDto = this.shallowCopy();
        billDto.setAccountHolder(null);
        billDto.setPendingManager(null);
        billDto.setBillRecipient(null);
        billDto.setStartingTimestamp(null);
        billDto.setEndingTimestamp(null);
        billDto.setRecurranceSchedules(null);
        billDto.setInvoices(null);
        billDto.setBillSplitRuleSet(null);
        billDto.setPendingSplitRules(null);
        billDto.setImages(null);
        billDto.setCurrentInvoice(null);
        return billDto;
    }

    /**
     * Builds a new BillDto through the chained fluent setters, copying references only: lists,
     * accounts, amounts and the invoice are shared with this object, so changing the contents of a
     * shared list shows up in both. accountNumber, warning, dueDate, isFunFund, isFunFundTemplate,
     * customerAddress and paymentType are not copied and stay null. The empty lists made by the
     * no-arg constructor are replaced by this object's lists, even when those are null.
     */
    private BillDto shallowCopy() {
        BillDto copy = new BillDto()
            .setAccountHolder(this.accountHolder)
            .setPendingManager(this.pendingManager)
            .setAmountVaries(this.amountVaries)
            .setBaseAmount(this.baseAmount)
            .setBillRecipient(this.billRecipient)
            .setBillSplitRuleSet(this.billSplitRuleSet)
            .setDisplayName(this.displayName)
            .setEndingTimestamp(this.endingTimestamp)
            .setId(this.id)
            .setInvoices(this.invoices)
            .setHouseholdId(this.householdId)
            .setPendingSplitRules(this.pendingSplitRules)
            .setRecurranceSchedules(this.recurranceSchedules)
            .setStartingTimestamp(this.startingTimestamp)
            .setStatus(this.status)
            .setComments(this.comments)
            .setMemo(this.memo)
            .setImages(this.images)
            .setRecurs(this.recurs)
            .setFee(this.fee)
            .setCurrentInvoice(this.currentInvoice)
            .setEncryptedCustomerName(this.encryptedCustomerName)
            .setEarliestPossibleDueDate(this.earliestPossibleDueDate);
        return copy;
    }
}
