/*
 * Request body for creating an address in the RisePay vault, tied to a customer by customerItemId.
 * It holds a name and five postal fields, filled through plain setters and written under
 * PascalCase JSON names. Address extends it and adds the vault-assigned addressItemId.
 */
package com.fenrovex.integration.risepay.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of an address creation in the RisePay vault; the address belongs to the customer named by
 * customerItemId.
 */
public class NewAddress {

	private String customerItemId;

	private String name;

	private String address1;

	private String address2;

	private String city;

	private String state;

	/**
	 * Kept as a String, so leading zeros, as in "02134", survive serialization.
	 */
	private String postalCode;

	@JsonProperty("CustomerItemId")
	public String getCustomerItemId() {
		return customerItemId;
	}

	public void setCustomerItemId(String customerItemId) {
		this.customerItemId = customerItemId;
	}

	@JsonProperty("Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("Address1")
	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	@JsonProperty("Address2")
	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	@JsonProperty("City")
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@JsonProperty("State")
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@JsonProperty("PostalCode")
	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}
