/*
 * Plain value holder for an account's balance and the time it was last updated, compared by both
 * fields.
 */
package com.fenrovex.domain.common;

import java.util.Objects;

/**
 * Balance held on an account. The owning account is not carried here.
 */
public class AccountBalance {

  private Money balance;

  /**
   * Wrapper type, so null means no update time is recorded.
   */
  private Long updatedTimestamp;

  public AccountBalance() {
  }

  /**
   * Leaves updatedTimestamp null until it is set.
   */
  public AccountBalance(Money balance) {
    this.balance = balance;
  }

  public Money getBalance() {
    return balance;
  }

  public void setBalance(Money balance) {
    this.balance = balance;
  }

  public Long getUpdatedTimestamp() {
    return updatedTimestamp;
  }

  public void setUpdatedTimestamp(Long updatedTimestamp) {
    this.updatedTimestamp = updatedTimestamp;
  }

  @Override
  public int hashCode() {
    // Two balances with the same amount but different timestamps are unequal.
    return Objects.hash(balance, updatedTimestamp);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    AccountBalance other = (AccountBalance) obj;
    return Objects.equals(balance, other.balance) && Objects.equals(updatedTimestamp, other.updatedTimestamp);
  }
}
