/*
 * Maps a postal address to the addresses table, with Envers keeping its revision history, a uuid2
 * id generated on insert, and an ACTIVE or DELETED status. Every column is nullable, and the
 * free-text lines, city, state, zip code and vendor id are large objects. equals and hashCode use
 * all ten fields, including the id and status. Two instances are equal only when every value
 * matches, and changing any field changes the hash.
 */
package com.fenrovex.db.domain;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * A postal address. Deleting one only marks it DELETED, so the row stays.
 */
@Entity
@Audited
@Table(name = "addresses")
public class AddressDbObject implements Serializable {

	/**
	 * Fixed serialization version for Serializable copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored by name.
	 */
	public enum Status {
		/**
		 * Stored as text, so renaming a constant breaks existing rows, while reordering them does
		 * no harm.
		 */
		ACTIVE, DELETED
	}

	private String id;
	private String name;
	private String address1;
	private String address2;
	private String poBoxOrUnit;
	private String city;
	private String state;
	private String zipCode;
	private String encryptedRisePayAddressId;
	private Status status;

	/**
	 * Null until the first save, when the uuid2 generator assigns it.
	 */
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(nullable = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A large-object column, so the text is not held to a fixed varchar length.
	 */
	@Lob
	@Column(nullable = true)
	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	@Lob
	@Column(nullable = true)
	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	@Column(nullable = true)
	public String getPoBoxOrUnit() {
		return poBoxOrUnit;
	}

	public void setPoBoxOrUnit(String poBoxOrUnit) {
		this.poBoxOrUnit = poBoxOrUnit;
	}

	@Lob
	@Column(nullable = true)
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Lob
	@Column(nullable = true)
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Lob
	@Column(nullable = true)
	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * The vendor's id for this address; cleared whenever the address lines change.
	 */
	@Lob
	@Column(nullable = true)
	public String getEncryptedRisePayAddressId() {
		return encryptedRisePayAddressId;
	}

	public void setEncryptedRisePayAddressId(String encryptedRisePayAddressId) {
		this.encryptedRisePayAddressId = encryptedRisePayAddressId;
	}

	/**
	 * Stored by constant name; nullable, so older or partial rows may have no status.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Every field is hashed, including the generated id. Don't save or change an address while it
	 * sits in a hash-based set or map, because its hash changes and lookups miss.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id, name, address1, address2, poBoxOrUnit, city, state, zipCode,
				encryptedRisePayAddressId, status);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass instead of instanceof, so an instance of any subclass never equals an
		// instance of this class.
		if (obj == null || getClass() != obj.getClass())
			return false;
		AddressDbObject other = (AddressDbObject) obj;
		// Objects.equals treats two nulls as equal, so two blank unsaved addresses compare equal.
		// Enums are compared with ==, since each constant is a single instance.
		return Objects.equals(id, other.id) && Objects.equals(name, other.name)
				&& Objects.equals(address1, other.address1) && Objects.equals(address2, other.address2)
				&& Objects.equals(poBoxOrUnit, other.poBoxOrUnit) && Objects.equals(city, other.city)
				&& Objects.equals(state, other.state) && Objects.equals(zipCode, other.zipCode)
				&& Objects.equals(encryptedRisePayAddressId, other.encryptedRisePayAddressId)
				&& status == other.status;
	}
}
