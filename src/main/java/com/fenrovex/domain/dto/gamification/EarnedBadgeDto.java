/*
 * Carries one badge together with the account it belongs to, whether it was earned and its
 * earned-on text, exposed to Jackson through annotated getters; equality compares all four fields.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EarnedBadgeDto {
	AccountPublicViewDto user;
	Boolean earned;
	String earnedon;
	BadgeDto badge;
	
	@JsonProperty
	public AccountPublicViewDto getUser() {
		return user;
	}
	public void setUser(AccountPublicViewDto user) {
		this.user = user;
	}
	/**
	 * Returns a primitive boolean by unboxing the Boolean field, so earned must be set before this
	 * getter runs or a NullPointerException is thrown.
	 */
	@JsonProperty
	public boolean getEarned() {
		return earned;
	}
	public void setEarned(boolean earned) {
		this.earned = earned;
	}
	@JsonProperty
	public String getEarnedon() {
		return earnedon;
	}
	public void setEarnedon(String earnedon) {
		this.earnedon = earnedon;
	}
	@JsonProperty
	public BadgeDto getBadge() {
		return badge;
	}
	public void setBadge(BadgeDto badge) {
		this.badge = badge;
	}
	/**
	 * Calls equals on each field of this object in turn, so every field here must be non-null; the
	 * earned-on value is compared as plain text.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EarnedBadgeDto other = (EarnedBadgeDto) obj;
		if(!this.user.equals(other.user))
			return false;
		if(!this.earned.equals(other.earned))
			return false;
		if(!this.earnedon.equals(other.earnedon))
			return false;
		if(!this.badge.equals(other.badge))
			return false;

		return true;
	}
}
