/*
 * Maps a collected fee: an amount, its creation time and links to where it came from. Both source
 * links are nullable, and the mapping does not require exactly one of them, so the caller sets
 * whichever applies. The entity is neither audited nor versioned, and the caller supplies the
 * timestamp before save.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A fee kept by the service, taken either from a funding instance paid out to a biller or from a
 * payment. At most one row is expected per funding instance.
 */
@Entity
@Table(name = "collected_fees")
public class DotComCollectedFeesDbObject {

    private String id;
    /**
     * Has no annotation here, so how it is stored follows MoneyDbObject's own mapping.
     */
    private MoneyDbObject amount;
    /**
     * A required column with no default in this class, so a null reaching flush violates the
     * not-null constraint.
     */
    private Long createdTimestamp;
    private FundingInstanceDbObject sourceFundingInstance;
    private PaymentDbObject sourcePayment;

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MoneyDbObject getAmount() {
        return amount;
    }

    public void setAmount(MoneyDbObject amount) {
        this.amount = amount;
    }

    @Column(nullable = false)
    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    /**
     * Nullable, so a fee taken from a payment leaves it empty. Nothing cascades, so a set funding
     * instance must already be stored.
     */
    @ManyToOne
    @JoinColumn(name = "source_funding_instance_id", nullable = true)
    public FundingInstanceDbObject getSourceFundingInstance() {
        return sourceFundingInstance;
    }

    public void setSourceFundingInstance(FundingInstanceDbObject sourceFundingInstance) {
        this.sourceFundingInstance = sourceFundingInstance;
    }

    /**
     * Also nullable and not cascaded. A fee from a funding instance leaves it empty.
     */
    @ManyToOne
    @JoinColumn(name = "source_payment_id", nullable = true)
    public PaymentDbObject getSourcePayment() {
        return sourcePayment;
    }

    public void setSourcePayment(PaymentDbObject sourcePayment) {
        this.sourcePayment = sourcePayment;
    }
}
