package com.fenrovex.integration.risepay.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Customer as stored in the RisePay vault: the fields of a new customer plus the id RisePay
 * assigned to it.
 */
public class Customer extends NewCustomer {

	/**
	 * The key is "CustomerId", while address and account bodies name the customer with
	 * "CustomerItemId".
	 */
	private String customerId;

	@JsonProperty("CustomerId")
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
}
