/*
 * Lists the available currency codes; US dollars is the only one.
 */
package com.fenrovex.domain.common;

public enum Currency {
	USD
}
