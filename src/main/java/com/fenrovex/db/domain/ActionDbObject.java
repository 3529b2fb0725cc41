package com.fenrovex.db.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * A card button or card tap action. Every column is nullable because a card action may carry
 * neither a label nor a method.
 */
@Entity
@Audited
@Table(name = "actions")
public class ActionDbObject {
  private String id;
  private String label;
  private String method;
  /**
   * Starts empty, so getArgs returns null only after setArgs(null).
   */
  private List<String> args = new ArrayList<>();

  /**
   * Empty until the uuid2 generator assigns a UUID string on first save.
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
  public String getLabel() {
    return label;
  }
  public void setLabel(String label) {
    this.label = label;
  }
  @Column(nullable = true)
  public String getMethod() {
    return method;
  }
  public void setMethod(String method) {
    this.method = method;
  }
  /**
   * Stored one row per argument; the index column keeps the arguments in the order given.
   */
  @ElementCollection
  @CollectionTable(name = "action_args", joinColumns = @JoinColumn(name = "action_id", nullable = false))
  @OrderColumn(name = "arg_index")
  @Column(name = "arg")
  public List<String> getArgs() {
    // Returns the live list; changes to it are stored on the next flush.
    return args;
  }
  /**
   * The new list's order becomes arg_index 0, 1, 2 and so on when it is stored.
   */
  public void setArgs(List<String> args) {
    this.args = args;
  }
}
