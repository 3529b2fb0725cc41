/*
 * Tracks one direction of a friendship and strengthens it through update, which bumps the
 * interaction count and the time of the last interaction. Equality and hashing use me, friend and
 * weight, so id, rank and lastinteraction do not affect them.
 */
package com.fenrovex.domain.common;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * One direction of a friendship: how strongly "me" interacts with "friend". The weight counts
 * interactions and the rank is this friend's position among all of me's friends.
 */
public class Friend {

  /**
   * The fields are package-private, so code in the same package can set them without going through
   * the setters.
   */
  String id;

  AccountPublicView me;

  AccountPublicView friend;

  Integer weight;

  Integer rank;

  Long lastinteraction;

  public Friend() {
  }

  /**
   * A new friendship starts at weight 1, interacting now.
   */
  public Friend(AccountPublicView me, AccountPublicView friend) {
    // id and rank are left null.
    this.me = me;
    this.friend = friend;
    this.weight = 1;
    this.lastinteraction = System.currentTimeMillis();
  }

  /**
   * Records one more interaction.
   */
  public void update() {
    // A null weight restarts at 1 instead of failing; otherwise weight 3 becomes 4.
    // lastinteraction holds epoch milliseconds.
    this.weight = this.weight == null ? 1 : this.weight + 1;
    this.lastinteraction = System.currentTimeMillis();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public AccountPublicView getMe() {
    return me;
  }

  public void setMe(AccountPublicView me) {
    this.me = me;
  }

  public AccountPublicView getFriend() {
    return friend;
  }

  public void setFriend(AccountPublicView friend) {
    this.friend = friend;
  }

  public Integer getWeight() {
    return weight;
  }

  public void setWeight(Integer weight) {
    this.weight = weight;
  }

  public Integer getRank() {
    return rank;
  }

  public void setRank(Integer rank) {
    this.rank = rank;
  }

  public Long getLastinteraction() {
    return lastinteraction;
  }

  public void setLastinteraction(Long lastinteraction) {
    this.lastinteraction = lastinteraction;
  }

  @Override
  public int hashCode() {
    // Since update changes weight, it changes the hash too. A Friend held in a HashSet or as a
    // HashMap key should be taken out before update and put back after.
    return Objects.hash(me, friend, weight);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    Friend other = (Friend) obj;
    return Objects.equals(me, other.me) && Objects.equals(friend, other.friend) && Objects.equals(weight, other.weight);
  }

  @Override
  public String toString() {
    // Only friend and weight appear in the output; id, me, rank and lastinteraction are left out.
    return MoreObjects.toStringHelper(this).add("friend", friend).add("weight", weight).toString();
  }
}
