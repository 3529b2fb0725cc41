package com.fenrovex.domain.common;

/**
 * How a biller is paid: by paper check (ACH_PAPER) or electronically (ACH). Paper checks need
 * more days to arrive and may carry a different fee.
 */
public enum PaymentTypeEnum {
	/**
	 * Declaration order fixes each constant's ordinal(), so inserting a constant before ACH shifts
	 * the ordinal of ACH.
	 */
	ACH_PAPER,
	ACH
}
