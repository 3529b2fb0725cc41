/*
 * Carries what other users may see of an account: id, avatar, display name, gamification level and
 * two hashes. Unknown JSON keys are ignored on reading, and null fields are dropped on writing.
 */
package com.fenrovex.domain.dto;

import com.fenrovex.domain.common.gamification.Status;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Public view of an account as sent to other users.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountPublicViewDto implements Serializable {

  private static final long serialVersionUID = 1L;

  private String id;

  private String avatarUrl;

  private String displayName;

  /**
   * Uses the Level nested in the gamification Status type, not StatusBadgeLW.Level.
   */
  private Status.Level status;

  private String phoneHash;

  private String emailHash;

  @JsonProperty
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty
  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  @JsonProperty
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @JsonProperty
  public Status.Level getStatus() {
    return status;
  }

  public void setStatus(Status.Level status) {
    this.status = status;
  }

  @JsonProperty
  public String getPhoneHash() {
    return phoneHash;
  }

  public void setPhoneHash(String phoneHash) {
    this.phoneHash = phoneHash;
  }

  @JsonProperty
  public String getEmailHash() {
    return emailHash;
  }

  public void setEmailHash(String emailHash) {
    this.emailHash = emailHash;
  }

  /**
   * Identity is the account id, as for AccountPublicView.
   */
  @Override
  public int hashCode() {
    // Only the id takes part, matching equals. Two views with the same id are equal even if their
    // names or avatars differ. Views with null ids are all equal to each other, and each hashes to
    // 0.
    return Objects.hashCode(id);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // An exact class match is needed, so subclasses never compare equal.
    if (obj == null || getClass() != obj.getClass())
      return false;
    return Objects.equals(id, ((AccountPublicViewDto) obj).id);
  }
}
