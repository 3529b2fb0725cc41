/*
 * Pairs a badge with two counts, required and have, for progress towards that badge; Jackson reads
 * the annotated getters, and equality compares all three values.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.common.gamification.Badge;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EarningBadgeDto {

	Badge badge;
	Integer required;
	Integer have;
	
	@JsonProperty
	public Badge getBadge() {
		return badge;
	}
	public void setBadge(Badge badge) {
		this.badge = badge;
	}
	@JsonProperty
	public Integer getRequired() {
		return required;
	}
	public void setRequired(Integer required) {
		this.required = required;
	}
	@JsonProperty
	public Integer getHave() {
		return have;
	}
	public void setHave(Integer have) {
		this.have = have;
	}
	
	/**
	 * The counts are Integer objects compared with equals rather than ==, so 200 matches 200 by
	 * value; this object's three fields must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EarningBadgeDto that = (EarningBadgeDto) obj;
		if (!this.badge.equals(that.badge))
			return false;
		if (!this.required.equals(that.required))
			return false;
		if (!this.have.equals(that.have))
			return false;

		return true;
	}
	
}
