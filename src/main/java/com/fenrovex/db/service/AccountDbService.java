/*
 * Declares the account persistence operations: account create, read, update and delete, device
 * lookup and approval, invitations, friends, coupons, PINs and personal information. Some reads
 * return a Guava Optional while others return the object directly, so callers must check which
 * form each method uses. Several lookups take an Account while close relatives take a String
 * account id, so the argument type must be matched per method.
 */
package com.fenrovex.db.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.FriendList;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Pin;
import com.google.common.base.Optional;

import java.util.List;

public interface AccountDbService {

    public String create(Account account);

    public void update(Account accountInSession, Account account);

    public void delete(String accountId);

    /**
     * Returns a Guava Optional, unlike readAccountFromEmailAddress and readAccountFromPhoneNumber,
     * which return Account directly.
     */
    public Optional<Account> readAccountFromSessionId(String sessionId);

    public Optional<Account> readAccountFromId(String accountId);

    public List<Device> readApprovedDevices(Account account);

    public Optional<Device> readApprovedDevice(Account account, String deviceUuid);

    /**
     * Returns the String the storage layer yields when it records the device as approved for the
     * account.
     */
    public String approvedDevice(Account account, Device device);

    public void updateDevice(Account account, Device device);

    public String createDevice(Device device);

    public Money getAccountBalance(Account account);

    public boolean checkPhoneNumberAvailability(String encryptedPhoneNumber);

    /**
     * Takes the account id as a String, while readDevice takes the Account and reads its id.
     */
    public Device readDeviceByUuid(String accountId, String encryptedHashDeviceUuid);

    public boolean accountsExist(String encryptedEmailAddress, String encryptedPhoneNumber);

    public List<Invitation> getInvitationsFromThisAccountToEmailOrPhone(Account account, String encryptedEmailAddress, String encryptedPhoneNumber);

    public void acceptInvite(Account inviter, String inviteCode);

    public Account readAccountFromEmailAddress(String encryptedEmail);

    public Account readAccountFromPhoneNumber(String encryptedPhoneNumber);

    public String findAccount(Account iAmLegitimate, String encryptedEmail, String encryptedPhoneNumber);

    public Invitation createInvitationByPhone(Account creator, String encryptedPhoneNumber);

    public Invitation createInvitationByEmail(Account creator, String email);

    public boolean invitationsExistForFromAccountAndPhoneNumber(Account account, String encryptedPhoneNumber);

    public boolean invitationsExistForFromAccountAndEmail(Account account, String encryptedEmail);

    public void linkInvitesUsingPhoneNumber(Account account, String encryptedPhoneNumber);

    public void linkInvitesUsingEmail(Account account, String encryptedEmail);

    public FriendList getFriends(Account account);

    /**
     * Paged form of getFriends. The local client converts friendDomain to bytes before passing it
     * on, so a null value fails there.
     */
    public FriendList getFriends(Account account, String encoding, String friendDomain, Integer resultsPerPage, Integer pageNumber);

    public Account findAccountXor(Account iAmLegitimate, String encryptedDevice, String encryptedEmail, String encryptedPhoneNumber);

    public void processCoupon(Account account, String couponCode);

    /**
     * Keyed by phone number, while getPin is keyed by account id.
     */
    public String getPinSalt(String phoneNumber);

    public Pin getPin(String accountId);

    public void savePin(Pin Pin);

    /**
     * In the local client, savePersonalInfo and updatePersonalInfo map to different DAO methods,
     * one creating and one updating.
     */
    public void savePersonalInfo(Account accountId, AccountPersonalInformation accountPersonalInfo);
    
    public void updatePersonalInfo(Account Account, AccountPersonalInformation accountPersonalInfo);
    
    public AccountPersonalInformation getPersonalInfo(String accountId);
    

    public List<Device> readDevices(Account account);

    public Device readDevice(Account account, String readDevice);

	public void revokeApprovedDevice(Account account, Device device);

}
