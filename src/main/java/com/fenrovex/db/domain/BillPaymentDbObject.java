/*
 * Maps a request to pay a funding instance to the bill_payments table, holding its state and a
 * list of vendor communication records. Each row references one funding instance through the
 * required funding_instance_id. The communications are linked through a join table, and every
 * operation on the bill payment cascades to them. A newly added communication is saved along with
 * the payment. The id is a uuid2 string generated on insert, and both timestamps are required
 * columns.
 */
package com.fenrovex.db.domain;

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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A request to pay a funded funding instance out to its biller, with the vendor's replies. Its id
 * is sent to the vendor as the payment reference.
 */
@Entity
@Table(name = "bill_payments")
public class BillPaymentDbObject extends VersionedEntity {

    /**
     * Stored by name. NOT_YET_REQUESTED and FAILED_RETRY rows are retried; a REQUESTED row blocks
     * further requests for its instance.
     */
    public enum State {
        NOT_YET_REQUESTED, REQUESTED, FAILED_RETRY
    }

    private String id;
    private Long createdTimestamp;
    private Long updatedTimestamp;
    private FundingInstanceDbObject fundingInstance;
    private State state;
    /**
     * Starts empty, so addVendorCommunication works on a new object. Passing null to the setter
     * makes a later add throw NullPointerException.
     */
    private List<VendorCommunicationDbObject> vendorCommunications = new ArrayList<VendorCommunicationDbObject>();

    /**
     * Null until the first save; the generated value is the one sent as the payment reference.
     */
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
     * Not null in the mapping; a save without a created time fails.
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
     * Many-to-one, so the schema allows several bill payments for the same funding instance; only
     * the state rules limit how many are active.
     */
    @ManyToOne
    @JoinColumn(name = "funding_instance_id", nullable = false)
    public FundingInstanceDbObject getFundingInstance() {
        return fundingInstance;
    }

    public void setFundingInstance(FundingInstanceDbObject fundingInstance) {
        this.fundingInstance = fundingInstance;
    }

    /**
     * Required; a new object starts with a null state and must get one before it is saved.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Saved and deleted with the bill payment.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "bill_payment_vendor_communications",
        joinColumns = @JoinColumn(name = "bill_payment_id", nullable = false),
        inverseJoinColumns = @JoinColumn(name = "vendor_communication_id", nullable = false, unique = true))
    public List<VendorCommunicationDbObject> getVendorCommunications() {
        return vendorCommunications;
    }

    public void setVendorCommunications(List<VendorCommunicationDbObject> vendorCommunications) {
        this.vendorCommunications = vendorCommunications;
    }

    /**
     * The cascade saves the added communication with this bill payment. vendor_communication_id is
     * unique in the join table, so a communication already linked to another bill payment can't be
     * added.
     */
    public void addVendorCommunication(VendorCommunicationDbObject vendorCommunication) {
        vendorCommunications.add(vendorCommunication);
    }
}
