package com.fenrovex.integration.risepay.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Address as stored in the RisePay vault: the fields of a new address plus the id RisePay assigned
 * to it.
 */
public class Address extends NewAddress {

	/**
	 * This shares its simple name with the Allied Address, so imports must pick the right package.
	 */
	private String addressItemId;

	@JsonProperty("AddressItemId")
	public String getAddressItemId() {
		return addressItemId;
	}

	public void setAddressItemId(String addressItemId) {
		this.addressItemId = addressItemId;
	}
}
