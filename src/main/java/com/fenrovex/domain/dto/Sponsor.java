/*
 * Links a sponsoring account with a pending, accepted or revoked status. The account itself stays
 * out of JSON; only its display name and avatar URL are exposed, next to the status and an id that
 * the two-argument constructor copies from the account.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Sponsor extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static enum Status {
		PENDING,
		ACCEPTED,
		REVOKED
	}
	private AccountDto account;
	private Status status;
	private String id;
	
	public Sponsor() {
		super();
	}
	
	/**
	 * account must not be null, because its id is read right away to fill this.id.
	 */
	public Sponsor(AccountDto account, Status status) {
		this.account = account;
		this.status = status;
		this.id = account.getId();
	}

	@JsonProperty
	public String getDisplayName() {
		// Returns null when no account is set, as after the no-arg constructor, and NON_NULL then
		// drops the field from JSON.
		if (this.account == null) {
			return null;	
		}
		return this.account.getDisplayName();
	}

	@JsonProperty
	public String getAvatarUrl() {
		if (this.account == null) {
			return null;
		}
		return this.account.getAvatarUrl();
	}
	

	@JsonProperty
	public Status getStatus() {
		return status;
	}

	@JsonProperty
	public String getId() {
		return id;
	}
	
	/**
	 * Write-once: ignored when an id is already present, including one taken from the account by
	 * the two-argument constructor.
	 */
	public void setId(String id) {
		if (this.id == null) {
			this.id = id;
		}
	}
	
	@JsonIgnore
	public AccountDto getAccount() {
		return this.account;
	}

}
