package com.fenrovex.utils;

import com.fenrovex.domain.common.Instrument;

/**
 * Utility class to hold various aspect related to money movement (latencies
 * etc).
 * 
 */
public class MoneyMovementLatencies {

	/**
	 * Business days are not implied here. Only the ACH constant and the card constant are used by
	 * daysNeededToSettle.
	 */
	public static final int DAYS_NEEDED_FOR_ACH_SETTMENT = 4;
	public static final int DAYS_NEEDED_FOR_EFT_BILLER = 1;
	public static final int DAYS_NEEDED_FOR_CARD_SETTLEMENT = 0;
	public static final int DAYS_NEEDED_FOR_PAPER_BILLER = 3;

	public static final Integer ALLIED_CUTOFF_HOUR = 16;

	public static int daysNeededToSettle(Instrument from) {

		// A null `from` throws. A null type falls into the zero-day branch.
		if (Instrument.Type.ACH.equals(from.getType())) {
			return DAYS_NEEDED_FOR_ACH_SETTMENT;

		} else {
			// any non-ACH instrument (e.g. a card) settles without delay.
			return DAYS_NEEDED_FOR_CARD_SETTLEMENT;
		}
	}

}
