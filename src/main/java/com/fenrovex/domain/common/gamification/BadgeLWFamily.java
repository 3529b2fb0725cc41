/*
 * Groups a list of BadgeLW entries under a family display name, together with an account view and
 * a noUrl string, so they travel as one unit. The Builder collects badges one at a time, and
 * build() wraps them with the name, account and noUrl given to its constructor. equals and
 * hashCode use all four fields, and the badge list is compared in order.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;

import java.util.ArrayList;
import java.util.List;

public class BadgeLWFamily {

  /**
   * Fields are package-private, so other classes in this package can read and change them without
   * going through the setters.
   */
  List<BadgeLW> badges;
  String badgefamily; // display name of the family
  AccountPublicView me; // the user
  String noUrl;

  public BadgeLWFamily() {}

  /**
   * Stores the badges list as given, without copying, so changes to the caller's list appear in
   * this family.
   */
  public BadgeLWFamily(String badgefamily, AccountPublicView me, List<BadgeLW> badges, String noUrl) {
    this.badgefamily = badgefamily;
    this.me = me;
    this.badges = badges;
    this.noUrl = noUrl;
  }

  /**
   * @return the badges
   */
  public List<BadgeLW> getBadges() {
    return badges;
  }

  /**
   * @param badges
   *          the badges to set
   */
  public void setBadges(List<BadgeLW> badges) {
    this.badges = badges;
  }

  /**
   * @return the badgefamily
   */
  public String getBadgefamily() {
    return badgefamily;
  }

  /**
   * @param badgefamily
   *          the badgefamily to set
   */
  public void setBadgefamily(String badgefamily) {
    this.badgefamily = badgefamily;
  }

  /**
   * @return the me
   */
  public AccountPublicView getMe() {
    return me;
  }

  /**
   * @param me
   *          the me to set
   */
  public void setMe(AccountPublicView me) {
    this.me = me;
  }

  /**
   * @return the noUrl
   */
  public String getNoUrl() {
    return noUrl;
  }

  /**
   * @param noUrl
   *          the noUrl to set
   */
  public void setNoUrl(String noUrl) {
    this.noUrl = noUrl;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "BadgeLWFamily [badges=" + badges + ", badgefamily=" + badgefamily + ", me=" + me + ", noUrl=" + noUrl
        + "]";
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((badgefamily == null) ? 0 : badgefamily.hashCode());
    // List.hashCode depends on element order and on BadgeLW's own hashCode.
    result = prime * result + ((badges == null) ? 0 : badges.hashCode());
    result = prime * result + ((me == null) ? 0 : me.hashCode());
    result = prime * result + ((noUrl == null) ? 0 : noUrl.hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    BadgeLWFamily other = (BadgeLWFamily) obj;
    if (badgefamily == null) {
      if (other.badgefamily != null) return false;
    } else if (!badgefamily.equals(other.badgefamily)) return false;
    if (badges == null) {
      if (other.badges != null) return false;
    } else if (!badges.equals(other.badges)) return false;
    if (me == null) {
      if (other.me != null) return false;
    } else if (!me.equals(other.me)) return false;
    if (noUrl == null) {
      if (other.noUrl != null) return false;
    } else if (!noUrl.equals(other.noUrl)) return false;
    return true;
  }

  /**
   * The name, account and noUrl come in only through the constructor. Only the badge list grows
   * afterwards, through add.
   */
  public static class Builder {
    String name;
    ArrayList<BadgeLW> badges;
    AccountPublicView apv;
    String noUrl;

    public Builder(String name, AccountPublicView apv, String nourl) {
      this.name = name;
      this.apv = apv;
      // build() passes this list itself to the family. Calling add after build therefore also
      // changes families already built, and two calls to build share one list.
      this.badges = new ArrayList<BadgeLW>();
      this.noUrl = nourl;
    }

    public Builder add(BadgeLW toadd) {
      this.badges.add(toadd);
      return this;
    }

    public BadgeLWFamily build() {
      return new BadgeLWFamily(name, apv, badges, noUrl);
    }
  }

}
