/*
 * Holds one error message for a failed response as JSON. A null message yields an empty object,
 * and because there is no @JsonIgnoreProperties, reading unknown properties fails under Jackson's
 * defaults.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Error body sent with a failed response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponseJson implements Serializable {

  private static final long serialVersionUID = 1L;

  private String errorMessage;

  @JsonProperty
  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
}
