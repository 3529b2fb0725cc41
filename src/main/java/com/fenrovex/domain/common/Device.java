/*
 * Models a device an account signs in from and converts it between three forms: the
 * DeviceIdentifier DTO through DtoDomainMapper, and the DeviceDbObject through
 * DomainDbObjectMapper, both shared Orika mappers. toDto adds a status the mapper cannot copy,
 * working it out from the two approval timestamps. The list helpers wrap the single-item
 * conversions and turn a null list into an empty one. getActiveDevice picks one device from a list
 * by last login time.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import java.util.ArrayList;
import java.util.List;

import ma.glasnost.orika.MapperFacade;

/**
 * A phone app or web browser an account signs in from. App devices carry manufacturer, model,
 * IMSI and carrier; web devices carry IP address and browser.
 */
public class Device {

  /**
   * Both mappers are static singletons shared by every Device, and each conversion below goes
   * through one of them.
   */
  private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

  private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

  public enum DeviceType {
    APP, WEB
  }

  private String id;

  /**
   * Timestamps are nullable Long values. In getActiveDevice a null lastLoginTimestamp counts as
   * older than any set one.
   */
  private Long createdTimestamp;

  private Long updatedTimestamp;

  private Long lastLoginTimestamp;

  private Account account;

  private String description;

  private String displayName;

  private DeviceType deviceType;

  private String encryptedDeviceUuid;

  private String appDeviceManufacturer;

  private String appDeviceModel;

  private String appDeviceEncryptedIMSI;

  private String appDeviceCellNetwork;

  private String webEncryptedIpAddress;

  private String browser;

  /**
   * toDto looks only at whether this and approvalRevokedOnTimestamp are null; their values and
   * their order are never compared.
   */
  private Long approvedOnTimestamp;

  private Long approvalRevokedOnTimestamp;

  private String arn;

  private PlatformType platformType;

  public static Device fromDto(DeviceIdentifier dto) {
    return DTO_MAPPER.map(dto, Device.class);
  }

  /**
   * The status is derived from the approval timestamps: revoked wins over approved.
   */
  public DeviceIdentifier toDto() {
    // The lines below overwrite any status the mapper copies, so the timestamps alone decide it.
    // For example, approved at 100 and revoked at 200 gives REVOKED, and so does approved at 300
    // after a revoke at 200.
    DeviceIdentifier dto = DTO_MAPPER.map(this, DeviceIdentifier.class);
    if (this.approvalRevokedOnTimestamp != null) {
      dto.setStatus(DeviceIdentifier.Status.REVOKED);
    } else if (this.approvedOnTimestamp != null) {
      dto.setStatus(DeviceIdentifier.Status.APPROVED);
    } else {
      dto.setStatus(DeviceIdentifier.Status.UNKNOWN);
    }
    return dto;
  }

  /**
   * A null list gives an empty list, never null, and the input order is kept.
   */
  public static List<DeviceIdentifier> toDtoList(List<Device> devices) {
    List<DeviceIdentifier> dtos = new ArrayList<DeviceIdentifier>();
    if (devices != null) {
      for (Device device : devices) {
        dtos.add(device.toDto());
      }
    }
    return dtos;
  }

  public DeviceDbObject toDbObject() {
    return DB_MAPPER.map(this, DeviceDbObject.class);
  }

  public static Device fromDbObject(DeviceDbObject dbObj) {
    return DB_MAPPER.map(dbObj, Device.class);
  }

  /**
   * Same contract as toDtoList: a null list gives an empty list, and the order is kept.
   */
  public static List<Device> fromDboList(List<DeviceDbObject> dbObjs) {
    List<Device> devices = new ArrayList<Device>();
    if (dbObjs != null) {
      for (DeviceDbObject dbObj : dbObjs) {
        devices.add(fromDbObject(dbObj));
      }
    }
    return devices;
  }

