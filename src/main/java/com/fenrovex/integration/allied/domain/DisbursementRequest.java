/*
 * Describes a disbursement call as a POST to the configured endpoint plus "/disburse", carrying a
 * JSON body whose getters Jackson maps to capitalised field names. A caller fills the body through
 * the nested Builder, whose build() wraps that single body object in a new request. RequestPayload
 * consumers then read the endpoint, verb, body and response class from it. Equality and hashing
 * are defined on the body only, field by field.
 */
package com.fenrovex.integration.allied.domain;

import com.fenrovex.integration.allied.Properties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DisbursementRequest implements RequestPayload {

    /**
     * This is an instance field, so Properties.getEndpoint() is read each time a request is
     * constructed, not once per class; a base value changed later affects only requests built
     * after it.
     */
    final String ENDPOINT = Properties.getEndpoint() + "/disburse";
    final HttpVerb VERB = HttpVerb.POST;

    private DisbursementRequestJson disbursementRequestJson;

    /**
     * Private, so the Builder is the only way to get an instance; the body reference is stored as
     * given, not copied.
     */
    private DisbursementRequest(DisbursementRequestJson jsonRequest) {
        this.disbursementRequestJson = jsonRequest;
    }

    /**
     * The body has no setters, so only the enclosing Builder writes its fields, reaching the
     * private fields because both are nested in the same top-level class. With no class-level
     * inclusion rule, null fields are written according to the mapper's own default.
     */
    static class DisbursementRequestJson implements JsonRequest {

        private String dotComAccountId;
        private String userName;
        private Double amount;
        private String achReferenceNumber;
        private String eTag;
        
        public DisbursementRequestJson() {
           
        }

        @JsonProperty("DotComAccountId")
        public String getDotComAccountId() {
            return dotComAccountId;
        }

        @JsonProperty("UserName")
        public String getUserName() {
            return userName;
        }

        @JsonProperty("Amount")
        public Double getAmount() {
            return amount;
        }

        @JsonProperty("AchReferenceNumber")
        public String getAchReferenceNumber() {
            return achReferenceNumber;
        }

        @Override
        @JsonProperty("ETag")
        public String getETag() {
            return eTag;
        }
        
        @Override
        public int hashCode() {
            // Standard fold with multiplier 31 and 0 for each null field; with every field null
            // the result is 31^5 = 28629151, and larger values wrap around in int arithmetic.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((achReferenceNumber == null) ? 0 : achReferenceNumber.hashCode());
            result = prime * result + ((amount == null) ? 0 : amount.hashCode());
            result = prime * result + ((dotComAccountId == null) ? 0 : dotComAccountId.hashCode());
            result = prime * result + ((eTag == null) ? 0 : eTag.hashCode());
            result = prime * result + ((userName == null) ? 0 : userName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Uses getClass() rather than instanceof, so an instance of any subclass never equals
            // an instance of this class.
            if (getClass() != obj.getClass())
                return false;
            DisbursementRequestJson other = (DisbursementRequestJson) obj;
            if (achReferenceNumber == null) {
                if (other.achReferenceNumber != null)
                    return false;
            } else if (!achReferenceNumber.equals(other.achReferenceNumber))
                return false;
            // Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ,
            // which matches Double.hashCode above.
            if (amount == null) {
                if (other.amount != null)
                    return false;
            } else if (!amount.equals(other.amount))
                return false;
            if (dotComAccountId == null) {
                if (other.dotComAccountId != null)
                    return false;
            } else if (!dotComAccountId.equals(other.dotComAccountId))
                return false;
            if (eTag == null) {
                if (other.eTag != null)
                    return false;
            } else if (!eTag.equals(other.eTag))
                return false;
            if (userName == null) {
                if (other.userName != null)
                    return false;
            } else if (!userName.equals(other.userName))
                return false;
            return true;
        }

        @Override
        public String toString() {
            // Null fields are skipped, and each field but eTag ends with ", ", so with only amount
            // 5.0 set the text is "DisbursementRequestJson [amount=5.0, ]".
            StringBuilder builder = new StringBuilder();
            builder.append("DisbursementRequestJson [");
            if (dotComAccountId != null) {
                builder.append("dotComAccountId=").append(dotComAccountId).append(", ");
            }
            if (userName != null) {
                builder.append("userName=").append(userName).append(", ");
            }
            if (amount != null) {
                builder.append("amount=").append(amount).append(", ");
            }
            if (achReferenceNumber != null) {
                builder.append("achReferenceNumber=").append(achReferenceNumber).append(", ");
            }
            if (eTag != null) {
                builder.append("eTag=").append(eTag);
            }
            builder.append("]");
            return builder.toString();
        }
       
    }

    @Override
    public String getEndpoint() {
        return ENDPOINT;
    }

    @Override
    public String getHttpVerb() {
        return VERB.getStringRepresentation();
    }

    @Override
    public DisbursementRequestJson getJsonObject() {
        return disbursementRequestJson;
    }

    @Override
    public Class<? extends Response> getJsonResponseClass() {
        // Responses to this request are read into the base Response type.
        return Response.class;
    }

    public static class Builder {

        /**
         * There is one body per Builder and build() hands out this same object. Setters called
         * after build() change the request already built, and two build() calls return requests
         * sharing one body.
         */
        private DisbursementRequestJson requestJson = new DisbursementRequestJson();

        public Builder dotComAccountId(String dotComAccountId) {
            this.requestJson.dotComAccountId = dotComAccountId;
            return this;
        }

        public Builder userName(String userName) {
            this.requestJson.userName = userName;
            return this;
        }

        /**
         * Takes a primitive, so amount can't be cleared to null through the Builder; the value is
         * boxed to Double on assignment.
         */
        public Builder amount(double amount) {
            this.requestJson.amount = amount;
            return this;
        }

        public Builder achReferenceNumber(String achReferenceNumber) {
            this.requestJson.achReferenceNumber = achReferenceNumber;
            return this;
        }
        
        public Builder eTag(String eTag) {
            this.requestJson.eTag = eTag;
            return this;
        }

        public DisbursementRequest build() {
            return new DisbursementRequest(requestJson);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DisbursementRequest [");
        if (ENDPOINT != null) {
            builder.append("ENDPOINT=").append(ENDPOINT).append(", ");
        }
        if (VERB != null) {
            builder.append("VERB=").append(VERB).append(", ");
        }
        if (disbursementRequestJson != null) {
            builder.append("disbursementRequestJson=").append(disbursementRequestJson);
        }
        builder.append("]");
        return builder.toString();
    }
}
