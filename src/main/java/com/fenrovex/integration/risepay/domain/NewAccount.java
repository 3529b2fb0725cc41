/*
 * Request body for creating a card account in the RisePay vault. It points to a customer and a
 * billing address that are already stored, through their item ids. Each getter maps a field to a
 * PascalCase JSON name, and plain setters fill it. Account extends this class and adds the
 * vault-assigned id and token.
 */
package com.fenrovex.integration.risepay.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a card account creation in the RisePay vault, tied to a stored customer and billing
 * address.
 */
public class NewAccount {

	private String customerItemId;

	private String addressItemId;

	private String name;

	private String nameOnAccount;

	private String accountNumber;

	/** Expiry as four digits, month then two-digit year, e.g. "0327". */
	private String expireMMYY;

	/**
	 * Unlike the Allied bodies, this class declares no JsonInclude rule, so whether null fields
	 * are written depends on the ObjectMapper that serializes it.
	 */
	@JsonProperty("CustomerItemId")
	public String getCustomerItemId() {
		return customerItemId;
	}

	public void setCustomerItemId(String customerItemId) {
		this.customerItemId = customerItemId;
	}

	@JsonProperty("AddressItemId")
	public String getAddressItemId() {
		return addressItemId;
	}

	public void setAddressItemId(String addressItemId) {
		this.addressItemId = addressItemId;
	}

	@JsonProperty("Name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("NameOnAccount")
	public String getNameOnAccount() {
		return nameOnAccount;
	}

	public void setNameOnAccount(String nameOnAccount) {
		this.nameOnAccount = nameOnAccount;
	}

	@JsonProperty("AccountNumber")
	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	@JsonProperty("ExpireMMYY")
	public String getExpireMMYY() {
		return expireMMYY;
	}

	public void setExpireMMYY(String expireMMYY) {
		this.expireMMYY = expireMMYY;
	}
}
