package com.fenrovex.db.domain;

import com.fenrovex.domain.common.PaymentEvent;
import com.fenrovex.domain.common.Vendor;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * One step of a payment at a vendor. The rows belong to their payment, which holds the
 * payment_id key; state and status use the domain enums, as the settlement queries compare them
 * with PaymentEvent values.
 */
@Entity
@Audited
@Table(name = "payment_events")
public class PaymentEventDbObject extends VersionedEntity {

	private String id;
	private Long createdTimestamp;
	private Long updatedTimestamp;
	private PaymentEvent.State state;
	private PaymentEvent.Status status;
	private Vendor vendor;
	private String error;
	/**
	 * Starts empty rather than null, so communications can be added to a new event directly.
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

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	public PaymentEvent.State getState() {
		return state;
	}

	public void setState(PaymentEvent.State state) {
		this.state = state;
	}

	@Enumerated(EnumType.STRING)
	@Column(nullable = false)
	public PaymentEvent.Status getStatus() {
		return status;
	}

	public void setStatus(PaymentEvent.Status status) {
		this.status = status;
	}

	/**
	 * Unlike state and status, nullable, so an event may be stored without a vendor.
	 */
	@Enumerated(EnumType.STRING)
	@Column(nullable = true)
	public Vendor getVendor() {
		return vendor;
	}

	public void setVendor(Vendor vendor) {
		this.vendor = vendor;
	}

	/**
	 * The vendor's message for a failed step, as long as the vendor makes it.
	 */
	@Lob
	@Column(nullable = true)
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Saved and deleted with the event.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "payment_event_vendor_communications",
	joinColumns = @JoinColumn(name = "payment_event_id", nullable = false),
	inverseJoinColumns = @JoinColumn(name = "vendor_communication_id", nullable = false, unique = true))
	public List<VendorCommunicationDbObject> getVendorCommunication() {
		return vendorCommunication;
	}

	public void setVendorCommunication(List<VendorCommunicationDbObject> vendorCommunication) {
		this.vendorCommunication = vendorCommunication;
	}

	/**
	 * Stamps the communications too, as they are saved through the cascade.
	 */
	@Override
	public void setCreateProperties() {
		super.setCreateProperties();
		// The setter accepts null, so an event without a list is stamped without failing.
		if (vendorCommunication != null) {
			for (VendorCommunicationDbObject communication : vendorCommunication) {
				communication.setCreateProperties();
			}
		}
	}

	/**
	 * Takes over the state, status and error of the given event where they are set and differ, and
	 * adds its communications that are not stored yet (those without an id).
	 * 
	 * @return true if anything changed
	 */
	public boolean merge(final PaymentEventDbObject other) {
		// Set values in other overwrite, and nulls never clear anything here. For example, this
		// event has error null and other has the same state, a null status and error "timeout":
		// only the error is taken, and the result is true.
		boolean changed = false;
		// Enum constants are singletons, so != compares their values.
		if (other.getState() != null && other.getState() != state) {
			state = other.getState();
			changed = true;
		}
		if (other.getStatus() != null && other.getStatus() != status) {
			status = other.getStatus();
			changed = true;
		}
		// Compares from other's side, so a null current error counts as different.
		if (other.getError() != null && !other.getError().equals(error)) {
			error = other.getError();
			changed = true;
		}
		if (other.getVendorCommunication() != null) {
			for (VendorCommunicationDbObject communication : other.getVendorCommunication()) {
				// The same object is added, not a copy. Once saved it can belong to only one
				// event, since vendor_communication_id is unique in the join table.
				if (communication.getId() == null) {
					// merge does not call this event's setCreateProperties, so each new
					// communication is stamped here before the cascade saves it.
					communication.setCreateProperties();
					// The setter may have left the list null, so it is rebuilt before adding.
					if (vendorCommunication == null) {
						vendorCommunication = new ArrayList<VendorCommunicationDbObject>();
					}
					vendorCommunication.add(communication);
					changed = true;
				}
			}
		}
		// A merge that changes nothing does not call setUpdateProperties and leaves the event as
		// it was.
		if (changed) {
			setUpdateProperties();
		}
		return changed;
	}
}
