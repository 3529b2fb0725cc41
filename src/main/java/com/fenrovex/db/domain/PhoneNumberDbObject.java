/*
 * Maps one row of the audited phone_numbers table, keeping a phone number in encrypted form
 * together with an optional type, a verification flag and the OTP request used to check it.
 * Mapping annotations sit on the getters, so Hibernate reads and writes state through these
 * accessors. The OTP request is saved and removed along with the number through the cascade, and
 * equality compares every field by value, including that request.
 */
package com.fenrovex.db.domain;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * An encrypted phone number, with the OTP request sent to verify it.
 */
@Entity
@Audited
@Table(name = "phone_numbers")
public class PhoneNumberDbObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String encryptedPhoneNumber;
	private PhoneNumberTypeDbEnum type;
	/**
	 * Nullable wrapper: null means no verification state was recorded, which is distinct from
	 * false.
	 */
	private Boolean verified;
	private OtpRequestDbObject verificationOtpRequest;

	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "encrypted_phone_number", nullable = false)
	public String getEncryptedPhoneNumber() {
		return encryptedPhoneNumber;
	}

	public void setEncryptedPhoneNumber(String encryptedPhoneNumber) {
		this.encryptedPhoneNumber = encryptedPhoneNumber;
	}

	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public PhoneNumberTypeDbEnum getType() {
		return type;
	}

	public void setType(PhoneNumberTypeDbEnum type) {
		this.type = type;
	}

	@Column(nullable = true)
	public Boolean isVerified() {
		return verified;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	/**
	 * Cascade ALL carries persist, merge, remove, refresh and detach over to the OTP request, so
	 * deleting the phone number also deletes its request row.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "verification_otp_request_id", nullable = true)
	public OtpRequestDbObject getVerificationOtpRequest() {
		return verificationOtpRequest;
	}

	public void setVerificationOtpRequest(OtpRequestDbObject verificationOtpRequest) {
		this.verificationOtpRequest = verificationOtpRequest;
	}

	@Override
	public int hashCode() {
		// Includes the OTP request, so hashing a phone number also calls that entity's hashCode.
		return Objects.hash(id, encryptedPhoneNumber, type, verified, verificationOtpRequest);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		PhoneNumberDbObject other = (PhoneNumberDbObject) obj;
		return Objects.equals(id, other.id) && Objects.equals(encryptedPhoneNumber, other.encryptedPhoneNumber)
				&& type == other.type && Objects.equals(verified, other.verified)
				&& Objects.equals(verificationOtpRequest, other.verificationOtpRequest);
	}
}
