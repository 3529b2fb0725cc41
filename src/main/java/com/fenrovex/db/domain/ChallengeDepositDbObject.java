/*
 * Maps one challenge deposit row: the instrument it was sent to, the embedded amount, its
 * verification status and the vendor exchanges behind it, with Envers recording each revision. All
 * mapping annotations sit on the getters, so Hibernate reads and writes the entity through these
 * accessors, and moving one to a field would change the access type for the whole class. The id,
 * timestamp and status columns are not null, so they must be set before a flush. The uuid2
 * generator fills the id on save.
 */
package com.fenrovex.db.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * A small amount sent to a bank account instrument to verify it.
 */
@Entity
@Audited
@Table(name = "challenge_deposits")
public class ChallengeDepositDbObject extends VersionedEntity {

	/**
	 * Stored by name.
	 */
	public enum Status {
		/**
		 * Stored as the constant's name, so adding or reordering constants is harmless, but
		 * renaming one stops rows stored under the old name from loading.
		 */
		SENT_BUT_UNVERIFIED, VERIFIED, VERIFICATION_FAILED
	}

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private InstrumentDbObject instrument;
	private MoneyDbObject amount;
	/**
	 * Has no default here, and its column is not null, so a status must be chosen before save.
	 */
	private Status status;
	/**
	 * Starts as an empty list, so a new deposit can take communications without a null check; the
	 * setter can still replace it.
	 */
	private List<VendorCommunicationDbObject> vendorCommunication = new ArrayList<VendorCommunicationDbObject>();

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
	 * Many deposits may point at one instrument; nothing cascades to it, so the instrument must
	 * already be persistent when the deposit is flushed.
	 */
	@ManyToOne
	@JoinColumn(name = "instrument_id", nullable = false)
	public InstrumentDbObject getInstrument() {
		return instrument;
	}

	public void setInstrument(InstrumentDbObject instrument) {
		this.instrument = instrument;
	}

	/**
	 * The money fields become columns of challenge_deposits itself rather than a row of their own.
	 */
	@Embedded
	public MoneyDbObject getAmount() {
		return amount;
	}

	public void setAmount(MoneyDbObject amount) {
		this.amount = amount;
	}

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Saved with the deposit; the DAO stamps their create properties first.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "challenge_deposit_vendor_communications",
	joinColumns = @JoinColumn(name = "challenge_deposit_id", nullable = false),
	inverseJoinColumns = @JoinColumn(name = "vendor_communication_id", nullable = false, unique = true))
	public List<VendorCommunicationDbObject> getVendorCommunication() {
		// The unique vendor_communication_id column keeps each communication on at most one
		// deposit, and with cascade ALL, deleting the deposit deletes its communications too.
		return vendorCommunication;
	}

	public void setVendorCommunication(List<VendorCommunicationDbObject> vendorCommunication) {
		this.vendorCommunication = vendorCommunication;
	}
}
