/*
 * Holds a bill's settings, parties and occurrences, and adds three behaviors on top of plain
 * fields. decrypt walks the accounts reachable from the plan and hands one shared set down through
 * SplitRule and FundingInstance, so the whole walk works against a single record.
 * getCurrentInvoice returns the explicitly set invoice, or else picks one from the funding
 * instances by status, without storing the pick. equals and hashCode cover every field but reduce
 * the household to its id, which keeps comparison from following the household back into its
 * plans.
 */
package com.fenrovex.domain.common;

import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.utils.DomainDbObjectMapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ma.glasnost.orika.MapperFacade;

import org.joda.time.DateTime;

/**
 * A bill: an amount the manager collects from the members of its split rules, once or on a
 * schedule, for either a biller (bill) or an account (recipient). Each occurrence is a funding
 * instance.
 */
public class FundingPlan {

    /**
     * A shared Orika mapper, used here only by fromDboList.
     */
    private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

    private String id;
    private String name;
    private FundingPlanStatusEnum status;
    private Money amount;
    /**
     * The Boolean flags are nullable, so callers must handle null separately from true and false
     * rather than unboxing them.
     */
    private Boolean amountVaries;
    private Boolean isFunFund;
    private Boolean isFunFundTemplate;
    private String comments;
    private String memo;
    private Boolean recurs;
    private PaymentTypeEnum paymentType;
    private String encryptedCustomerName;
    private Address customerAddress;
    /**
     * Start and end are Joda DateTime values. DateTime.equals also requires the same chronology
     * and time zone, not only the same instant.
     */
    private DateTime startingTimestamp;
    private DateTime endingTimestamp;
    private Account manager;
    /**
     * The pending manager and the pending split rules sit beside the live ones, and decrypt and
     * equality treat them the same way.
     */
    private Account pendingManager;
    private Household household;
    /**
     * The plan pays either this biller or the recipient account; nothing here checks that only one
     * is set.
     */
    private Biller bill;
    private Account recipient;
    /**
     * Unlike the sets below it, this one has no default and may be null.
     */
    private Set<Interval> instanceIntervals;
    private Set<SplitRule> splitRules = new HashSet<SplitRule>();
    private Set<SplitRule> pendingSplitRules = new HashSet<SplitRule>();
    private Set<FundingInstance> fundingInstances = new HashSet<FundingInstance>();
    private Set<S3Image> images = new HashSet<S3Image>();
    /**
     * An explicit value here takes priority in getCurrentInvoice. When it is null, the getter
     * derives an invoice from fundingInstances.
     */
    private FundingInstance currentInvoice;
    private String warning;

    /**
     * Maps each database object into a new list with the shared Orika mapper.
     */
    public static List<FundingPlan> fromDboList(List<FundingPlanDbObject> dbObjects) {
        return DB_MAPPER.mapAsList(dbObjects, FundingPlan.class);
    }

    /**
     * Decrypts, in place, the addresses of the accounts in this plan: manager, pending manager,
     * recipient and the members of the split rules of the plan and of its instances. The customer
     * address and the bill are left as they are; their own toDto and decrypt calls handle them.
     */
    public void decrypt() {
        // Each top-level call gets a fresh set, so an earlier decrypt of another plan has no
        // effect on this one.
        decrypt(SplitRule.newDecryptedSet());
    }

    /**
     * This package-private overload lets another walk in this package pass in its own set, so
     * objects that walk has already met share one record with this plan's.
     */
    void decrypt(Set<Object> decrypted) {
        SplitRule.decryptOnce(manager, decrypted);
        SplitRule.decryptOnce(pendingManager, decrypted);
        SplitRule.decryptOnce(recipient, decrypted);
        // Walks active and pending rules alike. Either set may be null after a setter, hence the
        // check.
        for (Set<SplitRule> rules : Arrays.asList(splitRules, pendingSplitRules)) {
            if (rules != null) {
                for (SplitRule splitRule : rules) {
                    splitRule.decrypt(decrypted);
                }
            }
        }
        // The same set is passed to every instance.
        if (fundingInstances != null) {
            for (FundingInstance fundingInstance : fundingInstances) {
                fundingInstance.decrypt(decrypted);
            }
        }
        // Reads the field, not getCurrentInvoice, so only an explicitly set invoice is handled
        // here; a derived one is already among the fundingInstances above.
        if (currentInvoice != null) {
            currentInvoice.decrypt(decrypted);
        }
    }

    /**
     * The invoice being collected now. When none was set, it is the funding instance that is not
     * stored yet (no status) or is ACTIVE, ON_HOLD, FUNDING or FUNDED, the states the DAO treats
     * as current; null when there is none.
     */
    public FundingInstance getCurrentInvoice() {
        // An explicit invoice is returned without looking at the instances. With no instances set,
        // the result is whatever the field holds, possibly null.
        if (currentInvoice != null || fundingInstances == null) {
            return currentInvoice;
        }
        // Returns the first match in the set's iteration order, which a HashSet does not define.
        // With one ACTIVE and one FUNDING instance, either may come back, and because the pick is
        // not saved, each call scans again.
        for (FundingInstance fundingInstance : fundingInstances) {
            FundingInstanceStatusEnum instanceStatus = fundingInstance.getStatus();
            if (instanceStatus == null || instanceStatus == FundingInstanceStatusEnum.ACTIVE
                || instanceStatus == FundingInstanceStatusEnum.ON_HOLD
                || instanceStatus == FundingInstanceStatusEnum.FUNDING
                || instanceStatus == FundingInstanceStatusEnum.FUNDED) {
                return fundingInstance;
            }
        }
        return null;
    }

