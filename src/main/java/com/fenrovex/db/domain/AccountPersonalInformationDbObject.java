/*
 * Audited JPA entity holding one account's personal details: birth month, day and year and legal
 * first and last names, all kept as already-encrypted strings, plus created and updated
 * timestamps. The row's primary key is the owning account itself, through a one-to-one join on
 * account_id, so the inherited id accessors throw instead of mapping a separate id. The mapping
 * annotations sit on the getters, so JPA reads and writes state through these accessors. equals
 * and hashCode compare every field by value, and compare the account through its own equals.
 */
package com.fenrovex.db.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.envers.Audited;

@Entity
@Audited
@Table(name = "account_personal_information")
public class AccountPersonalInformationDbObject extends VersionedEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Owning account; it doubles as this row's primary key, so it must be set before the entity is
	 * persisted.
	 */
	private AccountDbObject account;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	/**
	 * The birth date parts and legal names are stored exactly as given; this entity neither
	 * encrypts nor decrypts them.
	 */
	private String encryptedBirthMonth;
	private String encryptedBirthDay;
	private String encryptedBirthYear;
	private String encryptedLegalFirstName;
	private String encryptedLegalLastName;

	
	/**
	 * Marked transient so JPA does not map it. Any caller reading the inherited id on this type
	 * gets an UnsupportedOperationException, so the row is identified through getAccount instead.
	 */
	@Override @Transient
	public String getId() {throw new UnsupportedOperationException("FK is PK.");}
	@Override @Transient
	public void setId(String id) {throw new UnsupportedOperationException("FK is PK.");}

	@Override
	@Column(nullable = false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}
	@Override
	@Column(nullable = false)
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	@Id
	@OneToOne 
	@JoinColumn(name = "account_id", unique = true, nullable = false )
	/**
	 * We use the account row id as the primary key for this table, instead of having a separate id.
	 */
	public AccountDbObject getAccount() {
		return account;
	}
	public void setAccount(AccountDbObject account) {
		this.account = account;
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
	 * Each birth date part is a non-null large-object column, so all three must be set before
	 * insert.
	 */
	@Lob
	@Column(nullable = false)
	public String getEncryptedBirthMonth() {
		return encryptedBirthMonth;
	}
	public void setEncryptedBirthMonth(String encryptedBirthMonth) {
		this.encryptedBirthMonth = encryptedBirthMonth;
	}

	@Lob
	@Column(nullable = false)
	public String getEncryptedBirthDay() {
		return encryptedBirthDay;
	}
	public void setEncryptedBirthDay(String encryptedBirthDay) {
		this.encryptedBirthDay = encryptedBirthDay;
	}
	
	@Lob
	@Column(nullable = false)
	public String getEncryptedBirthYear() {
		return encryptedBirthYear;
	}
	public void setEncryptedBirthYear(String encryptedBirthYear) {
		this.encryptedBirthYear = encryptedBirthYear;
	}
	
	/**
	 * The legal names carry no column annotation, so they map with default column settings and may
	 * be null.
	 */
	public String getEncryptedLegalFirstName() {
		return encryptedLegalFirstName;
	}
	public void setEncryptedLegalFirstName(String encryptedLegalFirstName) {
		this.encryptedLegalFirstName = encryptedLegalFirstName;
	}
	public String getEncryptedLegalLastName() {
		return encryptedLegalLastName;
	}
	public void setEncryptedLegalLastName(String encryptedLegalLastName) {
		this.encryptedLegalLastName = encryptedLegalLastName;
	}
	/**
	 * Mixes all eight fields with multiplier 31 and counts null as 0, so equal objects hash
	 * equally. Because the timestamps and encrypted values are included, changing any of them
	 * changes the hash, so an instance should not be mutated while it sits in a hash-based
	 * collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((account == null) ? 0 : account.hashCode());
		result = prime * result
				+ ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
		result = prime
				* result
				+ ((encryptedBirthDay == null) ? 0 : encryptedBirthDay
						.hashCode());
		result = prime
				* result
				+ ((encryptedBirthMonth == null) ? 0 : encryptedBirthMonth
						.hashCode());
		result = prime
				* result
				+ ((encryptedBirthYear == null) ? 0 : encryptedBirthYear
						.hashCode());
		result = prime
				* result
				+ ((encryptedLegalFirstName == null) ? 0
						: encryptedLegalFirstName.hashCode());
		result = prime
				* result
				+ ((encryptedLegalLastName == null) ? 0
						: encryptedLegalLastName.hashCode());
		result = prime
				* result
				+ ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
		return result;
	}
	/**
	 * Requires the exact same runtime class, then compares the fields one by one with the same
	 * null-safe rule: both null counts as equal, and one null counts as different.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccountPersonalInformationDbObject other = (AccountPersonalInformationDbObject) obj;
		if (account == null) {
			if (other.account != null)
				return false;
		} else if (!account.equals(other.account))
			return false;
		if (createdTimestamp == null) {
			if (other.createdTimestamp != null)
				return false;
		} else if (!createdTimestamp.equals(other.createdTimestamp))
			return false;
		if (encryptedBirthDay == null) {
			if (other.encryptedBirthDay != null)
				return false;
		} else if (!encryptedBirthDay.equals(other.encryptedBirthDay))
			return false;
		if (encryptedBirthMonth == null) {
			if (other.encryptedBirthMonth != null)
				return false;
		} else if (!encryptedBirthMonth.equals(other.encryptedBirthMonth))
			return false;
		if (encryptedBirthYear == null) {
			if (other.encryptedBirthYear != null)
				return false;
		} else if (!encryptedBirthYear.equals(other.encryptedBirthYear))
			return false;
		if (encryptedLegalFirstName == null) {
			if (other.encryptedLegalFirstName != null)
				return false;
		} else if (!encryptedLegalFirstName
				.equals(other.encryptedLegalFirstName))
			return false;
		if (encryptedLegalLastName == null) {
			if (other.encryptedLegalLastName != null)
				return false;
		} else if (!encryptedLegalLastName.equals(other.encryptedLegalLastName))
			return false;
		if (updatedTimestamp == null) {
			if (other.updatedTimestamp != null)
				return false;
		} else if (!updatedTimestamp.equals(other.updatedTimestamp))
			return false;
		return true;
	}
	
}
