/*
 * Value object for one badge as shown to a user, built empty for the setters or in one step by the
 * five-argument constructor. equals, hashCode and toString each cover all five fields. Two badges
 * that differ only in tooltip text are therefore unequal, and identical ones collapse into one
 * entry in a hash set.
 */
package com.fenrovex.domain.common.gamification;

/**
 * Light-weight badge of a streak family as shown to one user: whether the user has it, the family
 * it belongs to, its level, the text to show and the image.
 */
public class BadgeLW {

  /**
   * Ordinals run DAY, WEEK, MONTH, so compareTo and sorting put them in that order.
   */
  public enum Level {
    DAY, WEEK, MONTH
  }

  /**
   * The fields are package-private, so classes in the gamification package can read and write them
   * without the accessors. has is a Boolean, and equals treats null and FALSE as different.
   */
  Boolean has;
  String  badgefamily;
  Level   level;
  String  tooltip; // how it was earned, or what is left to earn it
  String  url;

  public BadgeLW() {}

  /**
   * Arguments are stored as given, with no null checks.
   */
  public BadgeLW(Boolean has, String badgefamily, Level level, String tooltip, String url) {
    this.has = has;
    this.badgefamily = badgefamily;
    this.level = level;
    this.tooltip = tooltip;
    this.url = url;
  }

  public Boolean getHas() {
    return has;
  }

  public void setHas(Boolean has) {
    this.has = has;
  }

  public String getBadgefamily() {
    return badgefamily;
  }

  public void setBadgefamily(String badgefamily) {
    this.badgefamily = badgefamily;
  }

  public Level getLevel() {
    return level;
  }

  public void setLevel(Level level) {
    this.level = level;
  }

  public String getTooltip() {
    return tooltip;
  }

  public void setTooltip(String tooltip) {
    this.tooltip = tooltip;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    // Prints the tooltip and url in full, along with the other fields.
    return "BadgeLW [has=" + has + ", badgefamily=" + badgefamily + ", level=" + level + ", tooltip=" + tooltip
        + ", url=" + url + "]";
  }

  @Override
  public int hashCode() {
    // With every field null each step adds 0, so the result is 31^5 = 28629151.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((badgefamily == null) ? 0 : badgefamily.hashCode());
    result = prime * result + ((has == null) ? 0 : has.hashCode());
    result = prime * result + ((level == null) ? 0 : level.hashCode());
    result = prime * result + ((tooltip == null) ? 0 : tooltip.hashCode());
    result = prime * result + ((url == null) ? 0 : url.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    BadgeLW other = (BadgeLW) obj;
    if (badgefamily == null) {
      if (other.badgefamily != null) return false;
    } else if (!badgefamily.equals(other.badgefamily)) return false;
    if (has == null) {
      if (other.has != null) return false;
    } else if (!has.equals(other.has)) return false;
    // Enum constants are single instances, so == is enough for level.
    if (level != other.level) return false;
    if (tooltip == null) {
      if (other.tooltip != null) return false;
    } else if (!tooltip.equals(other.tooltip)) return false;
    if (url == null) {
      if (other.url != null) return false;
    } else if (!url.equals(other.url)) return false;
    return true;
  }

}
