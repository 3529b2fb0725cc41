/*
 * Declares the account operations callers rely on: creating, reading, patching and deleting
 * accounts, balance, security and notification settings, approved devices, invitations, one-time
 * passcodes, friend lookup, addresses, coupons, PIN handling, personal information, profile
 * images, activity history and identity checks. Each method names its subject in one of three
 * ways: an AccountDto, a PrincipalEntity, or a plain account id or phone number string. The
 * interface holds no state and fixes no call order, so both are left to an implementation.
 */
package com.fenrovex.account.service;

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

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.StreamingOutput;

public interface AccountService {

	public AccountDto getAccountFromSession(Session session);

	public AccountDto createAccount(String phoneNumber, AccountDto accountDto);

	public AccountDto updateAccount(AccountDto principal, AccountDto accountDto);

	/**
	 * IllegalStateException is unchecked, so this throws clause only documents the failure and
	 * does not force callers to catch it.
	 */
	public void patchAccount(AccountDto from, AccountDto to) throws IllegalStateException;

	/**
	 * Deletion hands back a Session rather than nothing.
	 */
	public Session deleteAccount(AccountDto accountDto);

	public Amount getAccountBalance(AccountDto accountDto);

	public SecuritySettingsDto getSecuritySettings(AccountDto accountDto);

	public SecuritySettingsDto patchSecuritySettings(AccountDto accountDto, SecuritySettingsDto securitySettingsDto);

	public AccountNotificationSettings getAccountNotificationSettings(AccountDto accountDto);

	public AccountNotificationSettings patchAccountNotificationSettings(AccountDto accountDto,
			AccountNotificationSettings accountNotificationSettings);

	public List<DeviceIdentifier> getApprovedDevices(AccountDto accountDto);

	public DeviceIdentifier getApprovedDevice(AccountDto accountDto, String deviceId);

	/**
	 * Identifies the account by a raw id string, unlike the device methods that take an
	 * AccountDto.
	 */
	public DeviceIdentifier createApprovedDevice(String accountId, String deviceId);

	public DeviceIdentifier updateDevice(String deviceId, DeviceIdentifier deleteDto);

	public void deleteApprovedDevice(AccountDto accountDto, String deviceId);

	public void sendInvitations(AccountDto accountDto, List<UserReference> userList);

	public void sendOtp(AccountDto accountDto, Otp otp);

	/**
	 * Sending a passcode returns nothing, while validating one returns an Otp to the caller.
	 */
	public Otp validateOtp(AccountDto accountDto, Otp otp);

	public void sendInvitationByEmail(PrincipalEntity from, String email, String message);

	public void sendInvitationByPhone(PrincipalEntity from, String phoneNumber, String message);

	public void registerPushNotification(String registrationId, AccountDto account, String deviceId,
			PlatformType platformType);

	public FriendListDto getFriends(PrincipalEntity principal);

	/**
	 * Page and size are boxed Integers, so callers may pass null for either; the overload above
	 * takes only the principal.
	 */
	public FriendListDto getFriends(PrincipalEntity principal, String searchType, Integer page, Integer size);

	public EntityReference findAccount(PrincipalEntity principal, String searchType, String searchBy);

	public List<AddressDto> getAllAddresses(String accountId);

	public void processCoupon(PrincipalEntity principal, String couponCode);

	public void createPin(AccountDto account, PinDto pin);

	/**
	 * Keyed by phone number rather than by an account object.
	 */
	public String getPinSalt(String phoneNumber);

	/**
	 * Reports the PIN check as a boolean instead of throwing.
	 */
	public boolean authorizePin(AccountDto account, PinDto pin);

	public void savePersonalInfo(AccountDto account, AccountPersonalInformationDto info);

	public void updatePersonalInfo(AccountDto accountDto, AccountPersonalInformationDto info);

	public AccountPersonalInformationDto getDob(AccountDto account);

	public void uploadProfileImage(PrincipalEntity from, int pixelDimension, String bucket,
			InputStream stream);

	/**
	 * StreamingOutput lets JAX-RS write the image bytes when the response body is written, rather
	 * than when this method returns.
	 */
	public StreamingOutput downloadProfileImage(PrincipalEntity from);

	public void deleteProfileImage(PrincipalEntity principal);

	public List<AccountActivityDto> getAllAccountActivity(PrincipalEntity from);

	/**
	 * Takes only an account id, with no principal, unlike the download method above.
	 */
	public StreamingOutput downloadPublicAccountImage(String accountId);

	public void changePin(PrincipalEntity principal, ChangePasswordDto changePasswordDto);

	public void runIdCheck(AccountDto accountDto, IdCheckRequest idCheckRequest);

}
