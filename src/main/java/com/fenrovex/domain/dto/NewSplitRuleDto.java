package com.fenrovex.domain.dto;

import com.fenrovex.domain.common.Instrument;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Request to add a pending split rule to a bill. Without a user reference the rule is for the
 * caller; otherwise the reference names an account, an email or a phone number.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewSplitRuleDto extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private UserReferenceSimpleDto userReference;
    /**
     * Amount and percentage can both be set; nothing here requires exactly one of them, and this
     * class fixes no scale or range for percentage.
     */
    private Amount amount;
    private Double percentage;
    /**
     * This field uses the domain Instrument, not InstrumentDto, so its JSON form is whatever that
     * class defines.
     */
    private Instrument instrument;

    @JsonProperty
    public UserReferenceSimpleDto getUserReference() {
        return userReference;
    }

    public void setUserReference(UserReferenceSimpleDto userReference) {
        this.userReference = userReference;
    }

    @JsonProperty
    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    @JsonProperty
    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    @JsonProperty
    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }
}
