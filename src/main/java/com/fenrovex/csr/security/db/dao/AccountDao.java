/*
 * Provides Hibernate-backed data access for accounts and their devices: creation, partial updates,
 * login-attempt lockout, soft deletion, lookups by id, email or phone, device approval and
 * revocation, and prefix searches for accounts. Each public method puts its database work in an
 * anonymous HibernateTransactionWrapper, whose customCode receives a Session and whose return
 * value comes back from execute as the requested class. Account objects are converted with the
 * shared Orika MapperFacade or with the domain types' own toDbObject and fromDbObject helpers.
 * Deletion only sets status DELETED. updateAccount, the two lockout methods and the id, email and
 * phone lookups treat such accounts as absent.
 */
package com.fenrovex.csr.security.db.dao;

import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.db.domain.EmailAddressDbObject;
import com.fenrovex.db.domain.OtpRequestDbObject;
import com.fenrovex.db.domain.PhoneNumberDbObject;
import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.EmailAddress;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.ExceptionEmailer;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDao {

	private static final Logger LOG = LoggerFactory.getLogger(AccountDao.class);
	/**
	 * Orika mapper used for Account to AccountDbObject conversions in both directions; it is
	 * assigned once in the constructor and never replaced.
	 */
	private MapperFacade facade;
	
	/**
	 * The injectable constructor takes no arguments; the mapper comes from the shared
	 * DomainDbObjectMapper instance rather than from injection.
	 */
	@Inject
	public AccountDao(){
		this.facade = DomainDbObjectMapper.INSTANCE;
	}
	
	/**
	 * Persists a new account and returns the identifier Hibernate generates for it. The incoming
	 * Account must not carry an id yet, or IllegalArgumentException is thrown before any session
	 * work.
	 */
	public String createAccount (final Account account) {
		Preconditions.checkArgument(account.getId() == null, "AccountDto must not have an id in order to be created");
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
				
				// The mapper fills a fresh DB object from the domain account; setCreateProperties
				// then stamps it as newly created before it is saved.
				final AccountDbObject accountDbObject = new AccountDbObject();
				facade.map(account, accountDbObject);
				accountDbObject.setCreateProperties();
				// A new account never starts with a verified primary phone, whatever verified
				// value the caller sent.
				if (accountDbObject.getPrimaryPhoneNumber() != null) {
					accountDbObject.getPrimaryPhoneNumber().setVerified(false);
				}
				EmailAddressDbObject emailAddress = null;
				if (accountDbObject.getPrimaryEmailAddress() != null) {
					emailAddress = accountDbObject.getPrimaryEmailAddress();
				} else {
					// Fallback when the mapper produced no primary email: one is built from the
					// account's flat email field. This also sets the primary email on the caller's
					// Account object, so the caller sees the change after the call returns.
					EmailAddress primaryEmailAddress = new EmailAddress();
					primaryEmailAddress.setEncryptedEmailAddress(account.getEmailAddress());
					account.setPrimaryEmailAddress(primaryEmailAddress);
					accountDbObject.setPrimaryEmailAddress(facade.map(primaryEmailAddress, EmailAddressDbObject.class));
				}
				// session.save returns the generated identifier; it is cast to String, the type
				// used for account ids throughout this class.
				final String accountId = (String)session.save(accountDbObject);
				accountDbObject.setId(accountId);
				return accountId;
			}
		}.execute(String.class);
	}
	
	/**
	 * Updates a saved account.
	 * 
	 * @param accountInSession
	 * @param account
	 */
	public void updateAccount (final Account accountInSession, final Account account) {
		// All three checks throw IllegalArgumentException: both ids must be non-empty, and the id
		// being written must equal the id of accountInSession.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account must have an id in order to be replaced");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(accountInSession.getId()), "There must be an account in session to update the account.");
		Preconditions.checkArgument(account.getId().equals(accountInSession.getId()), "The account being modified must match the account in session.");
		// Some lambdas would be a real time saver here...
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// The entity comes from session.get, so it is managed by the session and the
				// setters below take effect without an explicit update call. session.get returns
				// null for an unknown id, which the next check turns into an exception.
				final AccountDbObject accountDbObject = 
						(AccountDbObject)session.get(AccountDbObject.class, account.getId());
				if (accountDbObject == null) {
					throw new EntityDoesNotExistException("Account with id " + account.getId()  + " doesn't exist");
				}
				
				// A deleted account raises the same exception type as a missing one, with a
				// message that does not echo the id.
				if(accountDbObject.getStatus().equals(AccountDbObject.Status.DELETED)){
					throw new EntityDoesNotExistException("Unknown account.");
				}
				
				// Null fields in requestedChanges mean "leave unchanged"; each block below copies
				// a field only when the request supplies a value that differs from the stored one.
				final AccountDbObject requestedChanges = account.toDbObject();

				boolean changed = false;
				
				// Example: a request with a null first name keeps the stored first name; a
				// non-null name equal to the stored one also leaves it untouched.
				if (requestedChanges.getEncryptedFirstName() != null &&
						!requestedChanges.getEncryptedFirstName().equals(accountDbObject.getEncryptedFirstName())) {
					accountDbObject.setEncryptedFirstName(requestedChanges.getEncryptedFirstName());
					changed = true;
				}
				
				if (requestedChanges.getEncryptedLastName() != null &&
						!requestedChanges.getEncryptedLastName().equals(accountDbObject.getEncryptedLastName())) {
					accountDbObject.setEncryptedLastName(requestedChanges.getEncryptedLastName());
					changed = true;
				}

				// Three email cases. No stored email: the requested one is attached as new. Same
				// encrypted address: the request is merged into the stored object. Different
				// address: the requested object replaces the stored one as a new record. A
				// requested email whose encrypted address is null or empty is ignored when one is
				// already stored.
				if (requestedChanges.getPrimaryEmailAddress() != null) {
					if (accountDbObject.getPrimaryEmailAddress() == null) {
						accountDbObject.setPrimaryEmailAddress(requestedChanges.getPrimaryEmailAddress());
						accountDbObject.getPrimaryEmailAddress().setCreateProperties();
						changed = true;
					} else if (!Strings.isNullOrEmpty(requestedChanges.getPrimaryEmailAddress().getEncryptedEmailAddress())){
						if (requestedChanges.getPrimaryEmailAddress().getEncryptedEmailAddress()
								.equals(accountDbObject.getPrimaryEmailAddress().getEncryptedEmailAddress())) {
							accountDbObject.getPrimaryEmailAddress().mergeWith(requestedChanges.getPrimaryEmailAddress());
							changed = true;
						} else {
							accountDbObject.setPrimaryEmailAddress(requestedChanges.getPrimaryEmailAddress());
							accountDbObject.getPrimaryEmailAddress().setCreateProperties();
							changed = true;
						}
					}
				}
				
				// Phone cases: when no phone is stored, or the stored one has no id (never saved),
				// the requested phone is attached. When the encrypted number is the same, it is
				// merged field by field. When it differs, the requested phone replaces the stored
				// one.
				if (requestedChanges.getPrimaryPhoneNumber() != null) {
					//TODO
					//Need to make sure we are getting the primphone#'s type. it should be a number type
					//if not, it needs to throw an error.
					if (accountDbObject.getPrimaryPhoneNumber() == null
							|| Strings.isNullOrEmpty(accountDbObject.getPrimaryPhoneNumber().getId())) {
						accountDbObject.setPrimaryPhoneNumber(requestedChanges.getPrimaryPhoneNumber());
					} else if (requestedChanges.getPrimaryPhoneNumber().getEncryptedPhoneNumber().
							equals(accountDbObject.getPrimaryPhoneNumber().getEncryptedPhoneNumber())) {
						changed ^= mergePhoneNumber(accountDbObject.getPrimaryPhoneNumber(), 
								requestedChanges.getPrimaryPhoneNumber(), 
								DateTimeUtil.nowUtc().getMillis());
					} else if (!requestedChanges.getPrimaryPhoneNumber().getEncryptedPhoneNumber().equals(
							accountDbObject.getPrimaryPhoneNumber().getEncryptedPhoneNumber())) {
						// On a number change the requested phone object replaces the stored one
						// wholesale, including its verified flag and OTP request.
						accountDbObject.setPrimaryPhoneNumber(requestedChanges.getPrimaryPhoneNumber());
						changed = true;
					}
				}

				// Status is copied like the name fields, so this method can also move an account
				// into any status, such as LOCKED or DELETED.
				if (requestedChanges.getStatus() != null &&
						!requestedChanges.getStatus().equals(accountDbObject.getStatus())) {
					accountDbObject.setStatus(requestedChanges.getStatus());
					changed = true;
				}

				
				/********************** NEED TO ADD OTHER STUFF HERE *******************
				 * 
				 *	phoneNumbersAddress other than primary     ???
				 *
				 * *************************************************************/
				return null;
				}
		
		}.execute(Void.class);
	}
	
	/**
	 * Records one failed login against the account and locks it once the threshold in the comment
	 * below is reached.
	 */
	public void incrementAttemptsOrLockAccount (final Account account) {
		// an unknown email has no account to count the attempt on
		if (account == null) {
			return;
		}
		// A non-null account still needs an id; an empty or null id throws
		// IllegalArgumentException.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account must have an id in order to be replaced");
		// Some lambdas would be a real time saver here...
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject accountDbObject = 
						(AccountDbObject)session.get(AccountDbObject.class, account.getId());
				if (accountDbObject == null) {
					throw new EntityDoesNotExistException("Account with id " + account.getId()  + " doesn't exist");
				}
				
				// A LOCKED account passes this check, so later failures keep it at 5 attempts and
				// LOCKED.
				if(accountDbObject.getStatus().equals(AccountDbObject.Status.DELETED)){
					throw new EntityDoesNotExistException("Unknown account.");
				}
				
				// Counts run from the stored value, and the new count is the stored count plus
				// one. Once the stored count reaches 4 the account is pinned at 5 and set to
				// LOCKED, so the fifth failed call locks it.
				if (accountDbObject.getLoginAttempts()<4) {
					accountDbObject.setLoginAttempts(accountDbObject.getLoginAttempts()+1);
				} else {
					accountDbObject.setLoginAttempts(5);
					accountDbObject.setStatus(AccountDbObject.Status.LOCKED);
				}
				return null;
				}
		
		}.execute(Void.class);
	}
	
	/**
	 * Clears failed attempts and sets ACTIVE unconditionally, so it lifts a LOCKED status and also
	 * overwrites any other non-deleted status. Missing or deleted accounts throw
	 * EntityDoesNotExistException.
	 */
	public void resetOrUnLockAccount (final Account account) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account must have an id in order to be replaced");

		// Some lambdas would be a real time saver here...
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject accountDbObject = 
						(AccountDbObject)session.get(AccountDbObject.class, account.getId());
				if (accountDbObject == null) {
					throw new EntityDoesNotExistException("Account with id " + account.getId()  + " doesn't exist");
				}
				
				if(accountDbObject.getStatus().equals(AccountDbObject.Status.DELETED)){
					throw new EntityDoesNotExistException("Unknown account.");
				}
				accountDbObject.setLoginAttempts(0);
				accountDbObject.setStatus(AccountDbObject.Status.ACTIVE);
				return null;
			}
		}.execute(Void.class);
	}
	
	/**
	 * Copies the request's OTP state onto orig only when the request and its state are non-null
	 * and that state differs from orig's. In that case it stamps update properties and
	 * updatedTimestamp, and it returns true. A null request, a null state or an equal state leaves
	 * orig untouched and returns false.
	 */
	private boolean mergeOtpRequest(final OtpRequestDbObject request, 
			final OtpRequestDbObject orig, final Long updatedTimestamp) {
		boolean changed = false;
		if (request != null &&
				request.getState() != null) {
			if (!request.getState().equals(orig.getState())) {
				changed = true;
				orig.setUpdateProperties();
				orig.setState(request.getState());
				orig.setUpdatedTimestamp(updatedTimestamp);
				// This check reads orig's state after the assignment above, so it tests the new
				// state. Only a move into VERIFIED or INVALIDATED records the user attempt time.
				if (orig.getState().equals(OtpRequestDbObject.State.VERIFIED) || 
						orig.getState().equals(OtpRequestDbObject.State.INVALIDATED)) {
					orig.setUserAttemptTimestamp(updatedTimestamp);
				}
			}
		}
		return changed;
	}
	/**
	 * Merges type, verified flag and OTP request from request into orig, but only when both carry
	 * the same non-empty encrypted number. Otherwise orig is left as is and false is returned.
	 */
	private boolean mergePhoneNumber(final PhoneNumberDbObject orig, 
			final PhoneNumberDbObject request, final Long updatedTimestamp) {
		boolean changed = false;
		if (!Strings.isNullOrEmpty(request.getEncryptedPhoneNumber()) &&
				request.getEncryptedPhoneNumber().equals(orig.getEncryptedPhoneNumber())) {
			// Type and verified are copied only when the request sets them (non-null) and they
			// differ from orig's current values.
			if (request.getType() != null &&
					!request.getType().equals(orig.getType())) {
			
				orig.setType(request.getType());
				changed = true;
			}
			if (request.isVerified() != null &&
					!request.isVerified().equals(orig.isVerified())) {
				orig.setVerified(request.isVerified());
				changed = true;
			}
			
			// When orig has no OTP request yet, the requested one is attached as is.
			if (request.getVerificationOtpRequest() != null &&
					orig.getVerificationOtpRequest() == null) {
				orig.setVerificationOtpRequest(request.getVerificationOtpRequest());
			} else if (request.getVerificationOtpRequest() != null &&
					orig.getVerificationOtpRequest() != null) {
				// orig holds a saved OTP request (it has an id) and the request holds an unsaved
				// one (no id). This is read as a new verification attempt, so the new request
				// replaces the stored one.
				if (!Strings.isNullOrEmpty(orig.getVerificationOtpRequest().getId())
					&& 	Strings.isNullOrEmpty(request.getVerificationOtpRequest().getId())) {
					changed = true;
					orig.setVerificationOtpRequest(request.getVerificationOtpRequest());
				} else {
					// Otherwise both refer to the same request, and only its state is merged
					// through mergeOtpRequest.
					changed = mergeOtpRequest(request.getVerificationOtpRequest(), orig.getVerificationOtpRequest(), 
							updatedTimestamp);
				}
			}
		}
		return changed;
	}
	/**
	 * Finds an Account based on the current session ID.
	 * @param sessionId
	 */
	public Optional<Account> readAccountFromCurrentSessionId (final String sessionId) {
		return Optional.fromNullable(new HibernateTransactionWrapper() {
			@Override
			public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final SessionDbObject sessionObj = (SessionDbObject)
						session.createCriteria(SessionDbObject.class)
						.add(Restrictions.eq("currentSessionId", sessionId))
						.uniqueResult();
				return null;
			}
		}.execute(Account.class));
	}
	
	/**
	 * Looks up an account by primary key, excluding DELETED rows in the query itself. A deleted or
	 * unknown id therefore gives absent, and a found row is mapped with Orika.
	 */
	public Optional<Account> readAccountFromId (final String id) {
		Optional<Account> returnAccount = Optional.absent();
		returnAccount = Optional.fromNullable(new HibernateTransactionWrapper() {
			@Override
			public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
			final AccountDbObject accountDbObject = (AccountDbObject)
					session.createCriteria(AccountDbObject.class)
					.add(Restrictions.ne("status", AccountDbObject.Status.DELETED))
					.add(Restrictions.idEq(id))
					.uniqueResult();
			if (accountDbObject != null) {
				final Account account = facade.map(accountDbObject, Account.class);
				return account;
			}
			return null;
			}	
		}.execute(Account.class));
		return returnAccount;
	}
	/**
	 * Deletes an account.
	 * 
	 * @param id
	 */
	public void deleteAccount (final String id) {
		// Only null is rejected here; an empty id reaches the session lookup.
		Preconditions.checkArgument(id != null, "must have an id in order to delete");
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject accountDbObject = 
						(AccountDbObject)session.get(AccountDbObject.class, id);
				if (accountDbObject == null) {
					session.getTransaction().commit();
					throw new EntityDoesNotExistException("Account with id " + id + " doesn't exist");
				}
				// Soft delete: the row stays and only its status changes, so the filtered lookups
				// in this class no longer return it. Deleting an already deleted account sets the
				// same status again without error.
				accountDbObject.setStatus(AccountDbObject.Status.DELETED);
				session.update(accountDbObject);
				return null;
			}		
		}.execute(Void.class);
	}
	
	/**
	 * Returns a list of approved devices. If the list is empty, one should be returned.
	 * @param account
	 * @return nonnull
	 */
	public List<Device> readApprovedDevices (final Account account) {
		// Returns the account's approved devices converted to Device objects. The account id must
		// be non-empty, or IllegalArgumentException is thrown.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject accountDbObject = (AccountDbObject) session.load(AccountDbObject.class,
						account.getId());
				if (accountDbObject == null) {
					throw new EntityDoesNotExistException("Could not find the account.");
				}
				// A null approved-devices collection becomes an empty list, so callers receive a
				// list rather than null in this case.
				if ((accountDbObject.getApprovedDevices() == null)) {
					return new ArrayList<>();
				}
				// The collection is copied into an ArrayList before conversion, because
				// Device.fromDboList is given a List.
				return Device.fromDboList(Lists.newArrayList(accountDbObject.getApprovedDevices()));
			}
		}.execute(List.class);
	}
	
	public Optional<Device> readApprovedDevice (final Account account, final String encryptedDeviceUuid) {
		// Both checks throw NullPointerException on null; unlike the other methods, an empty id or
		// UUID is not rejected here.
		Preconditions.checkNotNull(account.getId());
		Preconditions.checkNotNull(encryptedDeviceUuid);
		return Optional.fromNullable (new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject accountDbObject = (AccountDbObject)session.load(AccountDbObject.class, account.getId());
				if (accountDbObject == null) {
					return null;
				}
				if ((accountDbObject.getApprovedDevices() == null)) {
					return null;
				}
				// Linear scan of the account's approved devices by encrypted UUID; the first match
				// is converted and returned, and no match gives absent.
				for (DeviceDbObject device : accountDbObject.getApprovedDevices()) {
					if (device.getEncryptedDeviceUuid().equals(encryptedDeviceUuid)) {
						return Device.fromDbObject(device);
					}
				}
				return null;
			}
		}.execute(Device.class));
	}
	
	/**
	 * Saves a device that is not yet linked to any account, with create properties and a
	 * last-login time of now (UTC millis), and returns its generated id.
	 */
	public String createKnownDevice (final Device device) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final DeviceDbObject dbObj = device.toDbObject();
				dbObj.setCreateProperties();
				dbObj.setLastLoginTimestamp(DateTimeUtil.nowUtc().getMillis());
				return (String)session.save(dbObj);
			}
		}.execute(String.class);
	}
	
	/**
	 * Approves a device for an account and returns the device's id. An existing device row with
	 * the same encrypted UUID is reused; otherwise a new row is created first.
	 */
	public String createApprovedDevice(final Account account, final Device approvedDevice) {
		Preconditions.checkNotNull(account);
		Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// The lookup is by UUID across all devices, not only this account's. uniqueResult
				// throws if more than one row matches.
				DeviceDbObject existingDbObj = (DeviceDbObject)session.createCriteria(DeviceDbObject.class)
						.add(Restrictions.eq("encryptedDeviceUuid", approvedDevice.getEncryptedDeviceUuid()))
						.uniqueResult();
				// Only a newly created device gets create properties and a last-login time; a
				// reused row keeps its existing values.
				if (existingDbObj == null) {
					existingDbObj = approvedDevice.toDbObject();
					existingDbObj.setCreateProperties();
					existingDbObj.setLastLoginTimestamp(DateTimeUtil.nowUtc().getMillis());
					String id = (String)session.save(existingDbObj);
					existingDbObj.setId(id);
					
				}
				
				// Approval adds the device to the account's set and stamps the approval time on
				// the device, even when the device was already approved before.
				final AccountDbObject accountDbObj = (AccountDbObject)session.load(AccountDbObject.class,  account.getId());
				if (accountDbObj != null) {
					accountDbObj.addApprovedDevice(existingDbObj);
					existingDbObj.setApprovedOnTimestamp(DateTimeUtil.nowUtc().getMillis());
					session.update(accountDbObj);
					session.update(existingDbObj);
				}
				
				return existingDbObj.getId();
			}
		}.execute(String.class);
	}
	/**
	 * Removes a device from an account's approved set by encrypted UUID. Both arguments must be
	 * non-empty, or IllegalArgumentException is thrown.
	 */
	public void revokeApprovedDevice (final String accountId, final String encryptedDeviceUuid) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId), "Account ID must be supplied");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(encryptedDeviceUuid), "Device ID must be supplied.");
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject account = (AccountDbObject)session.load(AccountDbObject.class, accountId);

				if (account != null && account.getApprovedDevices() != null) {
					boolean found = false;
					// The iterator's remove is used so the set can shrink during the loop without
					// a ConcurrentModificationException. Every matching entry is removed, not just
					// the first.
					final Iterator<DeviceDbObject> devices = account.getApprovedDevices().iterator();
					while (devices.hasNext()) {
						final DeviceDbObject device = devices.next();
						if (encryptedDeviceUuid.equals(device.getEncryptedDeviceUuid())) {
							devices.remove();
							// The device row itself is kept; only its revocation time is recorded.
							device.setApprovalRevokedOnTimestamp(DateTimeUtil.nowUtc().getMillis());
							session.update(device);
							found = true;
						}
					}
					// The account is updated only when at least one device was removed; no match
					// leaves the session without changes.
					if (found) {
						session.update(account);
					}
				}
				return null;
			}	
		}.execute(Void.class);
	}
	
	/**
	 * Updates a device without an ownership filter, by passing a null account to the overload
	 * below.
	 */
	public void updateDevice(final Device device) {
		updateDevice((Account)null, device);
	}
	/**
	 * Updates a device. Use the supplied account ID to verify the device is actually related to this account.
	 * @param account
	 * @param device
	 */
	public void updateDevice (final @Nullable Account account, final Device device) {
		if (account != null) {
			Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));
		}
		Preconditions.checkNotNull(device, "Device must be supplied");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(device.getEncryptedDeviceUuid()), "Device UUID must be set");
		
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// createAlias uses an inner join by default, so only devices linked to an account
				// can match, even when no account filter is added.
				Criteria criteria = session.createCriteria(DeviceDbObject.class)
						.createAlias("account", "a")
						.add(Restrictions.eq("encryptedDeviceUuid", device.getEncryptedDeviceUuid()));
				// With an account given, the device must belong to that account. A device owned by
				// another account is then not found, and the method throws.
				if (account != null) {
					criteria.add(Restrictions.eq("a.id", account.getId()));
				}
				
				final DeviceDbObject updateDevice = (DeviceDbObject)criteria.uniqueResult();
				
				if (updateDevice != null) {

					boolean changed = false;

					final DeviceDbObject requestedChanges = device.toDbObject();

					// Each field below is copied only when the request supplies it and it differs
					// from the stored value; changed records whether any field moved.
					if (requestedChanges.getDescription() != null &&
							!requestedChanges.getDescription().equals(updateDevice.getDescription())) {
						updateDevice.setDescription(requestedChanges.getDescription());
						changed = true;
					}

					if (requestedChanges.getDisplayName() != null &&
							!requestedChanges.getDisplayName().equals(updateDevice.getDisplayName())) {
						updateDevice.setDisplayName(requestedChanges.getDisplayName());
						changed = true;
					}
					
					if(requestedChanges.getLastLoginTimestamp() != null
							&& requestedChanges.getLastLoginTimestamp() != updateDevice.getLastLoginTimestamp()){
						changed = true;
						updateDevice.setLastLoginTimestamp(requestedChanges.getLastLoginTimestamp());
					}

					// An empty ARN in the request is treated like null and leaves the stored ARN
					// in place.
					if(!Strings.isNullOrEmpty(requestedChanges.getArn())
							&& !requestedChanges.getArn().equals(updateDevice.getArn())){
						changed = true;
						updateDevice.setArn(requestedChanges.getArn());
					}
					
					// Platform type is only filled in when none is stored; once set, later
					// requests never overwrite it.
					if(requestedChanges.getPlatformType() != null
							&& updateDevice.getPlatformType() == null) {
						changed = true;
						updateDevice.setPlatformType(requestedChanges.getPlatformType());
					}
					
					// An explicit update is issued only when some field changed; an unchanged
					// request writes nothing.
					if (changed) {
						session.update(updateDevice);
					}
				} else {
					throw new EntityDoesNotExistException ("Could not find the device to update.");
				}
				return null;
			}
		}.execute(Void.class);
	}

	/**
	 * Returns true when no account uses this encrypted number as its primary phone. Additional
	 * numbers are not checked, and deleted accounts still count as holding the number.
	 */
	public boolean checkPhoneNumberAvailability(final String encryptedPhoneNumber) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// uniqueResult throws if two accounts share the same primary number, instead of
				// returning false.
				final AccountDbObject account = (AccountDbObject)session.createCriteria(AccountDbObject.class)
						.createAlias("primaryPhoneNumber", "ph")
						.add(Restrictions.eq("ph.encryptedPhoneNumber", encryptedPhoneNumber))
						.uniqueResult();
				if (account == null) {
					return true;
				}
				return false;
			}
		}.execute(Boolean.class);
	}
	
	/**
	 * Reads one device that must belong to the given account; a missing device, or one linked to
	 * another account, throws EntityDoesNotExistException.
	 */
	public Device readDeviceByUuid (final String accountId, final String encryptedDeviceUuid) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId), "AccountId must be present");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(encryptedDeviceUuid), "Encrypted Device UUID must be present.");
		
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final DeviceDbObject device = (DeviceDbObject)session.createCriteria(DeviceDbObject.class)
						.createAlias("account", "a")
						.add(Restrictions.eq("encryptedDeviceUuid", encryptedDeviceUuid))
						.add(Restrictions.eq("a.id", accountId))
						.uniqueResult();
				if (device == null) {
					throw new EntityDoesNotExistException("Could not find the device.");
				} 
				return Device.fromDbObject(device);
			}
		}.execute(Device.class);
	}

	/**
	 * Returns true when any account, deleted ones included, uses the email as primary or
	 * additional address, or the phone as primary number. At least one argument must be non-null.
	 */
	public boolean accountsExist(final String encryptedEmail, final String encryptedPhone) {
		Preconditions.checkArgument(encryptedEmail != null
				|| encryptedPhone != null);
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				try {
					Long total = 0L;
					if(encryptedEmail != null) {
						// The left join keeps accounts without additional addresses, and it can
						// count one account more than once. This does no harm because only whether
						// the total is above zero matters.
						Long count =	(Long) session.createQuery("select count(*) from " 
							+ AccountDbObject.class.getSimpleName() + " ac "
							+ "left join ac.additionalEmailAddresses amas "
							+ "where ac.primaryEmailAddress.encryptedEmailAddress = :em or "
							+ "amas.encryptedEmailAddress = :em")
							.setString("em", encryptedEmail)
							.uniqueResult();
						total += count;
					}
				
					if(encryptedPhone != null) {
						Long count =	(Long) session.createQuery("select count(*) from " 
							+ AccountDbObject.class.getSimpleName() + " ac "
							+ "where ac.primaryPhoneNumber.encryptedPhoneNumber = :pn")
							.setString("pn", encryptedPhone)
							.uniqueResult();
						total += count;
					}
					
					// Example: no email match and one phone match gives total 0 + 1 = 1, so true.
					return total > 0?true:false;
					
				} catch (Exception e) {
					throw Throwables.propagate(e);
				}
		}}.execute(Boolean.class);
	}

	/**
	 * Matches the primary email only, not additional addresses. A deleted account yields null, the
	 * same as no match.
	 */
	public Account readAccountFromEmailAddress(final String email) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject account = (AccountDbObject)session.createCriteria(AccountDbObject.class, "a")
						.createAlias("a.primaryEmailAddress", "p")
						.add(Restrictions.eq("p.encryptedEmailAddress", email))
						.uniqueResult();

				if (account == null) {
					return null;
				} 

				if (account.getStatus().equals(AccountDbObject.Status.DELETED)) {
					return null;
				}

				return Account.fromDbObject(account);
			}
		}.execute(Account.class);
	}
	/**
	 * Matches the primary phone only, exactly (no prefix). A deleted account yields null, the same
	 * as no match.
	 */
	public Account readAccountFromPhoneNumber (final String encryptedPhoneNumber) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject account = (AccountDbObject)session.createCriteria(AccountDbObject.class)
						.createAlias("primaryPhoneNumber", "p")
						.add(Restrictions.eq("p.encryptedPhoneNumber", encryptedPhoneNumber))
						.uniqueResult();

				if (account == null) {
					return null;
				} 

				if (account.getStatus().equals(AccountDbObject.Status.DELETED)) {
					return null;
				}

				return Account.fromDbObject(account);
			}
		}.execute(Account.class);
	}
	/**
	 * finds a account id given exactly one piece of info
	 */
	public String findAccount(final Account principal, final String email, final String phone){
		// accountId is fixed to null, so exactly one of email and phone must be non-null, or
		// findAccountXor throws.
		Account foundAccount = findAccountXor(principal, null, email, phone);
		if(foundAccount != null){
			return foundAccount.getId();
		}
		return null;
	}
	/**
	 * Finds an account by exactly one of account ID, encrypted email or encrypted phone number.
	 * @param account
	 * @param accountId
	 * @param encryptedEmail
	 * @param encryptedPhoneNumber
	 */
	public Account findAccountXor (final Account account, 
			final String accountId, final String encryptedEmail, final String encryptedPhoneNumber) {
		// Counts the non-null arguments. Example: email and phone both given makes count 2, so the
		// check below throws IllegalArgumentException.
		int count = 0;
		count += accountId != null? 1 : 0;
		count += encryptedEmail != null? 1 : 0;
		count += encryptedPhoneNumber != null? 1 : 0;
		
		Preconditions.checkArgument (count == 1, "Only one can be provided: accountId, email, or phoneNumber");
		// With exactly one argument set, the branches are tried in the order id, email, phone;
		// only the id lookup excludes deleted accounts in its query.
		if (accountId != null) {
			return readAccountFromId(accountId).orNull();
		} else if (encryptedEmail != null) {
			return readAccountFromEmailAddress(encryptedEmail);
		} else {
			return readAccountFromPhoneNumber(encryptedPhoneNumber);
		}
	}

	/**
	 * Lists every device linked to the account through the inner-joined alias, approved or not,
	 * converted to Device objects.
	 */
	public List<Device> readDevices(final String accountId) {
		return new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final List<DeviceDbObject> getAllDevices =  session.createCriteria(DeviceDbObject.class)
						.createAlias("account", "a")
						.add(Restrictions.eq("a.id", accountId)).list();
				
				if(getAllDevices == null){
					return new ArrayList<Device>();
				}
				return Device.fromDboList(getAllDevices);
			}
		}.execute(List.class);
	
	}
	
	@SuppressWarnings("unchecked")
	private List <AccountDbObject> getAllAccounts(){
		return new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final List<AccountDbObject> out =  session.createCriteria(AccountDbObject.class)
						.list();
				return out;
			}
		}.execute(List.class);
	}
	
	
	/**
	 * Looks up by id without a status filter, so unlike readAccountFromId it also returns DELETED
	 * accounts.
	 */
	public Account getAccountById(final String id){
		final Account matches =  new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final AccountDbObject acct =  (AccountDbObject)session.createCriteria(AccountDbObject.class)
						.add(Restrictions.eq("id", id))
						.uniqueResult();

				final Account account = facade.map(acct, Account.class);
				return account;
				}
		}.execute(Account.class);
		return matches;
	}
	
	/**
	 * Routes a free-text search. All digits after cleaning means a phone prefix search; otherwise
	 * it becomes a name search with one name, or with first and last names.
	 */
	public List<Account> getAccount(final String prefix){
		// Strips everything but ASCII letters and digits. Example: "(55) 01-23" cleans to
		// "550123", which is all digits, so it becomes a phone prefix search.
		final String clean = prefix.replaceAll("[^A-Za-z0-9]", "");
		if(clean.matches("\\d+")){
			
			return getAccountFromPhoneNumber(clean);
			
		} else {
			
			// The name split uses the trimmed prefix, so " a b" gives two names.
			if(prefix.matches(".*\\s+.*")){
				
				// Splitting the trimmed prefix on whitespace runs. Example: " ann " has whitespace
				// but trims to one name, so it takes the single-name path.
				final String[] names = prefix.trim().split("\\s+");
				
				// Three names use the first and third and ignore the middle one. Four or more
				// names fall through to the branch that logs and emails the error.
				if(names.length == 1){
					return getAccountFromPartialName(names[0]);
				} else if(names.length == 2){
					//first and last name
					return getAccountFromPartialNames(names[0], names[1]);
				} else if(names.length == 3){
					//first, middle and last name
					return getAccountFromPartialNames(names[0], names[2]);
				} else {
					// More than three names: the search is logged and emailed to an engineer as an
					// exception, and null is returned instead of a list.
					LOG.info("couldnt search for prefix\t" + prefix);
					Exception e = new Exception("too many names provided:\t" + prefix);
					ExceptionEmailer.sendExceptionToEngineer(e, "couldnt search for prefix");
					return null;
				}
				
			} else {
				
				// No whitespace at all: the original prefix, not the cleaned one, is used as a
				// single partial name.
				return getAccountFromPartialName(prefix);
				
			}
		}
	}
	
	
	/**
	 * LIKE prefix match on the primary phone's encrypted value. From getAccount the prefix is
	 * digits only, so it holds no LIKE wildcards; other callers could pass % or _.
	 */
	public List<Account> getAccountFromPhoneNumber(final String pnprefix){
		final List<Account> matches =  new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				final List<AccountDbObject> list =  session.createCriteria(AccountDbObject.class)
						.createAlias("primaryPhoneNumber", "phonenumber")
				        .add(Restrictions.like("phonenumber.encryptedPhoneNumber", pnprefix+"%"))
						.list();
				final List<Account> accounts = facade.mapAsList(list, Account.class);
				return accounts;
				}
		}.execute(List.class);
		return matches;
	}
	
	public List<Account> getAccountFromPartialName(final String partial){
		LOG.info("starting partial name search from\t" + partial);
		final List<Account> matches =  new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// ilike makes both name queries case-insensitive prefix matches. An account
				// matches if its first name or its last name starts with partial.
				final List<AccountDbObject> firstnamematches =  session.createCriteria(AccountDbObject.class)
						.add(Restrictions.ilike("encryptedFirstName", partial+"%"))
						.list();
				LOG.info("# of first name matches\t"+ firstnamematches.size());
				final List<AccountDbObject> lastnamematches =  session.createCriteria(AccountDbObject.class)
						.add(Restrictions.ilike("encryptedLastName", partial+"%"))
						.list();
				LOG.info("# of last name matches\t"+ lastnamematches.size());
				
				// Both queries run in the same session, and Hibernate returns the same instance
				// for a given row, so the set keeps an account that matches both queries only
				// once. The set's order is arbitrary.
				final Set<AccountDbObject> toreturn = new HashSet<AccountDbObject>();
				toreturn.addAll(firstnamematches);
				toreturn.addAll(lastnamematches);
				LOG.info("# of results in toreturn\t"+ toreturn.size());
				
				final List<Account> accounts = facade.mapAsList(toreturn, Account.class);
					
				LOG.info("# of accounts="+ accounts.size());
				
				return accounts;
			}
		}.execute(List.class);
		
		LOG.info("# of matches="+ matches.size());
		return matches;
	}
	
	/**
	 * Combines two single-name searches as a union, not an intersection. Example: "ann lee"
	 * returns accounts with any name starting with "ann" or any name starting with "lee".
	 */
	public List<Account> getAccountFromPartialNames(final String fname, final String lname){
		
		final List<Account> firstnamematches =  getAccountFromPartialName(fname);
		final List<Account> lastnamematches =  getAccountFromPartialName(lname);
				
		// The two lists come from separate sessions, so duplicates are removed only as far as
		// Account's equals and hashCode recognise them.
		final Set<Account> toreturn = new HashSet<Account>();
		toreturn.addAll(firstnamematches);
		toreturn.addAll(lastnamematches);
		// Copies the set into a list; its order follows the HashSet and is not sorted.
		final List<Account> out = new ArrayList<Account>(toreturn.size());
		for(Account a:toreturn){
			out.add(a);
		}
		return out;
	}
	
}
