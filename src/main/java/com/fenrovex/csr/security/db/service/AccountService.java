/*
 * Declares account operations in DTO form. They cover reading the account behind a session;
 * creating, updating, patching and deleting it; and reading and patching security and notification
 * settings. They also manage approved devices, send invitations and one-time passwords, validate
 * OTPs and register devices for push notifications. Most methods take the caller's AccountDto
 * first. createAccount, createApprovedDevice and updateDevice start from strings,
 * getAccountFromSession from a Session, and the two sendInvitationBy methods from a
 * PrincipalEntity.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountNotificationSettings;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.domain.dto.SecuritySettingsDto;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.dto.UserReference;

import java.util.List;

public interface AccountService {

    AccountDto getAccountFromSession(Session session);

    AccountDto createAccount(String firstName, AccountDto account);

    AccountDto updateAccount(AccountDto accountInSession, AccountDto account);

    /**
     * IllegalStateException is unchecked, so this throws clause signals a failure mode without
     * forcing callers to catch it.
     */
    void patchAccount(AccountDto accountInSession, AccountDto account) throws IllegalStateException;

    Session deleteAccount(AccountDto accountInSession);

    SecuritySettingsDto getSecuritySettings(AccountDto accountInSession);

    SecuritySettingsDto patchSecuritySettings(AccountDto accountInSession, SecuritySettingsDto securitySettings);

    AccountNotificationSettings getAccountNotificationSettings(AccountDto accountInSession);

    AccountNotificationSettings patchAccountNotificationSettings(AccountDto accountInSession,
            AccountNotificationSettings notificationSettings);

    List<DeviceIdentifier> getApprovedDevices(AccountDto accountInSession);

    DeviceIdentifier getApprovedDevice(AccountDto accountInSession, String UUID);

    DeviceIdentifier createApprovedDevice(String firstName, String hashedDeviceUuid);

    DeviceIdentifier updateDevice(String uuid, DeviceIdentifier device);

    void deleteApprovedDevice(AccountDto accountInSession, String encryptedUUID);

    void sendInvitations(AccountDto accountInSession, List<UserReference> users);

    void sendOtp(AccountDto checkedInAccount, Otp otp);

    /**
     * Unlike sendOtp, this returns an Otp, so callers receive a value from validation.
     */
    Otp validateOtp(AccountDto accountInSession, Otp otp);

    void sendInvitationByEmail(PrincipalEntity principal, String invitationMessage, String recipientEmail);

    void sendInvitationByPhone(PrincipalEntity principal, String invitationMessage, String recipientPhone);

    void registerPushNotification(String deviceUuid, AccountDto accountInSession, String deviceToken,
            PlatformType platformType);
}
