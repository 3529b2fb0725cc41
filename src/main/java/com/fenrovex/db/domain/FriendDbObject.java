/*
 * Maps one directed edge between two public views, with an interaction weight, an optional rank
 * and the time of the last interaction. A friendship held both ways therefore takes two rows, with
 * me and friend swapped. The entity is neither audited nor versioned, and the uuid2 generator
 * supplies the id.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One direction of a friendship between two public views: the weight counts interactions, the
 * rank is set by the nightly friend job.
 */
@Entity
@Table(name = "friends")
public class FriendDbObject {

	private String id;
	/**
	 * Both ends are required foreign keys with no cascade, so each view must already be stored
	 * before the edge is saved.
	 */
	private AccountPublicViewDbObject me;
	private AccountPublicViewDbObject friend;
	/**
	 * A not-null column with no default here, so a new edge needs its weight set before save.
	 */
	private Integer weight;
	private Integer rank;
	private Long lastinteraction;

	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name = "me_id", nullable = false)
	public AccountPublicViewDbObject getMe() {
		return me;
	}

	public void setMe(AccountPublicViewDbObject me) {
		this.me = me;
	}

	@ManyToOne
	@JoinColumn(name = "friend_id", nullable = false)
	public AccountPublicViewDbObject getFriend() {
		return friend;
	}

	public void setFriend(AccountPublicViewDbObject friend) {
		this.friend = friend;
	}

	@Column(nullable = false)
	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	/**
	 * Column named friend_rank, since RANK is a window function name in SQL.
	 */
	@Column(name = "friend_rank", nullable = true)
	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	/**
	 * Nullable, so an edge may exist with no interaction time recorded.
	 */
	@Column(nullable = true)
	public Long getLastinteraction() {
		return lastinteraction;
	}

	public void setLastinteraction(Long lastinteraction) {
		this.lastinteraction = lastinteraction;
	}

	@Override
	public String toString() {
		// Prints only the ids of the two ends, so logging an edge never walks into the related
		// entities; lastinteraction is left out.
		return "FriendDbObject [me=" + (me == null ? null : me.getId()) + ", friend="
				+ (friend == null ? null : friend.getId()) + ", weight=" + weight + ", rank=" + rank + "]";
	}
}
