/*
 * Maps one payment row and its audited history onto a JPA entity whose getters carry the mappings,
 * so the persistence provider reads and writes it through these accessors. Beyond amount, status
 * and timestamps, a payment links to its owning account, to a pay-to side and a source side
 * (accounts, instruments, invitations, split rules, other payments) and to a set of payment events
 * it owns. Incoming events are folded in through addOrMergePaymentEvent(s), setCreateProperties
 * stamps the payment and its events, and the two create...Transaction methods derive ledger
 * entries from the amount. The id, createdTimestamp and parentfundingPayment setters are
 * write-once, while hashCode and equals compare every instance field, the receiving payment by id
 * only.
 */
package com.fenrovex.db.domain;

import com.fenrovex.domain.common.Payment;
import com.fenrovex.utils.DateTimeUtil;
import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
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
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "payments")
@Audited
public class PaymentDbObject extends VersionedEntity {

    /**
     * Used only to report an incoming event id that matches no stored event.
     */
    private static final Logger LOG = LoggerFactory
            .getLogger(PaymentDbObject.class);

    /**
     * A UUID string filled in on persist; setId keeps it fixed once set.
     */
    private String id;

    /**
     * Milliseconds read from DateTimeUtil.nowUtc() in setCreateProperties; the setter is
     * write-once, but setCreateProperties writes the field directly.
     */
    private Long createdTimestamp;

    private Long updatedTimestamp;

    private Long payOnTimestamp;

    private Status status;

    private MoneyDbObject amount;

    /**
     * Starts empty rather than null, so merging events into a new payment and setCreateProperties
     * can iterate without a null check.
     */
    private Set<PaymentEventDbObject> paymentEvents = new HashSet<PaymentEventDbObject>();

    /**
     * The field spelling differs from the accessor pair; under property access the mapped property
     * takes the getter's name, so queries use parentFundingPayment.
     */
    private PaymentDbObject parentfundingPayment;

    private AccountDbObject owningAccount;

    private AccountDbObject payToDotComAccount;

    private InstrumentDbObject payToInstrument;

    private String payToName;
    
    private AddressDbObject payToAddress;

    private String payToMemoLine;

    private FundingInstanceDbObject payToFundingInstance;

    private SplitRuleDbObject payToSplitRule;

    private InvitationDbObject payToInvitation;

    private FundingPlanDbObject payToFundingPlan;

    /**
     * The receiving payment this one feeds, linked through the source_payments join table;
     * hashCode and equals look only at its id.
     */
    private PaymentDbObject payToPayment;

    private AccountDbObject sourceDotComAccount;

    private InstrumentDbObject sourceInstrument;

    private InvitationDbObject sourceInvitation;

    private SplitRuleDbObject sourceSplitRule;

    private PaymentDbObject sourcePayment;

    /**
     * Inverse of payToPayment: the payments whose payToPayment is this one. It has no initializer,
     * so it stays null until set or loaded.
     */
    private List<PaymentDbObject> sourcePayments;

    private ApprovalStatus sourceBHAccountApprovalStatus;

    private Long sourceBHAccountApprovalTimestamp;

    private ApprovalStatus payToBHAccountApprovalStatus;

    private Long payToBHAccountApprovalStatusTimestamp;

    private CouponDbObject coupon;

    private Boolean recurrMonthly;

    private String failureReason;

    private String encryptedVendorQueryEndpoint;

    private MoneyDbObject fee;

    private String imageUrl;

    private NotificationDBO notification;

    private Payment.Type paymentType;

    private Payment.Generator paymentGenerator;

    /**
     * JPA needs a no-argument constructor to build instances for loaded rows.
     */
    public PaymentDbObject() {
    }

