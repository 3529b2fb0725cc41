/*
 * Holds an account's birth date as three separately encrypted strings for month, day and year,
 * with value-based equality over all three. JSON output leaves out null parts, and JSON input
 * ignores unknown properties.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Represents a data transfer object representing sensitive account PII.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountPersonalInformationDto extends BaseJsonObject {

	private static final long serialVersionUID = 1L;
	private String encryptedBirthMonth;
	private String encryptedBirthDay;
	private String encryptedBirthYear;

	public String getEncryptedBirthMonth() {
		return encryptedBirthMonth;
	}

	public void setEncryptedBirthMonth(final String encryptedBirthMonth) {
		this.encryptedBirthMonth = encryptedBirthMonth;
	}

	public String getEncryptedBirthDay() {
		return encryptedBirthDay;
	}

	public void setEncryptedBirthDay(final String encryptedBirthDay) {
		this.encryptedBirthDay = encryptedBirthDay;
	}

	public String getEncryptedBirthYear() {
		return encryptedBirthYear;
	}

	public void setEncryptedBirthYear(final String encryptedBirthYear) {
		this.encryptedBirthYear = encryptedBirthYear;
	}

	/**
	 * Folds year, day, then month with multiplier 31, counting null as 0, over the same three
	 * fields that equals checks. Example: with all three null, 31 × (31 × (31 × 1 + 0) + 0) + 0 =
	 * 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((encryptedBirthYear == null) ? 0 : encryptedBirthYear.hashCode());
		result = prime * result + ((encryptedBirthDay == null) ? 0 : encryptedBirthDay.hashCode());
		result = prime * result + ((encryptedBirthMonth == null) ? 0 : encryptedBirthMonth.hashCode());
		return result;
	}

	/**
	 * Compares the stored encrypted strings as they are, without decrypting them. Two objects are
	 * equal only when each part is equal or null on both sides.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class, so an instance of a subclass never equals this one, which
		// keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AccountPersonalInformationDto other = (AccountPersonalInformationDto) obj;
		if (encryptedBirthYear == null) {
			if (other.encryptedBirthYear != null) {
				return false;
			}
		} else if (!encryptedBirthYear.equals(other.encryptedBirthYear)) {
			return false;
		}
		if (encryptedBirthDay == null) {
			if (other.encryptedBirthDay != null) {
				return false;
			}
		} else if (!encryptedBirthDay.equals(other.encryptedBirthDay)) {
			return false;
		}
		if (encryptedBirthMonth == null) {
			if (other.encryptedBirthMonth != null) {
				return false;
			}
		} else if (!encryptedBirthMonth.equals(other.encryptedBirthMonth)) {
			return false;
		}
		return true;
	}
}
