package com.fenrovex.domain.common;

import com.fenrovex.db.domain.ChallengeDepositDbObject;
import com.fenrovex.utils.DomainDbObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A small random amount sent to a new bank account; the owner verifies the account by telling
 * the amount back.
 */
public class ChallengeDeposit {

	public enum Status {
		/** Sent to the bank account, awaiting the owner's answer. */
		SENT_BUT_UNVERIFIED,
		/** The owner gave the right amount. */
		VERIFIED,
		/** The owner gave a wrong amount; the deposit cannot be tried again. */
		VERIFICATION_FAILED
	}

	private String id;
	private Instrument instrument;
	private Money amount;
	private Status status;
	/**
	 * Starts empty so communications can be added without a null check. setVendorCommunication can
	 * still put null here.
	 */
	private List<VendorCommunication> vendorCommunication = new ArrayList<VendorCommunication>();

	public ChallengeDepositDbObject toDbo() {
		return DomainDbObjectMapper.INSTANCE.map(this, ChallengeDepositDbObject.class);
	}

	public static ChallengeDeposit fromDbo(ChallengeDepositDbObject dbObj) {
		return DomainDbObjectMapper.INSTANCE.map(dbObj, ChallengeDeposit.class);
	}

	/**
	 * Each element goes through the same mapper as fromDbo.
	 */
	public static List<ChallengeDeposit> fromDboList(List<ChallengeDepositDbObject> dbObjects) {
		return DomainDbObjectMapper.INSTANCE.mapAsList(dbObjects, ChallengeDeposit.class);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Instrument getInstrument() {
		return instrument;
	}

	public void setInstrument(Instrument instrument) {
		this.instrument = instrument;
	}

	public Money getAmount() {
		return amount;
	}

	public void setAmount(Money amount) {
		this.amount = amount;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public List<VendorCommunication> getVendorCommunication() {
		return vendorCommunication;
	}

	public void setVendorCommunication(List<VendorCommunication> vendorCommunication) {
		this.vendorCommunication = vendorCommunication;
	}

	public void addVendorCommunication(VendorCommunication communication) {
		// Recreates the list when a setter left it null, so adding never fails for lack of a list.
		// The communication itself is added as given, even when null.
		if (vendorCommunication == null) {
			vendorCommunication = new ArrayList<VendorCommunication>();
		}
		vendorCommunication.add(communication);
	}
}
