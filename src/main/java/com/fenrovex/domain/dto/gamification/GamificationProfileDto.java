/*
 * Gathers a profile view for an account: a status, a point total, the earned badges and the
 * leaderboards, each exposed to Jackson through annotated getters. Equality compares all five
 * values and treats the badge list as a set.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.common.gamification.EarnedBadge;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GamificationProfileDto {
	
	private AccountPublicViewDto account;
	
	private Status status;
	
	private Integer points;
	
	private List<EarnedBadge> badgemap;
	
	private LeaderBoardsDto leaderboards;

	@JsonProperty
	public AccountPublicViewDto getAccount() {
		return account;
	}

	public void setAccount(AccountPublicViewDto account) {
		this.account = account;
	}
	@JsonProperty
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@JsonProperty
	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	@JsonProperty
	public List<EarnedBadge> getBadgemap() {
		return badgemap;
	}

	public void setBadgemap(List<EarnedBadge> badgemap) {
		this.badgemap = badgemap;
	}
	@JsonProperty
	public LeaderBoardsDto getLeaderboards() {
		return leaderboards;
	}

	public void setLeaderboards(LeaderBoardsDto leaderboards) {
		this.leaderboards = leaderboards;
	}

	/**
	 * Each field is compared by calling equals on this object's value, so these fields must be
	 * non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GamificationProfileDto that = (GamificationProfileDto) obj;
		if (!this.account.equals(that.account))
			return false;
		if (!this.status.equals(that.status))
			return false;
		if (!this.points.equals(that.points))
			return false;
		// Checking containsAll in both directions makes the badge lists match regardless of order
		// or repeats, so [a, a, b] equals [b, a].
		if (!this.badgemap.containsAll(that.badgemap))
			return false;
		if (!that.badgemap.containsAll(this.badgemap))
			return false;
		if (!this.leaderboards.equals(that.leaderboards))
			return false;
		return true;
	}

	
}
