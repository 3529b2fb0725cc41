/*
 * Pairs an account with an amount and a paid status, as a read-only JSON transfer object whose
 * values come only from its constructors.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillSplitInvoice extends BaseJsonObject implements Serializable {
    public static enum Status {
        UNKNOWN,
        PAID,
        NOT_PAID;
    }

    private static final long serialVersionUID = 1L;
    private AccountDto account;
    private Amount amount;
    /**
     * Defaults to UNKNOWN, which the no-arg and two-argument constructors keep; the three-argument
     * constructor overwrites it, even with null.
     */
    private Status status = Status.UNKNOWN;

    public BillSplitInvoice() {
    }

    public BillSplitInvoice(AccountDto account, Amount amount) {
        this(account, amount, Status.UNKNOWN);
    }

    public BillSplitInvoice(AccountDto account, Amount amount, Status status) {
        this.account = account;
        this.amount = amount;
        this.status = status;
    }

    @JsonProperty
    public AccountDto getAccount() {
        return account;
    }

    /**
     * Jackson names the property from this getter, so the amount field appears under the JSON key
     * amountDueInMicros.
     */
    @JsonProperty
    public Amount getAmountDueInMicros() {
        return amount;
    }

    @JsonProperty
    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // A null account prints as an empty string, while amount and status are added directly and
        // print as null when unset.
        return MoreObjects.toStringHelper(this)
            .add("account", account != null ? account.toString() : "")
            .add("amount", amount)
            .add("status", status)
            .toString();
    }
}