  /**
   * The device that logged in most recently, or null for an empty list.
   */
  public static Device getActiveDevice(List<Device> devices) {
    Device active = null;
    if (devices != null) {
      for (Device device : devices) {
        // The first device is always taken as a start, even with no login time. A later device
        // replaces it only when the later device has a login time and the current pick has none or
        // an earlier one, so ties keep the earlier device. For [A null, B 5, C 5, D 3] the pick
        // goes A, then B, and stays B. If no device has a login time, the first one is returned.
        if (active == null || (device.getLastLoginTimestamp() != null && (active.getLastLoginTimestamp() == null
          || device.getLastLoginTimestamp() > active.getLastLoginTimestamp()))) {
          active = device;
        }
      }
    }
    return active;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Long getCreatedTimestamp() {
    return createdTimestamp;
  }

  public void setCreatedTimestamp(Long createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  public Long getUpdatedTimestamp() {
    return updatedTimestamp;
  }

  public void setUpdatedTimestamp(Long updatedTimestamp) {
    this.updatedTimestamp = updatedTimestamp;
  }

  public Long getLastLoginTimestamp() {
    return lastLoginTimestamp;
  }

  public void setLastLoginTimestamp(Long lastLoginTimestamp) {
    this.lastLoginTimestamp = lastLoginTimestamp;
  }

  public Account getAccount() {
    return account;
  }

  public void setAccount(Account account) {
    this.account = account;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public DeviceType getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(DeviceType deviceType) {
    this.deviceType = deviceType;
  }

  public String getEncryptedDeviceUuid() {
    return encryptedDeviceUuid;
  }

  public void setEncryptedDeviceUuid(String encryptedDeviceUuid) {
    this.encryptedDeviceUuid = encryptedDeviceUuid;
  }

  public String getAppDeviceManufacturer() {
    return appDeviceManufacturer;
  }

  public void setAppDeviceManufacturer(String appDeviceManufacturer) {
    this.appDeviceManufacturer = appDeviceManufacturer;
  }

  public String getAppDeviceModel() {
    return appDeviceModel;
  }

  public void setAppDeviceModel(String appDeviceModel) {
    this.appDeviceModel = appDeviceModel;
  }

  public String getAppDeviceEncryptedIMSI() {
    return appDeviceEncryptedIMSI;
  }

  public void setAppDeviceEncryptedIMSI(String appDeviceEncryptedIMSI) {
    this.appDeviceEncryptedIMSI = appDeviceEncryptedIMSI;
  }

  public String getAppDeviceCellNetwork() {
    return appDeviceCellNetwork;
  }

  public void setAppDeviceCellNetwork(String appDeviceCellNetwork) {
    this.appDeviceCellNetwork = appDeviceCellNetwork;
  }

  public String getWebEncryptedIpAddress() {
    return webEncryptedIpAddress;
  }

  public void setWebEncryptedIpAddress(String webEncryptedIpAddress) {
    this.webEncryptedIpAddress = webEncryptedIpAddress;
  }

  /**
   * Same value as webEncryptedIpAddress, under the name the database object uses.
   */
  public String getEncryptedIpAddress() {
    return webEncryptedIpAddress;
  }

  /**
   * Writes the same field as setWebEncryptedIpAddress, so whichever setter runs last wins, and
   * both getters always return the same value.
   */
  public void setEncryptedIpAddress(String encryptedIpAddress) {
    this.webEncryptedIpAddress = encryptedIpAddress;
  }

  public String getBrowser() {
    return browser;
  }

  public void setBrowser(String browser) {
    this.browser = browser;
  }

  public Long getApprovedOnTimestamp() {
    return approvedOnTimestamp;
  }

  public void setApprovedOnTimestamp(Long approvedOnTimestamp) {
    this.approvedOnTimestamp = approvedOnTimestamp;
  }

  public Long getApprovalRevokedOnTimestamp() {
    return approvalRevokedOnTimestamp;
  }

  public void setApprovalRevokedOnTimestamp(Long approvalRevokedOnTimestamp) {
    this.approvalRevokedOnTimestamp = approvalRevokedOnTimestamp;
  }

  public String getArn() {
    return arn;
  }

  public void setArn(String arn) {
    this.arn = arn;
  }

  public PlatformType getPlatformType() {
    return platformType;
  }

  public void setPlatformType(PlatformType platformType) {
    this.platformType = platformType;
  }
}
