package com.fenrovex.db.domain;

import com.fenrovex.domain.common.SplitRuleStatusEnum;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * Persistent split rule: the share of one member (an account, or an invitation until the invitee
 * signs up) in a funding plan or funding instance. The plan and instance own their rules through
 * join tables.
 */
@Entity
@Table(name = "split_rules")
@Audited
public class SplitRuleDbObject {

    private String id;
    /**
     * A member is either an account or, before the invitee signs up, an invitation; both columns
     * accept null.
     */
    private AccountDbObject account;
    private InvitationDbObject invitation;
    private InstrumentDbObject instrument;
    private MoneyDbObject amount;
    private Double percentage;
    private Boolean autoFund;
    private SplitRuleStatusEnum status;

    /**
     * A new rule with the same member, instrument, amount, percentage, auto-fund setting and status
     * but no id, so saving it adds a row. The amount is copied, the related entities are shared.
     */
    public SplitRuleDbObject copy() {
        // The id stays null, so the uuid2 generator gives the copy its own id on save.
        SplitRuleDbObject copy = new SplitRuleDbObject();
        // These references are shared: saving the copy cascades to the same invitation object, not
        // to a new one.
        copy.setAccount(account);
        copy.setInvitation(invitation);
        copy.setInstrument(instrument);
        // A rule without an amount has none in the copy either.
        if (amount != null) {
            // A new instance, so later changes to one rule's amount do not show in the other. The
            // micros and currency are copied as they are.
            copy.setAmount(new MoneyDbObject(amount.getAmountAsMicros(), amount.getCurrency()));
        }
        copy.setPercentage(percentage);
        copy.setAutoFund(autoFund);
        copy.setStatus(status);
        return copy;
    }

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
     * Not cascaded, so the account must already be persisted.
     */
    @ManyToOne
    @JoinColumn(name = "account_id", nullable = true)
    public AccountDbObject getAccount() {
        return account;
    }

    public void setAccount(AccountDbObject account) {
        this.account = account;
    }

    /**
     * Cascade ALL saves a new invitation together with the rule.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "invitation_id", nullable = true)
    public InvitationDbObject getInvitation() {
        return invitation;
    }

    public void setInvitation(InvitationDbObject invitation) {
        this.invitation = invitation;
    }

    /**
     * The instrument the member pays this rule with; null means the member's default instrument.
     */
    @ManyToOne
    @JoinColumn(name = "instrument_id", nullable = true)
    public InstrumentDbObject getInstrument() {
        return instrument;
    }

    public void setInstrument(InstrumentDbObject instrument) {
        this.instrument = instrument;
    }

    public MoneyDbObject getAmount() {
        return amount;
    }

    public void setAmount(MoneyDbObject amount) {
        this.amount = amount;
    }

    /**
     * Share of the bill in percent, e.g. 50.0 for half.
     */
    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    /**
     * Boxed, so null is possible and differs from false.
     */
    public Boolean getAutoFund() {
        return autoFund;
    }

    public void setAutoFund(Boolean autoFund) {
        this.autoFund = autoFund;
    }

    /**
     * Stored by constant name; renaming a constant leaves old rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    public SplitRuleStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SplitRuleStatusEnum status) {
        this.status = status;
    }
}
