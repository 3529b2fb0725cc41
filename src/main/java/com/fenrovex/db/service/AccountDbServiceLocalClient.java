/*
 * Implements AccountDbService by forwarding its calls to one injected AccountDao, with no caching,
 * checks or transactions of its own. Most methods pass their arguments through unchanged. A few
 * first take the id from the Account or Device, convert a string to bytes, or reorder arguments to
 * fit the DAO's signatures. DAO method names often differ from the service names, so the mapping
 * below is where to trace a call down to storage.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.FriendList;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Pin;
import com.google.common.base.Optional;

import java.util.List;

import javax.inject.Inject;

public class AccountDbServiceLocalClient implements AccountDbService {

    /**
     * Set only by the constructor and never reassigned.
     */
    private AccountDao accountDao;

    @Inject
    public AccountDbServiceLocalClient(AccountDao accountDao) {
        this.accountDao = accountDao;
    }

    @Override
    public String create(Account account) {
        // Returns whatever String createAccount yields for the new account.
        return this.accountDao.createAccount(account);
    }

    @Override
    public void update(Account accountInSession, Account account) {
        this.accountDao.updateAccount(accountInSession, account);
    }

    @Override
    public void delete(String accountId) {
        this.accountDao.deleteAccount(accountId);

    }

    @Override
    public Optional<Account> readAccountFromSessionId(String sessionId) {
        // Maps to the DAO's readAccountFromCurrentSessionId.
        return this.accountDao.readAccountFromCurrentSessionId(sessionId);
    }

    @Override
    public List<Device> readDevices(Account account) {
    	// Passes only account.getId(), so a null account throws NullPointerException here before
    	// the DAO is reached.
    	return this.accountDao.readDevices(account.getId());
    }

    @Override
    public Device readDevice(Account account, String deviceUuid) {
    	// Uses the same DAO method as readDeviceByUuid, taking the account id from the Account; a
    	// null account throws NullPointerException here.
    	return this.accountDao.readDeviceByUuid(account.getId(), deviceUuid);
    }

    @Override
    public List<Device> readApprovedDevices(Account account) {
        // Unlike readDevices, hands the DAO the whole Account rather than its id.
        return this.accountDao.readApprovedDevices(account);
    }

    @Override
    public Optional<Device> readApprovedDevice(Account account, String deviceUuid) {
        return this.accountDao.readApprovedDevice(account, deviceUuid);
    }

	@Override
	public void revokeApprovedDevice(Account account, Device device) {
		// Identifies the device only by the account id and the device's encrypted uuid; no other
		// Device fields are passed on. Either argument being null throws NullPointerException
		// here.
		this.accountDao.revokeApprovedDevice(account.getId(), device.getEncryptedDeviceUuid());
	}

    @Override
    public String approvedDevice(Account account, Device device) {
        // Maps to createApprovedDevice and returns its String result.
        return this.accountDao.createApprovedDevice(account, device);
    }

    @Override
    public void updateDevice(Account account, Device device) {
        this.accountDao.updateDevice(account, device);
    }

    @Override
    public String createDevice(Device device) {
        // Maps to createKnownDevice; no Account is involved.
        return this.accountDao.createKnownDevice(device);
    }

    @Override
    public Money getAccountBalance(Account account) {
        return this.accountDao.getAccountBalance(account);
    }

    @Override
    public Optional<Account> readAccountFromId(String accountId) {
        return this.accountDao.readAccountFromId(accountId);
    }

    @Override
    public boolean checkPhoneNumberAvailability(String encryptedPhoneNumber) {
        return this.accountDao.checkPhoneNumberAvailability(encryptedPhoneNumber);
    }

    @Override
    public Device readDeviceByUuid(String accountId, String encryptedHashDeviceUuid) {
        return this.accountDao.readDeviceByUuid(accountId, encryptedHashDeviceUuid);
    }

    @Override
    public boolean accountsExist(String encryptedEmailAddress, String encryptedPhoneNumber) {
        return this.accountDao.accountsExist(encryptedEmailAddress, encryptedPhoneNumber);
    }

    @Override
    public List<Invitation> getInvitationsFromThisAccountToEmailOrPhone(Account account, String encryptedEmailAddress, String encryptedPhoneNumber) {
        return this.accountDao.getInvitationsFromThisAccountToEmailOrPhone(account, encryptedEmailAddress, encryptedPhoneNumber);
    }

    @Override
    public void acceptInvite(Account inviter, String inviteCode) {
    }

    @Override
    public Account readAccountFromEmailAddress(String encryptedEmail) {
        return this.accountDao.readAccountFromEmailAddress(encryptedEmail);
    }

    @Override
    public Account readAccountFromPhoneNumber(String encryptedPhoneNumber) {
        return this.accountDao.readAccountFromPhoneNumber(encryptedPhoneNumber);
    }

    @Override
    public String findAccount(Account iAmLegitimate, String encryptedEmail, String encryptedPhoneNumber) {
        return this.accountDao.findAccount(iAmLegitimate, encryptedEmail, encryptedPhoneNumber);
    }

    @Override
    public Invitation createInvitationByPhone(Account creator, String encryptedPhoneNumber) {
        // Maps to the DAO's newInvitationByPhone.
        return this.accountDao.newInvitationByPhone(creator, encryptedPhoneNumber);
    }

    @Override
    public Invitation createInvitationByEmail(Account creator, String encryptedEmail) {
        // Maps to the DAO's newInvitationByEmail.
        return this.accountDao.newInvitationByEmail(creator, encryptedEmail);
    }

    @Override
    public boolean invitationsExistForFromAccountAndPhoneNumber(Account account, String encryptedPhoneNumber) {
        return this.accountDao.invitationsExistForFromAccountAndPhoneNumber(account, encryptedPhoneNumber);
    }

    @Override
    public boolean invitationsExistForFromAccountAndEmail(Account account, String encryptedEmail) {
        return this.accountDao.invitationsExistForFromAccountAndEmail(account, encryptedEmail);
    }

    @Override
    public void linkInvitesUsingPhoneNumber(Account account, String encryptedPhoneNumber) {
        this.accountDao.linkInvitesUsingPhoneNumber(account, encryptedPhoneNumber);

    }

    @Override
    public void linkInvitesUsingEmail(Account account, String encryptedEmail) {
        this.accountDao.linkInvitesUsingEmail(account, encryptedEmail);
    }

    @Override
    public FriendList getFriends(Account account) {
        return this.accountDao.getFriends(account);
    }

    @Override
    public FriendList getFriends(Account account, String encoding, String friendDomain, Integer resultsPerPage, Integer pageNumber) {
        // Reorders arguments for the DAO: friendDomain goes second as bytes, then encoding.
        // String.getBytes() uses the platform default charset, not the encoding argument, so "ab"
        // becomes {97, 98} under an ASCII-compatible default. A null friendDomain throws
        // NullPointerException here.
        return this.accountDao.getFriends(account, friendDomain.getBytes(), encoding, resultsPerPage, pageNumber);
    }

    @Override
    public Account findAccountXor(Account iAmLegitimate, String encryptedDevice, String encryptedEmail, String encryptedPhoneNumber) {
        return this.accountDao.findAccountXor(iAmLegitimate, encryptedDevice, encryptedEmail, encryptedPhoneNumber);
    }

    @Override
    public void processCoupon(Account account, String couponCode) {
        // Maps to the DAO's processCoupon_Initial.
        this.accountDao.processCoupon_Initial(account, couponCode);
    }

    @Override
    public void savePin(Pin domainPin) {
        this.accountDao.savePin(domainPin);
    }

    @Override
    public String getPinSalt(String phoneNumber) {
        // The phone number is passed to the DAO unchanged.
        return this.accountDao.getPinSalt(phoneNumber);
    }
    
    @Override
    public Pin getPin(String accountId) {
    	 return this.accountDao.getPin(accountId);
    }

    @Override
    public void savePersonalInfo(final Account account, final AccountPersonalInformation accountPersonalInfo) {
    	// Maps to createPersonalInfo, while updatePersonalInfo maps to updatePersonInfo.
    	this.accountDao.createPersonalInfo(account, accountPersonalInfo);
    }
    
    @Override
    public void updatePersonalInfo(Account Account, AccountPersonalInformation domainPersonalInfo) {
    	this.accountDao.updatePersonInfo(Account, domainPersonalInfo);
    }
    
    @Override
    public AccountPersonalInformation getPersonalInfo(String accountId) {
    	// Maps to the DAO's getAccountPersonalInfo.
    	return this.accountDao.getAccountPersonalInfo(accountId);
    }

}
