/*
 * Persists one client device of an account as an audited JPA entity in the devices table. It holds
 * login and approval timestamps, app hardware and network details, the browser, encrypted
 * identifiers and an arn string. Hibernate fills the id with a uuid2 value on insert, the account
 * link is a required foreign key, and both enum fields are stored by constant name. The id and
 * timestamp accessors override those declared by VersionedEntity. Equality and hashing are value
 * based over every field except the account.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

@Entity
@Table(name = "devices")
@Audited
public class DeviceDbObject extends VersionedEntity {
	
	/**
	 * Stored by constant name through getPlatformType, so renaming a constant stops existing rows
	 * from loading, while reordering the constants does no harm.
	 */
	public static enum PlatformType {APPLE, GOOGLE};

	/**
	 * Null until Hibernate generates the uuid2 value at insert, so a new device hashes differently
	 * before and after it is saved.
	 */
	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	/**
	 * Mapped as a required column, so a device row cannot be inserted until a login time has been
	 * set, even on first creation.
	 */
	private Long lastLoginTimestamp;
	private AccountDbObject account;
	private String description;
	private String displayName;
	/**
	 * APP or WEB, persisted by name in the same way as the platform type.
	 */
	private DeviceTypeEnum deviceType;
	/**
	 * Mapped as a required large-object column with no uniqueness constraint, so the same
	 * encrypted value may appear on several device rows.
	 */
	private String encryptedDeviceUuid;
	private String appDeviceManufacturer;
	private String appDeviceModel;
	private String appDeviceEncryptedIMSI;
	private String appDeviceCellNetwork;
	private String encryptedIpAddress;
	private String browser;
	/**
	 * Both this and the revocation time are nullable; null means the approval or the revocation
	 * has not been recorded.
	 */
	private Long approvedOnTimestamp;
	private Long approvalRevokedOnTimestamp;
	private String arn;
	private PlatformType platformType;

	/**
	 * @return the id
	 */
	@Override
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name="uuid2", strategy = "uuid2")
	@Column(nullable=false)
	public String getId() {
		return id;
	}

	/**
	 * @param aId
	 *            the id to set
	 */
	@Override
	public void setId(String aId) {
		this.id = aId;
	}

	/**
	 * @return the createdTimestamp
	 */
	@Override
	@Column(nullable=false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	/**
	 * @param createTimestamp the createdTimestamp to set
	 */
	@Override
	public void setCreatedTimestamp(Long createTimestamp) {
		this.createdTimestamp = createTimestamp;
	}

	@Override
	@Column(nullable = false)
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	/**
	 * @return the account
	 */
	@ManyToOne
	@JoinColumn(name = "account_id", nullable = false, unique=false)
	public AccountDbObject getAccount() {
		return account;
	}

	/**
	 * @param account
	 *            the account to set
	 */
	public void setAccount(AccountDbObject account) {
		this.account = account;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the displayName
	 */
	@Column(nullable=true)
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayNanme
	 *            the displayName to set
	 */
	public void setDisplayName(String displayNanme) {
		this.displayName = displayNanme;
	}

	@Column(nullable=true)
	public String getAppDeviceManufacturer() {
		return appDeviceManufacturer;
	}

	public void setAppDeviceManufacturer(String appDeviceManufacturer) {
		this.appDeviceManufacturer = appDeviceManufacturer;
	}

	@Column(nullable=true)
	public String getAppDeviceModel() {
		return appDeviceModel;
	}

	public void setAppDeviceModel(String appDeviceModel) {
		this.appDeviceModel = appDeviceModel;
	}

	@Column(nullable=true)
	public String getAppDeviceEncryptedIMSI() {
		return appDeviceEncryptedIMSI;
	}

	public void setAppDeviceEncryptedIMSI(String appDeviceIMSI) {
		this.appDeviceEncryptedIMSI = appDeviceIMSI;
	}

	@Column(nullable=true)
	public String getAppDeviceCellNetwork() {
		return appDeviceCellNetwork;
	}

	public void setAppDeviceCellNetwork(String appDeviceCellNetwork) {
		this.appDeviceCellNetwork = appDeviceCellNetwork;
	}

	/**
	 * Stored as a large object, so the value is not held to the default string column length.
	 */
	@Lob
	@Column(nullable = true)
	public String getEncryptedIpAddress() {
		return encryptedIpAddress;
	}

	public void setEncryptedIpAddress(String encryptedIpAddress) {
		this.encryptedIpAddress = encryptedIpAddress;
	}

	@Column(nullable = true)
	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	/**
	 * @return the deviceType
	 */
	@Enumerated(EnumType.STRING)
	public DeviceTypeEnum getDeviceType() {
		return deviceType;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(DeviceTypeEnum deviceType) {
		this.deviceType = deviceType;
	}

	@Column(nullable = false)
	public Long getLastLoginTimestamp() {
		return lastLoginTimestamp;
	}

	public void setLastLoginTimestamp(Long lastLoginTimestamp) {
		this.lastLoginTimestamp = lastLoginTimestamp;
	}

	@Lob
	@Column(nullable = false, unique = false)
	public String getEncryptedDeviceUuid() {
		return encryptedDeviceUuid;
	}

	public void setEncryptedDeviceUuid(String encryptedHashDeviceUuid) {
		this.encryptedDeviceUuid = encryptedHashDeviceUuid;
	}

	@Column(nullable = true)
	public Long getApprovedOnTimestamp() {
		return approvedOnTimestamp;
	}

	public void setApprovedOnTimestamp(Long approvedOnTimestamp) {
		this.approvedOnTimestamp = approvedOnTimestamp;
	}

	@Column(nullable = true)
	public Long getApprovalRevokedOnTimestamp() {
		return approvalRevokedOnTimestamp;
	}

	public void setApprovalRevokedOnTimestamp(Long approvalRevokedOnTimestamp) {
		this.approvalRevokedOnTimestamp = approvalRevokedOnTimestamp;
	}

	@Column(nullable = true)
	public String getArn() {
		return arn;
	}

	public void setArn(String arn) {
		this.arn = arn;
	}

	@Enumerated(EnumType.STRING)
	public PlatformType getPlatformType() {
		return platformType;
	}

	public void setPlatformType(PlatformType platformType) {
		this.platformType = platformType;
	}


	/**
	 * Folds each of the 18 fields except account into the result with the multiply-by-31 scheme, a
	 * null field adding 0. Because mutable values such as updatedTimestamp or lastLoginTimestamp
	 * take part, the hash changes whenever one of them is set, so a device must not be changed
	 * while it sits in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appDeviceCellNetwork == null) ? 0 : appDeviceCellNetwork.hashCode());
		result = prime * result + ((appDeviceEncryptedIMSI == null) ? 0 : appDeviceEncryptedIMSI.hashCode());
		result = prime * result + ((appDeviceManufacturer == null) ? 0 : appDeviceManufacturer.hashCode());
		result = prime * result + ((appDeviceModel == null) ? 0 : appDeviceModel.hashCode());
		result = prime * result + ((approvalRevokedOnTimestamp == null) ? 0 : approvalRevokedOnTimestamp.hashCode());
		result = prime * result + ((approvedOnTimestamp == null) ? 0 : approvedOnTimestamp.hashCode());
		result = prime * result + ((arn == null) ? 0 : arn.hashCode());
		result = prime * result + ((browser == null) ? 0 : browser.hashCode());
		result = prime * result + ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((deviceType == null) ? 0 : deviceType.hashCode());
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result + ((encryptedDeviceUuid == null) ? 0 : encryptedDeviceUuid.hashCode());
		result = prime * result + ((encryptedIpAddress == null) ? 0 : encryptedIpAddress.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((lastLoginTimestamp == null) ? 0 : lastLoginTimestamp.hashCode());
		result = prime * result + ((platformType == null) ? 0 : platformType.hashCode());
		result = prime * result + ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same runtime class, so an instance of any subclass, including one
	 * generated at runtime, is never equal to a plain instance. It then compares the same 18
	 * fields as hashCode and leaves out account, so two devices of different accounts with
	 * otherwise equal values are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceDbObject other = (DeviceDbObject) obj;
		if (appDeviceCellNetwork == null) {
			if (other.appDeviceCellNetwork != null)
				return false;
		} else if (!appDeviceCellNetwork.equals(other.appDeviceCellNetwork))
			return false;
		if (appDeviceEncryptedIMSI == null) {
			if (other.appDeviceEncryptedIMSI != null)
				return false;
		} else if (!appDeviceEncryptedIMSI.equals(other.appDeviceEncryptedIMSI))
			return false;
		if (appDeviceManufacturer == null) {
			if (other.appDeviceManufacturer != null)
				return false;
		} else if (!appDeviceManufacturer.equals(other.appDeviceManufacturer))
			return false;
		if (appDeviceModel == null) {
			if (other.appDeviceModel != null)
				return false;
		} else if (!appDeviceModel.equals(other.appDeviceModel))
			return false;
		if (approvalRevokedOnTimestamp == null) {
			if (other.approvalRevokedOnTimestamp != null)
				return false;
		} else if (!approvalRevokedOnTimestamp.equals(other.approvalRevokedOnTimestamp))
			return false;
		if (approvedOnTimestamp == null) {
			if (other.approvedOnTimestamp != null)
				return false;
		} else if (!approvedOnTimestamp.equals(other.approvedOnTimestamp))
			return false;
		if (arn == null) {
			if (other.arn != null)
				return false;
		} else if (!arn.equals(other.arn))
			return false;
		if (browser == null) {
			if (other.browser != null)
				return false;
		} else if (!browser.equals(other.browser))
			return false;
		if (createdTimestamp == null) {
			if (other.createdTimestamp != null)
				return false;
		} else if (!createdTimestamp.equals(other.createdTimestamp))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		// Enum constants are singletons, so an identity comparison is enough and also copes with
		// null on either side.
		if (deviceType != other.deviceType)
			return false;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		if (encryptedDeviceUuid == null) {
			if (other.encryptedDeviceUuid != null)
				return false;
		} else if (!encryptedDeviceUuid.equals(other.encryptedDeviceUuid))
			return false;
		if (encryptedIpAddress == null) {
			if (other.encryptedIpAddress != null)
				return false;
		} else if (!encryptedIpAddress.equals(other.encryptedIpAddress))
			return false;
		// Two unsaved devices both have a null id here and can still be equal if every other
		// compared field matches.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (lastLoginTimestamp == null) {
			if (other.lastLoginTimestamp != null)
				return false;
		} else if (!lastLoginTimestamp.equals(other.lastLoginTimestamp))
			return false;
		if (platformType != other.platformType)
			return false;
		if (updatedTimestamp == null) {
			if (other.updatedTimestamp != null)
				return false;
		} else if (!updatedTimestamp.equals(other.updatedTimestamp))
			return false;
		return true;
	}
}
