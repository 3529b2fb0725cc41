/*
 * Stores a bank account at Allied as a JSON request body. The only constructor is private, so
 * every instance comes from the nested Builder, which writes straight into one object and hands it
 * back from build(). Jackson reads the annotated getters, and NON_NULL leaves out any field the
 * builder never set. getETag also fulfils the JsonRequest contract, and toString masks the account
 * number for log output.
 */
package com.fenrovex.integration.allied.account;

import com.fenrovex.integration.allied.domain.JsonRequest;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the call that stores a customer's bank account at Allied under an id chosen by us.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PutAccountJson implements JsonRequest {

    private String dotComAccountId;
    private String accountNumber;
    private String routingNumber;
    /**
     * Written as the ETag property and also returned through the JsonRequest getETag override.
     */
    private String eTag;

    /**
     * Private, so code outside this class can only obtain an instance through Builder.
     */
    private PutAccountJson() {

    }

    @JsonProperty("DotComAccountId")
    public String getDotComAccountId() {
        return dotComAccountId;
    }

    @JsonProperty("AccountNumber")
    public String getAccountNumber() {
        return accountNumber;
    }

    @JsonProperty("RoutingNumber")
    public String getRoutingNumber() {
        return routingNumber;
    }

    @Override
    @JsonProperty("ETag")
    public String getETag() {
        return eTag;
    }

    /**
     * Shows only the last four digits of the account number, since this text goes to logs.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PutAccountJson [");
        if (dotComAccountId != null) {
            builder.append("dotComAccountId=").append(dotComAccountId).append(", ");
        }
        if (accountNumber != null) {
            // Keeps only the last four characters: "123456789" has length 9, so substring(5) gives
            // "6789" and the text reads "***6789". Math.max stops the index going negative for
            // short values, so "12" uses substring(0) and is shown in full as "***12".
            builder.append("accountNumber=***")
                    .append(accountNumber.substring(Math.max(0, accountNumber.length() - 4))).append(", ");
        }
        if (routingNumber != null) {
            builder.append("routingNumber=").append(routingNumber).append(", ");
        }
        if (eTag != null) {
            builder.append("eTag=").append(eTag);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Fills one body object, which build() hands over without copying.
     */
    public static class Builder {

        /**
         * One shared instance per Builder: every setter mutates it and build() returns that same
         * object. Setter calls after build() therefore change a body already handed out, and
         * calling build() twice yields the same object.
         */
        private PutAccountJson json = new PutAccountJson();

        public Builder dotComAccountId(String dotComAccountId) {
            this.json.dotComAccountId = dotComAccountId;
            return this;
        }

        public Builder accountNumber(String accountNumber) {
            this.json.accountNumber = accountNumber;
            return this;
        }

        public Builder routingNumber(String routingNumber) {
            this.json.routingNumber = routingNumber;
            return this;
        }

        public Builder eTag(String eTag) {
            this.json.eTag = eTag;
            return this;
        }

        public PutAccountJson build() {
            return json;
        }
    }
}
