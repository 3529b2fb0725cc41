/*
 * Implements AccountService by forwarding every call, with the same arguments in the same order,
 * to another AccountService supplied by Guice and returning its result unchanged. It adds no
 * checks, caching, logging or state beyond the single delegate reference. Behaviour on null,
 * missing or invalid input, and every exception, therefore come entirely from the delegate.
 */
package com.fenrovex.account.client;

import com.fenrovex.account.service.AccountService;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountActivityDto;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountNotificationSettings;
import com.fenrovex.domain.dto.AccountPersonalInformationDto;
import com.fenrovex.domain.dto.AddressDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.FriendListDto;
import com.fenrovex.domain.dto.IdCheckRequest;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.domain.dto.PinDto;
import com.fenrovex.domain.dto.SecuritySettingsDto;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.domain.dto.UserReference;
import com.google.inject.Inject;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.StreamingOutput;

public class AccountServiceClient implements AccountService {
    /**
     * The only field. It is final and set once in the constructor, so every call on this instance
     * reaches the same delegate. No method checks it for null.
     */
    private final AccountService accountService;

    /**
     * The injected delegate must be a different implementation. If it resolved to this class, each
     * call would recurse into itself without end.
     */
    @Inject
    public AccountServiceClient(final AccountService accountService) {
        this.accountService = accountService;
    }

    @Override
    public AccountDto getAccountFromSession(final Session session) {
        return accountService.getAccountFromSession(session);
    }

    @Override
    public AccountDto updateAccount(final AccountDto originalAccount, final AccountDto accountDto) {
        return accountService.updateAccount(originalAccount, accountDto);
    }

    @Override
    public void patchAccount(final AccountDto originalAccount, final AccountDto accountDto) throws IllegalStateException {
        accountService.patchAccount(originalAccount, accountDto);
    }

    @Override
    public Session deleteAccount(final AccountDto accountDto) {
        return accountService.deleteAccount(accountDto);
    }

    @Override
    public SecuritySettingsDto getSecuritySettings(final AccountDto accountDto) {
        return accountService.getSecuritySettings(accountDto);
    }

    @Override
    public SecuritySettingsDto patchSecuritySettings(final AccountDto accountDto, final SecuritySettingsDto securitySettings) {
        return accountService.patchSecuritySettings(accountDto, securitySettings);
    }

    @Override
    public AccountNotificationSettings getAccountNotificationSettings(final AccountDto accountDto) {
        return accountService.getAccountNotificationSettings(accountDto);
    }

    @Override
    public DeviceIdentifier createApprovedDevice(final String sessionId, final String deviceName) {
        return accountService.createApprovedDevice(sessionId, deviceName);
    }

    @Override
    public AccountNotificationSettings patchAccountNotificationSettings(final AccountDto accountDto, final AccountNotificationSettings accountNotificationSettings) {
        return accountService.patchAccountNotificationSettings(accountDto, accountNotificationSettings);
    }

    @Override
    public List<DeviceIdentifier> getApprovedDevices(final AccountDto accountDto) {
        return accountService.getApprovedDevices(accountDto);
    }

    @Override
    public DeviceIdentifier getApprovedDevice(final AccountDto accountDto, final String deviceId) {
        return accountService.getApprovedDevice(accountDto, deviceId);
    }

    @Override
    public void deleteApprovedDevice(final AccountDto accountDto, final String deviceId) {
        accountService.deleteApprovedDevice(accountDto, deviceId);
    }

    @Override
    public void sendInvitations(final AccountDto accountDto, final List<UserReference> userReferences) {
        accountService.sendInvitations(accountDto, userReferences);
    }

    @Override
    public void sendOtp(final AccountDto accountDto, final Otp otp) {
        accountService.sendOtp(accountDto, otp);
    }

    @Override
    public Otp validateOtp(final AccountDto accountDto, final Otp otpValue) {
        return accountService.validateOtp(accountDto, otpValue);
    }

