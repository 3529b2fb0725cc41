/*
 * Describes one funding instrument to its owner as JSON, with nested enums for its kind, its card
 * network and its verification state. Jackson builds it through the no-argument constructor and
 * the setters, ignores unknown properties on reading and omits null fields on writing. No method
 * checks that the fields agree with each other, e.g. a card network set on an ACH instrument is
 * kept and sent.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A funding source as shown to its owner: only the masked account number is exposed, never the
 * vendor's key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstrumentDto extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Type {
		ACH,
		CREDIT_CARD,
		DEBIT_CARD
	}

	public enum CardType {
		VISA,
		MASTER_CARD,
		DISCOVER,
		AMEX
	}

	public enum Status {
		PENDING,
		VERIFIED,
		DELETED
	}

	private String id;
	private String displayName;
	private String accountMask;
	private Type type;
	private CardType cardType;
	private Status status;
	/**
	 * The expiry fields are boxed, so an unset expiry stays null and is left out of the JSON. No
	 * range is checked, so a month of 13 is kept as given.
	 */
	private Integer expMonth;
	private Integer expYear;
	private Integer orderOfUse;
	private AddressDto billingAddress;

	/**
	 * Calls BaseJsonObject's no-argument constructor explicitly. Jackson uses this constructor
	 * before it applies the setters.
	 */
	public InstrumentDto() {
		super();
	}

	@JsonProperty
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@JsonProperty
	public String getAccountMask() {
		return accountMask;
	}

	public void setAccountMask(String accountMask) {
		this.accountMask = accountMask;
	}

	@JsonProperty
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@JsonProperty
	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	/**
	 * Read-only in JSON: an instrument is verified by the service (e.g. a confirmed challenge
	 * deposit), never by a client sending a status.
	 */
	@JsonProperty(access = JsonProperty.Access.READ_ONLY)
	public Status getStatus() {
		return status;
	}

	/**
	 * This setter stays public so that server code can set the value which getStatus then writes
	 * out. Because the property is read-only, Jackson does not call it when reading incoming JSON.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	@JsonProperty
	public Integer getExpMonth() {
		return expMonth;
	}

	public void setExpMonth(Integer expMonth) {
		this.expMonth = expMonth;
	}

	@JsonProperty
	public Integer getExpYear() {
		return expYear;
	}

	public void setExpYear(Integer expYear) {
		this.expYear = expYear;
	}

	@JsonProperty
	public Integer getOrderOfUse() {
		return orderOfUse;
	}

	public void setOrderOfUse(Integer orderOfUse) {
		this.orderOfUse = orderOfUse;
	}

	@JsonProperty
	public AddressDto getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(AddressDto billingAddress) {
		this.billingAddress = billingAddress;
	}
}
