/*
 * Maps rows of the audited push_notifications table, holding a notification's title, message text
 * and endpoint arn, each in a nullable column so a row can be stored before any of them is known.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * Push part of a customer communication; the arn is that of the last device endpoint it was sent
 * to.
 */
@Entity
@Audited
@Table(name = "push_notifications")
public class PushNotificationDbObject {
  private String id;
  private String title;
  private String message;
  private String arn;

  /**
   * Hibernate's uuid2 generator assigns a random UUID string on persist when the id is still null.
   */
  @Id
  @GeneratedValue(generator = "uuid2")
  @GenericGenerator(name = "uuid2", strategy = "uuid2")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
  @Column(nullable = true)
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }
  @Column(nullable = true)
  public String getMessage() {
    return message;
  }
  public void setMessage(String message) {
    this.message = message;
  }
  @Column(nullable = true)
  public String getArn() {
    return arn;
  }
  public void setArn(String arn) {
    this.arn = arn;
  }
}
