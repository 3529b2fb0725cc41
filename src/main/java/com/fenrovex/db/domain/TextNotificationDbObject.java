/*
 * Maps the audited text_notifications table, with the sender number, recipient number and message
 * body of one text. All three are nullable columns, so a row can be stored before sending and
 * completed afterwards.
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
 * Text part of a customer communication; the recipient number is written once the text is sent.
 */
@Entity
@Audited
@Table(name = "text_notifications")
public class TextNotificationDbObject {
  private String id;
  private String fromPhoneNumber;
  private String toPhoneNumber;
  private String textMessageBody;

  /**
   * The uuid2 generator fills the id with a random UUID string when the entity is first persisted.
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
  public String getFromPhoneNumber() {
    return fromPhoneNumber;
  }
  public void setFromPhoneNumber(String fromPhoneNumber) {
    this.fromPhoneNumber = fromPhoneNumber;
  }
  @Column(nullable = true)
  public String getToPhoneNumber() {
    return toPhoneNumber;
  }
  public void setToPhoneNumber(String toPhoneNumber) {
    this.toPhoneNumber = toPhoneNumber;
  }
  @Column(nullable = true)
  public String getTextMessageBody() {
    return textMessageBody;
  }
  public void setTextMessageBody(String textMessageBody) {
    this.textMessageBody = textMessageBody;
  }
}
