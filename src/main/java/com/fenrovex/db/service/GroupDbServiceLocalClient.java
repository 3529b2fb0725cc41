/*
 * Implements GroupDbService by forwarding calls to a GroupDao that its no-argument constructor
 * creates itself, so the DAO can't be injected or swapped in tests through the constructor. Most
 * methods pass their arguments on unchanged and return the DAO result. addInvitationToHousehold
 * sends only the invitation's id to the DAO.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.GroupDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.LeaseInformation;
import com.fenrovex.domain.common.PropertyInformation;

import java.util.Set;

public class GroupDbServiceLocalClient implements GroupDbService {
    /**
     * Created once per client object, so all calls on one client share the same DAO.
     */
    private GroupDao groupDao;

    /**
     * Takes no arguments, unlike the Guice-injected clients, and builds its DAO with new.
     */
    public GroupDbServiceLocalClient() {
        this.groupDao = new GroupDao();
    }

    @Override
    public Household createHousehold(Account account, Household household) {
        return this.groupDao.createHousehold(account, household);
    }

    @Override
    public Boolean updateHousehold(Account account, String householdId, Household household) {
        return this.groupDao.updateHousehold(account,householdId,household);
    }

    /**
     * Maps to the DAO's readHousehold, passing the Account and household id in that order.
     */
    @Override
    public Household read(Account accountId, String householdId) {
        return this.groupDao.readHousehold(accountId,householdId);
    }

    @Override
    public void inviteToHousehold(Account account, String householdId, String id) {
        this.groupDao.inviteToHousehold(account,householdId,id);
    }

    @Override
    public void uninviteToHousehold(Account account, String householdId, String id) {
        this.groupDao.uninviteToHousehold(account,householdId,id);
    }

    @Override
    public void joinHousehold(Account account, String householdId) {
        this.groupDao.joinHousehold(account,householdId);
    }

    @Override
    public void leaveHousehold(Account account, String householdId) {
        this.groupDao.leaveHousehold(account,householdId);
    }

    @Override
    public void addBillToHousehold(Account account, String householdId, String billId) {
         // Return type is void, so any result the DAO's addBillToHousehold produces is dropped
         // here.
         this.groupDao.addBillToHousehold(account, householdId, billId);
    }

    @Override
    public void removeBillFromHousehold(Account account, String householdId, String billId) {
        this.groupDao.removeBillFromHousehold(account, householdId, billId);
    }

    @Override
    public LeaseInformation getLeaseInfo(Account account, String householdId) {
        return this.groupDao.getLeaseInfo(account, householdId);
    }

    @Override
    public void replaceLeaseInfo(Account account, String householdId, LeaseInformation leaseInformation) {
        this.groupDao.replaceLeaseInfo(account, householdId, leaseInformation);
    }

    @Override
    public PropertyInformation getPropertyInfo(Account account, String householdId) {
        return this.groupDao.getPropertyInfo(account, householdId);
    }

    @Override
    public void replacePropertyInfo(Account account, String householdId, PropertyInformation propertyInformation) {
        this.groupDao.replacePropertyInfo(account, householdId, propertyInformation);
    }

    @Override
    public Set<Household> getHouseholds(Account account) {
        // Lists households through the DAO; getPendingHouseholds below is a separate call, and the
        // DAO decides what counts as pending.
        return groupDao.getHouseholds(account);
    }

    @Override
    public void sendInvitationToNewUser(Account account, String householdId, Invitation invitation) {

    }

    @Override
    public Set<Household> getPendingHouseholds(Account account) {
        return this.groupDao.getPendingHouseholds(account);
    }

    /**
     * Only invitation.getId() reaches the DAO, so a null invitation throws a NullPointerException
     * before the DAO is called.
     */
    @Override
    public void addInvitationToHousehold(String householdId, Invitation invitation) {
        this.groupDao.addInvitationToHousehold(householdId, invitation.getId());
    }

    @Override
    public void deleteInvitation(Account account, String householdId, String invitationId) {
        // Removes an invitation by id within a household, acting as the given account.
        this.groupDao.deleteInvitation(account,householdId,invitationId);
    }

    /**
     * Forwards both strings to the DAO's getHouseHold in the same order they arrive.
     */
    @Override
    public Household getHousehold(String dotcomId, String householdId) {
        return this.groupDao.getHouseHold(dotcomId,householdId);
    }
}
