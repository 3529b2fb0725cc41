/*
 * Reports the outcome of a point conversion request: the reward asked for, whether it succeeded,
 * the new balance and the time. Jackson reads the annotated getters, equality compares all four
 * values, and toString lists them by name.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.common.gamification.Reward;
import com.fasterxml.jackson.annotation.JsonProperty;

import jersey.repackaged.com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

public class PointConversionResponseDto {	
	
	Reward askedfor;
	Boolean success;
	Integer newbalance;
	DateTime time;
	
	@JsonProperty
	public Reward getAskedfor() {
		return askedfor;
	}
	public void setAskedfor(Reward askedfor) {
		this.askedfor = askedfor;
	}
	@JsonProperty
	public Boolean getSuccess() {
		return success;
	}
	public void setSuccess(Boolean success) {
		this.success = success;
	}
	@JsonProperty
	public Integer getNewbalance() {
		return newbalance;
	}
	public void setNewbalance(Integer newbalance) {
		this.newbalance = newbalance;
	}
	@JsonProperty
	public DateTime getTime() {
		return time;
	}
	public void setTime(DateTime time) {
		this.time = time;
	}
	
	/**
	 * Each field is compared by calling equals on this object's value, so all four must be set;
	 * the times must match in chronology and zone as well as in instant.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PointConversionResponseDto that = (PointConversionResponseDto) obj;
		if (!this.askedfor.equals(that.askedfor))
			return false;
		if (!this.success.equals(that.success))
			return false;
		if (!this.newbalance.equals(that.newbalance))
			return false;
		if (!this.time.equals(that.time))
			return false;

		return true;
	}
	
	/**
	 * Produces PointConversionResponseDto{askedfor=..., success=..., newbalance=..., time=...},
	 * and null fields print as null rather than throwing.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("askedfor", askedfor)
		.add("success", success).add("newbalance", newbalance)
		.add("time", time).toString();
	}
}
