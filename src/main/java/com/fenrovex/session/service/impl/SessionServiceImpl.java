/*
 * Handles login, account creation, session lookup and refresh, logout, and password reset and
 * change, turning each request into stored session or credential records. Login picks a path from
 * what the client sent: a password hash checked by AuthUtil, a Facebook or Google token verified
 * through their auth clients, or reuse of an existing device session. The password and third-party
 * paths end in createSession, which stores the device if it is new, builds a fresh session and
 * re-reads it from the session store. Session age is measured with the injected Clock: a session
 * expires 15 minutes after its start and gets a new id and CSRF token once 5 minutes have passed.
 * Failures surface as WebApplicationException with an HTTP status, and password reset needs
 * resetPasswordRequest to store an OTP before resetPassword can accept it.
 */
package com.fenrovex.session.service.impl;

import com.fenrovex.authenticator.AuthUtil;
import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.AccountDbServiceLocalClient;
import com.fenrovex.db.service.CredentialsDbService;
import com.fenrovex.db.service.CredentialsDbServiceLocalClient;
import com.fenrovex.db.service.NotificationSettingDbService;
import com.fenrovex.db.service.NotificationSettingDbServiceLocalClient;
import com.fenrovex.db.service.SecuritySettingsDbService;
import com.fenrovex.db.service.SecuritySettingsDbServiceLocalClient;
import com.fenrovex.db.service.SessionDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.EmailAddress;
import com.fenrovex.domain.common.GoogleOAuthInfo;
import com.fenrovex.domain.common.OtpRequest;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.domain.dto.DeviceIdentifier;
import com.fenrovex.domain.dto.GoogleOAuthInfoDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.facebook.FacebookAuth;
import com.fenrovex.googleplus.GoogleAuth;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.otp.service.OtpService;
import com.fenrovex.quartz.DragNet.DragNetDao;
import com.fenrovex.quartz.DragNet.DragNetDbObject;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.EmailFormatter;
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
	 * Exposed through the static getHashAlgorithm accessor.
	 */
	private static final String HASH_ALGORITM = "HmacSHA512";
	/**
	 * Lifetime counted from sessionStartedTimestamp in isSessionValid; a refresh resets that
	 * timestamp, so each refresh grants another full 15 minutes.
	 */
	public static final int SESSION_EXPIRES_IN_MINUTES = 15;
	/**
	 * Age at which a still-valid session is replaced by refreshSessionIfNeeded; for a start at
	 * 10:00, a call at 10:06 refreshes, while a call at 10:16 finds the session already expired.
	 */
	public static final int SESSION_REFRESH_IN_MINUTES = 5;
	public static final int APPROVED_DEVICE_USAGE_STALE_MONTHS = 3;
	public static final String SESSION_COOKIE_NAME = "SESID";
	public static final boolean SECURE_COOKIE = true;
	
	// final DB Services
	private final SessionDbService sessionDbService;
	/**
	 * Built here rather than passed in, so the injector's bindings never replace this client or
	 * the notification and security settings clients below.
	 */
	private final CredentialsDbService credentialsDbService = new CredentialsDbServiceLocalClient();
	private final AccountDbService accountDbService;
	private final CheckinService checkinService;
	private final Clock clock;
	private final OtpService otpService;
	private final NotificationSettingDbService nsService = new NotificationSettingDbServiceLocalClient();
	private final SecuritySettingsDbService ssService = new SecuritySettingsDbServiceLocalClient();
	private final FacebookAuth facebookAuth;
	private final GoogleAuth googleAuth;
	private final NotificationService notificationService;
	private final AuthUtil authUtil;

	@Inject
	public SessionServiceImpl(Clock clock, SessionDbService sessionDbService,
			CheckinService checkinService, OtpService otpService, FacebookAuth facebookAuth, 
			GoogleAuth googleAuth,NotificationService ns, AuthUtil authUtil) {
		this.checkinService = checkinService;
		this.clock = clock;
		this.sessionDbService = sessionDbService;
		this.otpService = otpService;
		// Each instance wraps its own new AccountDao instead of taking the account service from
		// the injector.
		this.accountDbService = new AccountDbServiceLocalClient(new AccountDao());
		this.facebookAuth = facebookAuth;
		this.googleAuth = googleAuth;
		this.notificationService = ns;
		this.authUtil = authUtil;
	}

	/**
	 * This method is annotated such that the context goal of this method is
	 * evident. This annotation is not enforced, but rather serves as merely a
	 * constant representation of the usage context.
	 */
	@VisibleForTesting
	protected CredentialsDto readCredentials(String encryptedPhoneNumber) {
		// A missing record becomes a 404 response rather than a null return.
		Credentials creds = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(encryptedPhoneNumber);
		if(creds != null) {
			return creds.toDto();
		} else {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}

	@Override
	public Session login(Login login) {
		//decrypt credentials using asymmetric key and then reencrypt using symmetric key
		login.setCredentials(reEncryptCredentials(login.getCredentials()));
		
		CredentialsDto creds = login.getCredentials();
		// The path is picked in order: a non-empty password hash with a phone number takes the
		// password path, then a third-party marker takes the Facebook or Google path, then a phone
		// number with a device UUID takes the device-session path.
		if (creds != null 
				&& !Strings.isNullOrEmpty(creds.getEncryptedHashedPassword())
				&& !Strings.isNullOrEmpty(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber())) {
			
			LOG.warn("trying to login.");
			try {
				Credentials knownCredentials = this.credentialsDbService
						.readCredentialsFromPrimaryPhoneNumber(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber());
				if (knownCredentials == null) {
					// An unknown phone number still calls the checkin service with fixed
					// arguments, then ends in 401 rather than 404.
					checkinService.generateListOfValidStrings("lk123019u3oih4", "dummy");
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
				}
				// The session secret sent with the login serves as the salt argument for
				// validation; a session is created only if validation returns without throwing.
				validateCredentials(knownCredentials, creds, login.getSessionSecret());
				LOG.warn("credentials are valid!!");
				return createSession(knownCredentials, login.getDevice(), login.getSessionSecret());
			} catch (EntityDoesNotExistException e) {
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
		} else if (creds != null && creds.getThirdParty() != null) {
			if (CredentialsDto.ThirdParty.FACEBOOK.equals(creds.getThirdParty())) {
				return doFacebookLogin(login);
			}
			if (CredentialsDto.ThirdParty.GOOGLE_PLUS.equals(creds.getThirdParty())) {
				// Throws IllegalArgumentException on a missing payload field or 401 on failed
				// verification, and may copy the OAuth email onto the account.
				verifyGoogleOAuth(login);
				Credentials knownCredentials = credentialsDbService.readCredentialsFromGoogleEncryptedEmail(
						creds.getGoogleOAuthInfo().getEncryptedEmail());
				if (knownCredentials == null) {
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
				}
				return createSession(knownCredentials, login.getDevice(), login.getSessionSecret());
			}
			// A third-party value other than Facebook or Google yields 503.
			throw new WebApplicationException(Response.Status.SERVICE_UNAVAILABLE);
		} else if (!Strings.isNullOrEmpty(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber())
				&& login.getDevice() != null
				&& !Strings.isNullOrEmpty(login.getDevice().getEncryptedDeviceUuid())) {
			// No password and no third party: falls back to extending a session already bound to
			// this phone and device.
			return partialDeviceLogin(login);
		}

		// Reached when the credentials hold neither a password nor a third party and the device
		// fields are absent.
		throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	}

	/**
	 * Verifies the user ID and token with Facebook, loads credentials by that ID, checks the
	 * stored ID matches, saves the new token, then creates a session; every failure is 401.
	 */
	private Session doFacebookLogin(Login login) {
		CredentialsDto creds  = login.getCredentials();
		String userId = creds.getEncryptedThirdPartyUserId();
		String accessToken = creds.getEncryptedThirdPartyAccessToken();
		
		
		if (facebookAuth.isUserAuthenticated(userId, accessToken)) {
			Credentials knownCredentials = this.credentialsDbService.readCredentialsFromThirdPartyId(userId);
			if (knownCredentials == null) {
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
			// The stored ID must equal the one used for lookup exactly; any difference rejects the
			// login.
			if (userId.equals(knownCredentials.getEncryptedThirdPartyUserId())) {
				// The latest access token replaces the stored one in symmetric-key form before the
				// session is built.
				knownCredentials.setEncryptedThirdPartyAccessToken(StaticSecurityServiceImpl.encryptToSymmetricKey(accessToken));
				this.credentialsDbService.updateCredentials(knownCredentials.getAccount(), knownCredentials);
				return createSession(knownCredentials, login.getDevice(), login.getSessionSecret());
			} else {
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
		} else {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
	}

	private Session createSession(Credentials knownCredentials, DeviceIdentifier loginDevice, String sessionSecret) {
		com.fenrovex.domain.common.Session session;

		if (knownCredentials != null) {
			LOG.warn("saving device if needed");
			// The login device is tied to the account; saveDeviceIfNeeded then returns either the
			// already stored device or the newly created one with its id.
			Device device = Device.fromDto(loginDevice);
			device.setAccount(knownCredentials.getAccount());
			device = saveDeviceIfNeeded(knownCredentials.getAccount().getId(), device);
			LOG.warn("building new session");
			// Full logins always start a non-task-switch session.
			session = buildNewSession(knownCredentials.getAccount(), device, sessionSecret, false);
			LOG.warn("update session");
			sessionDbService.updateSession(knownCredentials.getAccount(), session);
			LOG.warn("read session");
			// Re-reading by the new id returns the stored form; Guava's Optional.get throws
			// IllegalStateException if the session cannot be read back.
			session = sessionDbService.readSession(session.getCurrentSessionId()).get();
			return session.toDtoObject();
		} else {
			// Null credentials yield 400.
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}


	/**
	 * When a device with this UUID exists for the account, the stored device is returned and the
	 * other fields from the login DTO are not applied; a missing one is created.
	 */
	private Device saveDeviceIfNeeded(String accountId, Device device) {
		Device loadedDevice;
		try {
			loadedDevice = accountDbService.readDeviceByUuid(accountId, device.getEncryptedDeviceUuid());
		} catch (EntityDoesNotExistException e) {
			loadedDevice = storeDevice(device);
		}
		return loadedDevice;
	}

	private Session partialDeviceLogin(Login login) {
		com.fenrovex.domain.common.Session session;
		// Every field used in the lookup must be present, else 401.
		if (login.getDevice() != null && !Strings.isNullOrEmpty(login.getDevice().getEncryptedDeviceUuid())
				&& login.getAccount() != null
				&& login.getAccount().getPrimaryPhoneNumber() != null
				&& login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null) {
			// Locates the session by the pair of encrypted phone number and encrypted device UUID.
			session = sessionDbService.readSessionFromDevice(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber(),
					login.getDevice().getEncryptedDeviceUuid());
			// An expired session cannot be revived here; the last session must be under 15 minutes
			// old.
			if (session == null || !isSessionValid(session)) {
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
			// The copy gets a new id, CSRF token and start time, so the 15-minute window restarts.
			session = buildRefreshSession(session);
			session.setTaskSwitchSession(true);
			// Saved before returning; unlike createSession, the in-memory copy is returned without
			// reading it back.
			sessionDbService.updateSession(session.getAccount(), session);
			return session.toDtoObject();
		} else {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}	
	}
	
	
	private CredentialsDto reEncryptCredentials(CredentialsDto creds) {
		//re-encrypt the salt with the symmetric key
		if (creds!=null && !Strings.isNullOrEmpty(creds.getEncryptedSalt())) {
			creds.setEncryptedSalt(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(creds.getEncryptedSalt()));
		}
		
		return creds;
	}
	
	@Override
	public Session logout(AccountDto accountDto) {
		try {
			// Logs out the account's session by account id; an unknown account yields 404.
			com.fenrovex.domain.common.Session session = this.sessionDbService.accountLogout(accountDto.getId());
			return session.toDtoObject();
		} catch (EntityDoesNotExistException e) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}

	@Override
	public void resetPasswordRequest(String encryptedPhoneNumber) {
		// An unknown phone number yields 400.
		Account account = this.accountDbService.readAccountFromPhoneNumber(encryptedPhoneNumber);
		if (account == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		Credentials cred = this.credentialsDbService.readCredentialsFromAccount(account);
		// Only accounts with a stored password hash can reset; third-party-only accounts get 400.
		if (!Strings.isNullOrEmpty(cred.getEncryptedHashedPassword())) {
			// The OTP request returned by the phone send is attached to a freshly read copy of the
			// credentials and saved, so resetPassword can find it.
			OtpRequest otpRequest = this.otpService.sendOtpToPhone(account.getId());
			Credentials creds = this.credentialsDbService.readCredentialsFromAccount(account);
			creds.setResetPasswordOtpRequest(otpRequest);
			this.credentialsDbService.updateCredentials(account, creds);
		} else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}
	
	@Override
	public void resetPassword(ResetPasswordRequest resetPasswordRequest) {
		// The phone number arrives under the public key and is decrypted to the symmetric form
		// used as the lookup key.
		String aesEncryptedPhoneNumber = StaticSecurityServiceImpl.decryptFromPrivateKey(resetPasswordRequest.getEncryptedPrimaryPhoneNumber());
		Account account = this.accountDbService.readAccountFromPhoneNumber(aesEncryptedPhoneNumber);
		if (account == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		Credentials creds = this.credentialsDbService.readCredentialsFromAccount(account);
		if (creds.getResetPasswordOtpRequest() != null) {
			OtpRequest otpRequest = creds.getResetPasswordOtpRequest();
			// Only a REQUESTED OTP is accepted; both outcomes below move it out of that state and
			// save it, so each OTP allows one attempt.
			if (otpRequest.getState().equals(OtpRequest.State.REQUESTED)) {
				String value = StaticSecurityServiceImpl.decryptFromSymmetricKey(otpRequest.getEncryptedValue());
				// The value must match and the OTP must be under one hour old; created at 09:00
				// UTC, it is accepted until just before 10:00, and at exactly 10:00:00.000 it is
				// rejected because the comparison is strict.
				if (resetPasswordRequest.getOtpRequest().getOtpValue().equals(value) &&
						(otpRequest.getCreatedTimestamp().plusHours(1)).getMillis() > DateTimeUtil.nowUtc().getMillis()) {
					// The stored credentials are replaced wholesale by ones built from the request
					// DTO, carrying the verified OTP.
					Credentials newCreds = Credentials.fromDtoObject(resetPasswordRequest.getNewCredentials());
					otpRequest.setState(OtpRequest.State.VERIFIED);
					otpRequest.setUserAttemptTimestamp(DateTimeUtil.nowUtc());
					newCreds.setResetPasswordOtpRequest(otpRequest);
					this.credentialsDbService.updateCredentials(account, newCreds);
				} else {
					// A failed attempt invalidates the OTP and saves that before the 400, so a new
					// request is needed to try again.
					otpRequest.setState(OtpRequest.State.INVALIDATED);
					otpRequest.setUserAttemptTimestamp(DateTimeUtil.nowUtc());
					this.credentialsDbService.updateCredentials(account, creds);
					throw new WebApplicationException(Response.Status.BAD_REQUEST);
				}
			} else {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
		} else {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		
	}

	@Override
	public String getCheckinString() {
		return this.checkinService.getCheckin();
	}

	@Override
	public String getCredentialSalt(String encryptedPhoneNumber) {
		// Returns the stored salt decrypted from its symmetric-key form; an unknown phone number
		// yields 404.
		Credentials creds = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(encryptedPhoneNumber);
		if(creds != null) {
			return StaticSecurityServiceImpl.decryptFromSymmetricKey(creds.getEncryptedSalt());
		} else {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}

	@Override
	public String getCsrfToken(Session session) {
		return this.getCsrfToken(session.getSessionId());
	}
	

	@Override
	public String getCsrfToken(String sessionId) {
		try {
			Optional<com.fenrovex.domain.common.Session> storedSessionResult = sessionDbService.readSession(sessionId);
			// A missing session yields 409, unlike the 404 used by the other session lookups; an
			// UnauthorizedException from the read yields 401.
			if (storedSessionResult == null 
					|| !storedSessionResult.isPresent() 
					|| storedSessionResult.get() == null) {
				throw new WebApplicationException(Response.Status.CONFLICT);
			}		
			return storedSessionResult.get().getCsrfToken();
		} catch (UnauthorizedException e){
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
	}
	private void validateCredentials(Credentials knownCredentials, CredentialsDto providedCredentials, 
			String sessionSalt) {
		LOG.warn("validating credentials...");
		// An empty hash throws IllegalArgumentException from Preconditions, not a
		// WebApplicationException.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(providedCredentials.getEncryptedHashedPassword()), "Must provide an authentication value.");
		
		// The comparison is delegated to AuthUtil, with the session salt given as the third
		// argument.
		this.authUtil.auth(providedCredentials.getEncryptedHashedPassword(), knownCredentials, sessionSalt);
	}

	private com.fenrovex.domain.common.Session buildRefreshSession(com.fenrovex.domain.common.Session previousSession) {
		DateTime newSessionStartTime = new DateTime(this.clock.millis());
		// Fields not set below come from the copy constructor; only id, timestamps and CSRF token
		// are replaced.
		com.fenrovex.domain.common.Session newSession = new com.fenrovex.domain.common.Session(previousSession);
		newSession.setCurrentSessionId(UUID.randomUUID().toString());
		newSession.setSessionStartedTimestamp(newSessionStartTime);
		newSession.setUpdatedTimestamp(newSessionStartTime);
		// The CSRF token rotates with every refresh, so clients must fetch it again after the
		// session id changes.
		newSession.setCsrfToken(UUID.randomUUID().toString());
		return newSession;
	}
	
	
	/**
	 * Gives every new session random UUIDs for both its id and its CSRF token, with start and
	 * update times taken from the injected clock.
	 */
	private com.fenrovex.domain.common.Session buildNewSession(Account account, Device device, String sessionSecret, boolean taskSwitch) {
		DateTime sessionStartTime = new DateTime(this.clock.millis());
		com.fenrovex.domain.common.Session newSession = new com.fenrovex.domain.common.Session();
		newSession.setCurrentSessionId(UUID.randomUUID().toString());
		newSession.setEncryptedSessionSecret(sessionSecret);
		newSession.setSessionStartedTimestamp(sessionStartTime);
		newSession.setTaskSwitchSession(taskSwitch);
		newSession.setUpdatedTimestamp(sessionStartTime);
		newSession.setCsrfToken(UUID.randomUUID().toString());
		
		newSession.setDevice(device);
		// The device's last login time is set to the session start in milliseconds.
		newSession.getDevice().setLastLoginTimestamp(sessionStartTime.getMillis());
		
		// The session refers to a new Account holding only the id, not the full account passed in.
		Account accountIdOnly = new Account();
		accountIdOnly.setId(account.getId());
		newSession.setAccount(accountIdOnly);
		
		return newSession;
	}
	private Device storeDevice(Device device) {
		// The id returned by createDevice is set on the same Device object, which is then
		// returned.
		String id = this.accountDbService.createDevice(device);
		device.setId(id);
		return device;
	}

	private boolean isSessionValid(com.fenrovex.domain.common.Session session) {
		// For a start at 12:00, expiry is 12:15:00.000, and a call at exactly that millisecond
		// already counts as expired.
		long expiresTimestamp = session.getSessionStartedTimestamp().plusMinutes(SESSION_EXPIRES_IN_MINUTES).getMillis();
		long now = this.clock.millis();
		if (now >= expiresTimestamp) {
			return false;
		} else {
			return true;
		}
	}

	private boolean doesSessionNeedRefresh(com.fenrovex.domain.common.Session session) {
		// True from start plus 5 minutes inclusive; for a start at 12:00, a call at 12:05:00.000
		// needs a refresh.
		long sessionRefreshTimestmp = session.getSessionStartedTimestamp().plusMinutes(SESSION_REFRESH_IN_MINUTES).getMillis();
		long now = this.clock.millis();
		if (now >= sessionRefreshTimestmp) {
			return true;
		} else {
			return false;
		}
	}
	public static String getHashAlgorithm() {

		return HASH_ALGORITM;
	}

	@Override
	public Session refreshSessionIfNeeded(String sessionId) {
		Optional<com.fenrovex.domain.common.Session> sessionResult = sessionDbService.readSession(sessionId);
		// A missing session yields 404.
		if (sessionResult == null || !sessionResult.isPresent() || sessionResult.orNull() == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		com.fenrovex.domain.common.Session session = sessionResult.get();
		// A session aged 3 minutes is returned unchanged, one aged 7 minutes gets a new id, and
		// one aged 20 minutes is returned unchanged without error.
		if (isSessionValid(session) && doesSessionNeedRefresh(session)) {
			session = buildRefreshSession(session);
			// The returned DTO carries the new session id, so callers must switch to it.
			sessionDbService.updateSession(session.getAccount(), session);
		}
		return session.toDtoObject();
	}

	@Override
	public Session getSession(String sessionId) {
		try {
			Optional<com.fenrovex.domain.common.Session> sessionResult = sessionDbService.readSession(sessionId);
			if (sessionResult == null || !sessionResult.isPresent() || sessionResult.orNull() == null) {
				throw new WebApplicationException(Response.Status.NOT_FOUND);
			}
			com.fenrovex.domain.common.Session session = sessionResult.get();
			// An expired session is logged out before the 401 is thrown.
			if (!isSessionValid(session)) {
				try {
					this.sessionDbService.sessionLogout(session.getCurrentSessionId());
					// This 401 is not caught by the catch below, so it reaches the caller
					// directly; the catch covers only a session that disappeared before logout.
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
				} catch (EntityDoesNotExistException e) {
					LOG.error("Could not retrieve the login to logout after previously reading the session.");
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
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
		
	private void verifyGoogleOAuth(Login login) {
		// Each failed check throws IllegalArgumentException carrying its message.
		Preconditions.checkArgument(login.getCredentials() != null, "Must provide credentials.");
		Preconditions.checkArgument(login.getCredentials().getGoogleOAuthInfo() != null, "Must provide Google OAuth payload.");
		GoogleOAuthInfoDto oauthInfo = login.getCredentials().getGoogleOAuthInfo();
		Preconditions.checkArgument(!Strings.isNullOrEmpty(oauthInfo.getEncryptedEmail()), "OAuth payload should have an email address.");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(oauthInfo.getEncryptedIdToken()), "OAuth payload should have an idToken.");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(oauthInfo.getEncryptedOAuthToken()), "OAuth payload should have an oauthToken.");
		
		// On success, the OAuth email fills the account's email only when the account has none;
		// failed verification yields 401.
		if (this.googleAuth.verifyGoogleOAuth(GoogleOAuthInfo.fromDto(oauthInfo))) {
			if (login.getAccount() != null && Strings.isNullOrEmpty(login.getAccount().getEncryptedEmailAddress())) {
				login.getAccount().setEncryptedEmailAddress(oauthInfo.getEncryptedEmail());
			}
		} else {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
	}

	@Override
	public Session createAccount(Login login) {
		com.fenrovex.domain.common.Session session;
		// Missing credentials, account or phone number throw IllegalArgumentException before any
		// lookup.
		Preconditions.checkArgument(login.getCredentials() != null, "Must provide credentials");
		Preconditions.checkArgument(login.getAccount() != null, "Must provide an account");
		Preconditions.checkArgument(login.getAccount().getPrimaryPhoneNumber() != null, "must have a phone number");
		Preconditions.checkArgument(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber() != null, "Must provide a phone number");
		Account knownAccount = accountDbService.readAccountFromPhoneNumber(login.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber());
		// An already registered phone number yields 400.
		if (knownAccount != null) {
			throw new WebApplicationException(400);
		}
		// Without a password hash, the signup must be Facebook or Google; any other value yields
		// 400.
		if (Strings.isNullOrEmpty(login.getCredentials().getEncryptedHashedPassword())) {
			if (CredentialsDto.ThirdParty.FACEBOOK.equals(login.getCredentials().getThirdParty())) {
				Preconditions.checkArgument(!Strings.isNullOrEmpty(login.getCredentials().getEncryptedThirdPartyUserId()), "Must provide third party user ID.");
				Preconditions.checkArgument(!Strings.isNullOrEmpty(login.getCredentials().getEncryptedThirdPartyAccessToken()), "Must provide third party access token.");
				// ID and token arrive under the public key; the decrypted ID is later written back
				// into the EncryptedThirdPartyUserId field, and the token is re-encrypted under
				// the symmetric key.
				String decryptedUserId = StaticSecurityServiceImpl.decryptFromPrivateKey(login.getCredentials().getEncryptedThirdPartyUserId());
				String decrytpedAccessToken = StaticSecurityServiceImpl.decryptFromPrivateKey(login.getCredentials().getEncryptedThirdPartyAccessToken());
				if (!facebookAuth.isUserAuthenticated(decryptedUserId, decrytpedAccessToken)) {
					throw new WebApplicationException(Response.Status.FORBIDDEN);
				}
				Credentials knownCreds = credentialsDbService.readCredentialsFromThirdPartyId(decryptedUserId);
				// An existing Facebook ID yields 400.
				if (knownCreds != null) {
					throw new WebApplicationException(Response.Status.BAD_REQUEST);
				}
				login.getCredentials().setEncryptedThirdPartyUserId(decryptedUserId);
				login.getCredentials().setEncryptedThirdPartyAccessToken(StaticSecurityServiceImpl.encryptToSymmetricKey(decrytpedAccessToken));
			} else if (CredentialsDto.ThirdParty.GOOGLE_PLUS.equals(login.getCredentials().getThirdParty())) {
				verifyGoogleOAuth(login);
				Credentials knownCredentials = credentialsDbService.readCredentialsFromGoogleEncryptedEmail(
						login.getCredentials().getGoogleOAuthInfo().getEncryptedEmail());
				// A Google email already used by other credentials yields 401.
				if (knownCredentials != null) {
					throw new WebApplicationException(Response.Status.UNAUTHORIZED);
				}
			} else {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
		} else {
			// A password signup must also send a salt.
			Preconditions.checkArgument(!Strings.isNullOrEmpty(login.getCredentials().getEncryptedSalt()), "Must provide encrypted salt with password.");			
		}
		
		if (Strings.isNullOrEmpty(login.getAccount().getDisplayName())
				&& !Strings.isNullOrEmpty(login.getAccount().getEncryptedFirstName())
				&& !Strings.isNullOrEmpty(login.getAccount().getEncryptedLastName())) {
			// For a first-name field "Ana" and a last-name field "lopez" with no display name, the
			// result is "Ana L".
			login.getAccount().setDisplayName(login.getAccount().getEncryptedFirstName() + " " + login.getAccount().getEncryptedLastName().substring(0, 1).toUpperCase());
		}
		
		Account account = Account.fromDtoObject(login.getAccount());
		if (account != null) {
			account.setCouponCode(login.getCouponCode());
		} else {
			// A null account from fromDtoObject yields 500.
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
		Device device = Device.fromDto(login.getDevice());
		// The device holds the same Account object, so it sees the id set after create.
		device.setAccount(account);
		String acctId = this.accountDbService.create(account);
		account.setId(acctId);
		
		Credentials cred = Credentials.fromDtoObject(login.getCredentials());
		
		// Credentials, notification settings and security settings are all keyed by the new
		// account id, so they must follow create.
		this.credentialsDbService.createCredentials(account, cred);
		this.nsService.createNotificationSettings(account.getId());
		this.ssService.createSecuritySettings(account.getId());
		// Stored with createSession rather than updateSession, since no earlier session exists for
		// a new account.
		session = buildNewSession(account, device, login.getSessionSecret(), false);
		this.sessionDbService.createSession(session);
		if (!Strings.isNullOrEmpty(account.getCouponCode())) {
			accountDbService.processCoupon(account, account.getCouponCode());
		}
		// Invites are linked for the primary email and each non-blank additional email.
		if (account.getPrimaryEmailAddress() != null 
				&& !Strings.isNullOrEmpty(account.getPrimaryEmailAddress().getEncryptedEmailAddress())) {
			accountDbService.linkInvitesUsingEmail(account, account.getPrimaryEmailAddress().getEncryptedEmailAddress());
		}
		
		if (account.getAdditionalEmailAddresses() != null) {
			for (EmailAddress emailAddress : account.getAdditionalEmailAddresses()) {
				if (!Strings.isNullOrEmpty(emailAddress.getEncryptedEmailAddress())) {
					accountDbService.linkInvitesUsingEmail(account, emailAddress.getEncryptedEmailAddress());
				}
			}
		}	
		
		// Sends a phone verification OTP only when the phone is not already marked verified.
		sendOtps(account);
		
		// The session is re-read by its id so the returned DTO matches the stored record.
		session = sessionDbService.readSession(session.getCurrentSessionId()).get();

		return session.toDtoObject();
	}

	
	private void addToDragnet(Account account) {
		// Wraps the account's database form and persists it through the static DragNetDao.
		DragNetDbObject dndbo = new DragNetDbObject(account.toDbObject());
		DragNetDao.persist(dndbo);
	}
	

	
	private void sendWelcomeMessage(Account account) {
		// With an email address and a name, the account-creation email is sent; with an email but
		// no name, nothing is sent; with no email, an in-app welcome is sent.
		if (account.getEmailAddress() != null && !account.getEmailAddress().isEmpty()) {
			if (!Strings.isNullOrEmpty(account.getFirstNameLastName())) {
				EmailFormatter.SubjectMessageObject welcome = EmailFormatter.getAccountCreationEmail(account.getFirstNameLastName());
				List<NotificationService.sendMethod> sendasemail = new ArrayList<NotificationService.sendMethod>();
				sendasemail.add(NotificationService.sendMethod.EMAIL);
				this.notificationService.sendMessageToAllInList(account, welcome.getSubject(), welcome.getMessage(), sendasemail, null, null);				
			}
		} else {
			List<NotificationService.sendMethod> sm = new ArrayList<NotificationService.sendMethod>();
			sm.add(NotificationService.sendMethod.INAPP);
			this.notificationService.sendMessage(account, "Welcome To DotCom!", "Welcome to DotCom, please let us know if you need any help setting up your account\n" +
										"support@mail.example", sm);
		}
	}

	private void sendOtps(Account account) {
		// A null verified flag counts as unverified; the null check comes first so unboxing the
		// Boolean cannot fail.
		if (account.getPrimaryPhoneNumber() != null &&
				(account.getPrimaryPhoneNumber().getVerified() == null ||
				account.getPrimaryPhoneNumber().getVerified() != true)) {
			this.otpService.sendPhoneNumberVerificationOtp(account);
		}
	}

	@Override
	public void changePassword(PrincipalEntity entity, ChangePasswordDto changePasswordDto) {
		// A null request or an empty current hash yields 400.
		if (changePasswordDto == null) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		String currentPasswordHash = changePasswordDto.getCurrentPasswordHash();
		if (Strings.isNullOrEmpty(currentPasswordHash)) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		Credentials knownCredentials = credentialsDbService.readCredentialsFromPrimaryPhoneNumber(
				entity.getAccount().getPrimaryPhoneNumber().getEncryptedPhoneNumber());
		// The stored session secret, decrypted, plays the same salt role that the login secret
		// plays in login.
		com.fenrovex.domain.common.Session sess = this.sessionDbService.readSession(entity.getSession().getSessionId()).get();
		
		//validate credentials
		CredentialsDto creds = new CredentialsDto();
		// The current hash arrives under the public key and is converted to symmetric form before
		// validation.
		creds.setEncryptedHashedPassword(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getCurrentPasswordHash()));
		validateCredentials(knownCredentials, creds, StaticSecurityServiceImpl.decryptFromSymmetricKey(sess.getEncryptedSessionSecret()));
		
		// The new hash and salt are converted the same way and saved only after validation returns
		// without throwing.
		knownCredentials.setEncryptedHashedPassword(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getEncryptedNewPasswordHash()));
		knownCredentials.setEncryptedSalt(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(changePasswordDto.getEncryptedNewPasswordHashSalt()));
		this.credentialsDbService.updateCredentials(knownCredentials.getAccount(), knownCredentials);
	}
}
