/*
 * Holds security preferences (how one-time passwords are delivered, which actions need one, which
 * extra authorization kind applies, and a phone-list access flag) and converts them to and from a
 * database object and a DTO. The conversions go through two shared Orika MapperFacade instances,
 * which copy values by matching property names, so the getter/setter pairs below are what the
 * mappers read and write. equals and hashCode cover the same four fields, which keeps the two
 * consistent for hash-based collections.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.SecuritySettingsDbObject;
import com.fenrovex.domain.dto.SecuritySettingsDto;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import java.util.List;

import ma.glasnost.orika.MapperFacade;

public class SecuritySettings {
  public enum OtpTransmission {
    EMAIL,
    TEXT
  }

  public enum AdditionalAuthorizationType {
    OTP,
    PIN,
    PASSWORD
    ;
  }

  /**
   * There are two separate mappers: this one serves toDto/fromDto, and DB_MAPPER serves
   * toDbObj/fromDbObj. Both are static, so every instance shares them.
   */
  private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;
  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  public SecuritySettings() {}

  public SecuritySettingsDbObject toDbObj(){
    return DB_MAPPER.map(this, SecuritySettingsDbObject.class);
  }

  /**
   * Static factory that has the mapper build a new SecuritySettings from the stored form, the
   * reverse of toDbObj.
   */
  public static SecuritySettings fromDbObj(SecuritySettingsDbObject dbObj){
    return DB_MAPPER.map(dbObj, SecuritySettings.class);
  }

  public SecuritySettingsDto toDto(){
    return DTO_MAPPER.map(this, SecuritySettingsDto.class);
  }

  public static SecuritySettings fromDto(SecuritySettingsDto dtoObj){
    return DTO_MAPPER.map(dtoObj, SecuritySettings.class);
  }

  private OtpTransmission otpTransmission;
  /**
   * The caller's list reference is kept as is, since the setter and getter neither copy nor wrap
   * it. Outside changes to the list therefore show up here and in equals/hashCode.
   */
  private List<Action> otpNecessaryActions;

  private AdditionalAuthorizationType additionalAuthorizationType;

  private Boolean accessToPhoneList;

  public OtpTransmission getOtpTransmission() {
    return otpTransmission;
  }
  public void setOtpTransmission(OtpTransmission otpTransmission) {
    this.otpTransmission = otpTransmission;
  }
  public List<Action> getOtpNecessaryActions() {
    return otpNecessaryActions;
  }
  public void setOtpNecessaryActions(List<Action> otpNecessaryActions) {
    this.otpNecessaryActions = otpNecessaryActions;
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
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Standard 31-multiplier hash in which a null field contributes 0. Changing the field order
    // changes every resulting value.
    result = prime * result + ((accessToPhoneList == null) ? 0 : accessToPhoneList.hashCode());
    result =
        prime * result + ((additionalAuthorizationType == null) ? 0 : additionalAuthorizationType.hashCode());
    result = prime * result + ((otpNecessaryActions == null) ? 0 : otpNecessaryActions.hashCode());
    result = prime * result + ((otpTransmission == null) ? 0 : otpTransmission.hashCode());
    return result;
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SecuritySettings other = (SecuritySettings) obj;
    if (accessToPhoneList == null) {
      if (other.accessToPhoneList != null)
        return false;
    } else if (!accessToPhoneList.equals(other.accessToPhoneList))
      return false;
    // Enums have one instance per constant, so != compares them correctly and also treats two
    // nulls as equal.
    if (additionalAuthorizationType != other.additionalAuthorizationType)
      return false;
    // List.equals is order-sensitive, so [A, B] and [B, A] make two settings unequal.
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
