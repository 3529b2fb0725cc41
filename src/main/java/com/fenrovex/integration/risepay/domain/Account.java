package com.fenrovex.integration.risepay.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Card account as stored in the RisePay vault: the fields of a new account plus the id RisePay
 * assigned to it and the token that stands for the card in gateway calls.
 */
public class Account extends NewAccount {

	private String accountItemId;

	/**
	 * Unlike the other fields, these two come from RisePay, not from the caller.
	 */
	private String token;

	@JsonProperty("AccountItemId")
	public String getAccountItemId() {
		return accountItemId;
	}

	public void setAccountItemId(String accountItemId) {
		this.accountItemId = accountItemId;
	}

	/**
	 * Written together with the inherited fields, so JSON of an Account also carries
	 * AccountNumber.
	 */
	@JsonProperty("Token")
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
