package com.fenrovex.domain.common;

import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

/**
 * An amount in micros (1/1,000,000s) of the denomination of its currency, e.g. $1 = 1,000,000.
 */
public class Money {

	private Long amountAsMicros;

	private CurrencyEnum currency;

	public Money() {
	}

	/**
	 * An amount in US dollars.
	 */
	public Money(Long amountAsMicros) {
		// A null amount is kept as null; only the currency is defaulted.
		this(amountAsMicros, CurrencyEnum.USD);
	}

	public Money(Long amountAsMicros, CurrencyEnum currency) {
		this.amountAsMicros = amountAsMicros;
		this.currency = currency;
	}

	public static Money fromDbObject(MoneyDbObject dbObj) {
		return DomainDbObjectMapper.INSTANCE.map(dbObj, Money.class);
	}

	public MoneyDbObject toDbo() {
		return DomainDbObjectMapper.INSTANCE.map(this, MoneyDbObject.class);
	}

	public Amount toDto() {
		return DtoDomainMapper.INSTANCE.map(this, Amount.class);
	}

	/**
	 * Adds the given amount to this one in place. A null argument is ignored; a different currency
	 * throws.
	 */
	public void add(Money other) {
		// Changes this instance, so every holder of the same Money object sees the new amount.
		if (other == null) {
			return;
		}
		checkSameCurrency(other);
		// Both amounts must be set, because a null amount fails on unboxing. For example,
		// 1,500,000 plus 250,000 gives 1,750,000, i.e. $1.75.
		amountAsMicros = amountAsMicros + other.getAmountAsMicros();
	}

	/**
	 * Subtracts the given amount from this one in place, with the same rules as add.
	 */
	public void minus(Money other) {
		if (other == null) {
			return;
		}
		checkSameCurrency(other);
		amountAsMicros = amountAsMicros - other.getAmountAsMicros();
	}

	private void checkSameCurrency(Money other) {
		// Enum identity is compared, so two null currencies count as the same.
		if (other.getCurrency() != currency) {
			throw new IllegalArgumentException("Cannot adjust amounts of different currencies.");
		}
	}

	public Long getAmountAsMicros() {
		return amountAsMicros;
	}

	public void setAmountAsMicros(Long amountAsMicros) {
		this.amountAsMicros = amountAsMicros;
	}

	public CurrencyEnum getCurrency() {
		return currency;
	}

	public void setCurrency(CurrencyEnum currency) {
		this.currency = currency;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((amountAsMicros == null) ? 0 : amountAsMicros.hashCode());
		result = prime * result + ((currency == null) ? 0 : currency.hashCode());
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
		Money other = (Money) obj;
		if (amountAsMicros == null) {
			if (other.amountAsMicros != null)
				return false;
		}
		else if (!amountAsMicros.equals(other.amountAsMicros))
			return false;
		// Currency counts, so 1,000,000 in USD never equals 1,000,000 in another currency.
		if (currency != other.currency)
			return false;
		return true;
	}
}
