package com.fenrovex.utils;

/**
 * Takes a long amount and converts it into a double amount by dividing it by
 * 1,000,000; reverseConvert multiplies by 1,000,000 and rounds to the nearest unit.
 * <p>
 * For example 50,000 gets converted into 0.05 in case of convert, and 0.05
 * gets converted back into 50,000 in case of reverseConvert.
 */
public class LongToDoubleAmountConverter {

	/**
	 * One unit is a millionth, so 1,500,000 becomes 1.5.
	 */
	private static final double MULTIPLIER = 1e6;

	public static Double convert(Long amount) {
		if (amount != null) {

			Double initialValue = amount.longValue() / MULTIPLIER;

			// The quotient is passed through DoubleAmountUtility before it is returned.
			return DoubleAmountUtility.computeStrictAmount(initialValue);
		}
		return null;
	}

	public static Long reverseConvert(Double amount) {
		if (amount != null) {
			// The product is rounded to the nearest unit, so 0.0000019 becomes 2.
			return Math.round(amount * MULTIPLIER);
		}
		return null;
	}

}
