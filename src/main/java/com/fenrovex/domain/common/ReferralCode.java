package com.fenrovex.domain.common;

import java.util.Objects;

/**
 * Referral code issued to an account; the generated id is the code itself.
 */
public class ReferralCode {

  private Long id;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public int hashCode() {
    // Equality and the hash rest on the id alone, so two codes whose ids are both null are equal.
    return Objects.hashCode(id);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    return Objects.equals(id, ((ReferralCode) obj).id);
  }
}
