package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrovex.domain.common.Currency;
import com.fenrovex.utils.LongToDoubleAmountConverter;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * An amount of money as the clients see it: a currency code and a decimal amount, e.g.
 * {"currencyCode" : "USD", "amount" : 50.0}. Internally the amount is kept in micros (1/1,000,000s
 * of the currency unit), the form the domain Money uses.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Amount extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * USD unless set, so the micros-only constructor and JSON without currencyCode both give USD.
	 */
	private Currency currencyCode = Currency.USD;

	private Long amountAsMicros;

	public Amount() {
		super();
	}

	/**
	 * An amount in US dollars given in micros, e.g. 1,500,000 for 1.50.
	 */
	public Amount(Long amountAsMicros) {
		super();
		this.amountAsMicros = amountAsMicros;
	}

	@JsonProperty
	public Currency getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(Currency currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * The micros as a decimal amount rounded to cents, e.g. 1,500,000 gives 1.5.
	 */
	@JsonProperty
	public Double getAmount() {
		return LongToDoubleAmountConverter.convert(amountAsMicros);
	}

	/**
	 * Converted to micros by truncation, the same conversion the services use for amounts they
	 * compare against, e.g. challenge deposits.
	 */
	public void setAmount(Double amount) {
		this.amountAsMicros = LongToDoubleAmountConverter.reverseConvert(amount);
	}

	/**
	 * Ignored in both directions: the JSON carries only the decimal amount, and an amountAsMicros
	 * key sent by a client is skipped by ignoreUnknown.
	 */
	@JsonIgnore
	public Long getAmountAsMicros() {
		return amountAsMicros;
	}

	@JsonIgnore
	public void setAmountAsMicros(Long amountAsMicros) {
		this.amountAsMicros = amountAsMicros;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equals use the exact micros, not the rounded amount: 1,500,000 and 1,500,001
		// both show as 1.5 but are not equal.
		result = prime * result + ((amountAsMicros == null) ? 0 : amountAsMicros.hashCode());
		result = prime * result + ((currencyCode == null) ? 0 : currencyCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Amount other = (Amount) obj;
		if (amountAsMicros == null) {
			if (other.amountAsMicros != null)
				return false;
		}
		else if (!amountAsMicros.equals(other.amountAsMicros))
			return false;
		if (currencyCode != other.currencyCode)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints the rounded amount, so two unequal Amounts can print alike.
		return MoreObjects.toStringHelper(this)
				.add("currencyCode", currencyCode)
				.add("amount", getAmount())
				.toString();
	}
}
