/*
 * Wraps a single badge for JSON and delegates equality, hashing and toString to it. Two updates
 * are therefore equal exactly when their badges are, and two null badges count as equal.
 */
package com.fenrovex.domain.dto.gamification;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import jersey.repackaged.com.google.common.base.MoreObjects;

/**
 * Payload of a badge event: the badge gained or lost.
 */
public class BadgeUpdateDto {

	BadgeDto badge;

	@JsonProperty
	public BadgeDto getBadge() {
		return badge;
	}
	public void setBadge(BadgeDto badge) {
		this.badge = badge;
	}

	@Override
	public int hashCode() {
		// Returns 0 when no badge is set.
		return Objects.hashCode(badge);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BadgeUpdateDto that = (BadgeUpdateDto) obj;
		return Objects.equals(this.badge, that.badge);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("badge", badge).toString();
	}
}
