/*
 * Carries a city, state and zip code as a JSON object. Jackson writes only the non-null fields and
 * skips unknown properties when reading, and toString lists all three fields for logs.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * A city and state suggested for a zip code.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityStateDto extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String city;
    /**
     * Typed as States, so under Jackson's default settings a JSON state that is not one of its
     * constants fails the read instead of arriving here.
     */
    private States state;
    private String zip;

    @JsonProperty
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @JsonProperty
    public States getState() {
        return state;
    }

    public void setState(States state) {
        this.state = state;
    }

    @JsonProperty
    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // Unlike the JSON form, this prints unset fields too, e.g. city=null.
        return MoreObjects.toStringHelper(this)
            .add("city", city)
            .add("state", state)
            .add("zip", zip)
            .toString();
    }
}
