/*
 * Maps a domain Notification onto a JPA entity stored in the notification_messages table, with
 * Envers auditing that does not extend into related entities. fromNotification builds a new
 * instance by copying the domain fields, converting the account through toDbObject and the
 * invitation through the shared Orika mapper, and stamping both timestamps with the current clock.
 * Because @Id sits on a getter, JPA uses property access, so the column mapping follows the
 * annotated getters rather than the fields. The three embedded buttons share the row through
 * per-button column prefixes. getId and setId read and write the same uuid that serves as the
 * generated key.
 */
package com.fenrovex.db.domain;

import com.fenrovex.domain.common.Notification;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.utils.DomainDbObjectMapper;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

@Entity
@Table(name = "notification_messages")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class NotificationDBO extends VersionedEntity {

  private String uuid;
  private AccountDbObject account;
  private InvitationDbObject invitation;
  private String destination;
  String subject;
  private String message;
  NotificationService.messageType messageType;
  Notification.Transport preferredMethod;
  Notification.Transport actualMethod;
  Boolean hasRead;
  Long createdTimestamp;
  Long updatedTimestamp;
  ButtonDbObject button1;
  ButtonDbObject button2;
  ButtonDbObject button3;
  private String logoUrl;
  private String imageUrl;

  /**
   * One mapper instance is shared by every call; here it is used only to convert the invitation.
   */
  private final static MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  /** Given a domain object, returns an instance of the DBO version */
  public static NotificationDBO fromNotification(Notification notification) {
    // uuid is left null, so the uuid2 generator assigns the key when the entity is persisted.
    NotificationDBO dbo = new NotificationDBO();
    // The account is optional; skipping it leaves the nullable account_id join column empty.
    if (notification.getAccount() != null) {
      dbo.account = notification.getAccount().toDbObject();
    }
    dbo.destination = notification.getDestination();
    dbo.message = notification.getMessage();
    dbo.messageType = notification.getMessagetype();
    dbo.preferredMethod = notification.getPreferredmethod();
    dbo.actualMethod = notification.getActualmethod();
    dbo.hasRead = notification.getHasRead();
    dbo.subject = notification.getSubject();
    // The two timestamps come from separate clock reads, so they can differ by a millisecond or
    // more.
    dbo.createdTimestamp = System.currentTimeMillis();
    dbo.updatedTimestamp = System.currentTimeMillis();
    // The buttons need no conversion; the values from the domain getters are assigned directly.
    dbo.button1 = notification.getButton1();
    dbo.button2 = notification.getButton2();
    dbo.button3 = notification.getButton3();
    // A null invitation is skipped, so the mapper is only called with a real object and the
    // nullable invitation_id stays empty.
    if (notification.getInvitation() != null) {
      dbo.invitation = DB_MAPPER.map(notification.getInvitation(), InvitationDbObject.class);
    }
    dbo.logoUrl = notification.getLogoUrl();
    dbo.imageUrl = notification.getImageUrl();
    return dbo;
  }

  /** Notification id */
  @Id
  @GeneratedValue(generator = "uuid2")
  @GenericGenerator(name = "uuid2", strategy = "uuid2")
  public String getUuid() {
    // @Id on this getter is what selects property access for the whole entity.
    return uuid;
  }

  /** Sets notification id */
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /** Account information */
  @JoinColumn(name = "account_id", nullable = true)
  @ManyToOne
  public AccountDbObject getAccount() {
    return account;
  }

  /** Sets account information */
  public void setAccount(AccountDbObject account) {
    this.account = account;
  }

  /** Timestamp */
  @Transient
  public Long getTimestamp() {
    // This is an unmapped alias of createdTimestamp; @Transient keeps it from becoming a second
    // column, so setTimestamp changes the stored created_timestamp.
    return createdTimestamp;
  }

  /** Sets timestamp */
  @Transient
  public void setTimestamp(Long timestamp) {
    this.createdTimestamp = timestamp;
  }

  /** Notification subject */
  @Column(nullable = true)
  public String getSubject() {
    return subject;
  }

  /** Sets notification subject */
  public void setSubject(String subject) {
    this.subject = subject;
  }

  /** Message type */
  @Enumerated(EnumType.STRING)
  public NotificationService.messageType getMessageType() {
    // Stored by constant name, so renaming a constant breaks existing rows, while reordering the
    // constants does not.
    return messageType;
  }

  /** Sets message type */
  public void setMessageType(NotificationService.messageType messagetype) {
    this.messageType = messagetype;
  }

  /** Message text */
  @Lob
  @Column(nullable = false)
  public String getMessage() {
    // The column is non-null, and fromNotification copies the message without a check, so a null
    // message fails when the row is flushed.
    return message;
  }

  /** Sets message text */
  public void setMessage(String message) {
    this.message = message;
  }

  /** Preferred delivery method */
  @Enumerated(EnumType.STRING)
  public Notification.Transport getPreferredMethod() {
    return preferredMethod;
  }

  /** Sets preferred delivery method */
  public void setPreferredMethod(Notification.Transport preferredmethod) {
    this.preferredMethod = preferredmethod;
  }

  /** Actual transport used */
  @Enumerated(EnumType.STRING)
  public Notification.Transport getActualMethod() {
    return actualMethod;
  }

  /** Sets actual transport used */
  public void setActualMethod(Notification.Transport actualmethod) {
    this.actualMethod = actualmethod;
  }

  /** Destination */
  @Column(nullable = true)
  public String getDestination() {
    return destination;
  }

  /** Sets destination */
  public void setDestination(String destination) {
    this.destination = destination;
  }

  /** Indicates if user has read the message */
  @JoinColumn(name = "has_been_read", nullable = true)
  public Boolean getHasRead() {
    return hasRead;
  }

  /** Sets hasRead indicator */
  public void setHasRead(Boolean read) {
    this.hasRead = read;
  }

  /** Gets entity id.  Alias for getUuid. */
  @Override
  @Transient
  public String getId() {
    // Requires uuid to be set; with a null uuid the toString call throws NullPointerException, for
    // example before the entity is persisted.
    return uuid.toString();
  }

  /** Sets entity id.  Alias for setUuid */
  @Override
  @Transient
  public void setId(String id) {
    this.uuid = id;
  }

  /** Gets created timestamp */
  @Override
  @Column(nullable = false)
  public Long getCreatedTimestamp() {
    return createdTimestamp;
  }

  /** Sets created timestamp */
  @Override
  public void setCreatedTimestamp(Long createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  /** Gets timestamp of last update */
  @Override
  @Column(nullable = false)
  public Long getUpdatedTimestamp() {
    return updatedTimestamp;
  }

  /** Sets timestamp of last update */
  @Override
  public void setUpdatedTimestamp(Long updatedTimestamp) {
    this.updatedTimestamp = updatedTimestamp;
  }

  /**
   * Each button embeds the same type, so these overrides give it its own b1_ columns; without them
   * the three embeddings would map to the same column names.
   */
  @Embedded
  @AttributeOverrides({@AttributeOverride(name="type", column=@Column(name="b1_type")),
      @AttributeOverride(name="message", column=@Column(name="b1_message")),
      @AttributeOverride(name="actionUrl", column=@Column(name="b1_url")),
      @AttributeOverride(name="httpVerb", column=@Column(name="b1_http_verb"))})
  public ButtonDbObject getButton1() {
    return this.button1;
  }

  public void setButton1(ButtonDbObject button1) {
    this.button1 = button1;
  }

  /**
   * Same layout as button1, with b2_ columns.
   */
  @Embedded
  @AttributeOverrides({@AttributeOverride(name="type", column=@Column(name="b2_type")),
      @AttributeOverride(name="message", column=@Column(name="b2_message")),
      @AttributeOverride(name="actionUrl", column=@Column(name="b2_url")),
      @AttributeOverride(name="httpVerb", column=@Column(name="b2_http_verb"))})
  public ButtonDbObject getButton2() {
    return this.button2;
  }

  public void setButton2(ButtonDbObject button2) {
    this.button2 = button2;
  }

  /**
   * Same layout as button1, with b3_ columns.
   */
  @Embedded
  @AttributeOverrides({@AttributeOverride(name="type", column=@Column(name="b3_type")),
      @AttributeOverride(name="message", column=@Column(name="b3_message")),
      @AttributeOverride(name="actionUrl", column=@Column(name="b3_url")),
      @AttributeOverride(name="httpVerb", column=@Column(name="b3_http_verb"))})
  public ButtonDbObject getButton3() {
    return this.button3;
  }

  public void setButton3(ButtonDbObject button3) {
    this.button3 = button3;
  }

  /**
   * Envers records which invitation is referenced but does not audit the invitation itself,
   * because of the class-level NOT_AUDITED target mode.
   */
  @ManyToOne
  @JoinColumn(name = "invitation_id", nullable = true)
  public InvitationDbObject getInvitation() {
    return invitation;
  }

  public void setInvitation(InvitationDbObject invitation) {
    this.invitation = invitation;
  }

  /**
   * Without annotations, property access still maps this getter as a default basic column, as it
   * does getImageUrl.
   */
  public String getLogoUrl() {
    return logoUrl;
  }

  public void setLogoUrl(String logoUrl) {
    this.logoUrl = logoUrl;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

}
