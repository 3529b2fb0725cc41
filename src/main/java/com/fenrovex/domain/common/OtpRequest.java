/*
 * Records a one-time pin sent by SMS or email, with its verification state as one of REQUESTED,
 * VERIFIED, EXPIRED or INVALIDATED. The pin and destination are held only in encrypted form.
 * fromDbo builds the object from its stored form through the shared Orika mapper. equals and
 * hashCode take every field, timestamps included, so a copy whose state or attempt time has
 * changed no longer equals the original.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.OtpRequestDbObject;
import com.fenrovex.utils.DomainDbObjectMapper;

import java.util.Objects;

import ma.glasnost.orika.MapperFacade;

import org.joda.time.DateTime;

/**
 * A one-time pin sent to a phone number or email address, and the state of its verification.
 */
public class OtpRequest {

  /**
   * Static and shared; used by fromDbo.
   */
  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  public enum DestinationType {
    SMS, EMAIL
  }

  /**
   * Nothing in this class moves between states. setState accepts any value in any order, so any
   * rule on transitions must be enforced by callers.
   */
  public enum State {
    REQUESTED, VERIFIED, EXPIRED, INVALIDATED
  }

  private String id;

  private DateTime createdTimestamp;

  private DateTime updatedTimestamp;

  private String encryptedValue;

  private String encryptedDestination;

  /**
   * Tells how encryptedDestination is to be read: a phone number for SMS, an address for EMAIL.
   */
  private DestinationType destinationType;

  private State state;

  /**
   * Nullable and separate from updatedTimestamp; both take part in equals and hashCode.
   */
  private DateTime userAttemptTimestamp;

  public static OtpRequest fromDbo(OtpRequestDbObject dbObj) {
    return DB_MAPPER.map(dbObj, OtpRequest.class);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public DateTime getCreatedTimestamp() {
    return createdTimestamp;
  }

  public void setCreatedTimestamp(DateTime createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  public DateTime getUpdatedTimestamp() {
    return updatedTimestamp;
  }

  public void setUpdatedTimestamp(DateTime updatedTimestamp) {
    this.updatedTimestamp = updatedTimestamp;
  }

  public String getEncryptedValue() {
    return encryptedValue;
  }

  public void setEncryptedValue(String encryptedValue) {
    this.encryptedValue = encryptedValue;
  }

  public String getEncryptedDestination() {
    return encryptedDestination;
  }

  public void setEncryptedDestination(String encryptedDestination) {
    this.encryptedDestination = encryptedDestination;
  }

  public DestinationType getDestinationType() {
    return destinationType;
  }

  public void setDestinationType(DestinationType destinationType) {
    this.destinationType = destinationType;
  }

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
  }

  public DateTime getUserAttemptTimestamp() {
    return userAttemptTimestamp;
  }

  public void setUserAttemptTimestamp(DateTime userAttemptTimestamp) {
    this.userAttemptTimestamp = userAttemptTimestamp;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, createdTimestamp, updatedTimestamp, encryptedValue, encryptedDestination,
      destinationType, state, userAttemptTimestamp);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    OtpRequest other = (OtpRequest) obj;
    // The enums compare with ==, which is null-safe; the other fields go through Objects.equals,
    // so two nulls count as equal.
    return Objects.equals(id, other.id) && Objects.equals(createdTimestamp, other.createdTimestamp)
      && Objects.equals(updatedTimestamp, other.updatedTimestamp)
      && Objects.equals(encryptedValue, other.encryptedValue)
      && Objects.equals(encryptedDestination, other.encryptedDestination)
      && destinationType == other.destinationType && state == other.state
      && Objects.equals(userAttemptTimestamp, other.userAttemptTimestamp);
  }
}
