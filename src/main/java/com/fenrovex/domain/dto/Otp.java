package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * NON_NULL omits type, typeValue and otpValue while they are null. otpResult is written as UNKNOWN
 * unless it has been set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Otp extends BaseJsonObject implements Serializable {
  private static final long serialVersionUID = 1L;

  /** The type of the OTP. */
  private Type type;

  /** The type value of the OTP. */
  private String typeValue;

  /** The value of the OTP. */
  private String otpValue;

  /** The result of the One Time Password (OTP). */
  private Result otpResult = Result.UNKNOWN;

  /**
   * Every constructor except Otp(Result) leaves otpResult at UNKNOWN.
   */
  public Otp() {

  }

  public Otp(String otpValue) {
    this.otpValue = otpValue;
  }

  /**
   * Passing null clears the default UNKNOWN, and the result is then omitted from the JSON.
   */
  public Otp(Result result) {
    this.otpResult = result;
  }

  @JsonProperty
  public String getOtpValue() {
    return otpValue;
  }

  public void setOtpValue(String value) {
    this.otpValue = value;
  }

  @JsonProperty
  public Result getOtpResult() {
    return otpResult;
  }

  public void setOtpResult(Result result) {
    this.otpResult = result;
  }

  public static enum Result {
    /** Indicates the result is unknown. */
    UNKNOWN,
    /** Indicates the validation was successful. */
    SUCCESS,
    /** Indicates the validation encountered an error. */
    ERROR,
    /** Indicates the OTP did not match. */
    INVALID;
  }

  public static enum Type {
    EMAIL,
    PHONE,
    SESSION;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public String getTypeValue() {
    return typeValue;
  }

  public void setTypeValue(String value) {
    this.typeValue = value;
  }
}
