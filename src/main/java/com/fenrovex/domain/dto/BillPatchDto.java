/*
 * Describes changes to a bill: display name, image URL, base amount, whether the amount varies,
 * ending time, recurrence schedules and status. Every field starts null, meaning not supplied, and
 * chained setters fill them in.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillPatchDto extends BaseJsonObject implements Serializable{
    private static final long serialVersionUID = 1L;

    private String displayName;
    /**
     * imageUrl and endingTimestamp are Guava Optionals with three states: null when never set,
     * absent when set to null, and present when set to a value. That lets a reader tell a value
     * explicitly set to null apart from one never set.
     */
    private Optional<String> imageUrl;
    private Amount baseAmount;
    private Boolean amountVaries;
    private Optional<DateTime> endingTimestamp;
    private List<Schedule> recurranceSchedules;
    private BillDtoStatusEnum status;

    public BillPatchDto() {

    }

    public String getDisplayName() {
        return displayName;
    }

    public Optional<String> getImageUrl() {
        return imageUrl;
    }

    public Amount getBaseAmount() {
        return baseAmount;
    }

    public Boolean getAmountVaries() {
        return amountVaries;
    }

    public Optional<DateTime> getEndingTimestamp() {
        return endingTimestamp;
    }

    /**
     * Returns the list as set, or null when unset; unlike BillDto, this class does not start it as
     * an empty list.
     */
    public List<Schedule> getRecurranceSchedules() {
        return recurranceSchedules;
    }

    public BillPatchDto setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    /**
     * Wraps the argument with fromNullable, so setImageUrl(null) gives Optional.absent() rather
     * than a null field; setEndingTimestamp works the same way.
     */
    public BillPatchDto setImageUrl(String imageUrl) {
        this.imageUrl = Optional.fromNullable(imageUrl);
        return this;
    }

    public BillPatchDto setBaseAmount(Amount baseAmount) {
        this.baseAmount = baseAmount;
        return this;
    }

    public BillPatchDto setAmountVaries(Boolean amountVaries) {
        this.amountVaries = amountVaries;
        return this;
    }

    public BillPatchDto setEndingTimestamp(DateTime endingTimestamp) {
        this.endingTimestamp = Optional.fromNullable(endingTimestamp);
        return this;
    }

    public BillPatchDto setRecurranceSchedules(List<Schedule> recurranceSchedules) {
        this.recurranceSchedules = recurranceSchedules;
        return this;
    }

    public BillDtoStatusEnum getStatus() {
        return status;
    }

    public BillPatchDto setStatus(BillDtoStatusEnum status) {
        this.status = status;
        return this;
    }
}
