/*
 * Holds the result of a call: a confirmation number and payment URI on success, or an error
 * message on failure. No constructor sets the status code; it is assigned later through
 * setStatusCode. wasSuccessful combines the status and the error to decide the outcome.
 */
package com.fenrovex.integration.allied.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class Response {

    private String confirmationNumber;
    private String paymentUri;
    private String error;
    private int statusCode;

    public Response() {

    }

    public Response(String confirmationNumber, String paymentUri) {
        this.confirmationNumber = confirmationNumber;
        this.paymentUri = paymentUri;
    }

    public Response(String error) {
        this.error = error;
    }

    @JsonProperty("ConfirmationNumber")
    public String getConfirmationNumber() {
        return confirmationNumber;
    }
    
    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getError() {
        return error;
    }

    @JsonProperty("PaymentUri")
    public String getPaymentUri() {
        return paymentUri;
    }

    /**
     * A status from 200 to 300 inclusive counts as success outright; otherwise success means error
     * is null. So an unset status 0 with no error, or 404 with no error, counts as success, while
     * 500 with an error does not.
     */
    public boolean wasSuccessful() {
        if (this.statusCode > 199 && this.statusCode < 301) {
            return true;
        }
        return (this.error == null);
    }
    
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("confirmationNumber", confirmationNumber)
                .add("paymentUri", paymentUri).add("error", error).add("statusCode", statusCode).toString();
    }

}
