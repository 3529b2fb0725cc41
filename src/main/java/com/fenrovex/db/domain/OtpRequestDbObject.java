package com.fenrovex.db.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * Tracks an OTP token request.
 */
@Entity
@Table(name = "otp_requests")
@Audited
public class OtpRequestDbObject extends VersionedEntity implements Serializable {

  /** Serial version UID */
  private static final long serialVersionUID = 1L;

  /**
   * Enumeration of destination types. These are the destination types to which OTP values can be
   * sent.
   */
  public enum DestinationType {
    /**
     * Stored by name, so renaming a constant breaks existing rows.
     */
    SMS, EMAIL
  }

  /**
   * Enumeration of different states this object can be in.
   */
  public enum State {
    /**
     * Stored by name; the states stored as VERIFIED or INVALIDATED are the ones that record the
     * user attempt time in mergeWith.
     */
    REQUESTED, VERIFIED, EXPIRED, INVALIDATED
  }

  /** Unique identifier of otp request */
  private String id;
  /** Timestamp when request created */
  private Long createdTimestamp;
  /** Timestamp when last modified */
  private Long updatedTimestamp;
  /** Encrypted one-time pin value */
  private String encryptedValue;
  /** Encrypted otp destination value */
  private String encryptedDestination;
  /** Destination type */
  private DestinationType destinationType;
  /** State of otp request */
  private State state;
  /** Timestamp when user attempted to verify the otp */
  private Long userAttemptTimestamp;

  /** Default constructor */
  public OtpRequestDbObject() {
    // Fills in creation fields as soon as the object is built, before any setter runs.
    this.setCreateProperties();
  }

  @Override
  @Id
  @GeneratedValue(generator = "uuid2")
  @GenericGenerator(name = "uuid2", strategy = "uuid2")
  public String getId() {
    return id;
  }

  @Override
  public void setId(String id) {
    this.id = id;
  }

  @Override
  @Column(name = "created_timestamp", nullable = false)
  public Long getCreatedTimestamp() {
    return createdTimestamp;
  }

  @Override
  public void setCreatedTimestamp(Long createdTimestamp) {
    // A null never clears the timestamp that the constructor set.
    if (createdTimestamp != null) {
      this.createdTimestamp = createdTimestamp;
    }
  }

  @Override
  @Column(name = "updated_timestamp", nullable = false)
  public Long getUpdatedTimestamp() {
    return updatedTimestamp;
  }

  @Override
  public void setUpdatedTimestamp(Long updatedTimestamp) {
    // Like createdTimestamp, a null never clears the timestamp that the constructor set.
    if (updatedTimestamp != null) {
      this.updatedTimestamp = updatedTimestamp;
    }
  }

  /** Returns encrypted OTP pin value */
  @Column(name = "encrypted_value", nullable = false)
  public String getEncryptedValue() {
    return encryptedValue;
  }

  /** Sets encrypted OTP pin value */
  public void setEncryptedValue(String encryptedValue) {
    this.encryptedValue = encryptedValue;
  }

  /** Returns encrypted OTP pin destination */
  @Column(name = "encrypted_destination", nullable = false)
  public String getEncryptedDestination() {
    return encryptedDestination;
  }

  /** Sets encrypted OTP pin destination */
  public void setEncryptedDestination(String encryptedDestination) {
    this.encryptedDestination = encryptedDestination;
  }

  /** Returns OTP destination type */
  @Enumerated(EnumType.STRING)
  @Column(name = "destination_type", nullable = false)
  public DestinationType getDestinationType() {
    return destinationType;
  }

  /** Sets OTP destination type */
  public void setDestinationType(DestinationType destinationType) {
    this.destinationType = destinationType;
  }

  /** A state of the OTP pin */
  @Enumerated(EnumType.STRING)
  @Column(name = "state", nullable = false)
  public State getState() {
    return state;
  }

  /** Sets OTP pin state */
  public void setState(State state) {
    this.state = state;
  }

  /** When the OTP was attempted by the user */
  @Column(name = "user_attempt_timestamp", nullable = true)
  public Long getUserAttemptTimestamp() {
    return userAttemptTimestamp;
  }

  /** Sets user attempt timestamp */
  public void setUserAttemptTimestamp(Long userAttemptTimestamp) {
    this.userAttemptTimestamp = userAttemptTimestamp;
  }

  /**
   * Merges this object with the given one and returns true if any modifications have been made.
   * 
   * @param other DBO object to merge into this object
   * @return true if modifications have been made to the object
   */
  public boolean mergeWith(OtpRequestDbObject other) {
    boolean changed = false;

    // Only the state is merged, and only when this object already has one. A null state on other
    // throws NullPointerException if this.state is set.
    if (this.state != null && !other.getState().equals(this.state)) {
      changed = true;
      setUpdateProperties();
      this.state = other.state;
      if (this.state.equals(State.VERIFIED) || this.state.equals(State.INVALIDATED)) {
        // The attempt time becomes the new update time, so setUpdateProperties must run before
        // this line.
        this.userAttemptTimestamp = this.updatedTimestamp;
      }
    }

    // Calls setUpdateProperties a second time after the one inside the state branch.
    if (changed) {
      setUpdateProperties();
    }

    return changed;
  }

  /**
   * Hashes every field, including timestamps and the generated id, so the hash changes after
   * persisting or merging. Avoid holding these objects in hash sets across such changes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
    result = prime * result + ((destinationType == null) ? 0 : destinationType.hashCode());
    result =
        prime * result + ((encryptedDestination == null) ? 0 : encryptedDestination.hashCode());
    result = prime * result + ((encryptedValue == null) ? 0 : encryptedValue.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((state == null) ? 0 : state.hashCode());
    result = prime * result + ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
    result = prime * result + ((userAttemptTimestamp == null) ? 0 : userAttemptTimestamp.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    OtpRequestDbObject other = (OtpRequestDbObject) obj;
    if (createdTimestamp == null) {
      if (other.createdTimestamp != null)
        return false;
    } else if (!createdTimestamp.equals(other.createdTimestamp))
      return false;
    // Enums compare by identity, which is valid for enum constants.
    if (destinationType != other.destinationType)
      return false;
    if (encryptedDestination == null) {
      if (other.encryptedDestination != null)
        return false;
    } else if (!encryptedDestination.equals(other.encryptedDestination))
      return false;
    if (encryptedValue == null) {
      if (other.encryptedValue != null)
        return false;
    } else if (!encryptedValue.equals(other.encryptedValue))
      return false;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    if (state != other.state)
      return false;
    if (updatedTimestamp == null) {
      if (other.updatedTimestamp != null)
        return false;
    } else if (!updatedTimestamp.equals(other.updatedTimestamp))
      return false;
    if (userAttemptTimestamp == null) {
      if (other.userAttemptTimestamp != null)
        return false;
    } else if (!userAttemptTimestamp.equals(other.userAttemptTimestamp))
      return false;
    return true;
  }
}
