package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Challenge exchanged before a password or PIN check: the client sends its encrypted phone number
 * and receives the check-in string and the salt to hash with.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckPoint implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Not a BaseJsonObject, so it has no actionRequired or csrfToken. One class serves both
   * directions; fields left unset on a side stay null and are omitted.
   */
  private String encryptedPhoneNumber;

  private String checkPoint;

  /**
   * This class neither generates nor checks the salt; it only carries it.
   */
  private String salt;

  @JsonProperty
  public String getEncryptedPhoneNumber() {
    return encryptedPhoneNumber;
  }

  public void setEncryptedPhoneNumber(String encryptedPhoneNumber) {
    this.encryptedPhoneNumber = encryptedPhoneNumber;
  }

  @JsonProperty
  public String getCheckPoint() {
    return checkPoint;
  }

  public void setCheckPoint(String checkPoint) {
    this.checkPoint = checkPoint;
  }

  @JsonProperty
  public String getSalt() {
    return salt;
  }

  public void setSalt(String salt) {
    this.salt = salt;
  }
}
