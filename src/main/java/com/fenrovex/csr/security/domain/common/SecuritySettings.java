/*
 * Holds three security choices and converts them to and from the database object and the DTO
 * through two shared Orika mappers. The choices are how a one-time password is sent, which extra
 * authorization step is required, and whether access to the phone list is allowed. Each conversion
 * method returns a new instance. equals and hashCode cover all three fields, so a copy that
 * round-trips with every field intact compares equal to the original.
 */
package com.fenrovex.csr.security.domain.common;

import com.fenrovex.db.domain.SecuritySettingsDbObject;
import com.fenrovex.csr.security.domain.dto.SecuritySettingsDto;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import ma.glasnost.orika.MapperFacade;

public class SecuritySettings {

	private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;
	private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

	public enum OtpTransmission {
		EMAIL, TEXT
	}

	public enum AdditionalAuthorizationType {
		OTP, PIN, PASSWORD
	}

	private OtpTransmission otpTransmission;
	private AdditionalAuthorizationType additionalAuthorizationType;
	/**
	 * A Boolean rather than a boolean, so it has three states. Null counts as different from false
	 * in equals.
	 */
	private Boolean accessToPhoneList;

	public SecuritySettingsDbObject toDbObj() {
		return DB_MAPPER.map(this, SecuritySettingsDbObject.class);
	}

	/**
	 * Static factory; the result holds whatever fields the DB mapper copies from obj.
	 */
	public static SecuritySettings fromDbObj(SecuritySettingsDbObject obj) {
		return DB_MAPPER.map(obj, SecuritySettings.class);
	}

	public SecuritySettingsDto toDto() {
		return DTO_MAPPER.map(this, SecuritySettingsDto.class);
	}

	public static SecuritySettings fromDto(SecuritySettingsDto dto) {
		return DTO_MAPPER.map(dto, SecuritySettings.class);
	}

	public OtpTransmission getOtpTransmission() {
		return otpTransmission;
	}

	public void setOtpTransmission(OtpTransmission otpTransmission) {
		this.otpTransmission = otpTransmission;
	}

	public AdditionalAuthorizationType getAdditionalAuthorizationType() {
		return additionalAuthorizationType;
	}

	public void setAdditionalAuthorizationType(AdditionalAuthorizationType additionalAuthorizationType) {
		this.additionalAuthorizationType = additionalAuthorizationType;
	}

	public Boolean getAccessToPhoneList() {
		return accessToPhoneList;
	}

	public void setAccessToPhoneList(Boolean accessToPhoneList) {
		this.accessToPhoneList = accessToPhoneList;
	}

	/**
	 * Each null field adds 0. With all three fields null: 31*1+0=31, 31*31+0=961, 31*961+0=29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accessToPhoneList == null) ? 0 : accessToPhoneList.hashCode());
		result = prime * result + ((additionalAuthorizationType == null) ? 0 : additionalAuthorizationType.hashCode());
		result = prime * result + ((otpTransmission == null) ? 0 : otpTransmission.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is compared instead of instanceof, so a subclass instance never equals a
		// SecuritySettings.
		if (getClass() != obj.getClass())
			return false;
		SecuritySettings other = (SecuritySettings) obj;
		if (accessToPhoneList == null) {
			if (other.accessToPhoneList != null)
				return false;
		} else if (!accessToPhoneList.equals(other.accessToPhoneList))
			return false;
		// Enum constants are single instances, so != is enough here, and two null values count as
		// a match.
		if (additionalAuthorizationType != other.additionalAuthorizationType)
			return false;
		if (otpTransmission != other.otpTransmission)
			return false;
		return true;
	}
	
	

}
