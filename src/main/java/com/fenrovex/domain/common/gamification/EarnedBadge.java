package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.MoreObjects;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Null fields are left out of the JSON output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EarnedBadge {

  AccountPublicView user;

  Boolean earned;

  /**
   * Kept as text already formatted, so comparing two instances compares the formatted strings.
   */
  String earnedon;

  Badge badge;

  /**
   * A shared SimpleDateFormat is not thread-safe; the constructor formats while holding its lock.
   */
  static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");

  public EarnedBadge() {}

  /**
   * 
   * @param account
   *          -- the user
   * @param has
   *          -- whether the user has earned the badge
   * @param earnedat
   *          -- the timestamp the user would/did earn the badge
   * @param b
   *          -- the badge in question
   */

  public EarnedBadge(AccountPublicView account, boolean has, long earnedat, Badge b) {
    this.badge = b;
    this.user = account;
    this.earned = has;
    synchronized (sdf) {
      this.earnedon = sdf.format(new Date(earnedat));
    }
  }

  @Override
  public String toString() {
    // Throws if badge is null.
    return MoreObjects.toStringHelper(this).add("Badge", badge.toString()).add("who", user).add("earned", earned)
        .add("on", earnedon).toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    EarnedBadge eb = (EarnedBadge) obj;
    // Every field must be non-null on this side or it throws.
    if (!user.equals(eb.user)) {
      return false;
    }
    if (!earned.equals(eb.earned)) {
      return false;
    }
    if (!earnedon.equals(eb.earnedon)) {
      return false;
    }
    if (!badge.equals(eb.badge)) {
      return false;
    }

    return true;
  }

  /**
   * @return the earnedon
   */
  public String getEarnedon() {
    return earnedon;
  }

  /**
   * @param earnedon
   *          the earnedon to set
   */
  public void setEarnedon(String earnedon) {
    this.earnedon = earnedon;
  }

  /**
   * @param user
   *          the user to set
   */
  public void setUser(AccountPublicView user) {
    this.user = user;
  }

  /**
   * @param earned
   *          the earned to set
   */
  public void setEarned(Boolean earned) {
    this.earned = earned;
  }

  /**
   * @param badge
   *          the badge to set
   */
  public void setBadge(Badge badge) {
    this.badge = badge;
  }

  public AccountPublicView getUser() {
    return user;
  }

  public Boolean getEarned() {
    return earned;
  }

  public Badge getBadge() {
    return badge;
  }
}
