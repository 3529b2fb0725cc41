/*
 * Maps the audited vendor_communications table: one row records a request to a vendor and its
 * response, with the endpoint, vendor reference number, request time and an outcome flag. The id
 * and timestamp accessors override VersionedEntity's and add the mapping. Apart from the id, the
 * timestamps and the outcome flag, every column is nullable, so a request can be saved before its
 * response is filled in.
 */
package com.fenrovex.db.domain;

import com.fenrovex.domain.common.Vendor;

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
 * One logged exchange with a vendor. The owners (payment events, challenge deposits, bill
 * payments) link to it through their own join tables. Every text column holds an encrypted value.
 */
@Entity
@Audited
@Table(name = "vendor_communications")
public class VendorCommunicationDbObject extends VersionedEntity {

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private Vendor vendor;
	private String encryptedRawRequest;
	private String encryptedRawResponse;
	private String encryptedVendorEndpoint;
	private String encryptedVendorReferenceNumber;
	/**
	 * Kept apart from createdTimestamp: this is the time of the request itself, and it may be
	 * null.
	 */
	private Long requestTimestamp;
	/**
	 * Primitive boolean: it starts false, so a row saved without calling setWasSuccessful records
	 * an unsuccessful exchange.
	 */
	private boolean wasSuccessful;

	@Override
	@Id
	@GeneratedValue(generator = "uuid2")
	@GenericGenerator(name = "uuid2", strategy = "uuid2")
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Not-null: set the created and updated timestamps before saving.
	 */
	@Override
	@Column(nullable = false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	@Override
	public void setCreatedTimestamp(Long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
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
	 * Stored by constant name; null when no vendor is recorded.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public Vendor getVendor() {
		return vendor;
	}

	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}

	@Lob
	@Column(nullable = true)
	public String getEncryptedRawRequest() {
		return encryptedRawRequest;
	}

	public void setEncryptedRawRequest(String encryptedRawRequest) {
		this.encryptedRawRequest = encryptedRawRequest;
	}

	@Lob
	@Column(nullable = true)
	public String getEncryptedRawResponse() {
		return encryptedRawResponse;
	}

	public void setEncryptedRawResponse(String encryptedRawResponse) {
		this.encryptedRawResponse = encryptedRawResponse;
	}

	/**
	 * The endpoint and reference number are large-object columns too.
	 */
	@Lob
	@Column(nullable = true)
	public String getEncryptedVendorEndpoint() {
		return encryptedVendorEndpoint;
	}

	public void setEncryptedVendorEndpoint(String encryptedVendorEndpoint) {
		this.encryptedVendorEndpoint = encryptedVendorEndpoint;
	}

	@Lob
	@Column(nullable = true)
	public String getEncryptedVendorReferenceNumber() {
		return encryptedVendorReferenceNumber;
	}

	public void setEncryptedVendorReferenceNumber(String encryptedVendorReferenceNumber) {
		this.encryptedVendorReferenceNumber = encryptedVendorReferenceNumber;
	}

	@Column(nullable = true)
	public Long getRequestTimestamp() {
		return requestTimestamp;
	}

	public void setRequestTimestamp(Long requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}

	/**
	 * Whether the vendor's response was properly interpreted.
	 */
	@Column(nullable = false)
	public boolean getWasSuccessful() {
		return wasSuccessful;
	}

	public void setWasSuccessful(boolean wasSuccessful) {
		this.wasSuccessful = wasSuccessful;
	}
}
