/*
 * Carries optional changes to an invoice's due date, amount due and status; each field stays null
 * until its chained setter is called, and NON_NULL leaves unset fields out of the JSON.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import org.joda.time.DateTime;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillInvoicePatch extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private DateTime dueDate;
    private Amount amountDue;
    /**
     * Reuses the invoice status constants, so a patch can only name a value that
     * BillInvoice.Status declares.
     */
    private BillInvoice.Status status;

    public DateTime getDueDate() {
        return dueDate;
    }

    /**
     * Returns this, so several changes can be chained on one patch.
     */
    public BillInvoicePatch setDueDate(DateTime dueDate) {
        this.dueDate = dueDate;
        return this;
    }

    public Amount getAmountDue() {
        return amountDue;
    }

    public BillInvoicePatch setAmountDue(Amount amountDue) {
        this.amountDue = amountDue;
        return this;
    }

    public BillInvoice.Status getStatus() {
        return status;
    }

    public BillInvoicePatch setStatus(BillInvoice.Status status) {
        this.status = status;
        return this;
    }
}