    @Override
    public AccountDto createAccount(final String sessionId, final AccountDto accountDto) {
        return accountService.createAccount(sessionId, accountDto);
    }

    @Override
    public Amount getAccountBalance(final AccountDto accountDto) {
        return accountService.getAccountBalance(accountDto);
    }

    @Override
    public void registerPushNotification(final String sessionId, final AccountDto accountDto, final String key, final PlatformType platformType) {
        accountService.registerPushNotification(sessionId, accountDto, key, platformType);
    }

    @Override
    public DeviceIdentifier updateDevice(final String sessionId, final DeviceIdentifier device) {
        return accountService.updateDevice(sessionId, device);
    }

    @Override
    public FriendListDto getFriends(final PrincipalEntity principalAccount) {
        return accountService.getFriends(principalAccount);
    }

    @Override
    public EntityReference findAccount(final PrincipalEntity principalAccount, final String email, final String phone) {
        return accountService.findAccount(principalAccount, email, phone);
    }

    @Override
    public void sendInvitationByEmail(final PrincipalEntity principalAccount, final String email, final String message) {
        accountService.sendInvitationByEmail(principalAccount, email, message);
    }

    @Override
    public void sendInvitationByPhone(final PrincipalEntity principalAccount, final String phoneNumber, final String message) {
        accountService.sendInvitationByPhone(principalAccount, phoneNumber, message);
    }

    @Override
    public List<AddressDto> getAllAddresses(String accountGuid) {
        return accountService.getAllAddresses(accountGuid);
    }

    @Override
    public void processCoupon(final PrincipalEntity principalEntity, final String couponCode) {
        accountService.processCoupon(principalEntity, couponCode);
    }

    @Override
    public void createPin(AccountDto account, PinDto pin) {
        accountService.createPin(account, pin);
    }

    @Override
    public String getPinSalt(String encryptedPhoneNumber) {
        return accountService.getPinSalt(encryptedPhoneNumber);
    }

    @Override
    public boolean authorizePin(AccountDto account, PinDto pin) {
        return accountService.authorizePin(account, pin);
    }

    @Override
    public void savePersonalInfo(AccountDto account, AccountPersonalInformationDto accountPersonalInfo) {
        accountService.savePersonalInfo(account, accountPersonalInfo);
    }

    @Override
    public void updatePersonalInfo(AccountDto account, AccountPersonalInformationDto accountPersonalInfo) {
        accountService.updatePersonalInfo(account, accountPersonalInfo);
    }

    @Override
    public AccountPersonalInformationDto getDob(AccountDto account) {
        return accountService.getDob(account);
    }

    @Override
    public void uploadProfileImage(PrincipalEntity account, int contentLength, String fileExtension, InputStream inputStream) {
        accountService.uploadProfileImage(account, contentLength, fileExtension, inputStream);
    }

    @Override
    public StreamingOutput downloadProfileImage(PrincipalEntity entity) {
        return accountService.downloadProfileImage(entity);
    }

    @Override
    public void deleteProfileImage(PrincipalEntity entity) {
        accountService.deleteProfileImage(entity);
    }

    @Override
    public List<AccountActivityDto> getAllAccountActivity(PrincipalEntity principalAccount){
        return accountService.getAllAccountActivity(principalAccount);
    }

    @Override
    public StreamingOutput downloadPublicAccountImage(String guid) {
        return accountService.downloadPublicAccountImage(guid);
    }

    @Override
    public void changePin(PrincipalEntity entity, ChangePasswordDto changeDto) {
        accountService.changePin(entity, changeDto);
    }

    @Override
    public FriendListDto getFriends(PrincipalEntity principalAccount, String prefix, Integer usersPerPage, Integer page) {
        return accountService.getFriends(principalAccount, prefix, usersPerPage, page);
    }

    @Override
    public void runIdCheck(AccountDto account, IdCheckRequest request) {
        accountService.runIdCheck(account, request);
    }
}
