package com.fenrovex.domain.common.gamification;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress toward one badge: the amount needed and the amount reached.
 */
public class EarningBadge {

  Badge   badge;
  Integer required;
  Integer have;

  public EarningBadge(Badge b, int required, int have) {
    this.badge = b;
    this.required = required;
    this.have = have;
  }

  public EarningBadge() {}

  /**
   * @return the badge
   */
  @JsonProperty
  public Badge getBadge() {
    return badge;
  }

  /**
   * @return the required
   */
  @JsonProperty
  public Integer getRequired() {
    return required;
  }

  /**
   * @return the have
   */
  @JsonProperty
  public Integer getSoFar() {
    return have;
  }

  /**
   * A fresh copy, so changes to the result leave the badge alone; throws if the badge or its
   * categories is null.
   */
  public List<Badge.Category> getEligibleTypes() {
    ArrayList<Badge.Category> list = new ArrayList<Badge.Category>();

    for (Badge.Category e : badge.getCategories()) {
      list.add(e);
    }
    return list;
  }

  /**
   * Only the badge counts; progress values are ignored. hashCode follows the same rule.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    EarningBadge other = (EarningBadge) obj;
    if (!badge.equals(other.badge)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return badge == null ? 0 : badge.hashCode();
  }

  /**
   * @return the have
   */
  public Integer getHave() {
    return have;
  }

  /**
   * @param have
   *          the have to set
   */
  public void setHave(Integer have) {
    this.have = have;
  }

  /**
   * @param badge
   *          the badge to set
   */
  public void setBadge(Badge badge) {
    this.badge = badge;
  }

  /**
   * @param required
   *          the required to set
   */
  public void setRequired(Integer required) {
    this.required = required;
  }

}
