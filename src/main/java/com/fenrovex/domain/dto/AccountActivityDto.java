/*
 * Serializable feed entry that carries a kind, a title, an Amount and a Joda DateTime. It is
 * written to JSON with its null fields left out.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One line of an account's activity feed: a settled payment or an upcoming bill.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountActivityDto implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Jackson writes these constants by their declared names, so renaming one changes the JSON that
   * clients receive.
   */
  public enum Type {
    BILL, SEND_MONEY, RECIEVE_MONEY, FUNDING_PMT, PROMO
  }

  private Type type;

  private String title;

  /**
   * Amount serializes as a currency code plus a decimal value, not as micros.
   */
  private Amount amount;

  private DateTime date;

  @JsonProperty
  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  @JsonProperty
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @JsonProperty
  public Amount getAmount() {
    return amount;
  }

  public void setAmount(Amount amount) {
    this.amount = amount;
  }

  @JsonProperty
  public DateTime getDate() {
    return date;
  }

  public void setDate(DateTime date) {
    this.date = date;
  }
}
