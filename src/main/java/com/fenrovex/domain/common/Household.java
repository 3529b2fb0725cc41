/*
 * Holds a household's members, pending members, bills, invitations, and lease and property
 * details, and decrypts the encrypted parts of that graph in one pass. decrypt walks the member
 * sets, the funding plans, the invitations' target accounts and then the lease. It hands one
 * shared set to every call except the lease's. Status and creation time each have two getter and
 * setter pairs over one field, so a mapper using either naming reads and writes the same value.
 */
package com.fenrovex.domain.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A group of accounts sharing bills, such as roommates, with the lease and property details of
 * their home.
 */
public class Household {

    /**
     * Names match HouseholdDbStatusEnum and HouseholdDto.Status.
     */
    public enum Status {
        REQUESTED, APPROVED, ARCHIVED, REVOKED
    }

    private String id;
    private String name;
    private String tagline;
    private String notes;
    private String imageKey;
    private Status householdStatus;
    private Long createdTimestamp;
    private Long approvedTimestamp;
    /**
     * The collections start empty and non-null, but the setters accept null, which is why decrypt
     * checks each one before iterating. Duplicate entries are judged by the element type's equals
     * and hashCode.
     */
    private Set<Account> accounts = new HashSet<Account>();
    private Set<Account> pendingAccounts = new HashSet<Account>();
    private Set<FundingPlan> fundingPlans = new HashSet<FundingPlan>();
    private Set<Invitation> invitations = new HashSet<Invitation>();
    private LeaseInformation leaseInformation;
    private PropertyInformation propertyInformation;

    /**
     * Decrypts, in place, the members and pending members, the accounts of the household's bills,
     * the invited accounts and the lease information.
     */
    public void decrypt() {
        // This single set is passed to every decryptOnce and FundingPlan.decrypt call below.
        // Members, bills and invitations therefore share one state across the whole pass, rather
        // than one per collection.
        Set<Object> decrypted = SplitRule.newDecryptedSet();
        // Arrays.asList lets the same null check and loop serve both member sets.
        for (Set<Account> members : Arrays.asList(accounts, pendingAccounts)) {
            if (members != null) {
                for (Account account : members) {
                    SplitRule.decryptOnce(account, decrypted);
                }
            }
        }
        if (fundingPlans != null) {
            for (FundingPlan fundingPlan : fundingPlans) {
                fundingPlan.decrypt(decrypted);
            }
        }
        if (invitations != null) {
            for (Invitation invitation : invitations) {
                // Only the invited account is handed over here; fromAccount is not visited by this
                // method.
                SplitRule.decryptOnce(invitation.getToAccount(), decrypted);
            }
        }
        // The lease is decrypted last, through its own decrypt, which takes no shared set.
        if (leaseInformation != null) {
            leaseInformation.decrypt();
        }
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

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public Status getHouseholdStatus() {
        return householdStatus;
    }

    public void setHouseholdStatus(Status householdStatus) {
        this.householdStatus = householdStatus;
    }

    /**
     * The household status under the name HouseholdDto uses; the stored object calls it
     * householdStatus.
     */
    public Status getStatus() {
        return householdStatus;
    }

    public void setStatus(Status status) {
        // Writes the same field as setHouseholdStatus, so whichever of the two is called last
        // wins.
        this.householdStatus = status;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    /**
     * The creation time under the name HouseholdDto uses; the stored object calls it
     * createdTimestamp.
     */
    public Long getCreationTimestamp() {
        return createdTimestamp;
    }

    public void setCreationTimestamp(Long creationTimestamp) {
        // Writes the same field as setCreatedTimestamp; calling both leaves the later value.
        this.createdTimestamp = creationTimestamp;
    }

    public Long getApprovedTimestamp() {
        return approvedTimestamp;
    }

    public void setApprovedTimestamp(Long approvedTimestamp) {
        this.approvedTimestamp = approvedTimestamp;
    }

    public Set<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(Set<Account> accounts) {
        this.accounts = accounts;
    }

    public Set<Account> getPendingAccounts() {
        return pendingAccounts;
    }

    public void setPendingAccounts(Set<Account> pendingAccounts) {
        this.pendingAccounts = pendingAccounts;
    }

    public Set<FundingPlan> getFundingPlans() {
        return fundingPlans;
    }

    public void setFundingPlans(Set<FundingPlan> fundingPlans) {
        this.fundingPlans = fundingPlans;
    }

    public Set<Invitation> getInvitations() {
        return invitations;
    }

    public void setInvitations(Set<Invitation> invitations) {
        this.invitations = invitations;
    }

    public LeaseInformation getLeaseInformation() {
        return leaseInformation;
    }

    public void setLeaseInformation(LeaseInformation leaseInformation) {
        this.leaseInformation = leaseInformation;
    }

    public PropertyInformation getPropertyInformation() {
        return propertyInformation;
    }

    public void setPropertyInformation(PropertyInformation propertyInformation) {
        this.propertyInformation = propertyInformation;
    }
}
