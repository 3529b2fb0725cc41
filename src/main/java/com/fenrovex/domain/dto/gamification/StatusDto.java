/*
 * Records which level an account reached and the moment of that record, for JSON output. Equality
 * and hashing use all three fields. The time is a Joda DateTime, whose equals also compares
 * chronology and time zone, so the same instant held in two zones is unequal.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fasterxml.jackson.annotation.JsonProperty;

import jersey.repackaged.com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

/**
 * The level a user has reached, and when it was recorded.
 */
public class StatusDto {

	AccountPublicViewDto user;
	Status.Level level;
	DateTime updated;

	@JsonProperty
	public AccountPublicViewDto getUser() {
		return user;
	}
	public void setUser(AccountPublicViewDto user) {
		this.user = user;
	}
	@JsonProperty
	public Status.Level getLevel() {
		return level;
	}
	public void setLevel(Status.Level level) {
		this.level = level;
	}
	@JsonProperty
	public DateTime getUpdated() {
		return updated;
	}
	public void setUpdated(DateTime updated) {
		this.updated = updated;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((level == null) ? 0 : level.hashCode());
		// Hashes level, then updated, then user. equals checks the same three fields, so equal
		// statuses hash alike.
		result = prime * result + ((updated == null) ? 0 : updated.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	/**
	 * user, level and updated must be non-null on this instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StatusDto that = (StatusDto) obj;
		if (!this.updated.equals(that.updated))
			return false;
		if (!this.user.equals(that.user))
			return false;
		if (!this.level.equals(that.level))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// These labels differ from the field names: user prints as Username and updated as time.
		return MoreObjects.toStringHelper(this).add("Username", user)
		.add("Level", level).add("time", updated).toString();
	}
}
