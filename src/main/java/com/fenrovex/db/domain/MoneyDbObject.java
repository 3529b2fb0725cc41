/*
 * Holds a money amount as a whole number of micros plus its currency, as a value embedded into
 * entity tables. Equality and hashing use both fields. The plus and minus methods change this
 * object in place and refuse to combine different currencies.
 */
package com.fenrovex.db.domain;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.validation.constraints.NotNull;

/**
 * Simple money object that is backed by currency and amount (defined as micros - 1/1,000,000s - of the denomination of the particular
 * currency {e.g. $1 = 1,000,000})
 * 
 */
@Embeddable
public class MoneyDbObject {

    /**
     * Amount of micros in the particular currency.
     */
    private Long amountAsMicros;

    /**
     * Currency of the amount.
     */
    private CurrencyDbEnum currency;

    /**
     * Constructor for the persistence framework.
     */
    public MoneyDbObject() {
    }

    /**
     * Creates a new Money object with the given amount and currency type;
     */
    public MoneyDbObject(long amountAsMicros, CurrencyDbEnum currency) {
        // The primitive long parameter is boxed into the field, so this constructor never leaves
        // the amount null.
        this.amountAsMicros = amountAsMicros;
        this.currency = currency;
    }

    @NotNull
    public Long getAmountAsMicros() {
        return amountAsMicros;
    }

    public void setAmountAsMicros(Long amountAsMicros) {
        this.amountAsMicros = amountAsMicros;
    }

    /**
     * The currency is stored by constant name, not ordinal, so reordering CurrencyDbEnum keeps
     * stored values valid.
     */
    @Enumerated(EnumType.STRING)
    @NotNull
    public CurrencyDbEnum getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyDbEnum currency) {
        this.currency = currency;
    }

    @Override
    public int hashCode() {
        // Multiplies by 31 over both fields, with null counting as 0; e.g. amount 1,000,000 with
        // null currency gives (31 + 1,000,000) * 31 = 31,000,961.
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
        MoneyDbObject other = (MoneyDbObject)obj;
        if (amountAsMicros == null) {
            if (other.amountAsMicros != null)
                return false;
        }
        else if (!amountAsMicros.equals(other.amountAsMicros))
            return false;
        // Enum constants are singletons, so comparing references is enough.
        if (currency != other.currency)
            return false;
        return true;
    }

    /**
     * Subtracts in place; e.g. 5,000,000 minus 1,500,000 in the same currency leaves 3,500,000
     * micros. A null argument changes nothing.
     */
    public void minus(MoneyDbObject amount2) {
        if (amount2 == null) {
            return;
        }

        // A currency mismatch throws before the amount is touched, so the amount is never left
        // half-updated.
        if (!amount2.getCurrency().equals(currency)) {
            throw new RuntimeException("Cannot adjust amounts of different currecies.");
        }

        amountAsMicros = amountAsMicros - amount2.getAmountAsMicros();
    }

    /**
     * Adds in place, following the same null and currency rules as minus.
     */
    public void plus(MoneyDbObject amount2) {
        if (amount2 == null) {
            return;
        }

        if (!amount2.getCurrency().equals(currency)) {
            throw new RuntimeException("Cannot adjust amounts of different currecies.");
        }

        amountAsMicros = amountAsMicros + amount2.getAmountAsMicros();
    }
}
