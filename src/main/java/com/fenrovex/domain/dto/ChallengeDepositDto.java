/*
 * Wraps a challenge deposit's amount and status, each in a Guava Optional, so a field can be unset
 * (a null reference), set to nothing (absent) or set to a value. Each constructor fills only one
 * of the two fields. The amount can later be replaced through its setter, but the status can only
 * come from a constructor. The getters return null for both unset and absent, and the has methods
 * report whether a field was ever set.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

import java.io.Serializable;

import jersey.repackaged.com.google.common.base.MoreObjects;

/**
 * <p>
 * DTO wrapper for challenge deposits
 * </p>
 * 
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChallengeDepositDto extends BaseJsonObject implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public enum Status {
		/** Challenge Deposit confirmed. */
        CONFIRMED, 

		/** Challenge Deposit invalid. */
        INVALID,

		/** Challenge Deposit pending. */
        PENDING
    }
		
	/**
	 * Has three states: null before any set, Optional.absent() after being set to null, and
	 * present after being set to a value.
	 */
	private Optional<Amount> challengeAmount;

	private Optional<Status> challengeStatus;

	public ChallengeDepositDto() {
		super();
	}
	
	/***
	 * @param challengeAmount
	 */
	public ChallengeDepositDto(Amount challengeAmount) {
		super();
		this.challengeAmount = Optional.fromNullable(challengeAmount);
	}
	
	/***
 	* @param challengeStatus
 	*/
	public ChallengeDepositDto(Status challengeStatus) {
		super();
		this.challengeStatus = Optional.fromNullable(challengeStatus);
	}

	/**
	 * @return the challengeAmount
	 */
	@JsonProperty
	public Amount getChallengeAmount() {
		if (this.challengeAmount != null) {
			return this.challengeAmount.orNull();
		} else {
			return null;
		}
	}

	/**
	 * @param challengeAmount the challengeAmount to set
	 */
	@JsonProperty
	public void setChallengeAmount(Amount challengeAmount) {
		this.challengeAmount = Optional.fromNullable(challengeAmount);
	}
	
	/**
	 * True even when the amount was set to null: new ChallengeDepositDto((Amount) null) returns
	 * true here, while getChallengeAmount() returns null.
	 */
	public boolean hasChallengeAmount() {
		return this.challengeAmount != null;
	}

	/**
	 * @return the challengeStatus
	 */
	@JsonProperty
	public Status getChallengeStatus() {
		if (this.challengeStatus != null) {
			return this.challengeStatus.orNull();
		} else {
			return null;
		}
	}
	
	public boolean hasChallengeStatus() {
		return this.challengeStatus != null;
	}

	@Override
	public String toString() {
		// Unset fields print as "". The status entry prints the Optional wrapper itself, while the
		// amount is unwrapped with orNull.
		return MoreObjects.toStringHelper(this)
		        .add("challengeDepositAmountInMicros", hasChallengeAmount() ? challengeAmount.orNull() : "")
		        .add("challengeStatus", hasChallengeStatus() ? challengeStatus : "")
		        .toString();
	}

}
