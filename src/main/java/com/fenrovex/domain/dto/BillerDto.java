/*
 * Search result entry of a biller name with its popularity; unknown JSON keys are ignored.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A public biller offered in search results, under its name or under one of its aliases.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillerDto extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Boxed, so it can be null and is then left out of the JSON; nothing here ranks results by it.
     */
    private Integer popularity;

    @JsonProperty
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty
    public Integer getPopularity() {
        return popularity;
    }

    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }
}
