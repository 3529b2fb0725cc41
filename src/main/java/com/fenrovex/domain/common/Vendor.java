/*
 * The two vendors a VendorCommunication record can name.
 */
package com.fenrovex.domain.common;

public enum Vendor {
	ALLIED,
	RISE_PAY,
	;

}