    public void setCurrentInvoice(FundingInstance currentInvoice) {
        this.currentInvoice = currentInvoice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FundingPlanStatusEnum getStatus() {
        return status;
    }

    public void setStatus(FundingPlanStatusEnum status) {
        this.status = status;
    }

    public Money getAmount() {
        return amount;
    }

    public void setAmount(Money amount) {
        this.amount = amount;
    }

    public Boolean getAmountVaries() {
        return amountVaries;
    }

    public void setAmountVaries(Boolean amountVaries) {
        this.amountVaries = amountVaries;
    }

    public Boolean getIsFunFund() {
        return isFunFund;
    }

    public void setIsFunFund(Boolean isFunFund) {
        this.isFunFund = isFunFund;
    }

    public Boolean getIsFunFundTemplate() {
        return isFunFundTemplate;
    }

    public void setIsFunFundTemplate(Boolean isFunFundTemplate) {
        this.isFunFundTemplate = isFunFundTemplate;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Boolean getRecurs() {
        return recurs;
    }

    public void setRecurs(Boolean recurs) {
        this.recurs = recurs;
    }

    public PaymentTypeEnum getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentTypeEnum paymentType) {
        this.paymentType = paymentType;
    }

    public String getEncryptedCustomerName() {
        return encryptedCustomerName;
    }

    public void setEncryptedCustomerName(String encryptedCustomerName) {
        this.encryptedCustomerName = encryptedCustomerName;
    }

    public Address getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(Address customerAddress) {
        this.customerAddress = customerAddress;
    }

    public DateTime getStartingTimestamp() {
        return startingTimestamp;
    }

    public void setStartingTimestamp(DateTime startingTimestamp) {
        this.startingTimestamp = startingTimestamp;
    }

    public DateTime getEndingTimestamp() {
        return endingTimestamp;
    }

    public void setEndingTimestamp(DateTime endingTimestamp) {
        this.endingTimestamp = endingTimestamp;
    }

    public Account getManager() {
        return manager;
    }

    public void setManager(Account manager) {
        this.manager = manager;
    }

    public Account getPendingManager() {
        return pendingManager;
    }

    public void setPendingManager(Account pendingManager) {
        this.pendingManager = pendingManager;
    }

    public Household getHousehold() {
        return household;
    }

    public void setHousehold(Household household) {
        this.household = household;
    }

    public Biller getBill() {
        return bill;
    }

    public void setBill(Biller bill) {
        this.bill = bill;
    }

    public Account getRecipient() {
        return recipient;
    }

    public void setRecipient(Account recipient) {
        this.recipient = recipient;
    }

    public Set<Interval> getInstanceIntervals() {
        return instanceIntervals;
    }

    public void setInstanceIntervals(Set<Interval> instanceIntervals) {
        this.instanceIntervals = instanceIntervals;
    }

    public Set<SplitRule> getSplitRules() {
        return splitRules;
    }

    public void setSplitRules(Set<SplitRule> splitRules) {
        this.splitRules = splitRules;
    }

    public Set<SplitRule> getPendingSplitRules() {
        return pendingSplitRules;
    }

    public void setPendingSplitRules(Set<SplitRule> pendingSplitRules) {
        this.pendingSplitRules = pendingSplitRules;
    }

    public Set<FundingInstance> getFundingInstances() {
        return fundingInstances;
    }

    public void setFundingInstances(Set<FundingInstance> fundingInstances) {
        this.fundingInstances = fundingInstances;
    }

    public Set<S3Image> getImages() {
        return images;
    }

    public void setImages(Set<S3Image> images) {
        this.images = images;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    /**
     * Covers every field; the household is compared by id only, as a household holds its plans in
     * turn.
     */
    @Override
    public int hashCode() {
        // Every set and nested object counts, so adding a split rule or an instance changes the
        // hash of a plan already stored in a hash-based collection.
        return Objects.hash(id, name, status, amount, amountVaries, isFunFund, isFunFundTemplate, comments, memo,
            recurs, paymentType, encryptedCustomerName, customerAddress, startingTimestamp, endingTimestamp, manager,
            pendingManager, householdId(), bill, recipient, instanceIntervals, splitRules, pendingSplitRules,
            fundingInstances, images, currentInvoice, warning);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FundingPlan other = (FundingPlan) obj;
        // The two enums are compared with ==, which is exact for enum constants. Nested accounts,
        // billers and sets rely on their own equals.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && status == other.status
            && Objects.equals(amount, other.amount) && Objects.equals(amountVaries, other.amountVaries)
            && Objects.equals(isFunFund, other.isFunFund) && Objects.equals(isFunFundTemplate, other.isFunFundTemplate)
            && Objects.equals(comments, other.comments) && Objects.equals(memo, other.memo)
            && Objects.equals(recurs, other.recurs) && paymentType == other.paymentType
            && Objects.equals(encryptedCustomerName, other.encryptedCustomerName)
            && Objects.equals(customerAddress, other.customerAddress)
            && Objects.equals(startingTimestamp, other.startingTimestamp)
            && Objects.equals(endingTimestamp, other.endingTimestamp) && Objects.equals(manager, other.manager)
            && Objects.equals(pendingManager, other.pendingManager)
            && Objects.equals(householdId(), other.householdId()) && Objects.equals(bill, other.bill)
            && Objects.equals(recipient, other.recipient) && Objects.equals(instanceIntervals, other.instanceIntervals)
            && Objects.equals(splitRules, other.splitRules) && Objects.equals(pendingSplitRules, other.pendingSplitRules)
            && Objects.equals(fundingInstances, other.fundingInstances) && Objects.equals(images, other.images)
            && Objects.equals(currentInvoice, other.currentInvoice) && Objects.equals(warning, other.warning);
    }

    private String householdId() {
        // A missing household and a household without an id both give null, so such plans compare
        // equal on this part.
        return household == null ? null : household.getId();
    }
}
