/*
 * Holds a beneficiary's alert settings as a JSON value object: two on/off flags and an optional
 * threshold amount. Values are set only through the full constructor, and the three annotated
 * getters expose them.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * NON_NULL can drop only a null thresholdAmount from output; the two primitive booleans can never
 * be null, so they are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BeneficiaryAlerts extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean alertUnderThreshold;
    private Amount thresholdAmount;
    private boolean alertWhenBillsMissed;

    public BeneficiaryAlerts() {
    }

    public BeneficiaryAlerts(boolean alertUnderThreshold, Amount thresholdAmount, boolean alertWhenBillsMissed) {
        this.alertUnderThreshold = alertUnderThreshold;
        this.thresholdAmount = thresholdAmount;
        this.alertWhenBillsMissed = alertWhenBillsMissed;
    }

    @JsonProperty
    public boolean getAlertUnderThreshold() {
        return alertUnderThreshold;
    }

    @JsonProperty
    public Amount getThresholdAmount() {
        return thresholdAmount;
    }

    @JsonProperty
    public boolean getAlertWhenBillsMissed() {
        return alertWhenBillsMissed;
    }

    @Override
    public String toString() {
        // A null thresholdAmount prints as an empty string rather than the word null.
        return MoreObjects.toStringHelper(this)
            .add("alertUnderThreshold", alertUnderThreshold)
            .add("thresholdAmount", thresholdAmount != null ? thresholdAmount.toString() : "")
            .add("alertWhenBillsMissed", alertWhenBillsMissed)
            .toString();
    }
}
