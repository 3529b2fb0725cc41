/*
 * Audited JPA entity for a row of accounts, holding identity, status, login attempt count, terms
 * acceptance and profile and name columns. It also links to the balance, credentials, households,
 * referral code, email addresses, phone number, addresses and approved devices. Mappings sit on
 * the getters, so Hibernate reads and writes state through these accessors. setCreateProperties
 * extends the parent's step: it marks the account ACTIVE, makes sure a balance exists that points
 * back to this account, prepares the email addresses and attaches a new referral code. equals and
 * hashCode compare field by field, including collections and related entities.
 */
package com.fenrovex.db.domain;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import jersey.repackaged.com.google.common.collect.Lists;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

@Entity
@Audited
@Table(name = "accounts")
public class AccountDbObject extends VersionedEntity {

	public enum Status {
		ACTIVE, DELETED, LOCKED
	}

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private Status status;
	/**
	 * This is a primitive, so it starts at 0 and can never be null, matching the non-null
	 * login_attempts column.
	 */
	private int loginAttempts;

	private String acceptedTermsAndConditionsVersion;
	private Boolean acceptedTermsAndConditions;

	private PhoneNumberDbObject primaryPhoneNumber;
	private String displayName;
	private String avatarUrl;

	private CredentialsDbObject credentials;

	private ReferralCodeDbObject referralCode;

	/**
	 * These map to the first_name and last_name columns; this class stores whatever string it is
	 * given and does no encryption itself.
	 */
	private String encryptedFirstName;
	private String encryptedLastName;
	private String encryptedRisePayCustomerId;

	private AddressDbObject physicalAddress;
	private AccountBalanceDbObject balance;

	private List<InstrumentDbObject> instruments;
	
	/**
	 * Starts as an empty set so a fresh account returns a non-null households collection.
	 */
	private Set<HouseholdDbObject> households = new HashSet<>();
	
	private EmailAddressDbObject primaryEmailAddress;
	private List<EmailAddressDbObject> additionalEmailAddresses;
	private Boolean bhBalanceClaimed;
	private Boolean bhFunfundClaimed;
	private String couponCode;

	private Set<DeviceDbObject> approvedDevices;
	
	private AddressDbObject mailingAddress;
	private AddressDbObject driversLicenseAddress;

	public AccountDbObject() {
		super();
	}

