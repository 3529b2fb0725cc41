/*
 * Names the reward a user asks to buy with points, as a JSON body. Equality, hashing and toString
 * all come from that one reward, and a null reward hashes to 0.
 */
package com.fenrovex.domain.dto.gamification;

import com.fasterxml.jackson.annotation.JsonProperty;

import jersey.repackaged.com.google.common.base.MoreObjects;

public class PointConversionRequestDto {

	RewardDto askedfor;

	@JsonProperty
	public RewardDto getAskedfor() {
		return askedfor;
	}
	public void setAskedfor(RewardDto askedfor) {
		this.askedfor = askedfor;
	}

	@Override
	public int hashCode() {
		return (askedfor == null) ? 0 : askedfor.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PointConversionRequestDto that = (PointConversionRequestDto) obj;
		// askedfor must be non-null on this instance.
		return this.askedfor.equals(that.askedfor);
	}

	@Override
	public String toString() {
		// Labels the field "asked for", so a log line reads e.g. PointConversionRequestDto{asked
		// for=null} when unset.
		return MoreObjects.toStringHelper(this).add("asked for", askedfor).toString();
	}
}
