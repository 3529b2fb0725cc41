/*
 * Three phone number kinds: home, business and mobile.
 */
package com.fenrovex.csr.security.domain.common;

public enum PhoneNumberTypeEnum {
	HOME, BUSINESS, MOBILE
}
