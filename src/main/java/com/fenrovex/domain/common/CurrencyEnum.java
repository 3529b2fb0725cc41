/*
 * A separate enum with the same single US dollar constant as Currency.
 */
package com.fenrovex.domain.common;

public enum CurrencyEnum {
    USD
}
