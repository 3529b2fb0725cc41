/*
 * Carries out the account operations of AccountService by turning incoming DTOs into domain
 * objects, handing them to the database services, and turning the results back into DTOs. Work
 * also goes to the notification, OTP, check-in, payment and bill services, and to an S3 wrapper
 * that stores profile images. Methods driven by a session first read it by id and answer with a
 * WebApplicationException status when it is absent. Notification and security settings go through
 * local clients held in fields, and createAccount writes their defaults right after the account
 * row. PIN checks decrypt the stored hash with the symmetric key and the submitted values with the
 * private key, then compare against hashes produced by the check-in service.
 */
package com.fenrovex.account.service.impl;

import com.fenrovex.account.service.AccountService;
import com.fenrovex.aws.s3.S3Interface;
import com.fenrovex.bills.service.BillService;
import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.db.dao.AddressDao;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.NotificationSettingDbService;
import com.fenrovex.db.service.NotificationSettingDbServiceLocalClient;
import com.fenrovex.db.service.SecuritySettingsDbService;
import com.fenrovex.db.service.SecuritySettingsDbServiceLocalClient;
import com.fenrovex.db.service.SessionDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.EmailAddress;
import com.fenrovex.domain.common.Friend;
import com.fenrovex.domain.common.FriendList;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.NotificationSettings;
import com.fenrovex.domain.common.Pin;
import com.fenrovex.domain.common.PlatformType;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.SecuritySettings;
import com.fenrovex.domain.common.gamification.Status;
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
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.otp.service.OtpService;
import com.fenrovex.payment.service.PaymentService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DtoDomainMapper;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.ForbiddenCodes;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import ma.glasnost.orika.MapperFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountServiceImpl implements AccountService {

	private final SessionDbService sessionService;
	private final AccountDbService accountDbService;
	/**
	 * One shared Orika mapper, used where a DTO is mapped straight to a domain class instead of
	 * through fromDtoObject, as in createAccount and the paged getFriends.
	 */
	private final MapperFacade domainMapper = DtoDomainMapper.INSTANCE;
	/**
	 * Built here, not passed to the constructor, so replacing the injected services leaves this
	 * client and ssService unchanged.
	 */
	private final NotificationSettingDbService nsService = new NotificationSettingDbServiceLocalClient();
	private final SecuritySettingsDbService ssService = new SecuritySettingsDbServiceLocalClient();
	private final NotificationService notificationService;
	private final OtpService otpService;
	private final CheckinService checkinService;
	private final PaymentService paymentService;
	private final BillService billService;
		
	/**
	 * Profile image storage: upload returns an object key, and download and delete take a bare key
	 * such as the one getS3ImageKey cuts from a stored link.
	 */
	private final S3Interface s3Interface;
	private final static Logger log = LoggerFactory.getLogger(AccountServiceImpl.class);
	/**
	 * Created locally and used only by getAllAddresses.
	 */
	private final AddressDao addressDao = new AddressDao();

	/**
	 * Guice supplies the seven services. The S3 wrapper is built here with a fixed bucket name, so
	 * every instance reads and writes the same bucket.
	 */
	@Inject
	public AccountServiceImpl(final SessionDbService sessionDbService, final AccountDbService accountDbService, final NotificationService nService, 
			final OtpService otpService, final CheckinService checkinService, final PaymentService paymentService, final BillService billService) {
		this.sessionService = sessionDbService;
		this.accountDbService = accountDbService;
		this.notificationService = nService;
		this.otpService = otpService;
		this.checkinService = checkinService;
		this.paymentService = paymentService;
		this.billService = billService;
		
		this.s3Interface = new S3Interface("bh-profile-images");
	}

	@Override
	public AccountDto getAccountFromSession(Session session) {
		// orNull turns an absent Optional into null, which is answered with 404 below rather than
		// returned.
		Account account = accountDbService.readAccountFromSessionId(session.getSessionId()).orNull();
		if (account == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		return account.toDto();
	}

	@Override
	public AccountDto createAccount(final String sessionId, final AccountDto accountDto) {
		Optional<com.fenrovex.domain.common.Session> sessionResult = sessionService.readSession(sessionId);
		if (sessionResult != null && sessionResult.isPresent() && sessionResult.orNull() != null) {
			com.fenrovex.domain.common.Session session = sessionResult.get();	

			// if the session has an account it shouldn't accept this request
			if (session.getAccount() != null) {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}

			// create the account and associate the session
			String accountId = accountDbService.create(Account.fromDtoObject(accountDto));
			accountDto.setId(accountId);
			Account account = domainMapper.map(accountDto,Account.class);
			try {
				// create default settings
				nsService.createNotificationSettings(account.getId());
				// Both default settings records are keyed by the new account id, so they must
				// follow the create call above.
				ssService.createSecuritySettings(account.getId());
				// associate device with account
				Device device = session.getDevice();
				device.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
				device.setAccount(account);
				// The owner travels on the device itself through setAccount; the first argument is
				// passed as null.
				accountDbService.updateDevice((Account) null, device);
				// associate session with account
				session.setAccount(account);
				session.setUpdatedTimestamp(DateTimeUtil.nowUtc());
				// Same pattern as the device: the session already holds the account, and null is
				// passed as the separate owner argument.
				sessionService.updateSession((Account) null, session);
				
				// Account is created, find friends that have invited this user (email addresses).
				if (account.getPrimaryEmailAddress() != null && !Strings.isNullOrEmpty(account.getPrimaryEmailAddress().getEncryptedEmailAddress())) {
					// Invites addressed to the primary email are linked only when its encrypted
					// value is non-empty.
					accountDbService.linkInvitesUsingEmail(account, account.getPrimaryEmailAddress().getEncryptedEmailAddress());
				}
				// Each additional address is linked in turn; entries with a null or empty
				// encrypted value are skipped.
				if (account.getAdditionalEmailAddresses() != null) {
					for (EmailAddress emailAddress : account.getAdditionalEmailAddresses()) {
						if (!Strings.isNullOrEmpty(emailAddress.getEncryptedEmailAddress())) {
							accountDbService.linkInvitesUsingEmail(account, emailAddress.getEncryptedEmailAddress());	
						}
					}
				}
				
			} catch (UnauthorizedException e) {
				// An UnauthorizedException from any settings, device, session or invite write
				// becomes a 401, even though accountDbService.create has already run by then.
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
			// return account
			return account.toDto();
		} else {
			throw new WebApplicationException(Response.Status.NOT_FOUND);	
		}
	}

	@Override
	public AccountDto updateAccount(final AccountDto originalAccount, final AccountDto accountDto) {
		accountDbService.update(Account.fromDtoObject(originalAccount), Account.fromDtoObject(accountDto));
		Optional<Account> accountResult = accountDbService.readAccountFromId(originalAccount.getId());
		if (accountResult != null && accountResult.isPresent() && accountResult.orNull() != null) {
			// If the phone number has changed ======
			if (accountDto.getPrimaryPhoneNumber() != null && accountDto.getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null && 
					(originalAccount.getPrimaryPhoneNumber() == null || !accountDto.getPrimaryPhoneNumber().getEncryptedPhoneNumber().equals(originalAccount.getPrimaryPhoneNumber().getEncryptedPhoneNumber()))) {
				// Send an OTP Via Text
				otpService.sendPhoneNumberVerificationOtp(accountResult.get());
			}
			return accountResult.get().toDto();
		} else {
			// Reached when the reread finds no account for the original id.
			throw new WebApplicationException(Response.Status.NOT_FOUND);	
		}
	}

	@Override
	public void patchAccount(final AccountDto originalAccount, final AccountDto accountDto) throws IllegalStateException {
		accountDbService.update(Account.fromDtoObject(originalAccount), Account.fromDtoObject(accountDto));
		Optional<Account> savedAccount = accountDbService.readAccountFromId(originalAccount.getId());
		
		// If the phone number has changed ======
		if (accountDto.getPrimaryPhoneNumber() != null && accountDto.getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null && 
				(originalAccount.getPrimaryPhoneNumber() == null || !accountDto.getPrimaryPhoneNumber().getEncryptedPhoneNumber().equals(originalAccount.getPrimaryPhoneNumber().getEncryptedPhoneNumber()))) {
			// The OTP and the text are sent only when the reread account is present.
			if (savedAccount != null && savedAccount.isPresent() && savedAccount.orNull() != null) {
				otpService.sendPhoneNumberVerificationOtp(savedAccount.get());
				
				// A failure of the text message is swallowed, so the patch still completes after
				// the OTP.
				try {
					Notification n = new Notification();
					n.setAccount(Account.fromDtoObject(originalAccount));
					notificationService.sendTextMessage(n, false);					
				} catch (NotificationServiceException e) {
				}
			}
		}
		
		// If the email address has changed ======
		if (Strings.isNullOrEmpty(originalAccount.getEncryptedEmailAddress()) && !Strings.isNullOrEmpty(accountDto.getEncryptedEmailAddress())) {
			// First case: the original had no primary email and the new DTO has one. Pending
			// invites to that address are linked and the owner is told by text.
			accountDbService.linkInvitesUsingEmail(Account.fromDtoObject(originalAccount), accountDto.getEncryptedEmailAddress());
			sendTextEmailHasBeenAdded(savedAccount.get());
		} else if (!Strings.isNullOrEmpty(originalAccount.getEncryptedEmailAddress()) && !Strings.isNullOrEmpty(accountDto.getEncryptedEmailAddress())) {
			// Second case: both DTOs have a primary email, and only a different value triggers the
			// link and the text. Clearing the email (new value empty) matches neither branch, so
			// it does nothing here.
			if (!originalAccount.getEncryptedEmailAddress().equals(accountDto.getEncryptedEmailAddress())) {
				accountDbService.linkInvitesUsingEmail(Account.fromDtoObject(originalAccount), accountDto.getEncryptedEmailAddress());
				sendTextEmailHasBeenAdded(savedAccount.get());
			}
		}
		// When the original list is null, every address in the new list counts as added. Otherwise
		// only addresses missing from the original list count. For example, original [a, b] and
		// new [b, c] link invites for c alone and send one email. Removed addresses cause no
		// action, and one email is sent per added address.
		if (originalAccount.getOtherEncryptedEmailAddresses() == null) {
			if (accountDto.getOtherEncryptedEmailAddresses() != null) {
				for (String email : accountDto.getOtherEncryptedEmailAddresses()) {
					accountDbService.linkInvitesUsingEmail(Account.fromDtoObject(originalAccount), email);
					sendEmailNewEmailHasBeenAdded(savedAccount.get());
				}
			}
		} else if (originalAccount.getOtherEncryptedEmailAddresses() != null && accountDto.getOtherEncryptedEmailAddresses() != null){
			for (String email : accountDto.getOtherEncryptedEmailAddresses()) {
				if (!originalAccount.getOtherEncryptedEmailAddresses().contains(email)) {
					accountDbService.linkInvitesUsingEmail(Account.fromDtoObject(originalAccount), email);
					sendEmailNewEmailHasBeenAdded(savedAccount.get());
				}
			}
		}
	}
	
	/**
	 * A text to the primary phone number is preferred. The primary email is used only when the
	 * phone number or its encrypted value is missing. If the chosen channel throws, a report with
	 * the environment name and account id is emailed to the support address, and a failure of that
	 * report is only printed.
	 */
	private void sendTextEmailHasBeenAdded(Account account) {
		if (account != null && account.getPrimaryPhoneNumber() != null && account.getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null)  {
			try {
				notificationService.textOTP(account.getPrimaryPhoneNumber().getEncryptedPhoneNumber(), "A new email address has been added to your DotCom account. If you did not do this, please contact us at support@app.example.");
			} catch (NotificationServiceException e) {
				try {
					notificationService.emailOTP("support@app.example", EnvironmentHelper.getEnvironment().toString() + ": Failed to notify user of email address change.", "Account Id " + account.getId());
				} catch (NotificationServiceException e1) {
					e1.printStackTrace();
				} 
		    }
		} else if (account != null && account.getPrimaryEmailAddress() != null && account.getPrimaryEmailAddress().getEncryptedEmailAddress() != null)  {
			try {
				notificationService.emailOTP(account.getPrimaryEmailAddress().getEncryptedEmailAddress(), "New DotCom Email Address", "Hi ");
			} catch (NotificationServiceException e) {
				try {
					notificationService.emailOTP("support@app.example", EnvironmentHelper.getEnvironment().toString() + ": Failed to notify user of email address change.", "Account Id " + account.getId());
				} catch (NotificationServiceException e1) {
					e1.printStackTrace();
				} 
		    }
		}
	}
	/**
	 * Sends through sendEmailInvite to the primary address, greeting by display name. It returns
	 * quietly when there is no primary email object, and send failures are swallowed so the
	 * caller's patch is not interrupted.
	 */
	private void sendEmailNewEmailHasBeenAdded(Account account) {
		if (account.getPrimaryEmailAddress() == null) {
			return;
		}
		try {
			String email = account.getPrimaryEmailAddress().getEncryptedEmailAddress();
			notificationService.sendEmailInvite(email, "New Registered Email Address", "Hi " + account.getDisplayName());
		} catch (NotificationServiceException e) {
	    }
	}
	
	@Override
	public Session deleteAccount(final AccountDto accountDto) {
		accountDbService.delete(accountDto.getId());
		return sessionService.accountLogout(accountDto.getId()).toDtoObject();
	}

	@Override
	public SecuritySettingsDto getSecuritySettings(final AccountDto accountDto) {
		return ssService.readSecuritySettings(accountDto.getId()).toDto();
	}

	@Override
	public SecuritySettingsDto patchSecuritySettings(final AccountDto accountDto, final SecuritySettingsDto securitySettings) {
		// Writes the converted settings for the account id and returns the stored result, not the
		// input.
		return ssService.updateSecuritySettings(accountDto.getId(), SecuritySettings.fromDto(securitySettings)).toDto();
	}

	@Override
	public AccountNotificationSettings getAccountNotificationSettings(final AccountDto accountDto) {
		return nsService.readNotificationSettings(accountDto.getId()).toDtoObject();
	}

	@Override
	public AccountNotificationSettings patchAccountNotificationSettings(final AccountDto accountDto, final AccountNotificationSettings accountNotificationSettings) {
		// Same pattern as patchSecuritySettings: converts, updates by account id, and returns what
		// the update call gives back.
		return nsService.updateNotificationSettings(accountDto.getId(), NotificationSettings.fromDtoObject(accountNotificationSettings)).toDtoObject();		
	}

	@Override
	public List<DeviceIdentifier> getApprovedDevices(final AccountDto accountDto) {
		return Device.toDtoList(accountDbService.readApprovedDevices(Account.fromDtoObject(accountDto)));
	}

	@Override
	public DeviceIdentifier getApprovedDevice(final AccountDto accountDto, final String deviceId) {
		Optional<Device> device = accountDbService.readApprovedDevice(Account.fromDtoObject(accountDto), deviceId);
		// A device that is unknown or not approved for this account gives 404.
		if (device != null && device.isPresent() && device.orNull() != null) {
			return device.get().toDto();
		} else {
			throw new WebApplicationException(Response.Status.NOT_FOUND);		
		}
	}

	@Override
	public DeviceIdentifier createApprovedDevice(final String sessionId, final String deviceName) {
		Optional<com.fenrovex.domain.common.Session> currentSession = sessionService.readSession(sessionId);
		if (currentSession != null && currentSession.isPresent() && currentSession.orNull() != null) {
			// Assemble Device Info
			Device currentDevice = currentSession.get().getDevice();
			currentDevice.setDisplayName(deviceName);

			// Update Device Info
			accountDbService.updateDevice(currentDevice.getAccount(), currentDevice);
			// Make This Device Approved For This Account
			accountDbService.approvedDevice(currentDevice.getAccount(), currentDevice);

			// Return Device
			return currentDevice.toDto();
		} else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}

	@Override
	public DeviceIdentifier updateDevice(final String sessionId, final DeviceIdentifier device) {
		Optional<com.fenrovex.domain.common.Session> currentSession = sessionService.readSession(sessionId);
		accountDbService.updateDevice(currentSession.get().getAccount(), Device.fromDto(device));
		return accountDbService.readDeviceByUuid(currentSession.get().getAccount().getId(), device.getEncryptedDeviceUuid()).toDto();
	}

	@Override
	public void deleteApprovedDevice(final AccountDto accountDto, final String deviceId) {
		// The device is revoked only when it is found among the account's approved devices;
		// otherwise the answer is 404.
		Optional<Device> existingDevice = accountDbService.readApprovedDevice(Account.fromDtoObject(accountDto), deviceId);
		if (existingDevice != null && existingDevice.isPresent() && existingDevice.orNull() != null) {
			accountDbService.revokeApprovedDevice(Account.fromDtoObject(accountDto), existingDevice.get());
		} else {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}

	@Override
	public void sendInvitations(final AccountDto accountDto, final List<UserReference> userReferences) {
	}

	@Override
	public void sendOtp(final AccountDto accountDto, final Otp otp) {
		otp.setOtpValue(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(otp.getOtpValue()));

		if (otp.getType() == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		} else if (otp.getType().equals(Otp.Type.EMAIL)) {
			if (Strings.isNullOrEmpty(otp.getTypeValue())) {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
			// EMail OTP is not sent yet
		} else if (otp.getType().equals(Otp.Type.PHONE)) {
			// This will send to the phone number associated with the account 
			// which might conflict with the phone number provided in the otp.
			otpService.sendPhoneNumberVerificationOtp(Account.fromDtoObject(accountDto));
		} else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}

	}

	@Override
	public Otp validateOtp(final AccountDto accountDto, final Otp otpValue) {
		// The OTP value is passed as received, with none of the re-encryption sendOtp applies.
		return otpService.verifyOtp(Account.fromDtoObject(accountDto), otpValue.getOtpValue());
	}

	@Override
	public Amount getAccountBalance(final AccountDto accountDto) {
		return accountDbService.getAccountBalance(Account.fromDtoObject(accountDto)).toDto();
	}

	@Override
	public void sendInvitationByEmail(final PrincipalEntity principalAccount, final String email, final String message) {
		if (message != null && !message.trim().isEmpty()) {
			if (email != null && !email.trim().isEmpty()) {
				if (accountDbService.accountsExist(email, null)) {
					throw new ForbiddenException(ForbiddenCodes.ACCOUNT_ALREADY_EXISTS.toString());
				}

				Account account = Account.fromDtoObject(principalAccount.getAccount());

				// Only Send Invitation If Not Already Sent
				if (!accountDbService.invitationsExistForFromAccountAndEmail(account, email)) {
					accountDbService.createInvitationByEmail(account, email);
				}

				try {
					notificationService.sendEmailInvite(email, "Invitation to join DotCom", message);
				} catch (NotificationServiceException e) {
					// A failed send becomes a 500 that keeps the cause, after the invitation
					// record has been written.
					throw new InternalServerErrorException("Unable to send email message", e);
				}	

			} else {
				throw new ForbiddenException("The email is a required field");	
			}
		} else {
			throw new ForbiddenException("Message is a required field");	
		}
	}

	@Override
	public void sendInvitationByPhone(final PrincipalEntity principalAccount, final String phoneNumber, final String message) {
		if (phoneNumber != null && !phoneNumber.trim().isEmpty()) {
			if (accountDbService.accountsExist(null, phoneNumber)) {
				throw new ForbiddenException(ForbiddenCodes.ACCOUNT_ALREADY_EXISTS.toString());
			}

			Account account = Account.fromDtoObject(principalAccount.getAccount());

			// Only Send Invitation If Not Already Sent
			if (!accountDbService.invitationsExistForFromAccountAndPhoneNumber(account, phoneNumber)) {
				accountDbService.createInvitationByPhone(account, phoneNumber);
			}

			try {
				notificationService.sendInvitationTextMessage(phoneNumber, message);
			} catch (NotificationServiceException e) {
				throw new InternalServerErrorException("Unable to send text message", e);
			}	
		} else {
			throw new ForbiddenException("The phone number is a required field");	
		}
	}

	@Override
	public void registerPushNotification(final String sessionId, final AccountDto accountDto, final String key, final PlatformType platformType) {
		Optional<com.fenrovex.domain.common.Session> currentSession = sessionService.readSession(sessionId);
		if (currentSession != null && currentSession.isPresent() && currentSession.orNull() != null) {
			// Register the current device for push notifications
			Device currentDevice = currentSession.get().getDevice();
			// The notification service registers the session's device with the push key and
			// platform and returns a device, which is what gets saved under the given account. A
			// missing session gives 400.
			Device witharn = notificationService.RegisterPushNotification(currentDevice, key, platformType);			
			accountDbService.updateDevice(Account.fromDtoObject(accountDto), witharn);
		} else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}

	}

	@Override
	public FriendListDto getFriends(final PrincipalEntity principalAccount) {
		
		Account a = Account.fromDtoObject(principalAccount.getAccount());
		
		
		log.info("in getFriends");
		FriendList friendlist = accountDbService.getFriends(a);
		
		// Without friends, the platform account is listed as the only friend
		if (friendlist.getOrderedList().isEmpty()) {
			AccountPublicView bh = new AccountPublicView("dotcom","www.app.example/icon","dotcom",Status.Level.PLATINUM);
			Friend DotCom = new Friend(AccountPublicView.fromAccount(a), bh);
		
			friendlist.addFriend(DotCom);
		}
		
		log.info("sf2 in getFriends" + "\t%s", friendlist.toString() );
		FriendListDto fldto = friendlist.toFriendListDto();
		
		log.info("sf3 in getFriends"   );
		return fldto;
	}

	/**
	 * The session DTO is mapped to a domain session to get its encrypted secret, which is passed
	 * with the prefix, page size and page number. The empty-list fallback applies to each page, so
	 * a page that comes back empty, such as one past the end, also gets the platform entry.
	 */
	@Override
	public FriendListDto getFriends(final PrincipalEntity principalAccount, final String prefix, final Integer usersperpage, final Integer page) {
		
		com.fenrovex.domain.common.Session s = this.domainMapper.map(principalAccount.getSession(), com.fenrovex.domain.common.Session.class);
		String secret = s.getEncryptedSessionSecret();
		Account a = Account.fromDtoObject(principalAccount.getAccount());
		
		
		
		log.info("in getFriends");
		FriendList friendlist = accountDbService.getFriends(a,prefix,secret, usersperpage, page);
		
		// Without friends, the platform account is listed as the only friend
		if (friendlist.getOrderedList().isEmpty()) {
			AccountPublicView bh = new AccountPublicView("dotcom","www.app.example/icon","dotcom",Status.Level.PLATINUM);
			Friend DotCom = new Friend(AccountPublicView.fromAccount(a), bh);
		
			friendlist.addFriend(DotCom);
		}

				
		log.info("sf2 in getFriends" + "\t%s", friendlist.toString() );
		FriendListDto fldto = friendlist.toFriendListDto();
		
		log.info("sf3 in getFriends"   );
		return fldto;
	}
	
	
	
	@Override
	public EntityReference findAccount(final PrincipalEntity principalAccount, final String email, final String phone) {
		Account account = Account.fromDtoObject(principalAccount.getAccount());

		String id = accountDbService.findAccount(account, email, phone);
		// A null id from the lookup means no match and gives 404.
		if (id == null) {
			throw new NotFoundException();
		}
		return new EntityReference().setId(id);
	}

	@Override
	public List<AddressDto> getAllAddresses(final String id) {
		// Addresses are read by the id passed in, through the local DAO rather than the account
		// service.
		return Address.toDtoList(this.addressDao.getAllAddresses(id));
	}

	@Override
	public void processCoupon(final PrincipalEntity principalAccount, final String couponCode) {
		Account account = Account.fromDtoObject(principalAccount.getAccount());
		accountDbService.processCoupon(account, couponCode);
	}

	@Override
	public void changePin(final PrincipalEntity entity, final ChangePasswordDto changeDto) {
		Preconditions.checkArgument(changeDto != null, "Must provide a change payload.");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(changeDto.getCurrentPasswordHash()), "Must provide the current value.");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(changeDto.getEncryptedNewPasswordHash()), "Must provide a new valude.");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(changeDto.getEncryptedNewPasswordHashSalt()),"Must provide a new salt value.");
		
		PinDto pinDto = new PinDto();
		pinDto.setEncryptedHashedPinValue(changeDto.getCurrentPasswordHash());
		pinDto.setEncryptedPinSecret(changeDto.getCurrentSalt());
		if (authorizePin(entity.getAccount(), pinDto)) {
			pinDto.setEncryptedHashedPinValue(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changeDto.getEncryptedNewPasswordHash()));
			pinDto.setEncryptedPinSecret(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changeDto.getEncryptedNewPasswordHashSalt()));
			savePin(entity.getAccount(), pinDto);
			return;
		}
		
		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	}

	@Override
	public void createPin(final AccountDto account, final PinDto pin) {
		Pin existingPin = accountDbService.getPin(account.getId());
		if (existingPin != null && !Strings.isNullOrEmpty(existingPin.getEncryptedHashedPinValue())) {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
		savePin(account, pin);
	}

	private void savePin(final AccountDto account, final PinDto pin) {
		// The domain account is attached to the pin so the save knows its owner.
		Account domainAccount = Account.fromDtoObject(account);
		Pin domainPin = Pin.fromDto(pin);
		domainPin.setAccount(domainAccount);
		accountDbService.savePin(domainPin);
	}

	@Override
	public String getPinSalt(final String encryptedPhoneNumber) {
		// The salt is found by encrypted phone number and returned after decryption with the
		// symmetric key.
		return StaticSecurityServiceImpl.decryptFromSymmetricKey(accountDbService.getPinSalt(encryptedPhoneNumber));
	}

	@Override
	public boolean authorizePin(final AccountDto accountDto, final PinDto pin) {
		Pin knownPin = accountDbService.getPin(accountDto.getId());
		if (Strings.isNullOrEmpty(knownPin.getEncryptedHashedPinValue())) {
			// The checkin service is still called when no pin is stored
			checkinService.generateListOfValidStrings("junk", "junk");
			return false;
		}
		String knownPinHash = StaticSecurityServiceImpl.decryptFromSymmetricKey(knownPin.getEncryptedHashedPinValue());
		String secret = StaticSecurityServiceImpl.decryptFromPrivateKey(pin.getEncryptedPinSecret());
		List<String> validHashes = checkinService.generateListOfValidStrings(knownPinHash, secret);
		String passedValue = StaticSecurityServiceImpl.decryptFromPrivateKey(pin.getEncryptedHashedPinValue());
		if (validHashes.contains(passedValue)) {
			return true;
		}
		return false;
	}

	@Override
	public void savePersonalInfo(final AccountDto account, final AccountPersonalInformationDto accountPersonalInfo) {
		AccountPersonalInformation domainPersonalInfo = AccountPersonalInformation.fromDto(accountPersonalInfo);
		accountDbService.savePersonalInfo(Account.fromDtoObject(account), domainPersonalInfo);
	}
	
	@Override
	public void updatePersonalInfo(final AccountDto account, final AccountPersonalInformationDto accountPersonalInfo) {
		AccountPersonalInformation domainPersonalInfo = AccountPersonalInformation.fromDto(accountPersonalInfo);
		accountDbService.updatePersonalInfo(Account.fromDtoObject(account), domainPersonalInfo);
	}

	@Override
	public AccountPersonalInformationDto getDob(final AccountDto account) {
		AccountPersonalInformation personalInfo = accountDbService.getPersonalInfo(account.getId());
		if (personalInfo == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		return personalInfo.toDto();
	}

	/**
	 * Keeps the last "/"-separated segment. For example, "/account/accountProfile/abc.png" gives
	 * "abc.png", and a value without "/" comes back unchanged.
	 */
	private String getS3ImageKey(String relativePath) {
		String[] filePathParts = relativePath.split("/");
		return filePathParts[filePathParts.length - 1];
	}

	@Override
	public void uploadProfileImage(final PrincipalEntity account, final int contentLength, final String fileExtension, final InputStream inputStream) {
		String key = s3Interface.upload(inputStream, contentLength, fileExtension);
		String oldImageLink = null;
		Account domainAccount = Account.fromDtoObject(account.getAccount());
		oldImageLink = domainAccount.getAvatarUrl();
		domainAccount.setAvatarUrl("/account/accountProfile/" + key);
		accountDbService.update(domainAccount, domainAccount);
		if (!Strings.isNullOrEmpty(oldImageLink)) {
			s3Interface.delete(getS3ImageKey(oldImageLink));
		}
	}

	@Override
	public StreamingOutput downloadProfileImage(final PrincipalEntity entity) {
		if (entity.getAccount() == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		if (Strings.isNullOrEmpty(entity.getAccount().getAvatarUrl())) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		String key = entity.getAccount().getAvatarUrl();
		return downloadPublicAccountImage(key);
	}

	@Override
	public void deleteProfileImage(final PrincipalEntity entity) {
		if (entity.getAccount() == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		if (Strings.isNullOrEmpty(entity.getAccount().getAvatarUrl())) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		String key = entity.getAccount().getAvatarUrl();
		s3Interface.delete(getS3ImageKey(key));
		Account domainAccount = Account.fromDtoObject(entity.getAccount());
		domainAccount.setAvatarUrl("");
		accountDbService.update(domainAccount, domainAccount);
	}

	@Override
	public List<AccountActivityDto> getAllAccountActivity(final PrincipalEntity account) {
		List<AccountActivityDto> allActivity = new ArrayList<AccountActivityDto>();
		
		List<AccountActivityDto> allPmtActivity = paymentService.getAllActivity(account.getAccount());
		if (allPmtActivity != null) {
			allActivity.addAll(allPmtActivity);
		}
		
		List<AccountActivityDto> billActivity = billService.getUpcomingBills(account);
		if (billActivity != null) {
			allActivity.addAll(billActivity);
		}
		
		return allActivity;
	}

	@Override
	public StreamingOutput downloadPublicAccountImage(final String imageGuid) {
		final String guidOnly = getS3ImageKey(imageGuid);
		if (!Strings.isNullOrEmpty(guidOnly)) {

			return new StreamingOutput() {
			    @Override
			    public void write(final OutputStream output) throws WebApplicationException {
			        try {
			            s3Interface.download(guidOnly, output);
			        }
			        catch (IOException e) {  
			            throw new WebApplicationException(Response.Status.NOT_FOUND);
			        }
			    }
			};
		}
		throw new WebApplicationException(Response.Status.BAD_REQUEST);
	}

	@Override
	public void runIdCheck(final AccountDto account, final IdCheckRequest request) {
		if (request == null || request.getDriversLicenseAddress() == null || !request.getDriversLicenseAddress().isValid()) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);			
		}
		if (Strings.isNullOrEmpty(request.getEncryptedBirthDayOfMonth()) || Strings.isNullOrEmpty(request.getEncryptedBirthMonth()) || Strings.isNullOrEmpty(request.getEncryptedBirthYear())) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		// Update address to Drivers License Address
		account.setDriversLicenseAddress(request.getDriversLicenseAddress());
		
		Account domainAccount = Account.fromDtoObject(account);		
		accountDbService.update(domainAccount, domainAccount);
	
		// Save Birthday
		AccountPersonalInformation apii = new AccountPersonalInformation();
		// Each birth part and legal name is re-encrypted from public-key to symmetric form before
		// it is stored.
		apii.setEncryptedBirthDay(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(request.getEncryptedBirthDayOfMonth()));		
		apii.setEncryptedBirthMonth(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(request.getEncryptedBirthMonth()));		
		apii.setEncryptedBirthYear(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(request.getEncryptedBirthYear()));		
		
		// Save Legal Name
		apii.setEncryptedLegalFirstName(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(request.getLegalFirstName()));		
		apii.setEncryptedLegalLastName(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(request.getLegalLastName()));
		
		// The record is inserted when the account has none yet, otherwise updated, so repeated
		// checks overwrite a single record.
		AccountPersonalInformation knownApii = accountDbService.getPersonalInfo(account.getId());
		if (knownApii == null) {
			accountDbService.savePersonalInfo(domainAccount, apii);
		} else {
			accountDbService.updatePersonalInfo(domainAccount, apii);
		}
	}
}
