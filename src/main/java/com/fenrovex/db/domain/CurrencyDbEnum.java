/*
 * Lists the currencies the domain supports; USD is the only one.
 */
package com.fenrovex.db.domain;

public enum CurrencyDbEnum {
	USD;
}
