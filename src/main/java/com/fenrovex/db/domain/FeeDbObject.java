package com.fenrovex.db.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The fee charged on a bill for a payment type, one row per payment type and currency.
 */
@Entity
@Table(name = "fees")
public class FeeDbObject {

    private String id;
    private PaymentTypeDbEnum paymentType;
    /**
     * Unannotated but of an embeddable type, so its columns are stored in the fees row.
     */
    private MoneyDbObject amountInMicros;

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stored by name and nullable. The one-row-per-type-and-currency rule is not a database
     * constraint here.
     */
    @Enumerated(EnumType.STRING)
    public PaymentTypeDbEnum getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentTypeDbEnum paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * The fee with its currency; queries filter on amountInMicros.currency.
     */
    public MoneyDbObject getAmountInMicros() {
        return amountInMicros;
    }

    public void setAmountInMicros(MoneyDbObject amountInMicros) {
        this.amountInMicros = amountInMicros;
    }
}