    /**
     * Copies references, not contents, so the copy shares the amount, fee and paymentEvents set
     * objects with the given payment, and an event added to one shows in the other. Fields not
     * assigned here keep their defaults.
     */
    public PaymentDbObject(final PaymentDbObject payment) {

        // Direct field writes skip the write-once guards of setId, setCreatedTimestamp and
        // setParentFundingPayment.
        this.id = payment.id;
        this.createdTimestamp = payment.createdTimestamp;
        this.updatedTimestamp = payment.updatedTimestamp;

        this.payOnTimestamp = payment.payOnTimestamp;

        this.status = payment.status;

        this.amount = payment.amount;

        this.paymentEvents = payment.paymentEvents;

        this.parentfundingPayment = payment.parentfundingPayment;

        this.owningAccount = payment.owningAccount;

        this.payToDotComAccount = payment.payToDotComAccount;
        this.payToInstrument = payment.payToInstrument;
        this.payToName = payment.payToName;

        this.payToFundingInstance = payment.payToFundingInstance;

        this.payToSplitRule = payment.payToSplitRule;

        this.payToInvitation = payment.payToInvitation;

        this.sourceBHAccountApprovalStatus = payment.sourceBHAccountApprovalStatus;

        this.sourceBHAccountApprovalTimestamp = payment.sourceBHAccountApprovalTimestamp;

        this.payToBHAccountApprovalStatus = payment.payToBHAccountApprovalStatus;

        this.payToBHAccountApprovalStatusTimestamp = payment.payToBHAccountApprovalStatusTimestamp;

        this.recurrMonthly = payment.recurrMonthly;

        this.fee = payment.fee;

        this.sourceSplitRule = payment.sourceSplitRule;
    }

    /**
     * Stored by constant name (see the STRING mappings on the approval getters), so reordering
     * constants is harmless, but rows holding a renamed constant's old name would no longer map.
     */
    public enum ApprovalStatus {
        PENDING, APPROVED, DECLINED, EXPIRED;
    }

    /**
     * Stored by name in the not-null status column, so the same renaming rule applies. Nothing
     * here enforces an order of transitions; setStatus accepts any value.
     */
    public enum Status {
        REQUESTED, INITIATED, PENDING, IN_PROGRESS, CHARGED, COMPLETED, SETTLED, CANCELED, REFUNDED, FAILED
    }

    /**
     * The uuid2 generator fills the id with a UUID string when the entity is first persisted.
     */
    @Override
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    /**
     * Write-once: once id is non-null, later calls are ignored, null included. The provider writes
     * through this setter on load, and a fresh instance still accepts the stored id. Example:
     * setId("a") then setId("b") leaves "a".
     */
    @Override
    public void setId(String source) {
        if (null == this.id) {
            this.id = source;
        }
    }

    @Override
    @Column(nullable = false, name = "created_timestamp")
    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    /**
     * Same write-once rule as setId; setCreateProperties is the way to restamp, since it writes
     * the field directly.
     */
    @Override
    public void setCreatedTimestamp(Long createdTimestamp) {
        if (null == this.createdTimestamp) {
            this.createdTimestamp = createdTimestamp;
        }
    }

