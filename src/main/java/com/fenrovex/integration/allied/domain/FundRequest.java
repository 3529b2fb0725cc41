/*
 * Describes a fund call as a POST to the configured endpoint plus "/fund". Its JSON body holds
 * account, user, amount, reference, schedule and delivery-option fields under capitalised names.
 * The Builder fills one body object and build() wraps it in a new FundRequest, which
 * RequestPayload consumers read for endpoint, verb, body and response type. Null body fields are
 * left out of the JSON. A FundResponse subtype of Response is declared alongside, with its own
 * confirmation and payment fields.
 */
package com.fenrovex.integration.allied.domain;

import com.fenrovex.integration.allied.Properties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

public class FundRequest implements RequestPayload {

    /**
     * Read per instance at construction, like the verb below, so each FundRequest captures the
     * base endpoint current at that moment.
     */
    final String ENDPOINT = Properties.getEndpoint() + "/fund";
    final HttpVerb VERB = HttpVerb.POST;
    
    FundRequestJson fundRequestJson;

    /**
     * The reference is kept as given, so later changes to that body object show through this
     * request.
     */
    public FundRequest(FundRequestJson fundRequestJson) {
        super();
        this.fundRequestJson = fundRequestJson;
    }

    /**
     * NON_NULL drops every null field from the serialized body, so an unset scheduleOn or
     * deliveryOptionId sends no key at all. There is no equals or hashCode override, so two bodies
     * with the same values are equal only if they are the same object.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    static class FundRequestJson implements JsonRequest {

        private String dotComAccountId;
        private String userName;
        private Double amount;
        private String eTag;
        private String achReferenceNumber;
        private DateTime scheduleOn;
        private String deliveryOptionId;

        public FundRequestJson () {
            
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

        @Override
        @JsonProperty("ETag")
        public String getETag() {
            return eTag;
        }

        @JsonProperty("AchReferenceNumber")
        public String getAchReferenceNumber() {
            return achReferenceNumber;
        }

        @JsonProperty("ScheduleOn")
        public DateTime getScheduleOn() {
            return scheduleOn;
        }

        @JsonProperty("DeliveryOptionId")
        public String getDeliveryOptionId() {
            return deliveryOptionId;
        }

        @Override
        public String toString() {
            // Only non-null fields appear, and every field but deliveryOptionId is followed by ",
            // ". That separator therefore stays before the closing bracket when deliveryOptionId
            // is null.
            StringBuilder builder = new StringBuilder();
            builder.append("FundRequestJson [");
            if (dotComAccountId != null) {
                builder.append("dotComAccountId=").append(dotComAccountId).append(", ");
            }
            if (userName != null) {
                builder.append("userName=").append(userName).append(", ");
            }
            if (amount != null) {
                builder.append("amount=").append(amount).append(", ");
            }
            if (eTag != null) {
                builder.append("eTag=").append(eTag).append(", ");
            }
            if (achReferenceNumber != null) {
                builder.append("achReferenceNumber=").append(achReferenceNumber).append(", ");
            }
            if (scheduleOn != null) {
                builder.append("scheduleOn=").append(scheduleOn).append(", ");
            }
            if (deliveryOptionId != null) {
                builder.append("deliveryOptionId=").append(deliveryOptionId);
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
    public FundRequestJson getJsonObject() {
        return fundRequestJson;
    }

    @Override
    public Class <? extends Response> getJsonResponseClass() {
        return Response.class; 
    }
    
    public static class Builder {
        /**
         * Shared with the request that build() returns; setters called afterwards change that
         * request, and repeated build() calls share one body.
         */
        private FundRequestJson json = new FundRequestJson();
        
        public Builder dotComAccountId(String dotComAccountId) {
            this.json.dotComAccountId = dotComAccountId;
            return this;
        }
        public Builder userName(String userName) {
            this.json.userName = userName;
            return this;
        }
        /**
         * Takes a boxed Double, so passing null leaves Amount out of the JSON.
         */
        public Builder amount(Double amount) {
            this.json.amount = amount;
            return this;
        }
        public Builder eTag(String eTag) {
            this.json.eTag = eTag;
            return this;
        }
        public Builder achReferenceNumber(String achReferenceNumber) {
            this.json.achReferenceNumber = achReferenceNumber;
            return this;
        }
        public Builder scheduleOn(DateTime dateTime) {
            this.json.scheduleOn = dateTime;
            return this;
        }
        public Builder deliveryOptionId(String deliveryOptionId) {
            this.json.deliveryOptionId = deliveryOptionId;
            return this;
        }
        public FundRequest build() {
            return new FundRequest(json);
        }
    }
    
    /**
     * Declares its own confirmationNumber and paymentUri fields, and the overriding getters read
     * these rather than the fields in Response. So Response.setConfirmationNumber does not change
     * what getConfirmationNumber returns on this type.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class FundResponse extends Response {
        private String confirmationNumber;
        private String paymentUri;

        @Override
        @JsonProperty("ConfirmationNumber")
        public String getConfirmationNumber() {
            return confirmationNumber;
        }

        @Override
        @JsonProperty("PaymentUri")
        public String getPaymentUri() {
            return paymentUri;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FundRequest [");
        if (fundRequestJson != null) {
            builder.append("fundRequestJson=").append(fundRequestJson);
        }
        builder.append("]");
        return builder.toString();
    }
}
