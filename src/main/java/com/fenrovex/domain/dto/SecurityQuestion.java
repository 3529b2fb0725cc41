/*
 * Holds one security question with its id, lifecycle status, the result of checking an answer, and
 * the encrypted answer, which is kept out of written JSON and out of toString.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import jersey.repackaged.com.google.common.base.MoreObjects;

@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecurityQuestion extends BaseJsonObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public enum Status {
    ACTIVE, ARCHIVED;
  }
  
  /**
   * Result of checking a supplied answer; the no-argument constructor leaves it null.
   */
  public enum ResponseStatus {
    CORRECT, INCORRECT;
  }

  public SecurityQuestion() {
    //For JSON serialization
  }

  public SecurityQuestion(String id, String securityQuestion, String encryptedSecurityAnswer, Status status, ResponseStatus responseStatus) {
    this.id = id;
    this.securityQuestion = securityQuestion;
    this.encryptedSecurityAnswer = encryptedSecurityAnswer;
    this.status = status;
    this.responseStatus = responseStatus;
  }

  @JsonProperty
  public String getId() {
    return id;
  }

  @JsonProperty
  public String getSecurityQuestion() {
    return securityQuestion;
  }

  /**
   * Jackson skips this getter when writing JSON, so the encrypted answer never appears in JSON
   * written from this DTO, though Java callers can still read it.
   */
  @JsonIgnore
  public String getEncryptedSecurityAnswer() {
    return encryptedSecurityAnswer;
  }

  @JsonProperty
  public Status getStatus() {
    return status;
  }

  @JsonProperty
  public ResponseStatus getResponseStatus() {
    return responseStatus;
  }
  
  private String id;

  private String securityQuestion;

  private String encryptedSecurityAnswer;

  private Status status;
  
  private ResponseStatus responseStatus;

  @Override
  public String toString() {
    // Replaces both the question text and the encrypted answer with fixed placeholder strings, so
    // log output shows only the id and the two statuses.
    return MoreObjects.toStringHelper(this).add("id", id)
        .add("securityQuestion", "********* REDACTED ********")
        .add("encryptedSecurityAnswer", "*********** REDACTED ****************").add("status", status).add("responseStatus", responseStatus)
        .toString();
  }
}
