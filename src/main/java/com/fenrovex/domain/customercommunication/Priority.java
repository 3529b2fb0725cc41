/*
 * Five priority levels, each tied to a fixed integer rank from 0 to 20 in steps of 5.
 */
package com.fenrovex.domain.customercommunication;

public enum Priority {
	CRITICAL(0), IMPORTANT(5), MEDIUM_IMPORTANCE(10), LOW(15), NOT_CRITICAL(20);

	private Integer rank;

	private Priority(Integer rank) {
		this.rank = rank;
	}

	public Integer getRank() {
		return this.rank;
	}

	/**
	 * Reverse of getRank: get(15) gives LOW, 7 throws IllegalArgumentException, and null throws
	 * NullPointerException when it is unboxed.
	 */
	public static Priority get(Integer key) {

		switch (key) {
			case 0:
				return CRITICAL;
			case 5:
				return IMPORTANT;
			case 10:
				return MEDIUM_IMPORTANCE;
			case 15:
				return LOW;
			case 20:
				return NOT_CRITICAL;
			default:
				throw new IllegalArgumentException("Could not find requested Priority");
		}
	}

}