	/**
	 * Hibernate's uuid2 generator fills the id with a UUID string when the account is persisted,
	 * so a new account has a null id until then.
	 */
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Column(nullable = false)
	@Override
	public Long getCreatedTimestamp() {
		return this.createdTimestamp;
	}

	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	@Column(nullable = false)
	@Override
	public Long getUpdatedTimestamp() {
		return this.updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	/**
	 * Stored as the constant's name, so renaming ACTIVE, DELETED or LOCKED breaks reading existing
	 * rows, while reordering them does not.
	 */
	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	public Status getStatus() {
		return this.status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@Column(name = "login_attempts", nullable = false)
	public int getLoginAttempts() {
		return loginAttempts;
	}

	public void setLoginAttempts(int loginAttempts) {
		this.loginAttempts = loginAttempts;
	}

	/**
	 * Linked through the account_primary_email_address join table, which is unique on both
	 * columns, so each side has at most one partner. The email loads lazily, and every persistence
	 * operation on the account cascades to it.
	 */
	@OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY)
	@JoinTable(name = "account_primary_email_address", 
	joinColumns = {
			@JoinColumn(name = "account_id", nullable = false, unique = true) }, 
	inverseJoinColumns = @JoinColumn(name = "email_address_id", nullable = false, unique = true))
	public EmailAddressDbObject getPrimaryEmailAddress() {
		return primaryEmailAddress;
	}

	public void setPrimaryEmailAddress(EmailAddressDbObject primaryEmailAddress) {
		this.primaryEmailAddress = primaryEmailAddress;
	}

	/**
	 * email_address_id is unique in the join table but account_id is not, so an account can have
	 * many extra emails while each email belongs to at most one account. Cascading saves and
	 * deletes them with the account.
	 */
	@OneToMany(cascade = { CascadeType.ALL })
	@JoinTable(name = "account_additional_email_addresses", 
	joinColumns = {
			@JoinColumn(name = "account_id", nullable = false, unique = false) }, 
	inverseJoinColumns = @JoinColumn(name = "email_address_id", nullable = false, unique = true))
	public List<EmailAddressDbObject> getAdditionalEmailAddresses() {
		return additionalEmailAddresses;
	}

	public void setAdditionalEmailAddresses(List<EmailAddressDbObject> otherEmailAddress) {
		this.additionalEmailAddresses = otherEmailAddress;
	}

	/**
	 * Creates the list on the first add, so callers need not initialise it; duplicates are kept.
	 */
	public void addAdditionalEmailAddress(EmailAddressDbObject otherEmailAddress) {
		if (this.additionalEmailAddresses == null)
			this.additionalEmailAddresses = Lists.newArrayList(otherEmailAddress);
		else
			this.additionalEmailAddresses.add(otherEmailAddress);
	}
	
	@Column(nullable = true)
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Column(name = "first_name", nullable = true)
	public String getEncryptedFirstName() {
		return this.encryptedFirstName;
	}

	public void setEncryptedFirstName(String firstName) {
		this.encryptedFirstName = firstName;
	}

	@Column(name = "last_name", nullable = true)
	public String getEncryptedLastName() {
		return this.encryptedLastName;
	}

	public void setEncryptedLastName(String lastName) {
		this.encryptedLastName = lastName;
	}

	@Lob
	@Column(name = "encrypted_rise_pay_customer_id", nullable = true)
	public String getEncryptedRisePayCustomerId() {
		return encryptedRisePayCustomerId;
	}

	public void setEncryptedRisePayCustomerId(String encryptedRisePayCustomerId) {
		this.encryptedRisePayCustomerId = encryptedRisePayCustomerId;
	}

	/**
	 * There is no cascade here, unlike the mailing and driver's licence addresses, so the physical
	 * address is not saved or deleted along with the account.
	 */
	@OneToOne
	@JoinColumn(name = "physical_address_id", nullable = true)
	public AddressDbObject getPhysicalAddress() {
		return physicalAddress;
	}

	public void setPhysicalAddress(AddressDbObject homeAddress) {
		this.physicalAddress = homeAddress;
	}

	@Column(nullable = true)
	public String getAvatarUrl() {
		return this.avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * This is the inverse side: the account property of CredentialsDbObject owns the link, so
	 * setting credentials here alone writes nothing to the database.
	 */
	@OneToOne(mappedBy = "account")
	public CredentialsDbObject getCredentials() {
		return this.credentials;
	}

	public void setCredentials(CredentialsDbObject credentials) {
		this.credentials = credentials;
	}

	/**
	 * Both acceptedTermsAndConditionsVersion and acceptedTermsAndConditions are non-null columns,
	 * so each must be set before the account is saved.
	 */
	@Column(nullable = false)
	public String getAcceptedTermsAndConditionsVersion() {
		return acceptedTermsAndConditionsVersion;
	}

	public void setAcceptedTermsAndConditionsVersion(String termsAndConditionsAcceptedVersion) {
		this.acceptedTermsAndConditionsVersion = termsAndConditionsAcceptedVersion;
	}

	/**
	 * Required, unique and cascaded, so the phone number is saved with the account and no two
	 * accounts share one phone number row.
	 */
	@OneToOne(cascade = { CascadeType.ALL })
	@JoinColumn(name = "primary_phone_number_id", nullable = false, unique = true)
	public PhoneNumberDbObject getPrimaryPhoneNumber() {
		return this.primaryPhoneNumber;
	}

	public void setPrimaryPhoneNumber(PhoneNumberDbObject primaryPhoneNumber) {
		this.primaryPhoneNumber = primaryPhoneNumber;
	}

	@OneToOne(cascade = { CascadeType.ALL })
	@JoinColumn(name = "mailing_address_id", nullable = true)
	public AddressDbObject getMailingAddress() {
		return mailingAddress;
	}

	public void setMailingAddress(AddressDbObject mailingAddress) {
		this.mailingAddress = mailingAddress;
	}

	@OneToOne(cascade = { CascadeType.ALL })
	@JoinColumn(name = "drivers_license_address_id", nullable = true)
	public AddressDbObject getDriversLicenseAddress() {
		return driversLicenseAddress;
	}

	public void setDriversLicenseAddress(AddressDbObject driversLicenseAddress) {
		this.driversLicenseAddress = driversLicenseAddress;
	}	
	
	@Column(nullable = false)
	public Boolean getAcceptedTermsAndConditions() {
		return acceptedTermsAndConditions;
	}

	public void setAcceptedTermsAndConditions(Boolean newAcceptedTermsAndConditions) {
		acceptedTermsAndConditions = newAcceptedTermsAndConditions;
	}

	/**
	 * Mapped by the balance's account property, which is also the balance's key, so the balance
	 * row holds the link. It loads eagerly with the account and is cascaded, which is why
	 * setCreateProperties sets balance.account.
	 */
	@OneToOne(cascade = { CascadeType.ALL }, mappedBy = "account", fetch = FetchType.EAGER)
	@JoinColumn(nullable = false, unique = true)
	public AccountBalanceDbObject getBalance() {
		return balance;
	}

	public void setBalance(AccountBalanceDbObject balance) {
		this.balance = balance;
	}

	/**
	 * This is the inverse of HouseholdDbObject.accounts, so membership is written only from the
	 * household side.
	 */
	@ManyToMany(mappedBy = "accounts")
	public Set<HouseholdDbObject> getHouseholds() {
		return this.households;
	}

	public void setHouseholds(Set<HouseholdDbObject> households) {
		this.households = households;
	}

	/**
	 * A join table with both columns unique keeps each referral code tied to one account; the
	 * cascade saves the code created in setCreateProperties.
	 */
	@OneToOne(cascade = { CascadeType.ALL })
	@JoinTable(name = "account_referral_code", 
	joinColumns = {
			@JoinColumn(name = "account_id", nullable = false, unique = true) }, 
	inverseJoinColumns = @JoinColumn(name = "referral_code_id", nullable = false, unique = true))
	public ReferralCodeDbObject getReferralCode() {
		return this.referralCode;
	}

	public void setReferralCode(ReferralCodeDbObject referralCode) {
		this.referralCode = referralCode;
	}
	
	@Column(nullable = true, unique = false)
	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	/**
	 * The column is nullable, so null, true and false are all stored as distinct values.
	 */
	@Column(nullable = true)
	public Boolean isBhBalanceClaimed() {
		return bhBalanceClaimed;
	}

	public void setBhBalanceClaimed(Boolean bhBalanceClaimed) {
		this.bhBalanceClaimed = bhBalanceClaimed;
	}

	@Column(nullable = true)
	public Boolean isBhFunfundClaimed() {
		return bhFunfundClaimed;
	}

	public void setBhFunfundClaimed(Boolean bhFunfundClaimed) {
		this.bhFunfundClaimed = bhFunfundClaimed;
	}
	
	/**
	 * There is no cascade, so devices are not saved with the account; device_id is unique, so a
	 * device is approved for at most one account.
	 */
	@OneToMany
	@JoinTable(name = "approved_devices", 
	joinColumns = {
			@JoinColumn(name = "account_id", nullable = false, unique = false) }, 
	inverseJoinColumns = @JoinColumn(name = "device_id", nullable = false, unique = true))
	public Set<DeviceDbObject> getApprovedDevices() {
		return approvedDevices;
	}

	public void setApprovedDevices(Set<DeviceDbObject> approvedDevices) {
		this.approvedDevices = approvedDevices;
	}

	/**
	 * Creates the set on first use; a device already present by its equals is not added twice.
	 */
	public void addApprovedDevice(DeviceDbObject approvedDevice) {
		if(this.approvedDevices==null) {
			this.approvedDevices = new HashSet<DeviceDbObject>();
		}
		
		this.approvedDevices.add(approvedDevice);
	}

	/**
	 * Order matters here: the balance repair reads createdTimestamp after the parent step, and the
	 * final balance block relies on the balance settled above it.
	 */
	@Override
	public void setCreateProperties() {
		super.setCreateProperties();
		status = Status.ACTIVE;
		// An existing balance with no money or no amount is replaced by a fresh zero USD balance,
		// and the old object is dropped.
		if (balance != null) {
			if (balance.getBalance() == null || balance.getBalance().getAmountAsMicros() == null) {
				balance = new AccountBalanceDbObject();
				balance.setBalance(new MoneyDbObject(0L, CurrencyDbEnum.USD));
			}
			// Aligns the balance timestamp with the account's createdTimestamp instead of the
			// construction time the balance received.
			balance.setUpdatedTimestamp(createdTimestamp);
			balance.setAccount(this);
		}
		// Each email prepares itself the same way; null entries in the extra list are skipped.
		if (this.primaryEmailAddress != null) {
			this.primaryEmailAddress.setCreateProperties();
		}
		if (this.additionalEmailAddresses != null) {
			for (EmailAddressDbObject otherEmail : this.additionalEmailAddresses) {
				if (otherEmail != null) {
					otherEmail.setCreateProperties();
				}
			}
		}
		
		// This covers an account created without a balance: the new one keeps its constructor
		// values, zero USD and the current time, not createdTimestamp. For an existing balance the
		// account link is simply set again.
		if(this.balance == null) {
			this.balance = new AccountBalanceDbObject();
			this.balance.setAccount(this);
		} else {
			this.balance.setAccount(this);
		}
		
		// Always replaced with a new code, so any referral code set before this call is discarded.
		this.referralCode = new ReferralCodeDbObject();
	}
	
	/**
	 * Folds 24 fields with multiplier 31, leaving out loginAttempts, mailingAddress and
	 * driversLicenseAddress. Because id and the mutable collections are included, the hash changes
	 * when the id is generated or any of them change, so an account must not be mutated while held
	 * in a hash-based set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.acceptedTermsAndConditions == null) ? 0 : this.acceptedTermsAndConditions.hashCode());
		result = prime * result + ((this.acceptedTermsAndConditionsVersion == null) ? 0 : this.acceptedTermsAndConditionsVersion.hashCode());
		result = prime * result + ((this.additionalEmailAddresses == null) ? 0 : this.additionalEmailAddresses.hashCode());
		result = prime * result + ((this.approvedDevices == null) ? 0 : this.approvedDevices.hashCode());
		result = prime * result + ((this.avatarUrl == null) ? 0 : this.avatarUrl.hashCode());
		result = prime * result + ((this.balance == null) ? 0 : this.balance.hashCode());
		result = prime * result + ((this.bhBalanceClaimed == null) ? 0 : this.bhBalanceClaimed.hashCode());
		result = prime * result + ((this.bhFunfundClaimed == null) ? 0 : this.bhFunfundClaimed.hashCode());
		result = prime * result + ((this.couponCode == null) ? 0 : this.couponCode.hashCode());
		result = prime * result + ((this.createdTimestamp == null) ? 0 : this.createdTimestamp.hashCode());
		result = prime * result + ((this.credentials == null) ? 0 : this.credentials.hashCode());
		result = prime * result + ((this.displayName == null) ? 0 : this.displayName.hashCode());
		result = prime * result + ((this.encryptedFirstName == null) ? 0 : this.encryptedFirstName.hashCode());
		result = prime * result + ((this.encryptedLastName == null) ? 0 : this.encryptedLastName.hashCode());
		result = prime * result + ((this.encryptedRisePayCustomerId == null) ? 0 : this.encryptedRisePayCustomerId.hashCode());
		result = prime * result + ((this.households == null) ? 0 : this.households.hashCode());
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		result = prime * result + ((this.physicalAddress == null) ? 0 : this.physicalAddress.hashCode());
		// primaryEmailAddress is fetched lazily, so hashing it can trigger a database load while
		// it is still an uninitialised proxy.
		result = prime * result + ((this.primaryEmailAddress == null) ? 0 : this.primaryEmailAddress.hashCode());
		result = prime * result + ((this.primaryPhoneNumber == null) ? 0 : this.primaryPhoneNumber.hashCode());
		result = prime * result + ((this.referralCode == null) ? 0 : this.referralCode.hashCode());
		result = prime * result + ((this.status == null) ? 0 : this.status.hashCode());
		result = prime * result + ((this.updatedTimestamp == null) ? 0 : this.updatedTimestamp.hashCode());
		result = prime * result + ((this.instruments == null) ? 0 : this.instruments.hashCode());
		return result;
	}

	/**
	 * Compares the same 24 fields as hashCode, so equal accounts hash alike. The exact class check
	 * means an argument that is a Hibernate proxy subclass never compares equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccountDbObject other = (AccountDbObject) obj;
		if (this.acceptedTermsAndConditions == null) {
			if (other.acceptedTermsAndConditions != null)
				return false;
		} else if (!this.acceptedTermsAndConditions.equals(other.acceptedTermsAndConditions))
			return false;
		if (this.acceptedTermsAndConditionsVersion == null) {
			if (other.acceptedTermsAndConditionsVersion != null)
				return false;
		} else if (!this.acceptedTermsAndConditionsVersion.equals(other.acceptedTermsAndConditionsVersion))
			return false;
		if (this.additionalEmailAddresses == null) {
			if (other.additionalEmailAddresses != null)
				return false;
		} else if (!this.additionalEmailAddresses.equals(other.additionalEmailAddresses))
			return false;
		if (this.approvedDevices == null) {
			if (other.approvedDevices != null)
				return false;
		} else if (!this.approvedDevices.equals(other.approvedDevices))
			return false;
		if (this.avatarUrl == null) {
			if (other.avatarUrl != null)
				return false;
		} else if (!this.avatarUrl.equals(other.avatarUrl))
			return false;
		// Balance equality uses only its money and timestamp, as AccountBalanceDbObject.equals
		// defines it.
		if (this.balance == null) {
			if (other.balance != null)
				return false;
		} else if (!this.balance.equals(other.balance))
			return false;
		if (this.bhBalanceClaimed == null) {
			if (other.bhBalanceClaimed != null)
				return false;
		} else if (!this.bhBalanceClaimed.equals(other.bhBalanceClaimed))
			return false;
		if (this.bhFunfundClaimed == null) {
			if (other.bhFunfundClaimed != null)
				return false;
		} else if (!this.bhFunfundClaimed.equals(other.bhFunfundClaimed))
			return false;
		if (this.bhFunfundClaimed != other.bhFunfundClaimed)
			return false;
		if (this.couponCode == null) {
			if (other.couponCode != null)
				return false;
		} else if (!this.couponCode.equals(other.couponCode))
			return false;
		if (this.createdTimestamp == null) {
			if (other.createdTimestamp != null)
				return false;
		} else if (!this.createdTimestamp.equals(other.createdTimestamp))
			return false;
		if (this.credentials == null) {
			if (other.credentials != null)
				return false;
		} else if (!this.credentials.equals(other.credentials))
			return false;
		if (this.displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!this.displayName.equals(other.displayName))
			return false;
		if (this.encryptedFirstName == null) {
			if (other.encryptedFirstName != null)
				return false;
		} else if (!this.encryptedFirstName.equals(other.encryptedFirstName))
			return false;
		if (this.encryptedLastName == null) {
			if (other.encryptedLastName != null)
				return false;
		} else if (!this.encryptedLastName.equals(other.encryptedLastName))
			return false;
		if (this.encryptedRisePayCustomerId == null) {
			if (other.encryptedRisePayCustomerId != null)
				return false;
		} else if (!this.encryptedRisePayCustomerId.equals(other.encryptedRisePayCustomerId))
			return false;
		if (this.households == null) {
			if (other.households != null)
				return false;
		} else if (!this.households.equals(other.households))
			return false;
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;
		if (this.physicalAddress == null) {
			if (other.physicalAddress != null)
				return false;
		} else if (!this.physicalAddress.equals(other.physicalAddress))
			return false;
		if (this.primaryEmailAddress == null) {
			if (other.primaryEmailAddress != null)
				return false;
		} else if (!this.primaryEmailAddress.equals(other.primaryEmailAddress))
			return false;
		if (this.primaryPhoneNumber == null) {
			if (other.primaryPhoneNumber != null)
				return false;
		} else if (!this.primaryPhoneNumber.equals(other.primaryPhoneNumber))
			return false;
		if (this.referralCode == null) {
			if (other.referralCode != null)
				return false;
		} else if (!this.referralCode.equals(other.referralCode))
			return false;
		// Enum constants are singletons, so an identity comparison is enough here.
		if (this.status != other.status)
			return false;
		if (this.updatedTimestamp == null) {
			if (other.updatedTimestamp != null)
				return false;
		} else if (!this.updatedTimestamp.equals(other.updatedTimestamp))
			return false;
		if (this.instruments == null) {
			if (other.instruments != null)
				return false;
		} else if (!this.instruments.equals(other.instruments))
			return false;
		
		return true;
	}

}
