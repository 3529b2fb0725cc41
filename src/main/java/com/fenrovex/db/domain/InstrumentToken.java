/*
 * Maps an encrypted vendor token attached to one instrument, with Envers history and the id and
 * timestamps overridden from VersionedEntity. Many tokens may point at the same instrument, and
 * each names its own vendor. The mapping sets no limit of one token per vendor or per instrument.
 * Every column is not null.
 */
package com.fenrovex.db.domain;

import com.fenrovex.domain.common.Vendor;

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

/**
 * A vendor's token for an instrument, stored encrypted.
 */
@Entity
@Audited
@Table(name = "instrument_tokens")
public class InstrumentToken extends VersionedEntity {

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	/**
	 * A required link with no cascade, so the instrument must be saved first. An instrument that
	 * still has tokens cannot lose its row without first removing them, or the foreign key fails.
	 */
	private InstrumentDbObject instrument;
	private Vendor vendor;
	private String encryptedToken;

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

	@ManyToOne
	@JoinColumn(name = "instrument_id", nullable = false)
	public InstrumentDbObject getInstrument() {
		return instrument;
	}

	public void setInstrument(InstrumentDbObject instrument) {
		this.instrument = instrument;
	}

	/**
	 * Stored by name. This can differ from the instrument's own vendor, since the mapping ties the
	 * two together in no way.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	public Vendor getVendor() {
		return vendor;
	}

	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}

	/**
	 * A large-object column holding only the encrypted token; callers encrypt before the setter
	 * and decrypt after the getter.
	 */
	@Lob
	@Column(nullable = false)
	public String getEncryptedToken() {
		return encryptedToken;
	}

	public void setEncryptedToken(String encryptedToken) {
		this.encryptedToken = encryptedToken;
	}
}
