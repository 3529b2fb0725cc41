/*
 * Maps an in-app card notification to the in_app_card_notifications table, and Envers audits its
 * changes. The mapping annotations sit on the getters, so the persistence framework reads and
 * writes state through these getter and setter pairs. The card's own action and its extra actions
 * are separate ActionDbObject rows, saved and deleted together with the notification through
 * cascading.
 */
package com.fenrovex.db.domain;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

@Entity
@Audited
@Table(name = "in_app_card_notifications")
public class InAppCardNotificationDbObject {
  private String id;
  private String title;
  private String supportingText;
  private String backgroundColor;
  private ActionDbObject cardAction;
  private String logoUrl;
  private String cardImageUrl;
  private List<ActionDbObject> actions;
  private Boolean hasRead;

  /**
   * Hibernate assigns a generated UUID string when the record is persisted, so the id stays null
   * until then.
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
  /**
   * Title, background colour and read flag are non-null columns, so all three must be set before
   * saving.
   */
  @Column(nullable = false)
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }
  @Column(nullable = true)
  public String getSupportingText() {
    return supportingText;
  }
  public void setSupportingText(String supportingText) {
    this.supportingText = supportingText;
  }
  @Column(nullable = false)
  public String getBackgroundColor() {
    return backgroundColor;
  }
  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }
  /**
   * Because the join column is unique, an action row can be the card action of at most one
   * notification.
   */
  @OneToOne
  @Cascade(CascadeType.ALL)
  @JoinColumn(name = "card_action_id", nullable = false, unique = true)
  public ActionDbObject getCardAction() {
    return cardAction;
  }
  public void setCardAction(ActionDbObject cardAction) {
    this.cardAction = cardAction;
  }
  @Column(nullable = true)
  public String getLogoUrl() {
    return logoUrl;
  }
  public void setLogoUrl(String logoUrl) {
    this.logoUrl = logoUrl;
  }
  @Column(nullable = true)
  public String getCardImageUrl() {
    return cardImageUrl;
  }
  public void setCardImageUrl(String cardImageUrl) {
    this.cardImageUrl = cardImageUrl;
  }
  /**
   * Extra actions are linked through a join table whose action_id is unique, so one notification
   * may have many actions but each action belongs to only one.
   */
  @OneToMany
  @Cascade(CascadeType.ALL)
  @JoinTable(name = "in_app_card_notification_actions",
      joinColumns = @JoinColumn(name = "in_app_card_notification_id", nullable = false, unique = false),
      inverseJoinColumns = @JoinColumn(name = "action_id", nullable = false, unique = true))
  public List<ActionDbObject> getActions() {
    return actions;
  }
  public void setActions(List<ActionDbObject> actions) {
    this.actions = actions;
  }
  @Column(nullable = false)
  public Boolean getHasRead() {
    return hasRead;
  }
  public void setHasRead(Boolean hasRead) {
    this.hasRead = hasRead;
  }
}
