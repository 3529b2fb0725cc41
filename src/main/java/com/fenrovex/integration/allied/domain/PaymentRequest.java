/*
 * Describes a payment call as a POST to the configured endpoint plus "/payments". The JSON body
 * names the payee (name, address, account, phone, email), the customer (name, address, email), the
 * user, the amount, the reference and the ETag. The nested Builder writes into a single body
 * object, and build() wraps it in a new PaymentRequest that RequestPayload consumers query for
 * endpoint, verb, body and response type. Null body fields are omitted from the JSON, and body
 * equality and hashing cover all twelve fields.
 */
package com.fenrovex.integration.allied.domain;

import com.fenrovex.integration.allied.Properties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentRequest implements RequestPayload {

    /**
     * This is an instance field, so the base endpoint is read each time a PaymentRequest is
     * constructed.
     */
    final String ENDPOINT = Properties.getEndpoint() + "/payments";
    final HttpVerb VERB = HttpVerb.POST;
    
    /**
     * Set once by the constructor; the class has no setter for it.
     */
    private PaymentRequestJson paymentRequestJson;
    
    /**
     * Package-private, so code outside this package gets instances only from the Builder; the body
     * is stored by reference.
     */
    PaymentRequest(PaymentRequestJson jsonRequest) {
        this.paymentRequestJson = jsonRequest;
    }
    
    /**
     * NON_NULL leaves unset fields, including a null Address, out of the JSON rather than sending
     * them as null. There are no setters and no explicit constructor, so only the enclosing
     * Builder writes the private fields, reaching them as code nested in the same top-level class.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    static class PaymentRequestJson implements JsonRequest {
        private String payToName;
        /**
         * Address values take part in equals and hashCode through Address's own equals and
         * hashCode, so body equality depends on how Address defines them.
         */
        private Address payToAddress;
        private String payToAccountNumber;
        private String payToPhoneNumber;
        private String payToEmailAddress;
        private String customerName;
        private Address customerAddress;
        private String customerEmailAddress;
        private String userName;
        /**
         * Boxed so that an unset amount stays null and is left out of the JSON; a primitive would
         * default to 0.0 and always be sent.
         */
        private Double amount;
        private String achReferenceNumber;
        /**
         * Exposed through getETag for the JsonRequest contract; like the other fields it is
         * omitted when null.
         */
        private String eTag;

        @JsonProperty("PayToName")
        public String getPayToName() {
            return payToName;
        }

        @JsonProperty("PayToAddress")
        public Address getPayToAddress() {
            return payToAddress;
        }

        @JsonProperty("PayToAccountNumber")
        public String getPayToAccountNumber() {
            return payToAccountNumber;
        }

        @JsonProperty("PayToPhoneNumber")
        public String getPayToPhoneNumber() {
            return payToPhoneNumber;
        }

        @JsonProperty("PayToEmailAddress")
        public String getPayToEmailAddress() {
            return payToEmailAddress;
        }

        @JsonProperty("CustomerName")
        public String getCustomerName() {
            return customerName;
        }

        @JsonProperty("CustomerAddress")
        public Address getCustomerAddress() {
            return customerAddress;
        }

        @JsonProperty("CustomerEmailAddress")
        public String getCustomerEmailAddress() {
            return customerEmailAddress;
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
            // Folds all twelve fields with multiplier 31, using 0 for null, and the running int
            // wraps silently on overflow. Every field used here is also compared in equals, so
            // equal bodies hash alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((achReferenceNumber == null) ? 0 : achReferenceNumber.hashCode());
            result = prime * result + ((amount == null) ? 0 : amount.hashCode());
            result = prime * result + ((customerAddress == null) ? 0 : customerAddress.hashCode());
            result = prime * result + ((customerEmailAddress == null) ? 0 : customerEmailAddress.hashCode());
            result = prime * result + ((customerName == null) ? 0 : customerName.hashCode());
            result = prime * result + ((eTag == null) ? 0 : eTag.hashCode());
            result = prime * result + ((payToAccountNumber == null) ? 0 : payToAccountNumber.hashCode());
            result = prime * result + ((payToAddress == null) ? 0 : payToAddress.hashCode());
            result = prime * result + ((payToEmailAddress == null) ? 0 : payToEmailAddress.hashCode());
            result = prime * result + ((payToName == null) ? 0 : payToName.hashCode());
            result = prime * result + ((payToPhoneNumber == null) ? 0 : payToPhoneNumber.hashCode());
            result = prime * result + ((userName == null) ? 0 : userName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Requires an exact class match, so a subclass instance is never equal to a
            // PaymentRequestJson.
            if (getClass() != obj.getClass())
                return false;
            PaymentRequestJson other = (PaymentRequestJson) obj;
            if (achReferenceNumber == null) {
                if (other.achReferenceNumber != null)
                    return false;
            } else if (!achReferenceNumber.equals(other.achReferenceNumber))
                return false;
            // Double.equals compares bit patterns, so NaN equals NaN while amounts 0.0 and -0.0
            // are unequal.
            if (amount == null) {
                if (other.amount != null)
                    return false;
            } else if (!amount.equals(other.amount))
                return false;
            if (customerAddress == null) {
                if (other.customerAddress != null)
                    return false;
            } else if (!customerAddress.equals(other.customerAddress))
                return false;
            if (customerEmailAddress == null) {
                if (other.customerEmailAddress != null)
                    return false;
            } else if (!customerEmailAddress.equals(other.customerEmailAddress))
                return false;
            if (customerName == null) {
                if (other.customerName != null)
                    return false;
            } else if (!customerName.equals(other.customerName))
                return false;
            if (eTag == null) {
                if (other.eTag != null)
                    return false;
            } else if (!eTag.equals(other.eTag))
                return false;
            if (payToAccountNumber == null) {
                if (other.payToAccountNumber != null)
                    return false;
            } else if (!payToAccountNumber.equals(other.payToAccountNumber))
                return false;
            if (payToAddress == null) {
                if (other.payToAddress != null)
                    return false;
            } else if (!payToAddress.equals(other.payToAddress))
                return false;
            if (payToEmailAddress == null) {
                if (other.payToEmailAddress != null)
                    return false;
            } else if (!payToEmailAddress.equals(other.payToEmailAddress))
                return false;
            if (payToName == null) {
                if (other.payToName != null)
                    return false;
            } else if (!payToName.equals(other.payToName))
                return false;
            if (payToPhoneNumber == null) {
                if (other.payToPhoneNumber != null)
                    return false;
            } else if (!payToPhoneNumber.equals(other.payToPhoneNumber))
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
            // Prints only non-null fields, in declaration order, and each but eTag gets a trailing
            // ", ". So a body with only payToName "A" prints "PaymentRequestJson [payToName=A, ]".
            // Address values print through Address.toString.
            StringBuilder builder = new StringBuilder();
            builder.append("PaymentRequestJson [");
            if (payToName != null) {
                builder.append("payToName=").append(payToName).append(", ");
            }
            if (payToAddress != null) {
                builder.append("payToAddress=").append(payToAddress).append(", ");
            }
            if (payToAccountNumber != null) {
                builder.append("payToAccountNumber=").append(payToAccountNumber).append(", ");
            }
            if (payToPhoneNumber != null) {
                builder.append("payToPhoneNumber=").append(payToPhoneNumber).append(", ");
            }
            if (payToEmailAddress != null) {
                builder.append("payToEmailAddress=").append(payToEmailAddress).append(", ");
            }
            if (customerName != null) {
                builder.append("customerName=").append(customerName).append(", ");
            }
            if (customerAddress != null) {
                builder.append("customerAddress=").append(customerAddress).append(", ");
            }
            if (customerEmailAddress != null) {
                builder.append("customerEmailAddress=").append(customerEmailAddress).append(", ");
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
    public PaymentRequestJson getJsonObject() {
        return paymentRequestJson;
    }
    
    @Override
    public Class <? extends Response> getJsonResponseClass() {
        // Responses are read into the base Response type.
        return Response.class; 
    }
    
    public static class Builder {

        /**
         * There is a single body per Builder, handed by reference to build(). Setters used after
         * build() alter the request already returned, and repeated build() calls yield requests
         * sharing one body.
         */
        private PaymentRequestJson requestJson = new PaymentRequestJson();

        public Builder payToName(String payToName) {
            this.requestJson.payToName = payToName;
            return this;
        }

        /**
         * Stores the Address reference, so changes to that Address after this call show up in the
         * serialized body.
         */
        public Builder payToAddress(Address address) {
            this.requestJson.payToAddress = address;
            return this;
        }

        public Builder payToAccountNumber(String payToAccountNumber) {
            this.requestJson.payToAccountNumber = payToAccountNumber;
            return this;
        }

        public Builder payToPhoneNumber(String payToPhoneNumber) {
            this.requestJson.payToPhoneNumber = payToPhoneNumber;
            return this;
        }

        public Builder payToEmailAddress(String payToEmailAddress) {
            this.requestJson.payToEmailAddress = payToEmailAddress;
            return this;
        }
        
        public Builder customerName(String customerName) {
            this.requestJson.customerName = customerName;
            return this;
        }

        public Builder customerAddress(Address customerAddress) {
            this.requestJson.customerAddress = customerAddress;
            return this;
        }

        public Builder customerEmailAddress(String customerEmailAddress) {
            this.requestJson.customerEmailAddress = customerEmailAddress;
            return this;
        }
        
        public Builder userName(String userName) {
            this.requestJson.userName = userName;
            return this;
        }
        
        /**
         * Sets Amount; a null argument leaves Amount out of the JSON because of NON_NULL.
         */
        public Builder amouont(Double amount) {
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
        
        /**
         * No check is made that any field is set; a Builder with nothing set yields a body whose
         * getters all return null, so every field is omitted.
         */
        public PaymentRequest build() {
            return new PaymentRequest(requestJson);
        }
        
    }
    
    @Override
    public String toString() {
        // String concatenation never yields null, so ENDPOINT is always printed; the body appears
        // via PaymentRequestJson.toString.
        StringBuilder builder = new StringBuilder();
        builder.append("PaymentRequest [");
        if (ENDPOINT != null) {
            builder.append("ENDPOINT=").append(ENDPOINT).append(", ");
        }
        if (VERB != null) {
            builder.append("VERB=").append(VERB).append(", ");
        }
        if (paymentRequestJson != null) {
            builder.append("paymentRequestJson=").append(paymentRequestJson);
        }
        builder.append("]");
        return builder.toString();
    }
}
