/*
 * Serializable record of one balance movement: a date, a signed Amount and a description. Null
 * fields are left out of the JSON.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One movement of the account balance: negative amounts are debits.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountTransaction implements Serializable {

  private static final long serialVersionUID = 1L;

  private DateTime date;

  private Amount amount;

  private String description;

  /**
   * The no-argument constructor is the one Jackson uses by default to create an instance when it
   * reads JSON.
   */
  public AccountTransaction() {
  }

  /**
   * Each value is stored as given, with no sign or null check on the amount.
   */
  public AccountTransaction(DateTime date, Amount amount, String description) {
    this.date = date;
    this.amount = amount;
    this.description = description;
  }

  @JsonProperty
  public DateTime getDate() {
    return date;
  }

  public void setDate(DateTime date) {
    this.date = date;
  }

  @JsonProperty
  public Amount getAmount() {
    return amount;
  }

  public void setAmount(Amount amount) {
    this.amount = amount;
  }

  @JsonProperty
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
