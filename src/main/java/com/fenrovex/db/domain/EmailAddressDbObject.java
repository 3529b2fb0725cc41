/*
 * Stores an encrypted email address as an audited entity, with an optional one-to-one OTP
 * verification saved along with it, and reconciles stored addresses against requested ones.
 * mergeEmailAddresses pairs entries by encrypted address and calls mergeWith on each pair. It
 * creates requests that have no match and drops stored entries that are absent from the requests.
 * mergeWith updates the address and the verification and sets update properties only when
 * something changed.
 */
package com.fenrovex.db.domain;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

@Entity
@Audited
@Table(name = "email_addresses")
public class EmailAddressDbObject extends VersionedEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	/**
	 * Unique and required column, and the key on which mergeEmailAddresses matches stored entries
	 * to requests.
	 */
	private String encryptedEmailAddress;
	private OtpRequestDbObject otpVerification;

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
	@Column(name = "created_timestamp", nullable = false)
	public Long getCreatedTimestamp() {
		return createdTimestamp;
	}

	/**
	 * The first non-null value wins, so any later call, for example with a newer time during a
	 * merge, leaves the stored value unchanged. A null argument while the field is still unset
	 * keeps it null.
	 */
	@Override
	public void setCreatedTimestamp(Long createTimestamp) {
		// if created value is not null then don't change the value
		if (this.createdTimestamp == null) {
			this.createdTimestamp = createTimestamp;
		}
	}

	@Override
	@Column(name = "updated_timestamp", nullable = false)
	public Long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	@Override
	public void setUpdatedTimestamp(Long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	@Column(name = "email_address", unique = true, nullable = false)
	public String getEncryptedEmailAddress() {
		return encryptedEmailAddress;
	}

	public void setEncryptedEmailAddress(String emailAddress) {
		this.encryptedEmailAddress = emailAddress;
	}

	/**
	 * Cascades every operation, so the verification is saved, merged and deleted together with its
	 * address.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "otp_verification_id")
	public OtpRequestDbObject getOtpVerification() {
		return otpVerification;
	}

	public void setOtpVerification(OtpRequestDbObject otpVerification) {
		this.otpVerification = otpVerification;
	}

	/**
	 * Runs the inherited creation step and then applies it to the nested verification, if there is
	 * one.
	 */
	@Override
	public void setCreateProperties() {
		super.setCreateProperties();

		if (this.otpVerification != null) {
			otpVerification.setCreateProperties();
		}
	}

	/**
	 * Needs a non-null local address, because it calls equals on it first. Cases: a local
	 * verification with an id and a requested one without an id is replaced by the requested
	 * object; when both have ids or neither does, the work goes to the verification's own
	 * mergeWith; a request without a verification keeps the local one. Returns whether anything
	 * changed.
	 */
	public boolean mergeWith(EmailAddressDbObject other) {
		boolean changed = false;

		if (!encryptedEmailAddress.equals(other.getEncryptedEmailAddress())) {
			encryptedEmailAddress = other.getEncryptedEmailAddress();
			changed = true;
		}

		// Adopting another verification when none existed sets changed, so this case alone
		// refreshes the update properties.
		if (otpVerification == null && other.getOtpVerification() != null) {
			otpVerification = other.otpVerification;
			changed = true;
		} else if (otpVerification != null && other.getOtpVerification() != null) {
			// This checks the other verification's id before replacing
			// the whole verification instead of merging into it.
			if (!Strings.isNullOrEmpty(otpVerification.getId()) && Strings.isNullOrEmpty(other.getOtpVerification().getId())) {
				changed = true;
				otpVerification = other.getOtpVerification();
			} else {
				changed |= otpVerification.mergeWith(other.otpVerification);
			}
		}

		if (changed) {
			setUpdateProperties();
		}

		return changed;

	}

	/**
	 * Both lists must be non-null and origs must be mutable. Example: origs [A, B] and requests
	 * [B, C] give B merged, C created and appended, and A removed, leaving [B, C] and returning
	 * true. A request whose address is null or empty is appended in the first pass and removed
	 * again in the second, which still counts as a change.
	 */
	public static boolean mergeEmailAddresses	(
										List<EmailAddressDbObject> origs,
										List<EmailAddressDbObject> requests)
	{
		boolean changed = false;

		for (EmailAddressDbObject req : requests) {
			boolean found = false;
			for (EmailAddressDbObject orig : origs) {
				if(!Strings.isNullOrEmpty(orig.getEncryptedEmailAddress())
						&& orig.getEncryptedEmailAddress().equals(req.getEncryptedEmailAddress())) {
					found = true;
					changed |= orig.mergeWith(req);
				}
			}
			if (!found) {
				req.setCreateProperties();
				origs.add(req);
				changed = true;
			}
		}

		// remove diff email address in origs
		List<EmailAddressDbObject> newOrig = new ArrayList<EmailAddressDbObject>();

		// Requests appended in the first pass match themselves here if their address is non-empty,
		// so they survive the pruning.
		for (EmailAddressDbObject orig : origs) {
			boolean found = false;
			for (EmailAddressDbObject req : requests) {
				if (!Strings.isNullOrEmpty(req.getEncryptedEmailAddress())
				&& req.getEncryptedEmailAddress().equals(orig.getEncryptedEmailAddress())) {
					newOrig.add(orig);
					found= true;
				}
			}
			if (!found) {
				changed = true;
			}
		}
		// retainAll tests membership with equals, so it keeps the same objects that were collected
		// in newOrig; an entry added there twice does no harm.
		origs.retainAll(newOrig);

		return changed;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
		result = prime * result + ((encryptedEmailAddress == null) ? 0 : encryptedEmailAddress.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((otpVerification == null) ? 0 : otpVerification.hashCode());
		result = prime * result + ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
		return result;
	}

	/**
	 * Leaves createdTimestamp out, so two copies that differ only in creation time compare as
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmailAddressDbObject other = (EmailAddressDbObject) obj;
		if (encryptedEmailAddress == null) {
			if (other.encryptedEmailAddress != null)
				return false;
		} else if (!encryptedEmailAddress.equals(other.encryptedEmailAddress))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (otpVerification == null) {
			if (other.otpVerification != null)
				return false;
		} else if (!otpVerification.equals(other.otpVerification))
			return false;
		if (updatedTimestamp == null) {
			if (other.updatedTimestamp != null)
				return false;
		} else if (!updatedTimestamp.equals(other.updatedTimestamp))
			return false;
		return true;
	}


}
