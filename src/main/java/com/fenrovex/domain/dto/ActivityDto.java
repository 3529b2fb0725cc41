/*
 * One bill-activity entry, pairing a Joda timestamp with a message. Both fields are left out of
 * the JSON while null.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One entry of a bill's activity feed, such as "Bill created".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityDto extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Setting this has no effect on the order of entries; ordering happens elsewhere.
     */
    private DateTime createdTimestamp;
    private String message;

    @JsonProperty
    public DateTime getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(DateTime createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    @JsonProperty
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
