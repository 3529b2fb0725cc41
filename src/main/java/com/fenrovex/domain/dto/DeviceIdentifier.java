/*
 * Holds one client device's description as a mutable JSON bean. Jackson builds it through the
 * no-argument constructor and the setters, ignores unknown properties on reading and writes back
 * only the fields that are non-null. The IMSI, IP address and device UUID are held only as
 * encrypted strings, and nothing in this class encrypts or decrypts them. No equals or hashCode is
 * defined, so two instances compare by identity.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Identifies the device a client uses. App devices send manufacturer, model, IMSI and carrier;
 * web clients send their IP address and browser. The device UUID is always required.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceIdentifier implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Approval state of the device for its account.
   */
  public enum Status {
    /**
     * When the status is left null, the field is dropped from the JSON output rather than sent as
     * UNKNOWN.
     */
    UNKNOWN, APPROVED, REVOKED
  }

  public enum DeviceType {
    /**
     * Nothing in this class checks that the fields that are set match the type, so an APP device
     * that carries a browser value is kept and serialized as it is.
     */
    APP, WEB
  }

  private String id;

  private String displayName;

  private String description;

  private String browser;

  private Status status;

  private DeviceType deviceType;

  private String manufacturer;

  private String model;

  /**
   * This field and the other two encrypted fields are stored and serialized exactly as given, and
   * no method here sees or produces the plain value.
   */
  private String encryptedIMSI;

  private String cellNetwork;

  private String encryptedIpAddress;

  private String encryptedDeviceUuid;

  /**
   * Jackson needs this constructor to create the object before it calls the setters, and it leaves
   * every field null.
   */
  public DeviceIdentifier() {
  }

  /**
   * Takes the fields in declaration order. Most of them are Strings, so swapping two arguments,
   * e.g. manufacturer and model, still compiles, and callers must keep the order themselves.
   */
  public DeviceIdentifier(String id, String displayName, String description, String browser, Status status,
      DeviceType deviceType, String manufacturer, String model, String encryptedIMSI, String cellNetwork,
      String encryptedIpAddress, String encryptedDeviceUuid) {
    this.id = id;
    this.displayName = displayName;
    this.description = description;
    this.browser = browser;
    this.status = status;
    this.deviceType = deviceType;
    this.manufacturer = manufacturer;
    this.model = model;
    this.encryptedIMSI = encryptedIMSI;
    this.cellNetwork = cellNetwork;
    this.encryptedIpAddress = encryptedIpAddress;
    this.encryptedDeviceUuid = encryptedDeviceUuid;
  }

  @JsonProperty
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @JsonProperty
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @JsonProperty
  public String getBrowser() {
    return browser;
  }

  public void setBrowser(String browser) {
    this.browser = browser;
  }

  @JsonProperty
  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  @JsonProperty
  public DeviceType getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(DeviceType deviceType) {
    this.deviceType = deviceType;
  }

  @JsonProperty
  public String getManufacturer() {
    return manufacturer;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  @JsonProperty
  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  @JsonProperty
  public String getEncryptedIMSI() {
    return encryptedIMSI;
  }

  public void setEncryptedIMSI(String encryptedIMSI) {
    this.encryptedIMSI = encryptedIMSI;
  }

  @JsonProperty
  public String getCellNetwork() {
    return cellNetwork;
  }

  public void setCellNetwork(String cellNetwork) {
    this.cellNetwork = cellNetwork;
  }

  @JsonProperty
  public String getEncryptedIpAddress() {
    return encryptedIpAddress;
  }

  public void setEncryptedIpAddress(String encryptedIpAddress) {
    this.encryptedIpAddress = encryptedIpAddress;
  }

  @JsonProperty
  public String getEncryptedDeviceUuid() {
    return encryptedDeviceUuid;
  }

  public void setEncryptedDeviceUuid(String encryptedDeviceUuid) {
    this.encryptedDeviceUuid = encryptedDeviceUuid;
  }
}
