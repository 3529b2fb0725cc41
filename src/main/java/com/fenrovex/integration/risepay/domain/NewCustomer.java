/*
 * Request body for creating a customer in the RisePay vault: first name, last name and status id,
 * each written under a PascalCase JSON name. Customer extends it and adds the vault-assigned id.
 */
package com.fenrovex.integration.risepay.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a customer creation in the RisePay vault.
 */
public class NewCustomer {

	private String firstName;

	private String lastName;

	private String statusId;

	@JsonProperty("FirstName")
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@JsonProperty("LastName")
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@JsonProperty("StatusId")
	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
}
