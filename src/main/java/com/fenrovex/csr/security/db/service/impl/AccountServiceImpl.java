/*
 * Provides the account operations behind AccountService. These cover reading and creating accounts
 * bound to a session, updating and patching them, and deleting them. It also handles security
 * settings, approved devices, and OTP sending and checking. Each method converts DTOs to domain
 * objects with Account.fromDtoObject or fromDto, hands them to the injected database, OTP and
 * notification services, and converts results back with toDto. Missing sessions, accounts and
 * devices become a 404 WebApplicationException, and rejected input becomes a 400. The only state
 * shared between calls is the set of service references fixed at construction.
 */
package com.fenrovex.csr.security.db.service.impl;

import com.fenrovex.aws.s3.S3Interface;
import com.fenrovex.csr.security.db.service.AccountDbService;
import com.fenrovex.csr.security.db.service.AccountService;
import com.fenrovex.csr.security.db.service.SecuritySettingsDbService;
import com.fenrovex.csr.security.db.service.SecuritySettingsDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.SecuritySettings;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountNotificationSettings;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.Otp;
import com.fenrovex.domain.dto.SecuritySettingsDto;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.csr.security.service.OtpService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DtoDomainMapper;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.dto.UserReference;
import com.fenrovex.utils.DateTimeUtil;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import ma.glasnost.orika.MapperFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountServiceImpl implements AccountService {
	
	private final SessionDbService sessionService;
	private final AccountDbService accountDbService;
	/**
	 * Shared mapper instance; createAccount uses it to build the domain Account from the DTO once
	 * the generated id has been copied in.
	 */
	private final MapperFacade domainMapper = DtoDomainMapper.INSTANCE;
	private final SecuritySettingsDbService ssService;
	private final NotificationService notificationService;
	private final OtpService otpService;
	
	private final S3Interface s3Interface;
	
	private final static Logger log = LoggerFactory.getLogger(AccountServiceImpl.class); 
	
	@Inject
	public AccountServiceImpl(SessionDbService sessionDbService, 
			AccountDbService accountDbService,
			NotificationService nService,
			OtpService otpService) {
		// The security settings client is built here rather than injected. Every settings read,
		// update and creation in this class goes through this one instance.
		this.ssService = new SecuritySettingsDbServiceLocalClient();
		this.sessionService = sessionDbService;
		this.accountDbService = accountDbService;
		this.notificationService = nService;
		this.otpService = otpService;
		
		this.s3Interface = new S3Interface("csr-profile-images");
	}

	@Override
	public AccountDto getAccountFromSession(
			Session session) {
		// The account is looked up by session id alone; an absent result is reported as 404 rather
		// than returned as null.
		Optional<Account> account = accountDbService.readAccountFromSessionId(session.getSessionId());
		Account acc = account.orNull();
		if (acc == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		return acc.toDto();
	}

	@Override
	public AccountNotificationSettings getAccountNotificationSettings(
			AccountDto accountDto) {
		return null;
	}

	@Override
	public AccountNotificationSettings patchAccountNotificationSettings(
			AccountDto accountDto,
			AccountNotificationSettings accountNotificationSettings) {
		return null;
	}

	@Override
	public void sendInvitations(AccountDto accountDto, List<UserReference> userReferences) {
	}

	@Override
	public void sendInvitationByEmail(PrincipalEntity principalAccount,
			String email, String message) {
	}

	@Override
	public void sendInvitationByPhone(PrincipalEntity principalAccount,
			String phoneNumber, String message) {
	}

	/**
	 * Creates an account for a session that has none yet and binds it to that session and its
	 * device.
	 */
	@Override
	public AccountDto createAccount(String sessionId,
			AccountDto accountDto) {
		Optional<com.fenrovex.domain.common.Session> sessionResult =
				this.sessionService.readSession(sessionId);
		// A null Optional, an absent value and a null content all lead to the 404 branch.
		if (sessionResult != null && sessionResult.isPresent() && sessionResult.orNull() != null) {
			com.fenrovex.domain.common.Session session = sessionResult.get();
			// A session already tied to an account cannot create another one, so this returns 400
			// before anything is written.
			if (session.getAccount() != null) {
				//bad request
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
			
			// The id generated by the store is copied into the DTO before mapping. This way the
			// mapped Account carries the id that security settings, the device and the session are
			// linked to.
			String accountId = this.accountDbService.create(Account.fromDtoObject(accountDto));
			accountDto.setId(accountId);
			Account account = domainMapper.map(accountDto, Account.class);
			// Settings creation, device binding and session binding run in this order. Any
			// UnauthorizedException from them is turned into a 401.
			try {
				ssService.createSecuritySettings(account.getId());
				//set approvedDeviceInfo
				Device device = session.getDevice();
				// The device timestamp is stored as epoch milliseconds, while the session below
				// takes the DateTime value directly.
				device.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
				device.setAccount(account);
				this.accountDbService.updateDevice(null, device);
				session.setAccount(account);
				session.setUpdatedTimestamp(DateTimeUtil.nowUtc());
				this.sessionService.updateSession((Account) null, session);
			} catch (UnauthorizedException e) {
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
			
			return account.toDto();
		}
		else {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}

	/**
	 * Writes the change using both the original and new DTOs, then re-reads by the original id, so
	 * the returned DTO reflects what was stored.
	 */
	@Override
	public AccountDto updateAccount(AccountDto originalAccount,
			AccountDto accountDto) {
		this.accountDbService.update(Account.fromDtoObject(originalAccount),
				Account.fromDtoObject(accountDto));
		Optional<Account> accountResult = 
				this.accountDbService.readAccountFromId(originalAccount.getId());
		if (accountResult != null && accountResult.isPresent() && accountResult.orNull() != null) {
			// A phone verification OTP goes out only when the new DTO carries an encrypted number
			// that differs from the original or when the original had none. For example, no phone
			// then "A" sends one, "A" then "A" sends none, and a missing new number sends none.
			if (accountDto.getPrimaryPhoneNumber() != null && accountDto.getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null &&
					(originalAccount.getPrimaryPhoneNumber() == null ||
					!accountDto.getPrimaryPhoneNumber().getEncryptedPhoneNumber().equals(originalAccount.getPrimaryPhoneNumber().getEncryptedPhoneNumber()))) {
				otpService.sendPhoneNumberVerificationOtp(accountResult.get());
			}
			return accountResult.get().toDto();
		}
		else {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}
	
	/**
	 * Uses the same phone rule as updateAccount, but also requires the re-read account to be
	 * present before sending the OTP.
	 */
	@Override
	public void patchAccount(AccountDto originalAccount, AccountDto accountDto) throws IllegalStateException {
		this.accountDbService.update(Account.fromDtoObject(originalAccount), Account.fromDtoObject(accountDto));
		Optional<Account> savedAccount = 
				this.accountDbService.readAccountFromId(originalAccount.getId());
		if (accountDto.getPrimaryPhoneNumber() != null && accountDto.getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null &&
				(originalAccount.getPrimaryPhoneNumber() == null ||
				!accountDto.getPrimaryPhoneNumber().getEncryptedPhoneNumber().equals(originalAccount.getPrimaryPhoneNumber().getEncryptedPhoneNumber())) &&
				savedAccount != null && savedAccount.isPresent() && savedAccount.orNull() != null) {
			otpService.sendPhoneNumberVerificationOtp(savedAccount.get());
		}
		// The change notice is sent when an email goes from empty to set, or from one non-empty
		// value to a different one. Clearing an email, for example "a" then "", sends nothing.
		if (Strings.isNullOrEmpty(originalAccount.getEncryptedEmailAddress()) && !Strings.isNullOrEmpty(accountDto.getEncryptedEmailAddress())) {
			//send notification
			sendTextEmailHasBeenAdded(savedAccount.get());
		}
		else if (!Strings.isNullOrEmpty(originalAccount.getEncryptedEmailAddress()) && !Strings.isNullOrEmpty(accountDto.getEncryptedEmailAddress())) {
			if (!originalAccount.getEncryptedEmailAddress().equals(accountDto.getEncryptedEmailAddress())) {
				sendTextEmailHasBeenAdded(savedAccount.get());
			}
		}
	}
	
	/**
	 * Notifies the account holder that an email was added. A text to the primary phone is
	 * preferred; the primary email is used only when there is no encrypted phone number, and
	 * nothing is sent when neither exists.
	 */
	private void sendTextEmailHasBeenAdded(Account account) {
		if (account != null && account.getPrimaryPhoneNumber() != null && 
				account.getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null) {
			try {
				this.notificationService.textOTP(
						account.getPrimaryPhoneNumber().getEncryptedPhoneNumber(), 
						"A new email address has been added to your DotCom account. If you did not do this, please contact us at support@helpdesk.example.");
			}
			catch (NotificationServiceException e) {
				//e.g. $EnvironmentType: Failed to notify user of email address change. Account Id: account.getId()
				try {
					this.notificationService.emailOTP("support@helpdesk.example", 
							EnvironmentHelper.getEnvironment().toString()
							+ ": Failed to notify user of email address change.", 
							"Account Id " + account.getId());
				} catch (NotificationServiceException e1) {
					e1.printStackTrace();
				}
			}
		} 
		else if (account != null && account.getPrimaryEmailAddress() != null && 
				account.getPrimaryEmailAddress().getEncryptedEmailAddress() != null) {
			try {
				this.notificationService.emailOTP(
						account.getPrimaryEmailAddress().getEncryptedEmailAddress(), 
						"New DotCom Email Address", 
						"Hi " + account.getEncryptedFirstName() + ",\n" 
								+ "We just wanted to reach out and make sure "
								+ "that you knew a new email address has been added to your account. If you did not "
								+ "initiate this, please contact us at support@helpdesk.example.\n\n"
								+ "Thanks,\nYour Friends at DotCom");
			}
			catch (NotificationServiceException e) {
				//e.g. $EnvironmentType: Failed to notify user of email address change. Account Id: account.getId()
				try {
					this.notificationService.emailOTP("support@helpdesk.example", 
							EnvironmentHelper.getEnvironment().toString()
							+ ": Failed to notify user of email address change.", 
							"Account Id " + account.getId());
				} catch (NotificationServiceException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends the notice through sendEmailInvite to the primary email. Any
	 * NotificationServiceException is swallowed, so the caller cannot tell whether it was
	 * delivered.
	 */
	private void sendEmailNewEmailHasBeenAdded(Account account) {
		try {
			String email = account.getPrimaryEmailAddress().getEncryptedEmailAddress();
			this.notificationService.sendEmailInvite(email, "New Registered Email Address", "Hi " + account.getEncryptedFirstName() + " " + 
					account.getEncryptedLastName() + ",\n\n" + "We just wanted to let you know that a new email address has been associated with your"
							+ " DotCom account. If you did not do this, please contact us at support@helpdesk.example.\n\n" + "Thanks!\nYour Friends at DotCom");
		} catch (NotificationServiceException e) {
		}
	}

	/**
	 * Deletes the account first, then logs out its sessions by the same id and returns the
	 * resulting session as a DTO.
	 */
	@Override
	public Session deleteAccount(AccountDto accountDto) {
		this.accountDbService.delete(accountDto.getId());
		return this.sessionService.accountLogout(accountDto.getId()).toDtoObject();
	}

	@Override
	public SecuritySettingsDto getSecuritySettings(AccountDto accountDto) {
		return this.ssService.readSecuritySettings(accountDto.getId()).toDto();
	}

	@Override
	public SecuritySettingsDto patchSecuritySettings(AccountDto accountDto,
			SecuritySettingsDto securitySettings) {
		// Converts the DTO to domain settings, stores them under the account id, and returns the
		// stored result converted back.
		return this.ssService.updateSecuritySettings(accountDto.getId(),
				SecuritySettings.fromDto(securitySettings)).toDto();
	}

	@Override
	public List<DeviceIdentifier> getApprovedDevices(AccountDto accountDto) {
		return Device.toDtoList(this.accountDbService.readApprovedDevices(Account.fromDtoObject(accountDto)));
	}

	@Override
	public DeviceIdentifier getApprovedDevice(AccountDto accountDto,
			String deviceId) {
		Optional<Device> device = this.accountDbService.readApprovedDevice(Account.fromDtoObject(accountDto), deviceId);
		// A null Optional is treated the same as an absent device, giving 404.
		Device d = device == null ? null : device.orNull();
		if (d == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		return d.toDto();
	}

	/**
	 * Approves the device of the given session. The device is renamed and saved first, then marked
	 * approved for the account already bound to that device.
	 */
	@Override
	public DeviceIdentifier createApprovedDevice(String sessionId,
			String deviceName) {
		Optional<com.fenrovex.domain.common.Session> currentSession =
				this.sessionService.readSession(sessionId);
		if (currentSession == null || !currentSession.isPresent() || currentSession.orNull() == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
			
		}
		Device currentDevice = currentSession.get().getDevice();
		currentDevice.setDisplayName(deviceName);
		this.accountDbService.updateDevice(currentDevice.getAccount(), currentDevice);
		this.accountDbService.approvedDevice(currentDevice.getAccount(), currentDevice);
		return currentDevice.toDto();
	}
	
	@Override
	public DeviceIdentifier updateDevice(String sessionId, DeviceIdentifier device) {
		Optional<com.fenrovex.domain.common.Session> currentSession =
				this.sessionService.readSession(sessionId);
		if (currentSession == null || !currentSession.isPresent() || currentSession.orNull() == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		// Saves the incoming device under the session's account, then reads it back by account id
		// and encrypted UUID, so the response shows the stored state.
		this.accountDbService.updateDevice(currentSession.get().getAccount(), Device.fromDto(device));
		return this.accountDbService.readDeviceByUuid(currentSession.get().getAccount().getId(), device.getEncryptedDeviceUuid()).toDto();
	}

	@Override
	public void deleteApprovedDevice(AccountDto accountDto,
			String deviceId) {
		Optional<Device> existingDevice = this.accountDbService.readApprovedDevice(Account.fromDtoObject(accountDto),
				deviceId);
		// The device must currently be approved for this account; otherwise the result is 404 and
		// nothing is revoked.
		Device device = existingDevice == null ? null : existingDevice.orNull();
		if (device == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		this.accountDbService.revokeApprovedDevice(Account.fromDtoObject(accountDto),
				existingDevice.get());
	}

	@Override
	public void sendOtp(AccountDto accountDto, Otp otp) {
		// The OTP value is re-encrypted before the type is checked, so this step runs even for
		// requests later rejected as 400.
		otp.setOtpValue(StaticSecurityServiceImpl.
				reEncryptFromPubToSymmetric(otp.getOtpValue()));
		// A null type or any type other than EMAIL or PHONE gives 400. EMAIL additionally requires
		// a non-empty typeValue, while PHONE sends a verification OTP for the account.
		if (otp.getType() == null) {
			//bad request
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		if (otp.getType().equals(Otp.Type.EMAIL)) {
			if (Strings.isNullOrEmpty(otp.getTypeValue())) {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
		}
		else if (otp.getType().equals(Otp.Type.PHONE)) {
			otpService.sendPhoneNumberVerificationOtp(Account.fromDtoObject(accountDto));
		}
		else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}

	@Override
	public Otp validateOtp(AccountDto accountDto, Otp otpValue) {
		// The submitted value is passed to verifyOtp for this account, and its Otp result is
		// returned unchanged.
		return this.otpService.verifyOtp(Account.fromDtoObject(accountDto), otpValue.getOtpValue());
	}

	@Override
	public void registerPushNotification(String sessionId, AccountDto accountDto,
			String key, PlatformType platformType) {
	}
}
