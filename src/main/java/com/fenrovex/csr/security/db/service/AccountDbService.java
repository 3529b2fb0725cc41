/*
 * Declares the persistence operations for accounts and their devices, keyed by account id, session
 * id, or encrypted email, phone number and device UUID strings. Lookups by session id, by account
 * id and for a single approved device return Guava Optional; the email, phone and other device
 * lookups return the entity directly.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Device;
import com.google.common.base.Optional;

import java.util.List;

public interface AccountDbService {

    String create(Account account);

    void update(Account accountInSession, Account account);

    void delete(String id);

    Optional<Account> readAccountFromSessionId(String id);

    Optional<Account> readAccountFromId(String id);

    List<Device> readApprovedDevices(Account account);

    Optional<Device> readApprovedDevice(Account acount, String encryptedDeviceUuid);

    /**
     * The String result comes from storing the device as approved for the account in session.
     */
    String approvedDevice(Account accountInSession, Device approvedDevice);

    String createDevice(Device device);

    void updateDevice(Account account, Device approvedDevice);

    boolean checkPhoneNumberAvailability(String encryptedPhoneNumber);

    Device readDeviceByUuid(String accountId, String encryptedHashDeviceUuid);

    boolean accountsExist(String encryptedEmail, String encryptedPhoneNumber);

    Account readAccountFromEmailAddress(String encryptedEmail);

    Account readAccountFromPhoneNumber(String encryptedPhoneNumber);

    String findAccount(Account account, String encryptedEmail, String encryptedPhoneNumber);

    Account findAccountXor(Account account, String id, String encryptedEmail, String encryptedPhoneNumber);

    Device readDevice(Account account, String encryptedDeviceUuid);

    List<Device> readDevices(Account account);

    void revokeApprovedDevice(Account account, Device approvedDevice);
}
