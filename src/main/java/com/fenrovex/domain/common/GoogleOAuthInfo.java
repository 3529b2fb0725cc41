/*
 * Holds a Google sign-in record whose ID and OAuth tokens are converted on entry: fromDto maps a
 * DTO through the shared Orika mapper, then calls recrypt, which replaces each token field with
 * its symmetric re-encryption. The getters and setters move stored values as they are. equals and
 * hashCode compare all four fields, so two records match only when id, email and both token
 * strings agree.
 */
package com.fenrovex.domain.common;

import com.fenrovex.domain.dto.GoogleOAuthInfoDto;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DtoDomainMapper;

import java.util.Objects;

import ma.glasnost.orika.MapperFacade;

/**
 * Google sign-in data. The email stays as received, since credentials are looked up by it; the
 * tokens are held symmetrically encrypted.
 */
public class GoogleOAuthInfo {

  /**
   * One shared mapper instance, used for every conversion in this class.
   */
  private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

  private String id;

  private String encryptedEmail;

  private String encryptedIdToken;

  private String encryptedOAuthToken;

  /**
   * Maps the DTO, then re-encrypts the tokens from public-key to symmetric form.
   */
  public static GoogleOAuthInfo fromDto(GoogleOAuthInfoDto dto) {
    GoogleOAuthInfo info = DTO_MAPPER.map(dto, GoogleOAuthInfo.class);
    // The mapper can give null, as for a null DTO; recrypt is then skipped and null is returned as
    // is.
    if (info != null) {
      info.recrypt();
    }
    return info;
  }

  /**
   * Expects both tokens in public-key form, as fromDto provides right after mapping. Each field is
   * overwritten with the value returned for it, so the order of the two lines does not matter.
   */
  public void recrypt() {
    this.encryptedIdToken = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.encryptedIdToken);
    this.encryptedOAuthToken = StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(this.encryptedOAuthToken);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getEncryptedEmail() {
    return encryptedEmail;
  }

  public void setEncryptedEmail(String encryptedEmail) {
    this.encryptedEmail = encryptedEmail;
  }

  public String getEncryptedIdToken() {
    return encryptedIdToken;
  }

  public void setEncryptedIdToken(String encryptedIdToken) {
    this.encryptedIdToken = encryptedIdToken;
  }

  public String getEncryptedOAuthToken() {
    return encryptedOAuthToken;
  }

  public void setEncryptedOAuthToken(String encryptedOAuthToken) {
    this.encryptedOAuthToken = encryptedOAuthToken;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, encryptedEmail, encryptedIdToken, encryptedOAuthToken);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    GoogleOAuthInfo other = (GoogleOAuthInfo) obj;
    return Objects.equals(id, other.id) && Objects.equals(encryptedEmail, other.encryptedEmail)
      && Objects.equals(encryptedIdToken, other.encryptedIdToken)
      && Objects.equals(encryptedOAuthToken, other.encryptedOAuthToken);
  }
}
