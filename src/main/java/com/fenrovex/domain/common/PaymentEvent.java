package com.fenrovex.domain.common;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One step of a payment at a vendor (an authorization, a capture, an ACH request...), with its
 * outcome and the vendor communications it took.
 */
public class PaymentEvent {

	/**
	 * The step of the payment that the event records.
	 */
	public enum State {
		/** Card authorization. */
		AUTH,
		/** Card settle, or the settlement of a requested ACH. */
		CAPTURE,
		/** ACH transfer requested from the vendor. */
		ACH_REQUESTED,
		/** The vendor did not accept the request. */
		REQUEST_FAILED
	}

	/**
	 * Outcome of the step; PENDING until the vendor confirms it.
	 */
	public enum Status {
		PENDING, SUCCESS, FAILURE, ERROR
	}

	private String id;
	private DateTime createdTimestamp;
	private State state;
	private Status status;
	private Vendor vendor;
	private String error;
	/**
	 * The list starts empty, but the setter or the mapper can leave it null, and
	 * addVendorCommunication recreates it in that case.
	 */
	private List<VendorCommunication> vendorCommunication = new ArrayList<VendorCommunication>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DateTime getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(DateTime createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Vendor getVendor() {
		return vendor;
	}

	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<VendorCommunication> getVendorCommunication() {
		return vendorCommunication;
	}

	/**
	 * This keeps the caller's list, not a copy, so later changes to that list show through here.
	 */
	public void setVendorCommunication(List<VendorCommunication> vendorCommunication) {
		this.vendorCommunication = vendorCommunication;
	}

	public void addVendorCommunication(VendorCommunication communication) {
		// Recreate the list when a setter or mapper left it null, so adding never fails on a null
		// list.
		if (vendorCommunication == null) {
			vendorCommunication = new ArrayList<VendorCommunication>();
		}
		vendorCommunication.add(communication);
	}

	/**
	 * Leaves out status, error and the communications, which change while the event sits in its
	 * payment's set (e.g. a requested ACH becoming SUCCESS on settlement).
	 */
	@Override
	public int hashCode() {
		// The hash uses only createdTimestamp, id, state and vendor. Equals checks all four too,
		// so two equal events always share a hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((vendor == null) ? 0 : vendor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PaymentEvent other = (PaymentEvent) obj;
		if (createdTimestamp == null) {
			if (other.createdTimestamp != null)
				return false;
		}
		else if (!createdTimestamp.equals(other.createdTimestamp))
			return false;
		// Unlike hashCode, equals also compares error, status and the communications. An event
		// that changes these stops equalling an earlier copy of itself, while its hash stays the
		// same.
		if (error == null) {
			if (other.error != null)
				return false;
		}
		else if (!error.equals(other.error))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		if (state != other.state)
			return false;
		if (status != other.status)
			return false;
		if (vendor != other.vendor)
			return false;
		if (vendorCommunication == null) {
			if (other.vendorCommunication != null)
				return false;
		}
		else if (!vendorCommunication.equals(other.vendorCommunication))
			return false;
		return true;
	}
}
