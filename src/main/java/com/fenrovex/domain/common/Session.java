/*
 * Links a stored session record to the domain and to the client. fromDbObject and toDbObject
 * convert to and from SessionDbObject through the shared Orika mapper, and the copy constructor
 * gives a shallow duplicate. toDtoObject hands the client DTO only the client session id, the CSRF
 * token and the converted account. The stored record id, device, encrypted secret, task-switch
 * flag and timestamps are not passed to it.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.utils.DomainDbObjectMapper;

import ma.glasnost.orika.MapperFacade;

import org.joda.time.DateTime;

/**
 * Stored session of an account on one device: the client session id, CSRF token, session secret
 * and the time the session started.
 */
public class Session {

  /**
   * One mapper instance is shared by every Session for both directions of conversion.
   */
  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  private String id;

  private Account account;

  private Device device;

  private String currentSessionId;

  private String csrfToken;

  /**
   * Held encrypted here; no method of this class decrypts it.
   */
  private String encryptedSessionSecret;

  private DateTime sessionStartedTimestamp;

  /**
   * A Boolean, so null is possible and differs from false.
   */
  private Boolean taskSwitchSession;

  /**
   * Kept apart from sessionStartedTimestamp; this class sets neither, so whoever fills the object
   * decides both.
   */
  private DateTime createdTimestamp;

  private DateTime updatedTimestamp;

  public Session() {
  }

  /**
   * Copies every field; account and device are shared with the original.
   */
  public Session(Session other) {
    // Strings and Joda DateTime values are immutable, so sharing them is harmless. Account and
    // device are the only mutable objects shared, so changing them through the copy also changes
    // the original.
    this.id = other.id;
    this.account = other.account;
    this.device = other.device;
    this.currentSessionId = other.currentSessionId;
    this.csrfToken = other.csrfToken;
    this.encryptedSessionSecret = other.encryptedSessionSecret;
    this.sessionStartedTimestamp = other.sessionStartedTimestamp;
    this.taskSwitchSession = other.taskSwitchSession;
    this.createdTimestamp = other.createdTimestamp;
    this.updatedTimestamp = other.updatedTimestamp;
  }

  public static Session fromDbObject(SessionDbObject dbObj) {
    // A straight field mapping, with no decryption of the session secret.
    return DB_MAPPER.map(dbObj, Session.class);
  }

  public SessionDbObject toDbObject() {
    // The secret reaches the database object still in its encrypted form.
    return DB_MAPPER.map(this, SessionDbObject.class);
  }

  /**
   * The client session id becomes the DTO's session id; the account goes through Account.toDto,
   * which decrypts its addresses.
   */
  public com.fenrovex.domain.dto.Session toDtoObject() {
    // Uses the client session id, not the stored record id, so the record id never reaches the
    // DTO.
    com.fenrovex.domain.dto.Session dto = new com.fenrovex.domain.dto.Session(this.currentSessionId, this.csrfToken);
    // With no account, the DTO is returned without account data and nothing is decrypted.
    if (this.account != null) {
      // Runs on every call, so each toDtoObject repeats the account conversion.
      dto.setAccountDto(this.account.toDto());
    }
    return dto;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Account getAccount() {
    return account;
  }

  public void setAccount(Account account) {
    this.account = account;
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public String getCurrentSessionId() {
    return currentSessionId;
  }

  public void setCurrentSessionId(String currentSessionId) {
    this.currentSessionId = currentSessionId;
  }

  public String getCsrfToken() {
    return csrfToken;
  }

  public void setCsrfToken(String csrfToken) {
    this.csrfToken = csrfToken;
  }

  public String getEncryptedSessionSecret() {
    return encryptedSessionSecret;
  }

  public void setEncryptedSessionSecret(String encryptedSessionSecret) {
    this.encryptedSessionSecret = encryptedSessionSecret;
  }

  public DateTime getSessionStartedTimestamp() {
    return sessionStartedTimestamp;
  }

  public void setSessionStartedTimestamp(DateTime sessionStartedTimestamp) {
    this.sessionStartedTimestamp = sessionStartedTimestamp;
  }

  public Boolean getTaskSwitchSession() {
    return taskSwitchSession;
  }

  public void setTaskSwitchSession(Boolean taskSwitchSession) {
    this.taskSwitchSession = taskSwitchSession;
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
}
