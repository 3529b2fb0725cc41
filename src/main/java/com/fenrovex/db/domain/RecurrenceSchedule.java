package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * A repeating due schedule. intervalType and dayInInterval are required; dueInDays and dueInMonths
 * are both nullable and neither is enforced to be set.
 */
@Entity
@Table(name = "recurrence_schedules")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class RecurrenceSchedule {

  private String id;
  private RecurrenceIntervalTypeEnum intervalType;
  private Integer dayInInterval;
  private Integer dueInDays;
  private Integer dueInMonths;

  /** Recurrence schedule id */
  @Id
  @GeneratedValue(generator = "uuid2")
  @GenericGenerator(name = "uuid2", strategy = "uuid2")
  public String getId() {
    return id;
  }

  /** Sets recurrence schedule id */
  public void setId(String id) {
    this.id = id;
  }

  /** Type of recurrence interval */
  @Column(nullable = false)
  public RecurrenceIntervalTypeEnum getIntervalType() {
    return intervalType;
  }

  /** Sets type of recurrence interval */
  public void setIntervalType(RecurrenceIntervalTypeEnum intervalType) {
    this.intervalType = intervalType;
  }

  /** Day within the interval to recur on */
  @Column(nullable = false)
  public Integer getDayInInterval() {
    return dayInInterval;
  }

  /** Sets day within the interval to recur on */
  public void setDayInInterval(Integer dayInInterval) {
    this.dayInInterval = dayInInterval;
  }

  /** Number of days from recurrence until due */
  @Column(nullable = true)
  public Integer getDueInDays() {
    return dueInDays;
  }

  /** Sets number of days from recurrence until due */
  public void setDueInDays(Integer dueInDays) {
    this.dueInDays = dueInDays;
  }

  /** Number of months from recurrence until due */
  @Column(nullable = true)
  public Integer getDueInMonths() {
    return dueInMonths;
  }

  /** Sets number of months from recurrence until due */
  public void setDueInMonths(Integer dueInMonths) {
    this.dueInMonths = dueInMonths;
  }
}
