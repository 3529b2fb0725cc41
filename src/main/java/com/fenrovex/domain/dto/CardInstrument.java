/*
 * Holds one payment card as a JSON-mapped value: a display name, a card holder name, card number
 * and CVV fields that carry encrypted strings, expiry month and year, the two enum
 * classifications, a use order and a billing address. Instances are filled through the
 * ten-argument constructor, usually by way of Builder, and read through getters that @JsonProperty
 * marks for serialization. Only the holder name, card number and CVV have setters. toBuilder
 * copies an instance into a Builder, so a changed copy can be built while the original stays as it
 * is. Null fields are left out of the JSON, and unknown keys are skipped when reading.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Data being shared for each card instance
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardInstrument extends BaseJsonObject implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Says whether the card draws on credit or debit; the card network is kept separately in
	 * CardType.
	 */
	public enum Type {
		CREDIT_CARD,
		DEBIT_CARD
	}
	
	public enum CardType {
		VISA,
		MASTER_CARD,
		DISCOVER,
		AMEX
	}
	
	private String displayName;
	private String encryptedAccountHolderName;
	private String encryptedCardNumber;
	private String encryptedCVV;
	private Integer expMonth;
	private Integer expYear;
	private Type type;
	private CardType cardType;
	private Integer orderOfUse;
	private AddressDto billingAddress;
	
	public CardInstrument() {
		super();
	}
	
	/**
	 * The holder name arrives as accountHolderName and is stored in encryptedAccountHolderName as
	 * given. No value is encrypted or checked here, and billingAddress is stored by reference.
	 */
	public CardInstrument(String displayName, String accountHolderName, String encryptedCardNumber, String encryptedCVV, Integer expMonth, Integer expYear, Type type, CardType cardType, Integer orderOfUse,
	        AddressDto billingAddress) {
		super();
		this.displayName = displayName;
		encryptedAccountHolderName = accountHolderName;
		this.encryptedCardNumber = encryptedCardNumber;
		this.encryptedCVV = encryptedCVV;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.type = type;
		this.cardType = cardType;
		this.orderOfUse = orderOfUse;
		this.billingAddress = billingAddress;
	}

	@JsonProperty
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Serialized under the key "encryptedAccountHolderName", although the Java getter and setter
	 * are named getAccountHolderName and setAccountHolderName.
	 */
	@JsonProperty("encryptedAccountHolderName")
	public String getAccountHolderName() {
		return encryptedAccountHolderName;
	}

	public void setAccountHolderName(String accountHolderName) {
		this.encryptedAccountHolderName = accountHolderName;
	}
	
	@JsonProperty
	public String getEncryptedCardNumber() {
		return encryptedCardNumber;
	}

	public void setEncryptedCardNumber(String encryptedCardNumber) {
		this.encryptedCardNumber = encryptedCardNumber;
	}

	@JsonProperty
	public String getEncryptedCVV() {
		return encryptedCVV;
	}

	public void setEncryptedCVV(String encryptedCVV) {
		this.encryptedCVV = encryptedCVV;
	}

	@JsonProperty
	public Integer getExpMonth() {
		return expMonth;
	}

	@JsonProperty
	public Integer getExpYear() {
		return expYear;
	}

	@JsonProperty
	public Type getType() {
		return type;
	}
	
	@JsonProperty
	public CardType getCardType() {
		return cardType;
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
	 * Returns a Builder preloaded with every field of this instance. The copy is shallow, so a
	 * card built from it shares this instance's AddressDto object.
	 */
	public Builder toBuilder() {
		return new Builder(this);
	}
	
	public static class Builder {
		private String displayName;
		private String accountHolderName;
		@JsonIgnore
		private String encryptedCardNumber;
		private String encryptedCVV;
		private Integer expMonth;
		private Integer expYear;
		private Type type;
		private CardType cardType;
		private Integer orderOfUse;
		private AddressDto billingAddress;
		

		public Builder() {
			super();
		}

		/**
		 * Reads the source's private fields directly; a null source throws NullPointerException.
		 */
		public Builder(CardInstrument cardInstrument) {
			displayName = cardInstrument.displayName;
			accountHolderName = cardInstrument.encryptedAccountHolderName;
			encryptedCardNumber = cardInstrument.encryptedCardNumber;
			encryptedCVV = cardInstrument.encryptedCVV;
			expMonth = cardInstrument.expMonth;
			expYear = cardInstrument.expYear;
			type = cardInstrument.type;
			cardType = cardInstrument.cardType;
			orderOfUse = cardInstrument.orderOfUse;
			billingAddress = cardInstrument.billingAddress;
		}

		public Builder displayName(String displayName) {
			this.displayName = displayName;
			return this;
		}
		
		/**
		 * Sets the value that build passes to the constructor's accountHolderName parameter.
		 */
		public Builder accountHoulderName(String accountHoulderName) {
			this.accountHolderName = accountHoulderName;
			return this;
		}

		public Builder encryptedCardNumber(String encryptedCardNumber) {
			this.encryptedCardNumber = encryptedCardNumber;
			return this;
		}

		public Builder encryptedCVV(String encryptedCVV) {
			this.encryptedCVV = encryptedCVV;
			return this;
		}

		public Builder expMonth(Integer expMonth) {
			this.expMonth = expMonth;
			return this;
		}

		public Builder expYear(Integer expYear) {
			this.expYear = expYear;
			return this;
		}

		public Builder type(Type type) {
			this.type = type;
			return this;
		}

		public Builder cardType(CardType cardType) {
			this.cardType = cardType;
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
		 * Fields never set stay null and are left out of the result's JSON. The Builder can be
		 * reused, and each call returns a new instance.
		 */
		public CardInstrument build() {
			return new CardInstrument(displayName, accountHolderName, encryptedCardNumber, encryptedCVV, expMonth, expYear, type, cardType, orderOfUse, billingAddress);
		}
	}
}
