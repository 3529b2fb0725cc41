/*
 * Names one stored image by its key string for JSON exchange. A null name is left out of the
 * output, and unknown incoming properties are ignored.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An image stored in S3, referred to by its object key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class S3ImageDto extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imageName;

    @JsonProperty
    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public String toString() {
        // Prints, e.g., S3ImageDto [imageName=null] when the name is unset.
        return "S3ImageDto [imageName=" + imageName + "]";
    }
}
