package com.fenrovex.domain.common;

import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * What other users may see of an account: id, display name, avatar and status level. The phone
 * and email hashes are filled per request so clients can match their contacts.
 */
public class AccountPublicView {

  private String id;

  private String avatarUrl;

  private String displayName;

  private Status.Level status;

  /**
   * Callers set the hashes per request. No constructor or factory fills them, so they are null
   * until then.
   */
  private String phoneHash;

  private String emailHash;

  public AccountPublicView() {
  }

  /**
   * The status may be null; the factories always pass null.
   */
  public AccountPublicView(String id, String avatarUrl, String displayName, Status.Level status) {
    this.id = id;
    this.avatarUrl = avatarUrl;
    this.displayName = displayName;
    this.status = status;
  }

  /**
   * The status level is not part of an account, so it is left unset.
   */
  public static AccountPublicView fromAccount(Account account) {
    return new AccountPublicView(account.getId(), account.getAvatarUrl(), account.getDisplayName(), null);
  }

  /**
   * Same fields as fromAccount; the status stays unset.
   */
  public static AccountPublicView fromAccountDbObject(AccountDbObject account) {
    return new AccountPublicView(account.getId(), account.getAvatarUrl(), account.getDisplayName(), null);
  }

  /**
   * Copies only the id, avatar URL and display name; nothing else is set on the DTO here.
   */
  public static AccountPublicViewDto toPublicViewDto(AccountDto account) {
    AccountPublicViewDto dto = new AccountPublicViewDto();
    dto.setId(account.getId());
    dto.setAvatarUrl(account.getAvatarUrl());
    dto.setDisplayName(account.getDisplayName());
    return dto;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public Status.Level getStatus() {
    return status;
  }

  public void setStatus(Status.Level status) {
    this.status = status;
  }

  public String getPhoneHash() {
    return phoneHash;
  }

  public void setPhoneHash(String phoneHash) {
    this.phoneHash = phoneHash;
  }

  public String getEmailHash() {
    return emailHash;
  }

  public void setEmailHash(String emailHash) {
    this.emailHash = emailHash;
  }

  /**
   * Identity is the account id, so views of one account built at different times (with or
   * without status or hashes) are the same map key.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Requires an exact class match, so a subclass instance never equals a plain view with the
    // same id.
    if (obj == null || getClass() != obj.getClass())
      return false;
    return Objects.equals(id, ((AccountPublicView) obj).id);
  }

  @Override
  public String toString() {
    // Leaves out the avatar URL and both hashes.
    return MoreObjects.toStringHelper(this).add("id", id).add("displayName", displayName)
      .add("status", status).toString();
  }
}
