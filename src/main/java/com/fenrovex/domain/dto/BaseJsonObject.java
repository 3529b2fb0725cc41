package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Base of the JSON payloads. It can tell the client which step it has to take next and carries
 * the CSRF token back to the client after sign-in.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseJsonObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Subclasses inherit both fields, so every DTO extending this class may carry them.
   */
  public enum ActionRequired {
    PHONE_OTP, ID_VERIFICATION_NEEDED
  }

  /**
   * Null means no further step; NON_NULL inclusion then leaves the field out of the JSON.
   */
  private ActionRequired actionRequired;

  private String csrfToken;

  @JsonProperty
  public ActionRequired getActionRequired() {
    return actionRequired;
  }

  public void setActionRequired(ActionRequired actionRequired) {
    this.actionRequired = actionRequired;
  }

  @JsonProperty
  public String getCsrfToken() {
    return csrfToken;
  }

  public void setCsrfToken(String csrfToken) {
    this.csrfToken = csrfToken;
  }
}
