/*
 * A JPA entity, audited by Hibernate Envers, that maps one funding plan row in funding_plans
 * together with its related accounts, household, bill, address, recurrence schedules, split rules,
 * funding instances, images and activities. Mapping annotations sit on the getters, so JPA reads
 * and writes state through these accessors rather than the fields. Most collections are join-table
 * one-to-many links that cascade every operation and load eagerly, so loading a plan pulls in its
 * rules, instances and images in the same fetch. Id and the two audit timestamps override members
 * of VersionedEntity, which gives the plan a common id and timestamp contract with other entities.
 */
package com.fenrovex.db.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

@Entity
@Table(name = "funding_plans")
@Audited
public class FundingPlanDbObject extends VersionedEntity {
    /**
     * Filled by the uuid2 generator on persist, so it stays null on a new plan until it is saved.
     */
    private String id;

    private Long createdTimestamp;
    private Long updatedTimestamp;
    private Long startingTimestamp;
    private Long endingTimestamp;
    /**
     * No mapping annotation here, so JPA maps it through MoneyDbObject's own mapping.
     */
    private MoneyDbObject amount;
    private boolean amountVaries;
    private boolean isFunFund;
    private boolean isFunFundTemplate;
    /**
     * Held as the enum constant's name (see getStatus), so renaming a constant breaks rows that
     * already store the old name.
     */
    private FundingPlanDbStatusEnum status;
    @Deprecated
    private String imageUrl;
    private String name;
    private String comments;
    private String memo;
    private boolean recurs;
    private PaymentTypeDbEnum paymentType;
    @Deprecated
    private String accountNumber;
    private String encryptedCustomerName;
    private AddressDbObject customerAddress;

    private AccountDbObject manager;
    private AccountDbObject pendingManager;
    private HouseholdDbObject household;
    /**
     * Unlike the other collections, this starts null, so code must call setInstanceIntervals
     * before adding schedules to a new plan.
     */
    private Set<RecurrenceSchedule> instanceIntervals;
    /**
     * Active and pending split rules are separate sets backed by separate join tables, so each can
     * change without touching the other.
     */
    private Set<SplitRuleDbObject> splitRules = new HashSet<SplitRuleDbObject>();
    private Set<SplitRuleDbObject> pendingSplitRules = new HashSet<SplitRuleDbObject>();
    private Set<FundingInstanceDbObject> fundingInstances = new HashSet<FundingInstanceDbObject>();
    private Set<S3ImageDbObject> images = new HashSet<S3ImageDbObject>();
    private Set<ActivityDbObject> activities = new HashSet<ActivityDbObject>();
    private BillerDbObject bill;
    private AccountDbObject recipient;


