/*
 * Wraps one free-text message for JSON exchange. A null message is left out of the output, and
 * unknown incoming properties are ignored, so a body with extra fields still reads.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Free-text feedback sent by a user.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackDto implements Serializable {

  private static final long serialVersionUID = 1L;

  private String message;

  @JsonProperty
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
