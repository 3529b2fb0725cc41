/*
 * Carries security settings as a JSON object: how one-time passwords are sent, which actions need
 * one, which extra authorization type applies, and whether access to the phone list is allowed.
 * Jackson writes it through the annotated getters and reads it through the plain setters. Null
 * fields are left out of output, and unknown input fields are skipped. equals and hashCode compare
 * all four fields the same way, so the two stay consistent.
 */
package com.fenrovex.domain.dto;

import com.fenrovex.domain.common.Action;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecuritySettingsDto extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static enum OtpTransmission {
		EMAIL,
		TEXT,
	}
	
	public enum AuthorizationType {
		OTP,
		PIN,
		PASSWORD,
	}
	
	private OtpTransmission otpTransmission;
	private List<Action> otpNecessaryActions;
	/**
	 * Exposed to JSON as authorizationType, because Jackson names the property after
	 * getAuthorizationType and setAuthorizationType, not after this field.
	 */
	private AuthorizationType additionalAuthorizationType;
	private Boolean accessToPhoneList;
	
	public SecuritySettingsDto() {
		super();
	}
	
	@JsonProperty
	public OtpTransmission getOtpTransmission() {
		return otpTransmission;
	}
	
	public void setOtpTransmission(OtpTransmission otpTransmission) {
		this.otpTransmission = otpTransmission;
	}
	
	@JsonProperty
	public List<Action> getOtpNecessaryActions() {
		return otpNecessaryActions;
	}

	public void setOtpNecessaryActions(List<Action> otpNecessaryActions) {
		this.otpNecessaryActions = otpNecessaryActions;
	}

	@JsonProperty
	public AuthorizationType getAuthorizationType() {
		return additionalAuthorizationType;
	}
	
	public void setAuthorizationType(AuthorizationType authorizationType) {
		this.additionalAuthorizationType = authorizationType;
	}

	@JsonProperty
	public Boolean getAccessToPhoneList() {
		return accessToPhoneList;
	}

	public void setAccessToPhoneList(Boolean accessToPhoneList) {
		this.accessToPhoneList = accessToPhoneList;
	}

	@Override
	public String toString() {
		// The three object fields print as an empty string when null, while accessToPhoneList
		// prints as null when unset.
		return MoreObjects.toStringHelper(this)
			.add("otpTransmission", otpTransmission == null ? "" : otpTransmission)
			.add("otpNecessaryactions", otpNecessaryActions == null ? "" : otpNecessaryActions)
			.add("authorizationType", additionalAuthorizationType == null ? "" : additionalAuthorizationType)
			.add("accessToPhoneList", accessToPhoneList)
			.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field folds in as result = 31 * result + hash, with 0 for null. For example,
		// all-null fields give 31, 961, 29791 and finally 31^4 = 923521.
		result = prime * result
				+ ((accessToPhoneList == null) ? 0 : accessToPhoneList.hashCode());
		result = prime
				* result
				+ ((additionalAuthorizationType == null) ? 0
						: additionalAuthorizationType.hashCode());
		result = prime
				* result
				+ ((otpNecessaryActions == null) ? 0 : otpNecessaryActions
						.hashCode());
		result = prime * result
				+ ((otpTransmission == null) ? 0 : otpTransmission.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a
		// SecuritySettingsDto.
		if (getClass() != obj.getClass())
			return false;
		SecuritySettingsDto other = (SecuritySettingsDto) obj;
		if (accessToPhoneList == null) {
			if (other.accessToPhoneList != null)
				return false;
		} else if (!accessToPhoneList.equals(other.accessToPhoneList))
			return false;
		// Enum constants are single instances, so a reference comparison is enough and also covers
		// null on either side.
		if (additionalAuthorizationType != other.additionalAuthorizationType)
			return false;
		// List equality is ordered and element by element, so the same actions in a different
		// order make the objects unequal.
		if (otpNecessaryActions == null) {
			if (other.otpNecessaryActions != null)
				return false;
		} else if (!otpNecessaryActions.equals(other.otpNecessaryActions))
			return false;
		if (otpTransmission != other.otpTransmission)
			return false;
		return true;
	}
	
}
