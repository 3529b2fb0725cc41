/*
 * Manages login sessions and accounts. A login is accepted either by a password hash, checked
 * through AuthUtil against stored credentials, or by a known device that still has a live session.
 * Either way the result is a stored session record with a fresh random id and CSRF token. Session
 * age is measured from its start timestamp with the injected Clock: a session expires 15 minutes
 * after it starts and is reissued once 5 minutes have passed. Account creation stores the account,
 * credentials, notification and security settings and a session, in that order, then sends a phone
 * verification OTP when the number is unverified.
 */
package com.fenrovex.csr.security.service.impl;

import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.fenrovex.csr.security.authenticator.AuthUtil;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.service.AccountDbService;
import com.fenrovex.csr.security.db.service.AccountDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.CredentialsDbService;
import com.fenrovex.csr.security.db.service.CredentialsDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.NotificationSettingDbService;
import com.fenrovex.csr.security.db.service.NotificationSettingDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.SecuritySettingsDbService;
import com.fenrovex.csr.security.db.service.SecuritySettingsDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.EmailAddress;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.PhoneNumber;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.NotificationService.sendMethod;
import com.fenrovex.csr.security.service.OtpService;
import com.fenrovex.csr.security.service.SessionService;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.utils.EmailFormatter;
import com.fenrovex.utils.HmacSignature;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionServiceImpl implements SessionService {

	private static final Logger LOG = LoggerFactory.getLogger(SessionServiceImpl.class);
	/**
	 * HMAC algorithm name that createAccount(String...) uses through getHashAlgorithm to hash the
	 * password with a random salt.
	 */
	private static final String HASH_ALGORITM = "HmacSHA512";
	/**
	 * Lifetime measured from the session's start timestamp; isSessionValid treats a session as
	 * expired from start plus this many minutes onward.
	 */
	public static final int SESSION_EXPIRES_IN_MINUTES = 15;
	/**
	 * Age after which refreshSessionIfNeeded reissues a still-valid session, so sessions between 5
	 * and 15 minutes old get a new id and start time.
	 */
	public static final int SESSION_REFRESH_IN_MINUTES = 5;
	public static final int APPROVED_DEVICE_USAGE_STALE_MONTHS = 3;
	public static final String SESSION_COOKIE_NAME = "SESID";
	public static final boolean SECURE_COOKIE = true;
	public static final int SECURE_ICOOKIE = 1;

	private final SessionDbService sessionDbService;
	/**
	 * Built here rather than injected, so the constructor cannot replace this store, nor the
	 * notification and security settings stores below.
	 */
	private final CredentialsDbService credentialsDbService = new CredentialsDbServiceLocalClient();
	private final AccountDbService accountDbService;
	private final CheckinService checkinService;
	/**
	 * Every timestamp and every expiry or refresh check reads this clock, so a fixed clock makes
	 * session timing deterministic.
	 */
	private final Clock clock;
	private final OtpService otpService;
	private final NotificationSettingDbService nsService = new NotificationSettingDbServiceLocalClient();
	private final SecuritySettingsDbService ssService = new SecuritySettingsDbServiceLocalClient();
	private final NotificationService notificationService;
	private final AuthUtil authUtil;

	/**
	 * The account store is created here with a new AccountDao instead of being passed in like the
	 * other collaborators.
	 */
	@Inject
	public SessionServiceImpl(Clock clock, SessionDbService sessionDbService,
			CheckinService checkinService, OtpService otpService, NotificationService ns, AuthUtil authUtil) {
		this.checkinService = checkinService;
		this.clock = clock;
		this.sessionDbService = sessionDbService;
		this.otpService = otpService;
		this.accountDbService = new AccountDbServiceLocalClient(new AccountDao());
		this.notificationService = ns;
		this.authUtil = authUtil;
	}

	@VisibleForTesting
	protected CredentialsDto readCredentials(String encryptedPhoneNumber) {
		Credentials creds = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(encryptedPhoneNumber);
		if (creds == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		return creds.toDto();
	}

	@Override
	public Session login(Login login) {
		// The salt is converted in place from its public-key form to symmetric form, so the later
		// getCredentials call already returns the converted DTO.
		login.setCredentials(reEncryptCredentials(login.getCredentials()));
		CredentialsDto creds = login.getCredentials();
		//First we try the password
		if (creds != null 
				&& !Strings.isNullOrEmpty(creds.getEncryptedHashedPassword()) 
				&& !Strings.isNullOrEmpty(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber())) {
			LOG.warn("trying to login.");
			try {
				// An unknown phone number ends in 401, the same status a failed password check
				// gives.
				Credentials knownCredentials = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber());
				if (knownCredentials == null) {
					checkinService.generateListOfValidStrings("lk123019u3oih4", "dummy");
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
				}
				// auth returns nothing here and its outcome is not checked, so createSession runs
				// whenever the call completes without throwing.
				validateCredentials(knownCredentials, creds, login.getSessionSecret());
				LOG.warn("credentials are valid!!");
				return createSession(knownCredentials, login.getDevice(), login.getSessionSecret());
			} catch (EntityDoesNotExistException e) {
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
		} else if (!Strings.isNullOrEmpty(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber()) 
					&& login.getDevice() !=null 
					&& !Strings.isNullOrEmpty(login.getDevice().getEncryptedDeviceUuid())) {
			// No password is required on this path; access depends only on an existing, unexpired
			// session for that phone and device.
			return partialDeviceLogin(login);
		}
		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	}

	/**
	 * Reuses the account's registered device or stores a new one, builds a fresh session, saves it
	 * through updateSession, then re-reads it by id so the returned DTO is the persisted form;
	 * Guava's get throws IllegalStateException if the re-read finds nothing.
	 */
	private Session createSession(Credentials knownCredentials, DeviceIdentifier loginDevice, String sessionSecret) {
		// login successful, now setup and save new session
		if (knownCredentials != null) {
			LOG.warn("saving device if needed");
			Device device = Device.fromDto(loginDevice);
			device.setAccount(knownCredentials.getAccount());
			device = saveDeviceIfNeeded(knownCredentials.getAccount().getId(),device);
			LOG.warn("building new session");
			com.fenrovex.domain.common.Session session = buildNewSession(knownCredentials.getAccount(), device, sessionSecret, false);
			LOG.warn("update session");
			sessionDbService.updateSession(knownCredentials.getAccount(), session);
			LOG.warn("read session");
			session = sessionDbService.readSession(session.getCurrentSessionId()).get();
			return session.toDtoObject();
		}
		// Null credentials give 400 rather than 401.
		throw new WebApplicationException(Response.Status.BAD_REQUEST);
	}

	/**
	 * Looks the device up by account id and encrypted UUID; when the store reports no such entity
	 * the device is stored and returned with its new id.
	 */
	private Device saveDeviceIfNeeded(String accountId, Device device) {
		Device loadedDevice;
		try {
			loadedDevice = accountDbService.readDeviceByUuid(accountId,device.getEncryptedDeviceUuid());
		} catch (EntityDoesNotExistException e) {
			loadedDevice = storeDevice(device);
		}
		return loadedDevice;
	}

	/**
	 * Accepts the request only if the session found for this phone and device is under 15 minutes
	 * old; e.g. a session started at 10:00 passes at 10:14 and is reissued, while at 10:15 the
	 * result is 401.
	 */
	private Session partialDeviceLogin(Login login) {

		if (login.getDevice() != null 
				&& !Strings.isNullOrEmpty(login.getDevice().getEncryptedDeviceUuid())
				&& login.getAccount() != null 
				&& login.getAccount().getPrimaryPhoneNumber() != null
				&& login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null) {

			com.fenrovex.domain.common.Session session = sessionDbService.readSessionFromDevice(
					login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber(),
					login.getDevice().getEncryptedDeviceUuid());
			
			if (isSessionValid(session)) {
				session = buildRefreshSession(session);
				// The reissued session is flagged as a task-switch session so it can be told apart
				// from one created by a password login.
				session.setTaskSwitchSession(true);
				sessionDbService.updateSession(session.getAccount(), session);
			} else {
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
			return session.toDtoObject();
		}
		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	}

	/**
	 * Null credentials or an empty salt pass through untouched; otherwise only the salt is
	 * re-encrypted.
	 */
	private CredentialsDto reEncryptCredentials(CredentialsDto creds) {
		if (creds != null && !Strings.isNullOrEmpty(creds.getEncryptedSalt())) {
			creds.setEncryptedSalt(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(creds.getEncryptedSalt()));
		}
		return creds;
	}

	@Override
	public Session logout(AccountDto accountDto) {
		try {
			com.fenrovex.domain.common.Session session = sessionDbService.accountLogout(accountDto.getId());
			return session.toDtoObject();
		} catch (EntityDoesNotExistException e) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}

	@Override
	public void resetPasswordRequest(String encryptedPhoneNumber) {
		Account account = accountDbService.readAccountFromPhoneNumber(encryptedPhoneNumber);
		if (account == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}

		Credentials cred = credentialsDbService.readCredentialsFromAccount(account);
		if (Strings.isNullOrEmpty(cred.getEncryptedHashedPassword())) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		
		OtpRequest otpRequest = otpService.sendOtpToPhone(account.getId());
		// Credentials are read again before the OTP is attached and the result is saved back for
		// the account.
		Credentials creds = credentialsDbService.readCredentialsFromAccount(account);
		creds.setResetPasswordOtpRequest(otpRequest);
		credentialsDbService.updateCredentials(account, creds);
	}

	@Override
	public void resetPassword(ResetPasswordRequest resetPasswordRequest) {
		String aesEncryptedPhoneNumber = resetPasswordRequest.getEncryptedPrimaryPhoneNumber();
		Account account = accountDbService.readAccountFromPhoneNumber(aesEncryptedPhoneNumber);
		if (account == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		
		credentialsDbService.readCredentialsFromAccount(account);
		Credentials newCreds = Credentials.fromDtoObject(resetPasswordRequest.getNewCredentials());
		credentialsDbService.updateCredentials(account, newCreds);
	}

	@Override
	public String getCheckinString() {
		return checkinService.getCheckin();
	}

	@Override
	public String getCredentialSalt(String encryptedPhoneNumber) {
		Credentials creds = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(encryptedPhoneNumber);
		if (creds == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}

		return StaticSecurityServiceImpl.decryptFromSymmetricKey(creds.getEncryptedSalt());
	}

	@Override
	public String getCsrfToken(Session session) {
		return getCsrfToken(session.getSessionId());
	}

	@Override
	public String getCsrfToken(String sessionId) {
		try {
			Optional<com.fenrovex.domain.common.Session> storedSessionResult = sessionDbService.readSession(sessionId);
			if (storedSessionResult != null && storedSessionResult.isPresent() && storedSessionResult.get() != null) {
				return storedSessionResult.get().getCsrfToken();
			}
			throw new WebApplicationException(Response.Status.CONFLICT);
		} catch (UnauthorizedException e) {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
		
	}

	/**
	 * An empty hash fails fast with IllegalArgumentException before auth runs; the third argument
	 * is the raw session secret from login, or the decrypted stored secret in changePassword.
	 */
	private void validateCredentials(Credentials knownCredentials, CredentialsDto creds, String sessionSalt) {
		LOG.warn("validating credentials...");

		Preconditions.checkArgument(!Strings.isNullOrEmpty(creds.getEncryptedHashedPassword()), "Must provide an authentication value.");
		authUtil.auth(creds.getEncryptedHashedPassword(), knownCredentials, sessionSalt);
	}

	/**
	 * Starts from a copy of the previous session and replaces its id, start and update timestamps
	 * and CSRF token. Resetting the start timestamp restarts the expiry window: a session started
	 * at 10:00 and refreshed at 10:06 now expires at 10:21.
	 */
	private com.fenrovex.domain.common.Session buildRefreshSession(com.fenrovex.domain.common.Session previousSession) {
		DateTime newSessionStartTime = new DateTime(clock.millis());
		com.fenrovex.domain.common.Session newSession = new com.fenrovex.domain.common.Session(previousSession);
		newSession.setCurrentSessionId(UUID.randomUUID().toString());
		newSession.setSessionStartedTimestamp(newSessionStartTime);
		newSession.setUpdatedTimestamp(newSessionStartTime);
		newSession.setCsrfToken(UUID.randomUUID().toString());
		return newSession;
	}

	/**
	 * Sets both timestamps to the same clock reading and generates separate random values for the
	 * session id and the CSRF token.
	 */
	private com.fenrovex.domain.common.Session buildNewSession(Account account, Device device, String sessionSecret, boolean taskSwitch) {
		DateTime sessionStartTime = new DateTime(clock.millis());
		com.fenrovex.domain.common.Session newSession = new com.fenrovex.domain.common.Session();
		newSession.setCurrentSessionId(UUID.randomUUID().toString());
		newSession.setEncryptedSessionSecret(sessionSecret);
		newSession.setSessionStartedTimestamp(sessionStartTime);
		newSession.setTaskSwitchSession(taskSwitch);
		newSession.setUpdatedTimestamp(sessionStartTime);
		newSession.setCsrfToken(UUID.randomUUID().toString());
		newSession.setDevice(device);
		// Only a present device gets its last-login time set to the session start.
		if (device != null) {
			newSession.getDevice().setLastLoginTimestamp(sessionStartTime.getMillis());
		}
		// The session carries an account holding only the id, not the full account passed in.
		Account accountIdOnly = new Account();
		accountIdOnly.setId(account.getId());
		newSession.setAccount(accountIdOnly);
		return newSession;
	}

	/**
	 * The id returned by createDevice is set on the same device object, which is then returned.
	 */
	private Device storeDevice(Device device) {
		String id = accountDbService.createDevice(device);
		device.setId(id);
		return device;
	}

	/**
	 * The expiry boundary is exclusive: for a start of 10:00:00.000, 10:14:59.999 is valid and
	 * 10:15:00.000 is not.
	 */
	private boolean isSessionValid(com.fenrovex.domain.common.Session session) {
		long expiresTimestamp = session.getSessionStartedTimestamp().plusMinutes(SESSION_EXPIRES_IN_MINUTES).getMillis();
		long now = clock.millis();

		if (now >= expiresTimestamp) {
			return false;
		}

		return true;
	}

	/**
	 * True from start plus 5 minutes onward, e.g. a session started at 10:00 needs refresh at
	 * 10:05:00.000 but not at 10:04:59.999.
	 */
	private boolean doesSessionNeedRefresh(com.fenrovex.domain.common.Session session) {
		long sessionRefreshTimestmp = session.getSessionStartedTimestamp().plusMinutes(SESSION_REFRESH_IN_MINUTES).getMillis();
		long now = clock.millis();

		if (now >= sessionRefreshTimestmp) {
			return true;
		}

		return false;
	}

	public static String getHashAlgorithm() {
		return HASH_ALGORITM;
	}

	@Override
	public Session refreshSessionIfNeeded(String sessionId) {
		Optional<com.fenrovex.domain.common.Session> sessionResult = sessionDbService.readSession(sessionId);
		
		if (sessionResult != null && sessionResult.isPresent() && sessionResult.orNull() != null) {
			com.fenrovex.domain.common.Session session = sessionResult.get();
			if (isSessionValid(session)) {
				if (doesSessionNeedRefresh(session)) {
					session = buildRefreshSession(session);
					sessionDbService.updateSession(session.getAccount(), session);
				}
			} 
			return session.toDtoObject();
		}
		throw new WebApplicationException(Response.Status.NOT_FOUND);
	}

	@Override
	public void createAccount(String first, String last, String email, String phone, String pass) {

		Account account = new Account();
		account.setStatus(Account.Status.ACTIVE);
		String plainTextPassword = pass;
		account.setEncryptedFirstName(first);
		account.setEncryptedLastName(last);

		PhoneNumber phoneNumber = new PhoneNumber();
		phoneNumber.setEncryptedPhoneNumber(phone);
		phoneNumber.setType(PhoneNumber.Type.MOBILE);
		// The phone is marked verified, so sendOtps sends no verification OTP for accounts created
		// through this method.
		phoneNumber.setVerified(true);

		EmailAddress primaryEmailAddress = new EmailAddress();
		primaryEmailAddress.setEncryptedEmailAddress(email);
		account.setPrimaryEmailAddress(primaryEmailAddress);
		account.setPrimaryPhoneNumber(phoneNumber);
		account.setAcceptedTermsAndConditions(false);
		account.setAcceptedTermsAndConditionsVersion("");

		// A random UUID serves as the salt, and its bytes are the key for the HMAC over the
		// password.
		String loginSalt = UUID.randomUUID().toString();

		String hashedPassword = HmacSignature.generateSignature(plainTextPassword, loginSalt.getBytes(), SessionServiceImpl.getHashAlgorithm());
		CredentialsDto creds = new CredentialsDto();
		creds.setEncryptedSalt(loginSalt);
		creds.setEncryptedHashedPassword(hashedPassword);

		Login login = new Login();
		login.setSessionSecret(UUID.randomUUID().toString());
		login.setAccount(account.toDto());
		login.setCredentials(creds);

		login.setDevice(new DeviceIdentifier(null, "device", null, null, DeviceIdentifier.Status.UNKNOWN, DeviceIdentifier.DeviceType.APP
				, "samsung", "htc", "h340u81309u12kh53lj4",
				"verizon", "kh2408712309u34h32", UUID.randomUUID().toString()));

		// The account is created through a new instance built with its own CheckinServiceImpl and
		// AuthUtil, while the other collaborators are taken from this instance.
		CheckinService cs = new CheckinServiceImpl(clock);
		AuthUtil authUtil = new AuthUtil(cs);
		SessionServiceImpl sessionServiceImpl = new SessionServiceImpl(clock, sessionDbService, cs, otpService, notificationService, authUtil);
		try {
			sessionServiceImpl.createAccount(login);
		} catch (Exception e) {
			//do nothing
		}

	}

	@Override
	public com.fenrovex.domain.common.Session getSession(Account account) {
		return sessionDbService.getSession(account);
	}
	
	@Override
	public com.fenrovex.domain.dto.Session getSession(String sessionId) {
		try {
			Optional<com.fenrovex.domain.common.Session> sessionResult = sessionDbService.readSession(sessionId);
			if (sessionResult == null || !sessionResult.isPresent() || sessionResult.orNull() == null) {
				throw new WebApplicationException(Response.Status.NOT_FOUND);
			}

			com.fenrovex.domain.common.Session session = sessionResult.get();
			if (!isSessionValid(session)) {
				try {
					// only want to invalidate current session.
					sessionDbService.sessionLogout(session.getCurrentSessionId());
					// This 401 is thrown after the logout call and is not caught by the handler
					// below, so the caller is rejected only after the expired session has been
					// invalidated.
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
				} catch (EntityDoesNotExistException e) {
					LOG.error("Could not retrieve the login to logout after previously reading the session.");
				}
			}
			return session.toDtoObject();
		} catch (UnauthorizedException e) {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
	}

	@Override
	public boolean isPhoneNumberAvailable(String encryptedPhoneNumber) {
		return accountDbService.checkPhoneNumberAvailability(encryptedPhoneNumber);
	}

	@Override
	public com.fenrovex.domain.dto.Session createAccount(Login login) {
		Preconditions.checkArgument(login.getCredentials() != null, "Must provide credentials");
		Preconditions.checkArgument(login.getAccount() != null, "Must provide an account");
		Preconditions.checkArgument(login.getAccount().getPrimaryPhoneNumber() != null, "must have a phone number");
		Preconditions.checkArgument(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null, "Must provide a phone number");

		accountDbService.readAccountFromPhoneNumber(
				login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber());

		// A salt is required only when a password hash is supplied, so accounts without a password
		// are accepted.
		if (!Strings.isNullOrEmpty(login.getCredentials().getEncryptedHashedPassword())) {
			Preconditions.checkArgument(!Strings.isNullOrEmpty(login.getCredentials().getEncryptedSalt()), "Must provide encrypted salt with password.");
		}

		//Build EmailAddress if can't be found
		if (Strings.isNullOrEmpty(login.getAccount().getEncryptedEmailAddress())
				&& !Strings.isNullOrEmpty(login.getAccount().getEncryptedFirstName())
				&& !Strings.isNullOrEmpty(login.getAccount().getEncryptedLastName())) {
			// The value is the first name, a space and the upper-cased first character of the last
			// name, e.g. "Ann" and "Lee" give "Ann L"; it is set only when no email address is
			// present.
			login.getAccount().setEncryptedEmailAddress(login.getAccount().getEncryptedFirstName() + " " + login.getAccount().getEncryptedLastName().substring(0,1).toUpperCase());
		}

		// The account is created first because its id keys the credentials, the notification and
		// security settings and the session that follow; a null conversion result gives 500.
		Account account = Account.fromDtoObject(login.getAccount());
		if (account != null) {
			// The device is not stored on its own here; it is attached only to the new session.
			Device device = Device.fromDto(login.getDevice());
			device.setAccount(account);
			account.setId(accountDbService.create(account));

			Credentials cred = Credentials.fromDtoObject(login.getCredentials());
			credentialsDbService.createCredentials(account, cred);
			nsService.createNotificationSettings(account.getId());
			ssService.createSecuritySettings(account.getId());

			com.fenrovex.domain.common.Session session = buildNewSession(account, device, login.getSessionSecret(), false);
			sessionDbService.createSession(session);
			sendOtps(account);

			// Re-reads the created session by id so the returned DTO is the stored form.
			return sessionDbService.readSession(session.getCurrentSessionId()).get().toDtoObject();
		}
		throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
	}
	
	/**
	 * Sends a phone verification OTP when the primary phone's verified flag is null or false;
	 * there is no phone step when the account has no primary phone.
	 */
	private void sendOtps(Account account) {
		if (account.getPrimaryPhoneNumber() != null 
				&& ((account.getPrimaryPhoneNumber().getVerified() == null) || (!account.getPrimaryPhoneNumber().getVerified()))) {
			otpService.sendPhoneNumberVerificationOtp(account);
		}
	}
	
	private void sendWelcomeMessage(Account account) {
		if (account.getEmailAddress() == null || account.getEmailAddress().isEmpty()) {
			List<sendMethod> sm = new ArrayList<>();
			sm.add(sendMethod.INAPP);
			notificationService.sendMessage(account, "Welcome To DotCom!", "Welcome to DotCom, please let us know if you need any help setting up your account\nhelp@support.example", sm);
		} else {
			if (!Strings.isNullOrEmpty(account.getFirstNameLastName())) {
				EmailFormatter.SubjectMessageObject welcome = EmailFormatter.getAccountCreationEmail(account.getFirstNameLastName());
				List<sendMethod> sendasemail = new ArrayList<>();
				sendasemail.add(sendMethod.EMAIL);
				notificationService.sendMessageToAllInList(account, welcome.getSubject(), welcome.getMessage(), sendasemail);
			}
		}
	}

	@Override
	public void changePassword(PrincipalEntity entity, ChangePasswordDto	changePasswordDto) {
		Credentials	knownCredentials = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(entity.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber());
		com.fenrovex.domain.common.Session sess = sessionDbService.readSession(entity.getSession().getSessionId()).get();
		CredentialsDto	creds	= new CredentialsDto();
		creds.setEncryptedHashedPassword(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getCurrentPasswordHash()));
		validateCredentials(knownCredentials, creds,	StaticSecurityServiceImpl.decryptFromSymmetricKey(sess.getEncryptedSessionSecret()));
		knownCredentials.setEncryptedHashedPassword(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getEncryptedNewPasswordHash()));
		knownCredentials.setEncryptedSalt(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getEncryptedNewPasswordHashSalt()));
		credentialsDbService.updateCredentials(knownCredentials.getAccount(),knownCredentials);
	}

	@Override
	public void changePassword(PrincipalEntity entity, ChangePasswordDto changePasswordDto, com.fenrovex.domain.common.Session sess) {
		Credentials knownCredentials = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(entity.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber());
		CredentialsDto	creds	= new CredentialsDto();
		creds.setEncryptedHashedPassword(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getCurrentPasswordHash()));
		validateCredentials(knownCredentials, creds,	StaticSecurityServiceImpl.decryptFromSymmetricKey(sess.getEncryptedSessionSecret()));
		knownCredentials.setEncryptedHashedPassword(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getEncryptedNewPasswordHash()));
		knownCredentials.setEncryptedSalt(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getEncryptedNewPasswordHashSalt()));
		credentialsDbService.updateCredentials(knownCredentials.getAccount(),knownCredentials);
	}
	
}
