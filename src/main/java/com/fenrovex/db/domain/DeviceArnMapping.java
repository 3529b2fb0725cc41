/*
 * Maps one row that ties an encrypted device identifier and its platform type to a push endpoint
 * ARN. Unlike the versioned entities, it has no Envers auditing and no timestamps. Every column
 * except the generated id is not null.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The push notification endpoint (SNS ARN) registered for a device.
 */
@Entity
@Table(name = "device_arn_mappings")
public class DeviceArnMapping {

	private String id;
	private String encryptedDeviceUuid;
	/**
	 * Reuses DeviceDbObject's enum and stores it by name, so renaming a constant there stops
	 * existing rows from loading.
	 */
	private DeviceDbObject.PlatformType platformType;
	private String arn;

	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Lob
	@Column(nullable = false)
	public String getEncryptedDeviceUuid() {
		return encryptedDeviceUuid;
	}

	public void setEncryptedDeviceUuid(String encryptedDeviceUuid) {
		this.encryptedDeviceUuid = encryptedDeviceUuid;
	}

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	public DeviceDbObject.PlatformType getPlatformType() {
		return platformType;
	}

	public void setPlatformType(DeviceDbObject.PlatformType platformType) {
		this.platformType = platformType;
	}

	@Column(nullable = false)
	public String getArn() {
		return arn;
	}

	public void setArn(String arn) {
		this.arn = arn;
	}
}
