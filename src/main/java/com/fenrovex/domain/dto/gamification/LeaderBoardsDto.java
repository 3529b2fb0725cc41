package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * One account's position and points on each board, keyed by board name.
 */
public class LeaderBoardsDto {

	/**
	 * Whose positions these are; equals calls account.equals, so this must be set before
	 * comparing.
	 */
	AccountPublicViewDto account;
	/**
	 * Starts empty, so a set of boards built without setMyboards compares and serialises with no
	 * entries.
	 */
	HashMap<String, StateDto> myboards = new HashMap<>();

	@JsonProperty
	public AccountPublicViewDto getAccount() {
		return account;
	}

	public void setAccount(AccountPublicViewDto account) {
		this.account = account;
	}

	@JsonProperty
	public HashMap<String, StateDto> getMyboards() {
		return myboards;
	}

	/**
	 * Keeps the map passed in rather than a copy, so later changes to that map show here.
	 */
	public void setMyboards(HashMap<String, StateDto> myboards) {
		this.myboards = myboards;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields hash as 0; the hash uses the same two fields as equals.
		result = prime * result + ((account == null) ? 0 : account.hashCode());
		result = prime * result + ((myboards == null) ? 0 : myboards.hashCode());
		return result;
	}

	/**
	 * account and myboards must be non-null on this instance; boards match by name and state.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LeaderBoardsDto that = (LeaderBoardsDto) obj;
		if (!this.account.equals(that.account))
			return false;
		if (!this.myboards.equals(that.myboards))
			return false;
		return true;
	}

	/**
	 * Position and points on one board; the account is the one of the enclosing object.
	 */
	public static class StateDto {

		/**
		 * Boxed, so either may be null after deserialising; equals needs both set.
		 */
		Integer position;
		Integer points;

		public StateDto() {

		}

		@JsonProperty
		public Integer getPosition() {
			return position;
		}
		public void setPosition(Integer position) {
			this.position = position;
		}
		@JsonProperty
		public Integer getPoints() {
			return points;
		}
		public void setPoints(Integer points) {
			this.points = points;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hashes points then position, the same two fields equals compares.
			result = prime * result + ((points == null) ? 0 : points.hashCode());
			result = prime * result + ((position == null) ? 0 : position.hashCode());
			return result;
		}

		/**
		 * points and position must be non-null on this instance.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			StateDto that = (StateDto) obj;
			if (!this.points.equals(that.points))
				return false;
			if (!this.position.equals(that.position))
				return false;
			return true;
		}
	}
}
