/*
 * Declares household operations: creating, reading and updating a household, inviting and
 * uninviting by id, joining and leaving, attaching and detaching bills, reading or replacing lease
 * and property information, and listing current and pending households. Most methods take the
 * acting Account; getHousehold and addInvitationToHousehold take only id strings and an
 * invitation.
 */
package com.fenrovex.db.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.LeaseInformation;
import com.fenrovex.domain.common.PropertyInformation;

import java.util.Set;

/**
 * Implemented by GroupDbServiceLocalClient.
 */
public interface GroupDbService {
    Household createHousehold(Account account, Household household);

    /**
     * Returns a Boolean rather than the updated household.
     */
    Boolean updateHousehold(Account account, String householdId, Household household);

    Household read(Account account, String householdId);

    /**
     * The third string names who is invited; uninviteToHousehold takes the same three arguments.
     */
    void inviteToHousehold(Account account, String householdId, String id);

    void uninviteToHousehold(Account account, String householdId, String id);

    void joinHousehold(Account account, String householdId);

    void leaveHousehold(Account account, String householdId);

    void addBillToHousehold(Account account, String householdId, String billId);

    void removeBillFromHousehold(Account account, String householdId, String billId);

    LeaseInformation getLeaseInfo(Account account, String householdId);

    /**
     * Lease and property information are each read whole and replaced whole, with no field-level
     * update.
     */
    void replaceLeaseInfo(Account account, String householdId, LeaseInformation leaseInformation);

    PropertyInformation getPropertyInfo(Account account, String householdId);

    void replacePropertyInfo(Account account, String householdId, PropertyInformation propertyInformation);

    Set<Household> getHouseholds(Account account);

    /**
     * Keyed by a dotcom id string and an invitation id rather than by an Account.
     */
    Household getHousehold(String dotcomId, String invitationId);

    void sendInvitationToNewUser(Account account, String householdId, Invitation invitation);

    Set<Household> getPendingHouseholds(Account account);

    void addInvitationToHousehold(String householdId, Invitation invitation);

    void deleteInvitation(Account account, String householdId, String invitationId);
}
