/*
 * Maps an audited email record with a recipient, subject and body, all in optional columns, so a
 * row can be stored before any of them is known. Envers records a history row for each change to
 * these fields.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * Email part of a customer communication; the recipient stays null until the email is sent.
 */
@Entity
@Audited
@Table(name = "email_notifications")
public class EmailNotificationDbObject {
  private String id;
  private String toEmailAddress;
  private String subject;
  private String body;

  @Id
  @GeneratedValue(generator = "uuid2")
  @GenericGenerator(name = "uuid2", strategy = "uuid2")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
  /**
   * A plain string column, so JPA's default length of 255 applies.
   */
  @Column(nullable = true)
  public String getToEmailAddress() {
    return toEmailAddress;
  }
  public void setToEmailAddress(String toEmailAddress) {
    this.toEmailAddress = toEmailAddress;
  }
  @Column(nullable = true)
  public String getSubject() {
    return subject;
  }
  public void setSubject(String subject) {
    this.subject = subject;
  }
  /**
   * A large-object column, so bodies of any length fit, unlike the subject, which has the default
   * string length.
   */
  @Lob
  @Column(nullable = true)
  public String getBody() {
    return body;
  }
  public void setBody(String body) {
    this.body = body;
  }
}
