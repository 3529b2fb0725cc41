/*
 * Client payload for adding a bank account as a funding source. The account holder name, account
 * number and routing number are held only in their encrypted form. displayName, orderOfUse and
 * billingAddress have getters but no setters, so code can set them only through the constructor or
 * the Builder. The account holder name is the one field that also has a setter.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Bank account data sent by a client to add an ACH funding source; the numbers arrive encrypted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankAccountInstrument extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String displayName;
	/**
	 * Named for its encrypted content, while its accessors drop the prefix. The getter's
	 * annotation keeps the JSON key as encryptedAccountHolderName.
	 */
	private String encryptedAccountHolderName;
	private String encryptedAccountNumber;
	private String encryptedRoutingNumber;
	/**
	 * No code here checks this for null or sign.
	 */
	private Integer orderOfUse;
	/**
	 * Nested AddressDto, which can be tested with isValid; nothing here does so.
	 */
	private AddressDto billingAddress;

	public BankAccountInstrument() {
		super();
	}

	/**
	 * The second parameter is stored in encryptedAccountHolderName as given. No encryption happens
	 * here, so callers must pass the value already encrypted.
	 */
	public BankAccountInstrument(String displayName, String accountHolderName, String encryptedAccountNumber,
			String encryptedRoutingNumber, Integer orderOfUse, AddressDto billingAddress) {
		super();
		this.displayName = displayName;
		this.encryptedAccountHolderName = accountHolderName;
		this.encryptedAccountNumber = encryptedAccountNumber;
		this.encryptedRoutingNumber = encryptedRoutingNumber;
		this.orderOfUse = orderOfUse;
		this.billingAddress = billingAddress;
	}

	@JsonProperty
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Renames the JSON property to match the field rather than the method name.
	 */
	@JsonProperty("encryptedAccountHolderName")
	public String getAccountHolderName() {
		return encryptedAccountHolderName;
	}

	public void setAccountHolderName(String accountHolderName) {
		this.encryptedAccountHolderName = accountHolderName;
	}

	@JsonProperty
	public String getEncryptedAccountNumber() {
		return encryptedAccountNumber;
	}

	public void setEncryptedAccountNumber(String encryptedAccountNumber) {
		this.encryptedAccountNumber = encryptedAccountNumber;
	}

	@JsonProperty
	public String getEncryptedRoutingNumber() {
		return encryptedRoutingNumber;
	}

	public void setEncryptedRoutingNumber(String encryptedRoutingNumber) {
		this.encryptedRoutingNumber = encryptedRoutingNumber;
	}

	@JsonProperty
	public Integer getOrderOfUse() {
		return orderOfUse;
	}

	@JsonProperty
	public AddressDto getBillingAddress() {
		return billingAddress;
	}

	/**
	 * Mirrors the constructor's six arguments. Fields not set stay null, and build performs no
	 * validation.
	 */
	public static class Builder {
		private String displayName;
		private String accountHolderName;
		private String encryptedAccountNumber;
		private String encryptedRoutingNumber;
		private Integer orderOfUse;
		private AddressDto billingAddress;

		public Builder() {
			super();
		}

		public Builder displayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		public Builder accountHolderName(String accountHolderName) {
			this.accountHolderName = accountHolderName;
			return this;
		}

		public Builder encryptedAccountNumber(String encryptedAccountNumber) {
			this.encryptedAccountNumber = encryptedAccountNumber;
			return this;
		}

		public Builder encryptedRoutingNumber(String encryptedRoutingNumber) {
			this.encryptedRoutingNumber = encryptedRoutingNumber;
			return this;
		}

		public Builder orderOfUse(Integer orderOfUse) {
			this.orderOfUse = orderOfUse;
			return this;
		}

		public Builder billingAddress(AddressDto billingAddress) {
			this.billingAddress = billingAddress;
			return this;
		}

		/**
		 * Passes the builder's accountHolderName into the constructor slot that fills
		 * encryptedAccountHolderName.
		 */
		public BankAccountInstrument build() {
			return new BankAccountInstrument(displayName, accountHolderName, encryptedAccountNumber,
					encryptedRoutingNumber, orderOfUse, billingAddress);
		}
	}
}
