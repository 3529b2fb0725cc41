/*
 * Implements AccountDbService by forwarding each call to one injected AccountDao, with no caching
 * or checks of its own. Most methods pass their arguments through unchanged. readDevices,
 * readDevice and revokeApprovedDevice first reduce the Account to its id, and revokeApprovedDevice
 * also reduces the Device to its encrypted UUID. Those three therefore throw NullPointerException
 * on a null account or device before the DAO is reached.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Device;
import com.google.common.base.Optional;

import java.util.List;

import javax.inject.Inject;

public class AccountDbServiceLocalClient implements AccountDbService {

    /**
     * Set once by the constructor and read by every method.
     */
    private AccountDao accountDao;

    /**
     * Supplied through javax.inject constructor injection, so the DAO comes from the injector's
     * bindings rather than being built here.
     */
    @Inject
    public AccountDbServiceLocalClient(AccountDao accountDao) {
        this.accountDao = accountDao;
    }

    @Override
    public String create(Account account) {
        return accountDao.createAccount(account);
    }

    @Override
    public void update(Account accountInSession, Account account) {
        accountDao.updateAccount(accountInSession, account);
    }

    @Override
    public void delete(String id) {
        accountDao.deleteAccount(id);
    }

    @Override
    public Optional<Account> readAccountFromSessionId(String id) {
        return accountDao.readAccountFromCurrentSessionId(id);
    }

    /**
     * Only the account id reaches the DAO; other fields of the Account play no part in the query.
     */
    @Override
    public List<Device> readDevices(Account account) {
        return accountDao.readDevices(account.getId());
    }

    /**
     * Runs the same DAO query as readDeviceByUuid, but takes the account id from the Account
     * instead of receiving it as a string.
     */
    @Override
    public Device readDevice(Account account, String encryptedDeviceUuid) {
        return accountDao.readDeviceByUuid(account.getId(), encryptedDeviceUuid);
    }

    @Override
    public List<Device> readApprovedDevices(Account account) {
        return accountDao.readApprovedDevices(account);
    }

    @Override
    public Optional<Device> readApprovedDevice(Account acount, String encryptedDeviceUuid) {
        return accountDao.readApprovedDevice(acount, encryptedDeviceUuid);
    }

    /**
     * The DAO receives just the account id and the device's encrypted UUID, so the device is
     * identified only by that UUID.
     */
    @Override
    public void revokeApprovedDevice(Account account, Device approvedDevice) {
        accountDao.revokeApprovedDevice(account.getId(), approvedDevice.getEncryptedDeviceUuid());
    }

    /**
     * Stores the record through createApprovedDevice and returns the DAO's String result
     * unchanged.
     */
    @Override
    public String approvedDevice(Account accountInSession, Device approvedDevice) {
        return accountDao.createApprovedDevice(accountInSession, approvedDevice);
    }

    @Override
    public void updateDevice(Account account, Device approvedDevice) {
        accountDao.updateDevice(account, approvedDevice);
    }

    /**
     * Goes through the DAO's createKnownDevice and returns its String result unchanged.
     */
    @Override
    public String createDevice(Device device) {
        return accountDao.createKnownDevice(device);
    }

    @Override
    public Optional<Account> readAccountFromId(String id) {
        return accountDao.readAccountFromId(id);
    }

    @Override
    public boolean checkPhoneNumberAvailability(String encryptedPhoneNumber) {
        return accountDao.checkPhoneNumberAvailability(encryptedPhoneNumber);
    }

    @Override
    public Device readDeviceByUuid(String accountId, String encryptedHashDeviceUuid) {
        return accountDao.readDeviceByUuid(accountId, encryptedHashDeviceUuid);
    }

    @Override
    public boolean accountsExist(String encryptedEmail, String encryptedPhoneNumber) {
        return accountDao.accountsExist(encryptedEmail, encryptedPhoneNumber);
    }

    @Override
    public Account readAccountFromEmailAddress(String encryptedEmail) {
        return accountDao.readAccountFromEmailAddress(encryptedEmail);
    }

    @Override
    public Account readAccountFromPhoneNumber(String encryptedPhoneNumber) {
        return accountDao.readAccountFromPhoneNumber(encryptedPhoneNumber);
    }

    @Override
    public String findAccount(Account account, String encryptedEmail, String encryptedPhoneNumber) {
        return accountDao.findAccount(account, encryptedEmail, encryptedPhoneNumber);
    }

    @Override
    public Account findAccountXor(Account account, String id, String encryptedEmail, String encryptedPhoneNumber) {
        return accountDao.findAccountXor(account, id, encryptedEmail, encryptedPhoneNumber);
    }
}