    @Override
    @Column(name = "updated_timestamp")
    public Long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    /**
     * Unlike the created stamp, this one can be overwritten at any time.
     */
    @Override
    public void setUpdatedTimestamp(Long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    /**
     * Stored by constant name in a column declared not null.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false)
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Embedded under MoneyDbObject's own column names. Both create...Transaction methods read it
     * without a null check, so either needs an amount set.
     */
    @Embedded
    @JoinColumn(nullable = false)
    public MoneyDbObject getAmount() {
        return amount;
    }

    public void setAmount(MoneyDbObject amount) {
        this.amount = amount;
    }

    @OneToOne
    @JoinColumn(name = "parent_funding_payment_id", nullable = true)
    public PaymentDbObject getParentFundingPayment() {
        return this.parentfundingPayment;
    }

    /**
     * Write-once like setId: the first non-null value sticks, and a null argument while unset
     * leaves it open for a later call.
     */
    public void setParentFundingPayment(final PaymentDbObject fundingPayment) {
        if (this.parentfundingPayment == null) {
            this.parentfundingPayment = fundingPayment;
        }
    }

    /**
     * Unidirectional one-to-many: the payment_id foreign key lives on the event rows, and cascade
     * ALL means persisting, merging or removing the payment does the same to its events.
     */
    @OneToMany(cascade = { CascadeType.ALL })
    @JoinColumn(name = "payment_id", unique = false, nullable = false)
    public Set<PaymentEventDbObject> getPaymentEvents() {
        return paymentEvents;
    }

    /**
     * Adds or merges each of the given payment events into this payment.
     * 
     * @param paymentEvents
     *            for this payment
     * @return true if a payment event was added or updated
     */
    public boolean addOrMergePaymentEvents(
            final Set<PaymentEventDbObject> paymentEvents) {
        // Every event in the argument is processed, even after one has reported a change, and the
        // result is true if at least one did. Example: per-event results false, true, false give
        // true. An empty set returns false; a null set throws when the loop starts.
        boolean changed = false;
        for (PaymentEventDbObject paymentEvent : paymentEvents) {
            boolean updated = addOrMergePaymentEvent(paymentEvent);
            // Works as changed |= updated: once true it stays true.
            if (updated && !changed) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Merges an event with a known id into the matching existing event, or
     * adds an event without an id as a new one.
     * 
     * @return true if a payment event was added or updated
     */
    public boolean addOrMergePaymentEvent(
            final PaymentEventDbObject paymentEvent) {
        boolean found = false;
        boolean changed = false;
        // Only a non-null, non-empty id is looked up; a null or empty id sends the event down the
        // new-event branch.
        if (null != paymentEvent.getId()
                && !Strings.isNullOrEmpty(paymentEvent.getId())) {
            // The loop does not stop at the first match: if several stored events share the id,
            // each merges the incoming event, and changed records whether any merge reported a
            // change.
            for (PaymentEventDbObject event : this.paymentEvents) {
                if (null != event.getId()
                        && event.getId().equals(paymentEvent.getId())) {
                    boolean merged = event.merge(paymentEvent);
                    if (merged) {
                        changed = true;
                    }
                    found = true;
                }
            }
            // An unknown id is logged and the event is dropped, not added, so the method returns
            // false for it.
            if (!found) {
                LOG.error("Could not find the payment_event with the id "
                        + paymentEvent.getId() + " for payment ID " + this.id);
            }
        } else {
            // A new event gets its own creation stamps before joining the set. changed is reported
            // true whatever Set.add returns, for example when an equal event is already present.
            paymentEvent.setCreateProperties();
            this.paymentEvents.add(paymentEvent);
            changed = true;
        }
        return changed;
    }

    /**
     * Replaces the set with the caller's own instance and bypasses the merge logic. After a null
     * here, setCreateProperties and addOrMergePaymentEvent(s) throw when they iterate.
     */
    public void setPaymentEvents(final Set<PaymentEventDbObject> paymentEvents) {
        this.paymentEvents = paymentEvents;
    }

    /**
     * Required many-to-one; createPayToPaymentAccountTransaction posts its entry against this
     * account.
     */
    @ManyToOne
    @JoinColumn(nullable = false, name = "owning_account_id")
    public AccountDbObject getOwningAccount() {
        return owningAccount;
    }

    public void setOwningAccount(AccountDbObject owningAccount) {
        this.owningAccount = owningAccount;
    }

    @ManyToOne
    @JoinColumn(nullable = true, name = "pay_to_funding_instance_id")
    public FundingInstanceDbObject getPayToFundingInstance() {
        return payToFundingInstance;
    }

    public void setPayToFundingInstance(
            FundingInstanceDbObject payToFundingInstance) {
        this.payToFundingInstance = payToFundingInstance;
    }

    @ManyToOne
    @JoinColumn(nullable = true, name = "pay_to_split_rule_id")
    public SplitRuleDbObject getPayToSplitRule() {
        return payToSplitRule;
    }

    public void setPayToSplitRule(SplitRuleDbObject splitRule) {
        this.payToSplitRule = splitRule;
    }

    /**
     * Property and column names differ: JPQL queries use payToDotComAccount, while SQL uses the
     * join column named here.
     */
    @ManyToOne
    @JoinColumn(nullable = true, name = "pay_to_bill_hero_account_id")
    public AccountDbObject getPayToDotComAccount() {
        return payToDotComAccount;
    }

    public void setPayToDotComAccount(AccountDbObject payToDotComAccount) {
        this.payToDotComAccount = payToDotComAccount;
    }

    @ManyToOne
    @JoinColumn(nullable = true, name = "pay_to_instrument_id")
    public InstrumentDbObject getPayToInstrument() {
        return payToInstrument;
    }

    public void setPayToInstrument(InstrumentDbObject payToInstrument) {
        this.payToInstrument = payToInstrument;
    }

    @Column(name = "pay_to_name", nullable = true)
    public String getPayToName() {
        return payToName;
    }

    public void setPayToName(String payToName) {
        this.payToName = payToName;
    }
    
    @ManyToOne
    @JoinColumn(nullable = true, name = "pay_to_address_id")
    public AddressDbObject getPayToAddress() {
		return payToAddress;
	}

	public void setPayToAddress(AddressDbObject payToAddress) {
		this.payToAddress = payToAddress;
	}

    @Column(name = "pay_to_memo_line", nullable = true)
    public String getPayToMemoLine() {
        return payToMemoLine;
    }

    public void setPayToMemoLine(String payToMemoLine) {
        this.payToMemoLine = payToMemoLine;
    }

    /**
     * Cascade ALL on a many-to-one: persisting, merging or removing this payment applies the same
     * operation to its invitation.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(nullable = true, name = "pay_to_invitation_id")
    public InvitationDbObject getPayToInvitation() {
        return payToInvitation;
    }

    public void setPayToInvitation(InvitationDbObject payToInvitation) {
        this.payToInvitation = payToInvitation;
    }

    @ManyToOne
    @JoinColumn(nullable = true, name = "pay_to_funding_plan_id")
    public FundingPlanDbObject getPayToFundingPlan() {
        return payToFundingPlan;
    }

    public void setPayToFundingPlan(FundingPlanDbObject payToFundingPlan) {
        this.payToFundingPlan = payToFundingPlan;
    }

    @ManyToOne
    @JoinColumn(nullable = true, name = "source_bill_hero_account_id")
    public AccountDbObject getSourceDotComAccount() {
        return sourceDotComAccount;
    }

    public void setSourceDotComAccount(AccountDbObject sourceDotComAccount) {
        this.sourceDotComAccount = sourceDotComAccount;
    }

    @ManyToOne
    @JoinColumn(nullable = true, name = "source_instrument_id")
    public InstrumentDbObject getSourceInstrument() {
        return sourceInstrument;
    }

    public void setSourceInstrument(InstrumentDbObject sourceInstrument) {
        this.sourceInstrument = sourceInstrument;
    }

    @ManyToOne
    @JoinColumn(nullable = true, name = "source_split_rule_id")
    public SplitRuleDbObject getSourceSplitRule() {
        return sourceSplitRule;
    }

    public void setSourceSplitRule(SplitRuleDbObject sourceSplitRule) {
        this.sourceSplitRule = sourceSplitRule;
    }

    /**
     * Same cascade behaviour as payToInvitation.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(nullable = true, name = "source_invitation_id")
    public InvitationDbObject getSourceInvitation() {
        return sourceInvitation;
    }

    public void setSourceInvitation(InvitationDbObject sourceInvitation) {
        this.sourceInvitation = sourceInvitation;
    }

    /**
     * A plain foreign key to another payment, separate from the payToPayment join-table link and
     * its sourcePayments inverse.
     */
    @ManyToOne
    @JoinColumn(name = "source_payment_id")
    public PaymentDbObject getSourcePayment() {
        return sourcePayment;
    }

    public void setSourcePayment(PaymentDbObject sourcePayment) {
        this.sourcePayment = sourcePayment;
    }

    /**
     * Inverse side: the provider fills this from the source_payments join table and does not write
     * changes made only to this list. To link payments, set payToPayment on each source payment.
     */
    @OneToMany(mappedBy = "payToPayment")
    public List<PaymentDbObject> getSourcePayments() {
        return sourcePayments;
    }

    public void setSourcePayments(List<PaymentDbObject> sourcePayments) {
        this.sourcePayments = sourcePayments;
    }

    /**
     * Owning side of the link. The unique source_payment_id column lets a payment appear at most
     * once as a source, so it feeds at most one receiving payment, while one receiving payment can
     * collect many sources.
     */
    @ManyToOne
    @JoinTable(name = "source_payments", joinColumns = @JoinColumn(name = "source_payment_id", nullable = false, unique = true), inverseJoinColumns = @JoinColumn(name = "receiving_payment_id", nullable = false, unique = false))
    public PaymentDbObject getPayToPayment() {
        return payToPayment;
    }

    public void setPayToPayment(PaymentDbObject payToPayment) {
        this.payToPayment = payToPayment;
    }

    @Column(name = "pay_on_timestamp", nullable = true)
    public Long getPayOnTimestamp() {
        return payOnTimestamp;
    }

    public void setPayOnTimestamp(Long payOnTimestamp) {
        this.payOnTimestamp = payOnTimestamp;
    }

    /**
     * Writes createdTimestamp directly, so the write-once setter does not block it, and stamps
     * each event currently in the set. updatedTimestamp then comes from a second clock read and
     * can be a few milliseconds later. Calling this again on a saved payment restamps its creation
     * time.
     */
    @Override
    public void setCreateProperties() {
        this.createdTimestamp = DateTimeUtil.nowUtc().getMillis();
        for (PaymentEventDbObject event : this.paymentEvents) {
            event.setCreateProperties();
        }
        setUpdateProperties();
    }

    /**
     * Only the payment's own stamp changes; its events keep their stamps.
     */
    @Override
    public void setUpdateProperties() {
        this.updatedTimestamp = DateTimeUtil.nowUtc().getMillis();
    }

    /**
     * Approval status for the source side, stored by name; unlike status, the column allows null.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "source_bh_account_approval_status")
    public ApprovalStatus getSourceBHAccountApprovalStatus() {
        return sourceBHAccountApprovalStatus;
    }

    public void setSourceBHAccountApprovalStatus(
            ApprovalStatus sourceBHAccountApprovalStatus) {
        this.sourceBHAccountApprovalStatus = sourceBHAccountApprovalStatus;
    }

    @Column(name = "source_bh_account_approval_timestamp")
    public Long getSourceBHAccountApprovalTimestamp() {
        return sourceBHAccountApprovalTimestamp;
    }

    public void setSourceBHAccountApprovalTimestamp(
            Long sourceBhAccountApprovalTimestamp) {
        this.sourceBHAccountApprovalTimestamp = sourceBhAccountApprovalTimestamp;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "pay_to_bh_account_approval_status")
    public ApprovalStatus getPayToBHAccountApprovalStatus() {
        return payToBHAccountApprovalStatus;
    }

    public void setPayToBHAccountApprovalStatus(
            ApprovalStatus payToBHAccountApprovalStatus) {
        this.payToBHAccountApprovalStatus = payToBHAccountApprovalStatus;
    }

    @Column(name = "pay_to_bh_account_approval_status_timestamp")
    public Long getPayToBHAccountApprovalStatusTimestamp() {
        return payToBHAccountApprovalStatusTimestamp;
    }

    public void setPayToBHAccountApprovalStatusTimestamp(
            Long payToBHAccountApprovalStatusTimestamp) {
        this.payToBHAccountApprovalStatusTimestamp = payToBHAccountApprovalStatusTimestamp;
    }

    /**
     * A nullable Boolean, so an unset value stays distinct from false. No column name is given, so
     * it is derived from the property under the configured naming rules.
     */
    @Column(nullable = true)
    public Boolean getRecurrMonthly() {
        return recurrMonthly;
    }

    public void setRecurrMonthly(Boolean recurrMonthly) {
        this.recurrMonthly = recurrMonthly;
    }

    /**
     * The join column holds the coupon's key; it allows null, so a payment can exist without a
     * coupon.
     */
    @ManyToOne
    @JoinColumn(name = "coupon_rewards_coupon_code", nullable = true)
    public CouponDbObject getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponDbObject coupon) {
        this.coupon = coupon;
    }

    @Column(name = "failure_reason", nullable = true)
    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }
    
    @Lob
    @Column(name = "encrypted_vendor_query_endpoint", nullable = true)
	public String getEncryptedVendorQueryEndpoint() {
		return encryptedVendorQueryEndpoint;
	}

	public void setEncryptedVendorQueryEndpoint(String encryptedQueryEndpoint) {
		this.encryptedVendorQueryEndpoint = encryptedQueryEndpoint;
	}

	/**
	 * Without the overrides, amount and fee, both embedded MoneyDbObject values, would map to the
	 * same column names. The overrides move the fee's amountAsMicros and currency into
	 * fee_-prefixed columns, and amount keeps the defaults.
	 */
	@Embedded
    @AttributeOverrides({ @AttributeOverride(name = "amountAsMicros", column = @Column(name = "fee_amount_as_micros")),
        @AttributeOverride(name = "currency", column = @Column(name = "fee_currency"))})
    public MoneyDbObject getFee() {
        return fee;
    }

    public void setFee(MoneyDbObject fee) {
        this.fee = fee;
    }

    /**
     * Has no mapping annotation, but under property access an unannotated getter/setter pair is
     * still persisted as a basic column.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Cascade ALL: the notification is persisted, merged and removed together with the payment.
     */
    @OneToOne(cascade = {CascadeType.ALL})
    @JoinColumn(name = "notification_message_uuid", nullable = true)
    public NotificationDBO getNotification() {
        return notification;
    }

    public void setNotification(NotificationDBO notification) {
        this.notification = notification;
    }

    /**
     * Builds an entry on the owning account for the negated amount, attached to payToPayment
     * rather than to this payment. Example: 2,500,000 micros gives -2,500,000 in the same
     * currency. A null amount throws. The entry is stamped but not persisted here.
     */
    public AccountTransactionsDbObject createPayToPaymentAccountTransaction() {
        AccountTransactionsDbObject acctTxn = new AccountTransactionsDbObject();
        acctTxn.setAccount(this.owningAccount);
        acctTxn.setAmount(new MoneyDbObject(
                -this.amount.getAmountAsMicros(),
                    this.amount.getCurrency()));
        acctTxn.setPayment(this.payToPayment);
        acctTxn.setCreateProperties();
        return acctTxn;
    }

    /**
     * The sign follows accountToAdjust's role: negative when it matches the source account,
     * positive when it matches the pay-to account. If it matches both, the pay-to check runs
     * second and wins. If it matches neither, the amount keeps whatever a new MoneyDbObject holds.
     * Example: amount 1,000,000 with accountToAdjust as the source gives -1,000,000.
     */
    public AccountTransactionsDbObject createAccountTransaction(
            AccountDbObject accountToAdjust) {
        MoneyDbObject amount = new MoneyDbObject();
        // Accounts are matched by id, not by object identity; an account with a null or empty id
        // never matches.
        if (getSourceDotComAccount() != null
                && !Strings.isNullOrEmpty(getSourceDotComAccount().getId())
                && getSourceDotComAccount().getId().equals(
                        accountToAdjust.getId())) {
            // Check if the account is a source account
            amount.setAmountAsMicros(-getAmount().getAmountAsMicros());
        }
        if (getPayToDotComAccount() != null
                && !Strings.isNullOrEmpty(getPayToDotComAccount().getId())
                && getPayToDotComAccount().getId().equals(
                        accountToAdjust.getId())) {
            // Check if the account is a pay to account
            amount.setAmountAsMicros(getAmount().getAmountAsMicros());
        }
        // Currency always comes from this payment's amount, even when no role matched.
        amount.setCurrency(getAmount().getCurrency());
        AccountTransactionsDbObject acctTxn = new AccountTransactionsDbObject();
        acctTxn.setAccount(accountToAdjust);
        acctTxn.setAmount(amount);
        // Unlike createPayToPaymentAccountTransaction, this entry points at this payment itself.
        acctTxn.setPayment(this);
        acctTxn.setCreateProperties();
        return acctTxn;
    }

    @Enumerated(EnumType.STRING)
    public Payment.Generator getPaymentGenerator() {
        return paymentGenerator;
    }

    public void setPaymentGenerator(Payment.Generator paymentGenerator) {
        this.paymentGenerator = paymentGenerator;
    }

    @Enumerated(EnumType.STRING)
    public Payment.Type getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Payment.Type paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Folds every field into a 31-multiplier hash, so the hash changes whenever any field changes,
     * updatedTimestamp and the event set included. A payment held in a hash-based collection must
     * not be changed while it is there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((amount == null) ? 0 : amount.hashCode());
        result = prime * result + ((coupon == null) ? 0 : coupon.hashCode());
        result = prime * result + ((createdTimestamp == null) ? 0 : createdTimestamp.hashCode());
        result = prime * result + ((encryptedVendorQueryEndpoint == null) ? 0 : encryptedVendorQueryEndpoint.hashCode());
        result = prime * result + ((failureReason == null) ? 0 : failureReason.hashCode());
        result = prime * result + ((fee == null) ? 0 : fee.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        result = prime * result + ((notification == null) ? 0 : notification.hashCode());
        result = prime * result + ((owningAccount == null) ? 0 : owningAccount.hashCode());
        result = prime * result + ((parentfundingPayment == null) ? 0 : parentfundingPayment.hashCode());
        result = prime * result + ((payOnTimestamp == null) ? 0 : payOnTimestamp.hashCode());
        result = prime * result + ((payToAddress == null) ? 0 : payToAddress.hashCode());
        result = prime * result + ((payToBHAccountApprovalStatus == null) ? 0 : payToBHAccountApprovalStatus.hashCode());
        result = prime * result + ((payToBHAccountApprovalStatusTimestamp == null) ? 0 : payToBHAccountApprovalStatusTimestamp.hashCode());
        result = prime * result + ((payToDotComAccount == null) ? 0 : payToDotComAccount.hashCode());
        result = prime * result + ((payToFundingInstance == null) ? 0 : payToFundingInstance.hashCode());
        result = prime * result + ((payToFundingPlan == null) ? 0 : payToFundingPlan.hashCode());
        result = prime * result + ((payToInstrument == null) ? 0 : payToInstrument.hashCode());
        result = prime * result + ((payToInvitation == null) ? 0 : payToInvitation.hashCode());
        result = prime * result + ((payToMemoLine == null) ? 0 : payToMemoLine.hashCode());
        result = prime * result + ((payToName == null) ? 0 : payToName.hashCode());
        // Only the linked payment's id is hashed. A full hash would walk into the receiving
        // payment, whose sourcePayments list can hold this payment and lead straight back here.
        result = prime * result + ((payToPayment == null) ? 0 : Objects.hashCode(payToPayment.getId()));
        result = prime * result + ((payToSplitRule == null) ? 0 : payToSplitRule.hashCode());
        result = prime * result + ((paymentEvents == null) ? 0 : paymentEvents.hashCode());
        result = prime * result + ((paymentGenerator == null) ? 0 : paymentGenerator.hashCode());
        result = prime * result + ((paymentType == null) ? 0 : paymentType.hashCode());
        result = prime * result + ((recurrMonthly == null) ? 0 : recurrMonthly.hashCode());
        result = prime * result + ((sourceBHAccountApprovalStatus == null) ? 0 : sourceBHAccountApprovalStatus.hashCode());
        result = prime * result + ((sourceBHAccountApprovalTimestamp == null) ? 0 : sourceBHAccountApprovalTimestamp.hashCode());
        result = prime * result + ((sourceDotComAccount == null) ? 0 : sourceDotComAccount.hashCode());
        result = prime * result + ((sourceInstrument == null) ? 0 : sourceInstrument.hashCode());
        result = prime * result + ((sourceInvitation == null) ? 0 : sourceInvitation.hashCode());
        result = prime * result + ((sourcePayment == null) ? 0 : sourcePayment.hashCode());
        // Hashes each source payment in full; each of those reaches back to a receiving payment
        // only through its id.
        result = prime * result + ((sourcePayments == null) ? 0 : sourcePayments.hashCode());
        result = prime * result + ((sourceSplitRule == null) ? 0 : sourceSplitRule.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((updatedTimestamp == null) ? 0 : updatedTimestamp.hashCode());
        return result;
    }
    
    /**
     * Compares the same fields as hashCode, so equal objects hash equally. Two payments with the
     * same contents are equal even when both ids are still null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PaymentDbObject other = (PaymentDbObject) obj;
        if (amount == null) {
            if (other.amount != null)
                return false;
        } else if (!amount.equals(other.amount))
            return false;
        if (coupon == null) {
            if (other.coupon != null)
                return false;
        } else if (!coupon.equals(other.coupon))
            return false;
        if (createdTimestamp == null) {
            if (other.createdTimestamp != null)
                return false;
        } else if (!createdTimestamp.equals(other.createdTimestamp))
            return false;
        if (encryptedVendorQueryEndpoint == null) {
            if (other.encryptedVendorQueryEndpoint != null)
                return false;
        } else if (!encryptedVendorQueryEndpoint.equals(other.encryptedVendorQueryEndpoint))
            return false;
        if (failureReason == null) {
            if (other.failureReason != null)
                return false;
        } else if (!failureReason.equals(other.failureReason))
            return false;
        if (fee == null) {
            if (other.fee != null)
                return false;
        } else if (!fee.equals(other.fee))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (imageUrl == null) {
            if (other.imageUrl != null)
                return false;
        } else if (!imageUrl.equals(other.imageUrl))
            return false;
        if (notification == null) {
            if (other.notification != null)
                return false;
        } else if (!notification.equals(other.notification))
            return false;
        if (owningAccount == null) {
            if (other.owningAccount != null)
                return false;
        } else if (!owningAccount.equals(other.owningAccount))
            return false;
        if (parentfundingPayment == null) {
            if (other.parentfundingPayment != null)
                return false;
        } else if (!parentfundingPayment.equals(other.parentfundingPayment))
            return false;
        if (payOnTimestamp == null) {
            if (other.payOnTimestamp != null)
                return false;
        } else if (!payOnTimestamp.equals(other.payOnTimestamp))
            return false;
        if (payToAddress == null) {
            if (other.payToAddress != null)
                return false;
        } else if (!payToAddress.equals(other.payToAddress))
            return false;
        // Enum fields compare with != because each constant is a single instance; null on both
        // sides counts as equal.
        if (payToBHAccountApprovalStatus != other.payToBHAccountApprovalStatus)
            return false;
        if (payToBHAccountApprovalStatusTimestamp == null) {
            if (other.payToBHAccountApprovalStatusTimestamp != null)
                return false;
        } else if (!payToBHAccountApprovalStatusTimestamp.equals(other.payToBHAccountApprovalStatusTimestamp))
            return false;
        if (payToDotComAccount == null) {
            if (other.payToDotComAccount != null)
                return false;
        } else if (!payToDotComAccount.equals(other.payToDotComAccount))
            return false;
        if (payToFundingInstance == null) {
            if (other.payToFundingInstance != null)
                return false;
        } else if (!payToFundingInstance.equals(other.payToFundingInstance))
            return false;
        if (payToFundingPlan == null) {
            if (other.payToFundingPlan != null)
                return false;
        } else if (!payToFundingPlan.equals(other.payToFundingPlan))
            return false;
        if (payToInstrument == null) {
            if (other.payToInstrument != null)
                return false;
        } else if (!payToInstrument.equals(other.payToInstrument))
            return false;
        if (payToInvitation == null) {
            if (other.payToInvitation != null)
                return false;
        } else if (!payToInvitation.equals(other.payToInvitation))
            return false;
        if (payToMemoLine == null) {
            if (other.payToMemoLine != null)
                return false;
        } else if (!payToMemoLine.equals(other.payToMemoLine))
            return false;
        if (payToName == null) {
            if (other.payToName != null)
                return false;
        } else if (!payToName.equals(other.payToName))
            return false;
        // Matches hashCode: two linked payments count as equal when their ids match, including
        // when both ids are null.
        if (payToPayment == null) {
            if (other.payToPayment != null)
                return false;
        } else if (other.payToPayment == null || !Objects.equals(payToPayment.getId(), other.payToPayment.getId()))
            return false;
        if (payToSplitRule == null) {
            if (other.payToSplitRule != null)
                return false;
        } else if (!payToSplitRule.equals(other.payToSplitRule))
            return false;
        if (paymentEvents == null) {
            if (other.paymentEvents != null)
                return false;
        } else if (!paymentEvents.equals(other.paymentEvents))
            return false;
        if (paymentGenerator != other.paymentGenerator)
            return false;
        if (paymentType != other.paymentType)
            return false;
        if (recurrMonthly == null) {
            if (other.recurrMonthly != null)
                return false;
        } else if (!recurrMonthly.equals(other.recurrMonthly))
            return false;
        if (sourceBHAccountApprovalStatus != other.sourceBHAccountApprovalStatus)
            return false;
        if (sourceBHAccountApprovalTimestamp == null) {
            if (other.sourceBHAccountApprovalTimestamp != null)
                return false;
        } else if (!sourceBHAccountApprovalTimestamp.equals(other.sourceBHAccountApprovalTimestamp))
            return false;
        if (sourceDotComAccount == null) {
            if (other.sourceDotComAccount != null)
                return false;
        } else if (!sourceDotComAccount.equals(other.sourceDotComAccount))
            return false;
        if (sourceInstrument == null) {
            if (other.sourceInstrument != null)
                return false;
        } else if (!sourceInstrument.equals(other.sourceInstrument))
            return false;
        if (sourceInvitation == null) {
            if (other.sourceInvitation != null)
                return false;
        } else if (!sourceInvitation.equals(other.sourceInvitation))
            return false;
        if (sourcePayment == null) {
            if (other.sourcePayment != null)
                return false;
        } else if (!sourcePayment.equals(other.sourcePayment))
            return false;
        if (sourcePayments == null) {
            if (other.sourcePayments != null)
                return false;
        } else if (!sourcePayments.equals(other.sourcePayments))
            return false;
        if (sourceSplitRule == null) {
            if (other.sourceSplitRule != null)
                return false;
        } else if (!sourceSplitRule.equals(other.sourceSplitRule))
            return false;
        if (status != other.status)
            return false;
        if (updatedTimestamp == null) {
            if (other.updatedTimestamp != null)
                return false;
        } else if (!updatedTimestamp.equals(other.updatedTimestamp))
            return false;
        // Reached only after every field has matched.
        return true;
    }
}
