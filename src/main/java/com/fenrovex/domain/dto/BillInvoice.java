/*
 * Represents one invoice of a bill as a JSON transfer object: its identity, the bill it belongs
 * to, creation and due dates, amount due, two lists of split rules, a lifecycle status and
 * optional comments. Accessors are plain getters and void setters, and the lists are held by
 * reference. toString prints the fields null-safely for logging.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * NON_NULL omits null fields on output, and ignoreUnknown lets input carry fields this class does
 * not declare.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillInvoice extends BaseJsonObject implements Serializable {
    /**
     * Nested status constants, so other classes refer to them as BillInvoice.Status, as
     * BillInvoicePatch does; declaration order fixes each constant's ordinal.
     */
    public static enum Status {
        ON_HOLD,
        ACTIVE,
        PAYOUT_INITIATED,
        PAYOUT_SUCCESSFUL,
        PAYOUT_FAILED,
        ABANDONED,
        FUNDING,
        FUNDED;
    }

    private static final long serialVersionUID = 1L;

    private String id;
    private String billId;
    private DateTime creationTimestamp;
    private DateTime dueDate;
    private Amount amountDue;
    /**
     * Holds SplitRuleDto items; following the getter names, Jackson exposes this list under the
     * key splitRules and pendingBillSplitInvoices under pendingSplitRules.
     */
    private List<SplitRuleDto> billSplitInvoices;
    private List<SplitRuleDto> pendingBillSplitInvoices;
    private Status status;
    private String comments;
    /**
     * A Double rather than an Amount; neither constructor sets it, and toString leaves it out.
     */
    private Double currentAccountAmountDue;

    /**
     * Starts both split-rule lists empty so a freshly built instance never has them null; all
     * other fields stay null.
     */
    public BillInvoice() {
        billSplitInvoices = new ArrayList<>();
        pendingBillSplitInvoices = new ArrayList<>();
    }

    /**
     * Stores the given lists as is, sharing them with the caller; comments and
     * currentAccountAmountDue stay null.
     */
    public BillInvoice(String id, String billId, DateTime creationTimestamp, DateTime dueDate, Amount amountDue, List<SplitRuleDto> billSplitInvoices, List<SplitRuleDto> pendingBillSplitInvoices, Status status) {
        this.id = id;
        this.billId = billId;
        this.creationTimestamp = creationTimestamp;
        this.dueDate = dueDate;
        this.amountDue = amountDue;
        this.billSplitInvoices = billSplitInvoices;
        this.status = status;
        this.pendingBillSplitInvoices = pendingBillSplitInvoices;
    }

    @JsonProperty
    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @JsonProperty
    public String getBillId() {
        return billId;
    }

    public void setBillId(final String billId) {
        this.billId = billId;
    }

    @JsonProperty
    public DateTime getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(final DateTime creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    @JsonProperty
    public DateTime getDueDate() {
        return dueDate;
    }

    public void setDueDate(final DateTime dueDate) {
        this.dueDate = dueDate;
    }

    @JsonProperty
    public List<SplitRuleDto> getSplitRules() {
        return billSplitInvoices;
    }

    /**
     * Replaces the list reference; passing null leaves the field null, which toString prints as an
     * empty string and NON_NULL omits.
     */
    public void setSplitRules(List<SplitRuleDto> billSplitInvoices) {
        this.billSplitInvoices = billSplitInvoices;
    }

    @JsonProperty
    public Amount getAmountDue() {
        return amountDue;
    }

    public void setAmountDue(Amount amountDue) {
        this.amountDue = amountDue;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @JsonProperty
    public Status getStatus() {
        return status;
    }

    public void setPendingSplitRules(List<SplitRuleDto> splitRules) {
        this.pendingBillSplitInvoices = splitRules;
    }

    @JsonProperty
    public List<SplitRuleDto> getPendingSplitRules() {
        return pendingBillSplitInvoices;
    }

    @JsonProperty
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @JsonProperty
    public Double getCurrentAccountAmountDue() {
        return currentAccountAmountDue;
    }

    public void setCurrentAccountAmountDue(Double usersTotalDue) {
        this.currentAccountAmountDue = usersTotalDue;
    }

    @Override
    public String toString() {
        // Null dates and lists print as empty strings, and Joiner throws NullPointerException if a
        // list holds a null element. status and comments print as null when unset.
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("billId", billId)
            .add("creationTimestamp", creationTimestamp != null ? creationTimestamp.toString() : "")
            .add("dueDate", dueDate != null ? dueDate.toString() : "")
            .add("billSplitInvoices", billSplitInvoices != null ? Joiner.on(",").join(billSplitInvoices) : "")
            .add("pendingBillSplitInvoices", pendingBillSplitInvoices != null ? Joiner.on(",").join(pendingBillSplitInvoices) : "")
            .add("status", status)
            .add("amountDue", amountDue != null ? amountDue.toString() : "")
            .add("comments", comments)
            .toString();
    }
}
