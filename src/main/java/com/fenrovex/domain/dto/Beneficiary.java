/*
 * Read-only view of one sponsored user: the request id, the user's AccountDto, a PENDING or
 * APPROVED status, the request time and the alert settings. It has getters but no setters, so code
 * fills it only through the constructor or the Builder. Unknown JSON keys are ignored, and nulls
 * are left out.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A user that an account sponsors (the other side of a Sponsor), with the alerts the sponsor gets
 * about that user, e.g. when the user's balance falls under a threshold.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Beneficiary extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This nested Status shadows any other Status type inside this class, so the gamification
	 * Status would need its full name here.
	 */
	public enum Status {
		PENDING,
		APPROVED
	}

	private String id;
	private AccountDto user;
	private Status status;
	/**
	 * Time the sponsorship was requested, as a Joda DateTime.
	 */
	private DateTime requestedTimestamp;
	private BeneficiaryAlerts beneficiaryAlerts;

	public Beneficiary() {
		super();
	}

	/**
	 * Fields are stored exactly as given. A null status or user is allowed and is then left out of
	 * the JSON.
	 */
	public Beneficiary(String id, AccountDto user, Status status, DateTime requestedTimestamp,
			BeneficiaryAlerts beneficiaryAlerts) {
		super();
		this.id = id;
		this.user = user;
		this.status = status;
		this.requestedTimestamp = requestedTimestamp;
		this.beneficiaryAlerts = beneficiaryAlerts;
	}

	@JsonProperty
	public String getId() {
		return id;
	}

	@JsonProperty
	public AccountDto getUser() {
		return user;
	}

	@JsonProperty
	public Status getStatus() {
		return status;
	}

	@JsonProperty
	public DateTime getRequestedTimestamp() {
		return requestedTimestamp;
	}

	@JsonProperty
	public BeneficiaryAlerts getBeneficiaryAlerts() {
		return beneficiaryAlerts;
	}

	/**
	 * Collects the five fields in any order and applies no defaults, so an unset status stays null
	 * rather than PENDING.
	 */
	public static class Builder {
		private String id;
		private AccountDto user;
		private Status status;
		private DateTime requestedTimestamp;
		private BeneficiaryAlerts beneficiaryAlerts;

		public Builder() {
			super();
		}

		public Builder id(String id) {
			this.id = id;
			return this;
		}

		public Builder user(AccountDto user) {
			this.user = user;
			return this;
		}

		public Builder status(Status status) {
			this.status = status;
			return this;
		}

		public Builder requestedTimestamp(DateTime requestedTimestamp) {
			this.requestedTimestamp = requestedTimestamp;
			return this;
		}

		public Builder beneficiaryAlerts(BeneficiaryAlerts beneficiaryAlerts) {
			this.beneficiaryAlerts = beneficiaryAlerts;
			return this;
		}

		public Beneficiary build() {
			// Arguments are listed in the constructor's parameter order.
			return new Beneficiary(id, user, status, requestedTimestamp, beneficiaryAlerts);
		}
	}
}