    @Override
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    @Override
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Cascade ALL means saving or deleting the plan also saves or deletes its bill.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "bill_id")
    public BillerDbObject getBill() {
        return bill;
    }

    public void setBill(BillerDbObject b) {
        this.bill = b;
    }

    /**
     * No cascade here, unlike bill: the recipient account must already be persisted and is not
     * deleted with the plan.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "recipient_id")
    public AccountDbObject getRecipient() {
        return recipient;
    }

    public void setRecipient(AccountDbObject recipient) {
        this.recipient = recipient;
    }

    /**
     * The unique inverse column lets a split rule row belong to at most one plan through this
     * table.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(name = "funding_plan_split_rules", joinColumns = { @JoinColumn(name = "funding_plan_id", nullable = false) }, inverseJoinColumns = @JoinColumn(name = "split_rule_id", nullable = false, unique = true))
    public Set<SplitRuleDbObject> getSplitRules() {
        return splitRules;
    }

    public void setSplitRules(final Set<SplitRuleDbObject> splitRules) {
        this.splitRules = splitRules;
    }

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(name = "funding_plan_pending_split_rules", joinColumns = { @JoinColumn(name = "funding_plan_id", nullable = false) }, inverseJoinColumns = @JoinColumn(name = "pending_split_rule_id", nullable = false, unique = true))
    public Set<SplitRuleDbObject> getPendingSplitRules() {
        return pendingSplitRules;
    }

    public void setPendingSplitRules(final Set<SplitRuleDbObject> splitRules) {
        this.pendingSplitRules = splitRules;
    }

    /**
     * Both join columns are unique, so the table can hold at most one row per plan, which caps the
     * persisted set at one schedule.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(name = "funding_plans_instance_intervals", joinColumns = @JoinColumn(name = "funding_plan_id", nullable = false, unique = true), inverseJoinColumns = @JoinColumn(name = "instance_interval_id", nullable = false, unique = true))
    public Set<RecurrenceSchedule> getInstanceIntervals() {
        return instanceIntervals;
    }

    public void setInstanceIntervals(final Set<RecurrenceSchedule> schedules) {
        this.instanceIntervals = schedules;
    }

    /**
     * optional = false makes a manager required; a plan with a null manager fails when it is
     * flushed.
     */
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "manager_id")
    public AccountDbObject getManager() {
        return manager;
    }

    public void setManager(final AccountDbObject owner) {
        this.manager = owner;
    }

    /**
     * EnumType.STRING stores the constant's name, so reordering constants is harmless but renaming
     * them is not.
     */
    @Enumerated(EnumType.STRING)
    public FundingPlanDbStatusEnum getStatus() {
        return status;
    }

    public void setStatus(FundingPlanDbStatusEnum status) {
        this.status = status;
    }

    public MoneyDbObject getAmount() {
        return amount;
    }

    public void setAmount(MoneyDbObject moneyDbObject) {
        this.amount = moneyDbObject;
    }

    /**
     * With no unique constraints on this join table, the same instance could in principle be
     * linked more than once.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(name = "funding_plans_funding_instances", joinColumns = @JoinColumn(name = "funding_plan_id"), inverseJoinColumns = @JoinColumn(name = "funding_instance_id"))
    public Set<FundingInstanceDbObject> getFundingInstances() {
        return fundingInstances;
    }

    public void setFundingInstances(final Set<FundingInstanceDbObject> fundingInstances) {
        this.fundingInstances = fundingInstances;
    }

    @Override
    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    @Override
    public void setCreatedTimestamp(final Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public boolean getAmountVaries() {
        return amountVaries;
    }

    public void setAmountVaries(final boolean amountVaries) {
        this.amountVaries = amountVaries;
    }

    @Override
    public Long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    @Override
    public void setUpdatedTimestamp(Long updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    /**
     * Nullable, so a plan may exist without a household.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "household_id")
    public HouseholdDbObject getHousehold() {
        return household;
    }

    public void setHousehold(final HouseholdDbObject household) {
        this.household = household;
    }

    @Deprecated
    public String getImageUrl() {
        return imageUrl;
    }

    @Deprecated
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStartingTimestamp() {
        return startingTimestamp;
    }

    public void setStartingTimestamp(Long startingTimestamp) {
        this.startingTimestamp = startingTimestamp;
    }

    public Long getEndingTimestamp() {
        return endingTimestamp;
    }

    public void setEndingTimestamp(Long endingTimestamp) {
        this.endingTimestamp = endingTimestamp;
    }

    /**
     * Holds the account proposed to take over as manager, separate from the current manager.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "pending_manager_id")
    public AccountDbObject getPendingManager() {
        return pendingManager;
    }

    public void setPendingManager(AccountDbObject pendingManager) {
        this.pendingManager = pendingManager;
    }


    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getIsFunFund() {
        return isFunFund;
    }

    /**
     * Boolean.TRUE.equals maps a null argument to false; for example, setIsFunFund(null) stores
     * false.
     */
    public void setIsFunFund(Boolean newIsFunFund) {
        this.isFunFund = Boolean.TRUE.equals(newIsFunFund);
    }

    public Boolean getIsFunFundTemplate() {
        return isFunFundTemplate;
    }

    /**
     * The parameter is primitive, so passing a null Boolean throws when Java unboxes it.
     */
    public void setIsFunFundTemplate(boolean newIsFunFundTemplate) {
        this.isFunFundTemplate = newIsFunFundTemplate;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Enumerated(EnumType.STRING)
    public PaymentTypeDbEnum getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentTypeDbEnum paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * The schema limits the memo column to 24 characters.
     */
    @Column(length = 24)
    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean getRecurs() {
        return recurs;
    }

    public void setRecurs(boolean recurs) {
        this.recurs = recurs;
    }

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(name = "funding_plan_images", joinColumns = { @JoinColumn(name = "funding_plan_id", nullable = false) }, inverseJoinColumns = @JoinColumn(name = "image_id", nullable = false, unique = true))
    public Set<S3ImageDbObject> getImages() {
        return images;
    }

    public void setImages(Set<S3ImageDbObject> images) {
        this.images = images;
    }

    /**
     * Still stored as a column, for the same reason as imageUrl.
     */
    @Deprecated
    public String getAccountNumber() {
        return accountNumber;
    }

    @Deprecated
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * No fetch type is given, so this uses the JPA default for one-to-many, which is lazy; reading
     * it outside an open session may fail.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "funding_plan_activities", joinColumns = { @JoinColumn(name = "funding_plan_id", nullable = false) }, inverseJoinColumns = @JoinColumn(name = "activity_id", nullable = false, unique = true))
    public Set<ActivityDbObject> getActivities() {
        return activities;
    }

    public void setActivities(Set<ActivityDbObject> activities) {
        this.activities = activities;
    }

    public String getEncryptedCustomerName() {
        return encryptedCustomerName;
    }

    /**
     * The value is stored exactly as given, because this class does no encryption itself.
     */
    public void setEncryptedCustomerName(String customerName) {
        this.encryptedCustomerName = customerName;
    }

    /**
     * With orphanRemoval, replacing or nulling the address through the setter deletes the old
     * address row on the next flush.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval=true)
    @JoinColumn(name = "customer_address_id")
    public AddressDbObject getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(AddressDbObject custAddr) {
        this.customerAddress = custAddr;
    }
}
