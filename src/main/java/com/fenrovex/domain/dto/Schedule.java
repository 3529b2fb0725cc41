/*
 * Describes a recurring interval, such as monthly on a given day, with an optional id and due
 * offsets, as a JSON bean whose setters return this for chaining.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import jersey.repackaged.com.google.common.base.Preconditions;

@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule extends BaseJsonObject implements Serializable {

  private static final long serialVersionUID = 1L;

  public enum IntervalType {
    WEEKLY, MONTHLY, QUARTERLY, YEARLY;
  }

  public Schedule() {

  }

  /**
   * Delegates first, so the null check on intervalType runs before id is set.
   */
  public Schedule(String id, IntervalType intervalType, int dayInInterval) {
    this(intervalType, dayInInterval);
    this.id = id;
  }

  public Schedule(IntervalType intervalType, int dayInInterval) {
    // Throws NullPointerException for a null interval; the setter and the no-argument constructor
    // do not make this check.
    Preconditions.checkNotNull(intervalType);
    this.intervalType = intervalType;
    this.dayInInterval = dayInInterval;
  }

  @JsonProperty
  public IntervalType getIntervalType() {
    return intervalType;
  }

  /**
   * Returns the boxed Integer, which stays null on an instance built by the no-argument
   * constructor until it is set; the non-null rule then omits it from JSON.
   */
  @JsonProperty
  public Integer getDayInInterval() {
    return dayInInterval;
  }

  @JsonProperty
  public String getId() {
    return id;
  }

  @JsonProperty
  public Integer getDueInDays() {
    return dueInDays;
  }

  @JsonProperty
  public Integer getDueInMonths() {
    return dueInMonths;
  }

  private String id;

  private IntervalType intervalType;

  private Integer dayInInterval;

  private Integer dueInDays;

  private Integer dueInMonths;

  public Schedule setId(String id) {
    this.id = id;
    return this;
  }

  public Schedule setIntervalType(IntervalType intervalType) {
    this.intervalType = intervalType;
    return this;
  }

  public Schedule setDayInInterval(int dayInInterval) {
    this.dayInInterval = dayInInterval;
    return this;
  }

  /**
   * Takes an int and boxes it, so once set the value cannot be cleared back to null through this
   * method.
   */
  public Schedule setDueInDays(int dueInDays) {
    this.dueInDays = dueInDays;
    return this;
  }

  public Schedule setDueInMonths(int dueInMonths) {
    this.dueInMonths = dueInMonths;
    return this;
  }
}
