/*
 * Persists and queries accounts and their devices, PINs, personal information, invitations, coupon
 * rewards and friend lists. Database work runs inside anonymous HibernateTransactionWrapper
 * subclasses whose customCode receives a Hibernate Session. Each execute call is given the
 * expected result class, and results become domain objects through the shared Orika facade or the
 * domain classes' own converters. Deletion is soft, setting status DELETED, and several reads
 * filter that status out. Account writes keep a public-view row with the same id in step. Friend
 * listings merge stored ranked friend rows with friends-of-friends suggestions and prefix
 * searches, then attach HMAC-SHA256 hashes of each friend's encrypted phone and email.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountBalanceDbObject;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AccountPersonalInformationDbObject;
import com.fenrovex.db.domain.AccountPublicViewDbObject;
import com.fenrovex.db.domain.AccountTransactionsDbObject;
import com.fenrovex.db.domain.AddressDbObject;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.db.domain.EmailAddressDbObject;
import com.fenrovex.db.domain.FriendDbObject;
import com.fenrovex.db.domain.HouseholdDbObject;
import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.db.domain.InvitationDbObject;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.db.domain.OtpRequestDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.PhoneNumberDbObject;
import com.fenrovex.db.domain.PinDbObject;
import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.db.domain.SplitRuleDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPersonalInformation;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.CouponResult;
import com.fenrovex.domain.common.Device;
import com.fenrovex.domain.common.Friend;
import com.fenrovex.domain.common.FriendList;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Invitation;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Pin;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.ExceptionEmailer;
import com.fenrovex.utils.HmacSignature;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.inject.Inject;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the mapper. Methods that need several database steps either do them
 * inside one wrapper or, as in processCoupon_Initial, hashIdenties and fill, run several wrapper
 * calls in sequence.
 */
public class AccountDao {

  private static final Logger LOG = LoggerFactory.getLogger(AccountDao.class);
  /**
   * Mapper used by most reads to turn DbObjects into domain objects, and by createAccount for the
   * opposite direction. It is shared through DomainDbObjectMapper.INSTANCE rather than built per
   * DAO.
   */
  private MapperFacade facade = DomainDbObjectMapper.INSTANCE;

  /**
   * No-argument constructor marked for injection; there are no collaborators to inject, since the
   * DAO reaches the database only through HibernateTransactionWrapper.
   */
  @Inject
  public AccountDao() {
  }

  /**
   * Inserts a new account plus its public-view row in one wrapper call and returns the generated
   * id. An Account that already has an id is rejected with IllegalArgumentException before any
   * database work.
   */
  public String createAccount(final Account account) {
    Preconditions.checkArgument(account.getId() == null, "AccountDto must not have an id in order to be created");
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = new AccountDbObject();
        AccountDao.this.facade.map(account, accountDbObject);
        accountDbObject.setCreateProperties();
        // A new primary phone number is stored unverified whatever the caller sent; only a later
        // updateAccount merge through mergePhoneNumber can set the flag.
        if (accountDbObject.getPrimaryPhoneNumber() != null) {
          accountDbObject.getPrimaryPhoneNumber().setVerified(false);
        }
        // The physical address is written first so that the account saved next refers to a
        // persisted address row.
        if (accountDbObject.getPhysicalAddress() != null) {
          session.saveOrUpdate(accountDbObject.getPhysicalAddress());
        }
        // session.save returns the generated identifier. It is copied back so that the public view
        // below is keyed by the same id that getAccountPublicView and hashIdenties later look up.
        String accountId = (String) session.save(accountDbObject);
        accountDbObject.setId(accountId);
        // Every new account starts at the MEMBER level, with avatar and display name taken from
        // the mapped account.
        AccountPublicView apv = new AccountPublicView(accountId,
                                                      accountDbObject.getAvatarUrl(),
                                                      accountDbObject.getDisplayName(),
                                                      Status.Level.MEMBER);
        AccountPublicViewDbObject apvdbo = AccountPublicViewDbObject.fromAccountPublicView(apv);

        session.saveOrUpdate(apvdbo);
        return accountId;
      }
    }.execute(String.class);
  }

  /**
   * Applies a partial update to the caller's own account. A field is copied only when the
   * requested value is non-null and differs from the stored one, so null means leave unchanged.
   * The preconditions require both ids to be non-empty and equal, so a session can only edit its
   * own account. A missing or DELETED account raises EntityDoesNotExistException, and nothing is
   * written unless some field changed.
   */
  public void updateAccount(final Account accountInSession, final Account account) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account must have an id in order to be replaced");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountInSession.getId()), "There must be an account in session to update the account.");
    Preconditions.checkArgument(account.getId().equals(accountInSession.getId()), "The account being modified must match the account in session.");
    new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        // session.get returns null for an unknown id, which the next check turns into an
        // exception.
        AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
        if (accountDbObject == null) {
          throw new EntityDoesNotExistException("Account with id " + account.getId() + " doesn't exist");
        }
        if (accountDbObject.getStatus().equals(AccountDbObject.Status.DELETED)) {
          throw new EntityDoesNotExistException("Unknown account.");
        }
        // requestedChanges is a detached copy used only as a source of values; apart from its
        // physical address it is not saved.
        AccountDbObject requestedChanges = account.toDbObject();
        boolean changed = false;
        // The acceptance value is copied when the requested terms version differs from the stored
        // one. This block must stay ahead of the next one, which overwrites the stored version. If
        // the order were reversed, the versions would already match and the acceptance value would
        // be skipped.
        if (requestedChanges.getAcceptedTermsAndConditionsVersion() != null &&
            !requestedChanges.getAcceptedTermsAndConditionsVersion().equals(accountDbObject.getAcceptedTermsAndConditionsVersion())) {
          accountDbObject.setAcceptedTermsAndConditions(requestedChanges.getAcceptedTermsAndConditions());
          changed = true;
        }
        if (requestedChanges.getAcceptedTermsAndConditionsVersion() != null &&
            !requestedChanges.getAcceptedTermsAndConditionsVersion().equals(accountDbObject.getAcceptedTermsAndConditionsVersion())) {
          accountDbObject.setAcceptedTermsAndConditionsVersion(requestedChanges.getAcceptedTermsAndConditionsVersion());
          changed = true;
        }
        if (requestedChanges.getAvatarUrl() != null && !requestedChanges.getAvatarUrl().equals(accountDbObject.getAvatarUrl())) {
          accountDbObject.setAvatarUrl(requestedChanges.getAvatarUrl());
          changed = true;
        }
        // The balance is compared only when the request carries an amount. The stored account must
        // then already have a balance object to compare against and to receive the new amount.
        if (requestedChanges.getBalance() != null && requestedChanges.getBalance().getBalance() != null
            && !requestedChanges.getBalance().getBalance().equals(accountDbObject.getBalance().getBalance())) {
          accountDbObject.getBalance().setBalance(requestedChanges.getBalance().getBalance());
          changed = true;
        }
        if (requestedChanges.getDisplayName() != null && !requestedChanges.getDisplayName().equals(accountDbObject.getDisplayName())) {
          accountDbObject.setDisplayName(requestedChanges.getDisplayName());
          changed = true;
        }
        if (requestedChanges.getEncryptedFirstName() != null && !requestedChanges.getEncryptedFirstName().equals(accountDbObject.getEncryptedFirstName())) {
          accountDbObject.setEncryptedFirstName(requestedChanges.getEncryptedFirstName());
          changed = true;
        }
        if (requestedChanges.getEncryptedLastName() != null && !requestedChanges.getEncryptedLastName().equals(accountDbObject.getEncryptedLastName())) {
          accountDbObject.setEncryptedLastName(requestedChanges.getEncryptedLastName());
          changed = true;
        }
        // Primary email rules. With no stored email, the requested one is taken as a new record.
        // The same encrypted address merges its details into the stored record. A different
        // non-empty address replaces the stored record with a new one. A requested email with an
        // empty address leaves the stored one as it is.
        if (requestedChanges.getPrimaryEmailAddress() != null) {
          if (accountDbObject.getPrimaryEmailAddress() == null) {
            accountDbObject.setPrimaryEmailAddress(requestedChanges.getPrimaryEmailAddress());
            accountDbObject.getPrimaryEmailAddress().setCreateProperties();
            changed = true;
          } else if (!Strings.isNullOrEmpty(requestedChanges.getPrimaryEmailAddress().getEncryptedEmailAddress())) {
            if (requestedChanges.getPrimaryEmailAddress().getEncryptedEmailAddress().equals(accountDbObject.getPrimaryEmailAddress().getEncryptedEmailAddress())) {
              accountDbObject.getPrimaryEmailAddress().mergeWith(requestedChanges.getPrimaryEmailAddress());
              changed = true;
            } else {
              accountDbObject.setPrimaryEmailAddress(requestedChanges.getPrimaryEmailAddress());
              accountDbObject.getPrimaryEmailAddress().setCreateProperties();
              changed = true;
            }
          }
        }
        // A stored list of additional addresses is merged; when the account has none, the
        // requested list is adopted as it is.
        if (requestedChanges.getAdditionalEmailAddresses() != null) {
          if(accountDbObject.getAdditionalEmailAddresses() == null){
          	accountDbObject.setAdditionalEmailAddresses(requestedChanges.getAdditionalEmailAddresses());
          }
        	else{
        		// mergeEmailAddresses sits on the left of || so it still runs when changed is
        		// already true; its result can only add to the flag.
        		changed = EmailAddressDbObject.mergeEmailAddresses(accountDbObject.getAdditionalEmailAddresses(), requestedChanges.getAdditionalEmailAddresses()) || changed;
        	}
        }
        // Primary phone rules. A missing stored number, or one without an id, is replaced
        // outright. The same encrypted number is merged field by field. A different number
        // replaces the stored one. When the stored number has an id, the requested number must
        // carry an encrypted value, since equals is called on it.
        if (requestedChanges.getPrimaryPhoneNumber() != null) {
          if (accountDbObject.getPrimaryPhoneNumber() == null || Strings.isNullOrEmpty(accountDbObject.getPrimaryPhoneNumber().getId())) {
              accountDbObject.setPrimaryPhoneNumber(requestedChanges.getPrimaryPhoneNumber());
          } else if (requestedChanges.getPrimaryPhoneNumber().getEncryptedPhoneNumber().equals(accountDbObject.getPrimaryPhoneNumber().getEncryptedPhoneNumber())) {
            // The merge is stamped with the current UTC time in milliseconds, which
            // mergeOtpRequest records on any OTP state change. mergePhoneNumber is evaluated
            // before || so it always runs.
            changed = mergePhoneNumber(accountDbObject.getPrimaryPhoneNumber(), requestedChanges.getPrimaryPhoneNumber(), DateTimeUtil.nowUtc().getMillis()) || changed;
          } else if (!requestedChanges.getPrimaryPhoneNumber().getEncryptedPhoneNumber().equals(accountDbObject.getPrimaryPhoneNumber().getEncryptedPhoneNumber())) {
              accountDbObject.setPrimaryPhoneNumber(requestedChanges.getPrimaryPhoneNumber());
              changed = true;
          }
        }
        if (requestedChanges.getStatus() != null && !requestedChanges.getStatus().equals(accountDbObject.getStatus())) {
            accountDbObject.setStatus(requestedChanges.getStatus());
            changed = true;
        }
        // session.merge returns a managed copy of the requested address. That copy, not the
        // detached original, is saved and attached to the account.
        if (requestedChanges.getPhysicalAddress() != null && !requestedChanges.getPhysicalAddress().equals(accountDbObject.getPhysicalAddress())) {
            AddressDbObject physicalAddress = (AddressDbObject) session.merge(requestedChanges.getPhysicalAddress());
            session.save(physicalAddress);
            requestedChanges.setPhysicalAddress(physicalAddress);
            accountDbObject.setPhysicalAddress(requestedChanges.getPhysicalAddress());
            changed = true;
        }
        // The encrypted customer id is write-once here: it is set only while the stored one is
        // empty, and later different values are ignored.
        if (!Strings.isNullOrEmpty(requestedChanges.getEncryptedRisePayCustomerId())
          && Strings.isNullOrEmpty(accountDbObject.getEncryptedRisePayCustomerId())) {
          accountDbObject.setEncryptedRisePayCustomerId(requestedChanges.getEncryptedRisePayCustomerId());
          changed = true;
        }
        
        // Mailing address rules. With none stored, the requested one is attached. Otherwise the
        // existing row keeps its identity and each field is overwritten, its encrypted address id
        // cleared and its status set ACTIVE. In that second case changed is set even if every
        // value was already equal.
        if(accountDbObject.getMailingAddress() == null){
          if(requestedChanges.getMailingAddress() != null){
            accountDbObject.setMailingAddress(requestedChanges.getMailingAddress());
            changed = true;
          }
        }
        else if(requestedChanges.getMailingAddress() != null){
          accountDbObject.getMailingAddress().setAddress1(requestedChanges.getMailingAddress().getAddress1());
          accountDbObject.getMailingAddress().setAddress2(requestedChanges.getMailingAddress().getAddress2());
          accountDbObject.getMailingAddress().setCity(requestedChanges.getMailingAddress().getCity());
          accountDbObject.getMailingAddress().setEncryptedRisePayAddressId(null);
          accountDbObject.getMailingAddress().setName(requestedChanges.getMailingAddress().getName());
          accountDbObject.getMailingAddress().setPoBoxOrUnit(requestedChanges.getMailingAddress().getPoBoxOrUnit());
          accountDbObject.getMailingAddress().setState(requestedChanges.getMailingAddress().getState());
          accountDbObject.getMailingAddress().setZipCode(requestedChanges.getMailingAddress().getZipCode());
          accountDbObject.getMailingAddress().setStatus(AddressDbObject.Status.ACTIVE);
          changed = true;
        }
        
        // The driver's licence address follows the same rules as the mailing address above.
        if(accountDbObject.getDriversLicenseAddress() == null){
          if(requestedChanges.getDriversLicenseAddress() != null){
            accountDbObject.setDriversLicenseAddress(requestedChanges.getDriversLicenseAddress());
            changed = true;
          }
        }
        else if(requestedChanges.getDriversLicenseAddress() != null){
          accountDbObject.getDriversLicenseAddress().setAddress1(requestedChanges.getDriversLicenseAddress().getAddress1());
          accountDbObject.getDriversLicenseAddress().setAddress2(requestedChanges.getDriversLicenseAddress().getAddress2());
          accountDbObject.getDriversLicenseAddress().setCity(requestedChanges.getDriversLicenseAddress().getCity());
          accountDbObject.getDriversLicenseAddress().setEncryptedRisePayAddressId(null);
          accountDbObject.getDriversLicenseAddress().setName(requestedChanges.getDriversLicenseAddress().getName());
          accountDbObject.getDriversLicenseAddress().setPoBoxOrUnit(requestedChanges.getDriversLicenseAddress().getPoBoxOrUnit());
          accountDbObject.getDriversLicenseAddress().setState(requestedChanges.getDriversLicenseAddress().getState());
          accountDbObject.getDriversLicenseAddress().setZipCode(requestedChanges.getDriversLicenseAddress().getZipCode());
          accountDbObject.getDriversLicenseAddress().setStatus(AddressDbObject.Status.ACTIVE);
          changed = true;
        }
        // Only when something changed are the update properties set and the account written. Only
        // then is the public view refreshed from the account, or created at MEMBER level if the
        // account has none yet.
        if(changed) {
        	accountDbObject.setUpdateProperties();
          session.update(accountDbObject);
          AccountPublicViewDbObject apvdbo = (AccountPublicViewDbObject)session.get(AccountPublicViewDbObject.class,accountDbObject.getId());
          if(apvdbo==null){
            AccountPublicView apv = new AccountPublicView(accountDbObject.getId(),
                                                          accountDbObject.getAvatarUrl(),
                                                          accountDbObject.getDisplayName(),
                                                          Status.Level.MEMBER);
            apvdbo = AccountPublicViewDbObject.fromAccountPublicView(apv);
            session.saveOrUpdate(apvdbo);
          }//if
          else{
            apvdbo.update(accountDbObject);
          }//else
        }
        // No result; execute is called with Void.class.
        return null;
      }
    }.execute(Void.class);
  }//update

  /**
   * Copies the OTP state from request onto orig when it differs, stamping orig with
   * updatedTimestamp. VERIFIED and INVALIDATED also record that time as the user's attempt.
   * Returns whether the state changed, which is false for a null request or a null requested
   * state. Example: a request that moves the state to VERIFIED at time t sets both the updated and
   * the user-attempt timestamps to t.
   */
  private boolean mergeOtpRequest(OtpRequestDbObject request, OtpRequestDbObject orig, Long updatedTimestamp) {
    boolean changed = false;
    if (request != null && request.getState() != null && !request.getState().equals(orig.getState())) {
      changed = true;
      orig.setUpdateProperties();
      orig.setState(request.getState());
      orig.setUpdatedTimestamp(updatedTimestamp);
      if (orig.getState().equals(OtpRequestDbObject.State.VERIFIED) ||
          orig.getState().equals(OtpRequestDbObject.State.INVALIDATED)) {
        orig.setUserAttemptTimestamp(updatedTimestamp);
      }
    }
    return changed;
  }

  /**
   * Merges a requested phone number into the stored one, but only when both carry the same
   * non-empty encrypted number; otherwise nothing is touched and false is returned. Type and
   * verified flag are copied when set and different.
   */
  private boolean mergePhoneNumber(PhoneNumberDbObject orig, PhoneNumberDbObject request, Long updatedTimestamp) {
    boolean changed = false;
    if (!Strings.isNullOrEmpty(request.getEncryptedPhoneNumber()) && request.getEncryptedPhoneNumber().equals(orig.getEncryptedPhoneNumber())) {
      if (request.getType() != null && !request.getType().equals(orig.getType())) {
        orig.setType(request.getType());
        changed = true;
      }
      if (request.isVerified() != null && !request.isVerified().equals(orig.isVerified())) {
        orig.setVerified(request.isVerified());
        changed = true;
      }
      // OTP handling. If only the request has an OTP request, it is attached. If both have one and
      // the stored one has an id while the requested one does not, the requested one replaces it
      // as a new request. Otherwise their states are merged by mergeOtpRequest.
      if (request.getVerificationOtpRequest() != null && orig.getVerificationOtpRequest() == null) {
        orig.setVerificationOtpRequest(request.getVerificationOtpRequest());
      } else if (request.getVerificationOtpRequest() != null && orig.getVerificationOtpRequest() != null) {
        if (!Strings.isNullOrEmpty(orig.getVerificationOtpRequest().getId()) && Strings.isNullOrEmpty(request.getVerificationOtpRequest().getId())) {
          changed = true;
          orig.setVerificationOtpRequest(request.getVerificationOtpRequest());
        } else {
          changed = mergeOtpRequest(request.getVerificationOtpRequest(), orig.getVerificationOtpRequest(), updatedTimestamp);
        }
      }
    }
    return changed;
  }

  /**
   * Resolves the account for a login session id. It returns absent when no session matches, the
   * session has no account, or the account has no status or is DELETED.
   */
  public Optional<Account> readAccountFromCurrentSessionId(final String sessionId) {
    return Optional.fromNullable(new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        //Get the session matching the session id
        SessionDbObject sessionObj = (SessionDbObject) session.createCriteria(SessionDbObject.class).add(Restrictions.eq("currentSessionId", sessionId))
            .uniqueResult();

        //Get a managed object of the account associated to the session
        AccountDbObject account = sessionObj == null ? null : sessionObj.getAccount();
        // Forces the account reached through the session's association to be fully loaded before
        // its status is checked and it is converted.
        Hibernate.initialize(account);

        if (account == null || account.getStatus() == null || account.getStatus().equals(AccountDbObject.Status.DELETED)) {
          return null;
        }
        return Account.fromDbObject(account);
      }
    }.execute(Account.class));
  }

  /**
   * Looks up a non-DELETED account by id with a criteria query and maps it through the facade;
   * returns absent when the account is missing or deleted.
   */
  public Optional<Account> readAccountFromId(final String id) {
    Optional<Account> returnAccount = Optional.absent();
    returnAccount = Optional.fromNullable(new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.createCriteria(AccountDbObject.class)
            .add(Restrictions.ne("status", AccountDbObject.Status.DELETED)).add(Restrictions.idEq(id))
            .uniqueResult();
        if (accountDbObject != null) {
          Account account = AccountDao.this.facade.map(accountDbObject, Account.class);
          return account;
        }
        return null;
      }
    }.execute(Account.class));
    return returnAccount;
  }

  /**
   * Soft-deletes an account: status becomes DELETED and the primary phone's encrypted number is
   * overwritten with a random UUID string. Scrambling the number frees it, because
   * checkPhoneNumberAvailability, accountsExist, readAccountFromPhoneNumber and getPinSalt all
   * match on that column. The account must have a primary phone number. An unknown id raises
   * EntityDoesNotExistException.
   */
  public void deleteAccount(final String id) {
    Preconditions.checkArgument(id != null, "must have an id in order to delete");
    new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, id);
        if (accountDbObject == null) {
          session.getTransaction().commit();
          throw new EntityDoesNotExistException("Account with id " + id + " doesn't exist");
        }
        accountDbObject.getPrimaryPhoneNumber().setEncryptedPhoneNumber(UUID.randomUUID().toString());
        accountDbObject.setStatus(AccountDbObject.Status.DELETED);
        session.update(accountDbObject);
        return null;
      }
    }.execute(Void.class);
  }

  /**
   * Returns the account's approved devices as domain objects, or an empty list when the collection
   * is null. session.load returns a proxy without querying, and the row is read when the devices
   * collection is first accessed.
   */
  public List<Device> readApprovedDevices(final Account account) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.load(AccountDbObject.class, account.getId());
        if (accountDbObject == null) {
          throw new EntityDoesNotExistException("Could not find the account.");
        }
        if (accountDbObject.getApprovedDevices() == null) {
          return new ArrayList<>();
        } else {
          // The devices collection is copied into a new list before conversion.
          return Device.fromDboList(Lists.newArrayList(accountDbObject.getApprovedDevices()));
        }
      }
    }.execute(List.class);
  }

  /**
   * Finds one approved device by encrypted UUID with a linear scan of the account's approved
   * devices. It returns the first match, or absent when there is none. Each approved device must
   * have a non-null UUID, because equals is called on it.
   */
  public Optional<Device> readApprovedDevice(final Account account, final String encryptedDeviceUuid) {
    Preconditions.checkNotNull(account.getId());
    Preconditions.checkNotNull(encryptedDeviceUuid);
    return Optional.fromNullable(new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.load(AccountDbObject.class, account.getId());
        if (accountDbObject == null) {
          return null;
        } else {
          if (accountDbObject.getApprovedDevices() == null) {
            return null;
          }
          for (DeviceDbObject device : accountDbObject.getApprovedDevices()) {
            if (device.getEncryptedDeviceUuid().equals(encryptedDeviceUuid)) {
              return Device.fromDbObject(device);
            }
          }
          return null;
        }
      }
    }.execute(Device.class));
  }

  /**
   * Stores a device on its own, without approving it for any account, with its last login set to
   * now, and returns the generated id.
   */
  public String createKnownDevice(final Device device) {
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        DeviceDbObject dbObj = device.toDbObject();
        dbObj.setCreateProperties();
        dbObj.setLastLoginTimestamp(DateTimeUtil.nowUtc().getMillis());
        return (String) session.save(dbObj);
      }
    }.execute(String.class);
  }

  /**
   * Approves a device for an account. The device row is reused when one with the same encrypted
   * UUID exists; otherwise it is created with its last login set to now. uniqueResult requires at
   * most one such row. The approval timestamp is set to now on every call, including for a device
   * that was already approved.
   */
  public String createApprovedDevice(final Account account, final Device approvedDevice) {
    Preconditions.checkNotNull(account);
    Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        DeviceDbObject existingDbObj = (DeviceDbObject) session
            .createCriteria(DeviceDbObject.class)
            .add(Restrictions.eq("encryptedDeviceUuid", approvedDevice.getEncryptedDeviceUuid()))
            .uniqueResult();
        if (existingDbObj == null) {
          existingDbObj = approvedDevice.toDbObject();
          existingDbObj.setCreateProperties();
          existingDbObj.setLastLoginTimestamp(DateTimeUtil.nowUtc().getMillis());
          String id = (String) session.save(existingDbObj);
          // The generated id is set on the object so that it can be returned below.
          existingDbObj.setId(id);
        }
        AccountDbObject accountDbObj = (AccountDbObject) session.load(AccountDbObject.class, account.getId());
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
   * Removes every approved device with the given encrypted UUID from the account and stamps its
   * revocation time; the device row itself stays. An unknown UUID, or an account with no approved
   * devices, leaves everything unchanged.
   */
  public void revokeApprovedDevice(final String accountId, final String encryptedDeviceUuid) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId), "Account ID must be supplied");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(encryptedDeviceUuid), "Device ID must be supplied.");
    new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        boolean found = false;
        AccountDbObject account = (AccountDbObject) session.load(AccountDbObject.class, accountId);
        if (account != null && account.getApprovedDevices() != null) {
          Iterator<DeviceDbObject> deviceIter = account.getApprovedDevices().iterator();
          while (deviceIter.hasNext()) {
            DeviceDbObject device = deviceIter.next();
            if (encryptedDeviceUuid.equals(device.getEncryptedDeviceUuid())) {
              // Removing through the iterator avoids a ConcurrentModificationException while the
              // collection is being walked.
              deviceIter.remove();
              device.setApprovalRevokedOnTimestamp(DateTimeUtil.nowUtc().getMillis());
              session.update(device);
              found = true;
            }
          }
          // The account is written only when at least one device was removed.
          if (found) {
            session.update(account);
          }
        }
        return null;
      }
    }.execute(Void.class);
  }

  /**
   * Updates a device matched by UUID alone, across all accounts.
   */
  public void updateDevice(Device device) {
    updateDevice(null, device);
  }

  /**
   * Updates the device with the given encrypted UUID, limited to the given account when one is
   * passed. createAlias joins the account with an inner join, so a device with no account is not
   * found; that case and no match both raise EntityDoesNotExistException. Description, display
   * name, last login and ARN are copied when set and different. The platform type is filled only
   * while the stored one is null, so an existing value is kept.
   */
  public void updateDevice(@Nullable final Account account, final Device device) {
    if (account != null) {
      Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));
    }
    Preconditions.checkNotNull(device, "Device must be supplied");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(device.getEncryptedDeviceUuid()), "Device UUID must be set");
    new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        Criteria criteria = session.createCriteria(DeviceDbObject.class)
            .createAlias("account", "a")
            .add(Restrictions.eq("encryptedDeviceUuid", device.getEncryptedDeviceUuid()));
        if (account != null) {
          criteria.add(Restrictions.eq("a.id", account.getId()));
        }
        DeviceDbObject updateDevice = (DeviceDbObject) criteria.uniqueResult();
        if (updateDevice != null) {
          boolean changed = false;
          DeviceDbObject requestedChanges = device.toDbObject();
          if (requestedChanges.getDescription() != null && !requestedChanges.getDescription().equals(updateDevice.getDescription())) {
            updateDevice.setDescription(requestedChanges.getDescription());
            changed = true;
          }
          if (requestedChanges.getDisplayName() != null && !requestedChanges.getDisplayName().equals(updateDevice.getDisplayName())) {
            updateDevice.setDisplayName(requestedChanges.getDisplayName());
            changed = true;
          }
          if (requestedChanges.getLastLoginTimestamp() != null && requestedChanges.getLastLoginTimestamp() != updateDevice.getLastLoginTimestamp()) {
            changed = true;
            updateDevice.setLastLoginTimestamp(requestedChanges.getLastLoginTimestamp());
          }
          if (!Strings.isNullOrEmpty(requestedChanges.getArn()) && !requestedChanges.getArn().equals(updateDevice.getArn())) {
            changed = true;
            updateDevice.setArn(requestedChanges.getArn());
          }
          if (requestedChanges.getPlatformType() != null
          	&& updateDevice.getPlatformType() == null) {
            changed = true;
            updateDevice.setPlatformType(requestedChanges.getPlatformType());
          }
          if (changed) {
            session.update(updateDevice);
          }
        } else {
          throw new EntityDoesNotExistException("Could not find the device to update.");
        }
        return null;
      }
    }.execute(Void.class);
  }

  /**
   * Reads the balance amount of an ACTIVE account as a projection of the balance property, without
   * loading the whole account. For a missing or non-active account the query yields null, which is
   * passed to Money.fromDbObject.
   */
  public Money getAccountBalance(final Account account) {
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        MoneyDbObject money = (MoneyDbObject) session.createCriteria(AccountBalanceDbObject.class)
            .setProjection(Projections.property("balance"))
            .createAlias("account", "a")
            .add(Restrictions.eq("a.id", account.getId()))
            .add(Restrictions.eq("a.status", AccountDbObject.Status.ACTIVE))
            .uniqueResult();
        return Money.fromDbObject(money);
      }
    }.execute(Money.class);
  }

  /**
   * True when no account, of any status, has this encrypted primary phone number. Deleted accounts
   * do not block reuse, because deleteAccount overwrites their number.
   */
  public boolean checkPhoneNumberAvailability(final String encryptedPhoneNumber) {
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject account = (AccountDbObject) session.createCriteria(AccountDbObject.class)
            .createAlias("primaryPhoneNumber", "ph")
            .add(Restrictions.eq("ph.encryptedPhoneNumber", encryptedPhoneNumber))
            .uniqueResult();
        return account == null;
      }
    }.execute(Boolean.class);
  }

  /**
   * Reads a device only if it belongs to the given account, raising EntityDoesNotExistException
   * otherwise.
   */
  public Device readDeviceByUuid(final String accountId, final String encryptedDeviceUuid) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId), "AccountId must be present");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(encryptedDeviceUuid), "Encrypted Device UUID must be present.");
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        DeviceDbObject device = (DeviceDbObject) session.createCriteria(DeviceDbObject.class)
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
   * True when some account uses the encrypted email, as a primary or additional address, or uses
   * the encrypted phone as its primary number. At least one argument must be non-null. Both counts
   * include DELETED accounts. The left join keeps accounts without additional addresses in the
   * email count. An account can be counted once per joined row, which does not affect the > 0
   * test. Any failure is rethrown through Throwables.propagate, which wraps checked exceptions in
   * RuntimeException.
   */
  public boolean accountsExist(final String encryptedEmail, final String encryptedPhone) {
    Preconditions.checkArgument(encryptedEmail != null || encryptedPhone != null);
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
    	try {
	        Long total = 0L;
	        if (encryptedEmail != null) {
	          Long count = (Long) session
		            .createQuery("select count(*) from "+AccountDbObject.class.getSimpleName()
		            		+" ac "
		            		+"left join ac.additionalEmailAddresses amas "
		            		+"where ac.primaryEmailAddress.encryptedEmailAddress = :em or "
		            		+"amas.encryptedEmailAddress = :em")
		            .setString("em", encryptedEmail)
		            .uniqueResult();
	          total += count;
	        }
		    if (encryptedPhone != null){
		      Long count = (Long) session
				.createQuery("select count(*) from "+AccountDbObject.class.getSimpleName()
						+" ac "
		                +"where ac.primaryPhoneNumber.encryptedPhoneNumber = :pn")
				.setString("pn", encryptedPhone)
				.uniqueResult();
				total += count;
	        }
    	  return total > 0;
    	} catch (Exception e) {
    		throw Throwables.propagate(e);
    	}
      }
    }.execute(Boolean.class);
  }

  /**
   * Finds or creates this account's invitation to an encrypted email address.
   */
  public Invitation newInvitationByEmail(final Account account, final String encryptedEmail) {
  	return newInvitation(account, encryptedEmail, null);
  }
  
  /**
   * Finds or creates this account's invitation to an encrypted phone number.
   */
  public Invitation newInvitationByPhone(final Account account, final String encryptedPhone){
  	return newInvitation(account, null, encryptedPhone);
  }
  
  /**
   * Exactly one of email and phone must be non-null, enforced with XOR; both or neither raise
   * IllegalArgumentException. An existing invitation from this account to the same contact is
   * returned instead of a new one, the first of the list when there are several, so repeated calls
   * return the same invitation. A new invitation has no recipient account; linkInvitesUsingEmail
   * or linkInvitesUsingPhoneNumber fill that in later.
   */
  private Invitation newInvitation(final Account account, final String encryptedEmail,
      final String encryptedPhone) {
    Preconditions.checkArgument(encryptedEmail == null ^ encryptedPhone == null);
    return new HibernateTransactionWrapper() {
      @SuppressWarnings("unchecked")
			@Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
        if(encryptedEmail != null) {
	        List<InvitationDbObject> invites = session
	            .createQuery("from " + InvitationDbObject.class.getSimpleName() + " inv where inv.email = :email and "
	                                         + "inv.fromAccount = :account")
	            .setParameter("email", encryptedEmail).setParameter("account", accountDbObject).list();
	        if (!invites.isEmpty()) {
	          return AccountDao.this.facade.map(invites.get(0), Invitation.class);
	        }
        }
        else if (encryptedPhone != null){
    		List<InvitationDbObject> invites = session
    	            .createQuery("from " + InvitationDbObject.class.getSimpleName() + " inv where inv.phoneNumber = :phoneNumber and "
    	                                         + "inv.fromAccount = :account")
    	            .setParameter("phoneNumber", encryptedPhone).setParameter("account", accountDbObject).list();
    	        if (!invites.isEmpty()) {
    	          return AccountDao.this.facade.map(invites.get(0), Invitation.class);
    	        }
        }
        InvitationDbObject invitationDbObject = new InvitationDbObject();
        invitationDbObject.setEmail(encryptedEmail);
        invitationDbObject.setPhoneNumber(encryptedPhone);
        invitationDbObject.setFromAccount(accountDbObject);
        session.save(invitationDbObject);
        
        return AccountDao.this.facade.map(invitationDbObject, Invitation.class);
      }
    }.execute(Invitation.class);
  }
  
  /**
   * True when this account has sent at least one invitation to the given phone number, compared
   * exactly as stored.
   */
  public boolean invitationsExistForFromAccountAndPhoneNumber(final Account account,
      final String phoneNumber) {
    Preconditions.checkNotNull(phoneNumber);
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
        Long count = (Long) session
            .createQuery("select count(*) from " + InvitationDbObject.class.getSimpleName() + " inv where "
                             + "inv.fromAccount = :account and inv.phoneNumber = :pn")
            .setParameter("account", accountDbObject).setString("pn", phoneNumber).uniqueResult();
        return count > 0;
      }
    }.execute(Boolean.class);
  }

  /**
   * Email counterpart of the phone check above.
   */
  public boolean invitationsExistForFromAccountAndEmail(final Account account,
      final String email) {
    Preconditions.checkNotNull(email);
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
        Long count = (Long) session
            .createQuery("select count(*) from " + InvitationDbObject.class.getSimpleName() + " inv where "
                             + "inv.fromAccount = :account and inv.email = :email")
            .setParameter("account", accountDbObject).setString("email", email).uniqueResult();
        return count > 0;
      }
    }.execute(Boolean.class);
  }
  
  /**
   * Lists this account's invitations whose email equals email or whose phone number equals phone.
   * A null argument binds SQL NULL, and an equality with NULL does not match, so passing null
   * restricts the search to the other field.
   */
  public List<Invitation> getInvitationsFromThisAccountToEmailOrPhone(final Account account,
      final String email, final String phone) {
    return new HibernateTransactionWrapper() {
      @Override
      @SuppressWarnings("unchecked")
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
        List<InvitationDbObject> invites = session.createQuery(
            "from " + InvitationDbObject.class.getSimpleName() + " inv where "
                + "inv.fromAccount = :account and (inv.email = :email or inv.phoneNumber = :pn)")
            .setParameter("account", accountDbObject).setString("email", email).setString("pn", phone).list();
        List<Invitation> invitations = new ArrayList<>(invites.size());
        AccountDao.this.facade.mapAsCollection(invites, invitations, Invitation.class);
        return invitations;
      }
    }.execute(List.class);
  }

  /**
   * When an account registers an email, this attaches to it every unclaimed invitation, meaning
   * one with no recipient yet, addressed to that encrypted email, through linkUp. A DELETED
   * account raises EntityDoesNotExistException. linkUp runs only for a non-empty list, since its
   * IN queries need at least one element.
   */
  public void linkInvitesUsingEmail(final Account account, final String encryptedEmail) {
    Preconditions.checkNotNull(encryptedEmail);
    new HibernateTransactionWrapper() {
      @SuppressWarnings("unchecked")
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
        if (accountDbObject.getStatus().equals(AccountDbObject.Status.DELETED)) {
          throw new EntityDoesNotExistException("Cannot locate account");
        }
        List<InvitationDbObject> invites =
            session.createCriteria(InvitationDbObject.class).add(Restrictions.isNull("toAccount"))
                .add(Restrictions.eq("email", encryptedEmail)).list();
        if (invites != null && !invites.isEmpty()) {
          linkUp(session, accountDbObject, invites);
        }
        return null;
      }
    }.execute(Void.class);
  }
  
  /**
   * Phone counterpart of linkInvitesUsingEmail, matching unclaimed invitations by encrypted phone
   * number.
   */
  public void linkInvitesUsingPhoneNumber(final Account account, final String encryptedPhoneNumber) {
    Preconditions.checkNotNull(encryptedPhoneNumber);
    new HibernateTransactionWrapper() {
      @SuppressWarnings("unchecked")
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject accountDbObject = (AccountDbObject) session.get(AccountDbObject.class, account.getId());
        List<InvitationDbObject> invites =
            session.createCriteria(InvitationDbObject.class).add(Restrictions.isNull("toAccount"))
                .add(Restrictions.eq("phoneNumber", encryptedPhoneNumber)).list();
        if (invites != null && !invites.isEmpty()) {
          linkUp(session, accountDbObject, invites);
        }
        return null;
      }
    }.execute(Void.class);
  }


  /**
   * Links the given invites to the account.  The invites are "linked" to the account by setting the toAccount
   * property on each invite object, pointing the associated split rules (if they exist) at the account, and moving
   * the account into the pending accounts of households that held those invites.
   * @param session
   * @param toAccount
   * @param invites
   */
  @SuppressWarnings("unchecked")
  void linkUp(Session session, AccountDbObject toAccount, List<InvitationDbObject> invites) {
    // Each invite is pointed at the account first, so later isNull(toAccount) searches no longer
    // treat it as unclaimed.
    for (InvitationDbObject invite : invites) {
      invite.setToAccount(toAccount);
      session.update(invite);
    }
    
    // Split rules that referred to any of these invites now refer to the account and drop the
    // invitation. setParameterList needs a non-empty list, which both callers guarantee.
    List<SplitRuleDbObject> splitRules = session
        .createQuery("select sr from " + SplitRuleDbObject.class.getSimpleName() + " sr "
                         + "where sr.invitation in (:invites)").setParameterList("invites", invites).list();
    for (SplitRuleDbObject splitRule : splitRules) {
      splitRule.setAccount(toAccount);
      splitRule.setInvitation(null);
      session.update(splitRule);
    }

    // The household query compares invitation ids, so the ids are collected first.
    List<String> inviteIds = Lists.newArrayList();
    for (InvitationDbObject invite : invites) {
      inviteIds.add(invite.getId());
    }
    List<HouseholdDbObject>  households = session.createCriteria(HouseholdDbObject.class).createAlias("invitations", "i")
                                          .add(Restrictions.in("i.id",inviteIds))
                                          .list();
    
    // Each household holding one of the invites gains the account as pending and loses those
    // invites; removeAll matches them by equals.
    for(HouseholdDbObject householdDbObject : households){
      householdDbObject.getPendingAccounts().add(toAccount);
      householdDbObject.getInvitations().removeAll(invites);
      session.update(householdDbObject);
    }
	  
  }


  /**
   * Finds an account by encrypted email among its primary and additional addresses. It returns
   * null when none matches or the account is DELETED. The primary address is an inner join while
   * additional addresses are a left outer join, so an account without a primary email cannot be
   * found through its additional addresses.
   */
  public Account readAccountFromEmailAddress(final String  email) {
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject account = (AccountDbObject) session.createCriteria(AccountDbObject.class, "a")
                .createAlias("a.primaryEmailAddress", "p")
                .createCriteria("a.additionalEmailAddresses","e",JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.or(Restrictions.eq("p.encryptedEmailAddress", email),
                					 Restrictions.eq("e.encryptedEmailAddress", email)))
                .uniqueResult();
        if(account == null)return null;
        if(account.getStatus().equals(AccountDbObject.Status.DELETED)) return null;
        return Account.fromDbObject(account);
      }
    }.execute(Account.class);
  }

  /**
   * Finds an account by encrypted primary phone number, returning null when none matches or the
   * account is DELETED. uniqueResult throws if two accounts share the number.
   */
  public Account readAccountFromPhoneNumber(final String encryptedPhoneNumber) {
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountDbObject account = (AccountDbObject) session.createCriteria(AccountDbObject.class)
                .createAlias("primaryPhoneNumber", "p")
                .add(Restrictions.eq("p.encryptedPhoneNumber", encryptedPhoneNumber))
                .uniqueResult();
        if(account == null)return null;
        if(account.getStatus().equals(AccountDbObject.Status.DELETED)) return null;
        return Account.fromDbObject(account);
      }
    }.execute(Account.class);
  }

  /**
   * Resolves an account id from exactly one of email and phone; passing both or neither raises
   * IllegalArgumentException in findAccountXor. Returns null when no live account matches.
   */
  public String findAccount(Account principal, String email, String phone) {
    Account foundAccount = findAccountXor(principal, null, email, phone);
    if(foundAccount != null) return foundAccount.getId();
    return null;
  }
  
  /**
   * Dispatches to the lookup for the single non-null key. Example: with accountId null and both
   * email and phone set, count is 2 and IllegalArgumentException is thrown; with only phone set,
   * count is 1 and readAccountFromPhoneNumber runs. All three lookups skip DELETED accounts.
   */
  public Account findAccountXor(Account account, String accountId, String encryptedEmail, String encryptedPhoneNumber) {
  	int count = 0;
  	count += accountId != null ? 1 : 0;
  	count += encryptedEmail != null ? 1 : 0;
  	count += encryptedPhoneNumber != null ? 1 : 0;
  	Preconditions.checkArgument(count == 1, "Only one can be provided: accountId, email, or phoneNumber");
  	if (accountId != null) {
  		return readAccountFromId(accountId).orNull();
  	} else if (encryptedEmail != null) {
  		return readAccountFromEmailAddress(encryptedEmail);
  	} else {
  		return readAccountFromPhoneNumber(encryptedPhoneNumber);
  	}
  }

  	  /**
  	   * Redeems a coupon code for an account. All coupons are loaded in one transaction and
  	   * compared in memory ignoring case, so SPRING and spring select the same coupon. The match
  	   * is then applied in a separate transaction by applyCoupon. A code with no match yields
  	   * CouponResult.invalidCoupon.
  	   */
  	  public CouponResult processCoupon_Initial(final Account account, final String couponcode){
      List<CouponDbObject> allCoupons = new HibernateTransactionWrapper(){
          @Override
          public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException{
              return session.createCriteria(CouponDbObject.class).list();
          }
          }.execute(List.class);
        
      // Only a null list from the wrapper returns null; an empty list falls through to the invalid
      // result.
      if(allCoupons == null) return null;
      for(CouponDbObject coupon : allCoupons){
          if(coupon.getCouponCode().equalsIgnoreCase(couponcode)){
            return applyCoupon(account, coupon);
          }
      }//for
    CouponResult cr = CouponResult.invalidCoupon(account, couponcode);
    return cr;
  }//processCoupon_Initial

  /**
   * Applies a matched coupon inside a new transaction. The coupon is reloaded by its stored code
   * so that its claim counter is read in this session. A claim succeeds only while
   * claimedInstances is below maxInstances and the account's bonus-claimed flag is not TRUE. That
   * flag is per account, so after one successful claim every later coupon for the account is
   * reported invalid. A coupon that is gone on reload also gives an invalid result.
   */
  private CouponResult applyCoupon(final Account account, final CouponDbObject result){
    return new HibernateTransactionWrapper(){
        @Override 
          public Object customCode(Session hsession)throws UnauthorizedException, EntityDoesNotExistException{
    		AccountDbObject accountdbo = (AccountDbObject)hsession.load(AccountDbObject.class, account.getId());
            CouponDbObject cdbo = 
            ((CouponDbObject)hsession.createCriteria(CouponDbObject.class).add(Restrictions.eq("couponCode", result.getCouponCode())).uniqueResult());
            
            CouponResult cr = new CouponResult();
            if(cdbo == null) {
            	cr = CouponResult.invalidCoupon(account, result.getCouponCode());
            	return cr;
            }//if
            
            // The first coupon code an account uses is recorded on it, whether or not the reward
            // is granted. The check reads the caller's Account, not the loaded row.
            if(account.getCouponCode() == null){                
            	accountdbo.setCouponCode(result.getCouponCode());
            	hsession.update(accountdbo);
            }
            
            // Example: maxInstances 100 and claimedInstances 99 allow this claim and raise the
            // counter to 100. The next caller sees 100 < 100 as false and gets a result with no
            // reward amount.
            if(cdbo.getClaimedInstances() < cdbo.getMaxInstances()){//true==global max amount of coupons given out not reached yet
              if(!Boolean.TRUE.equals(accountdbo.isBhBalanceClaimed())){//if this account has not claimed the promotion code given
            	cdbo.setClaimedInstances(cdbo.getClaimedInstances()+1);
            	
                //create the payment dbobject the account transaction is built from
                PaymentDbObject pdbo = new PaymentDbObject();
                // The reward is a SETTLED payment whose owner and payee are both the account
                // itself.
                pdbo.setOwningAccount(accountdbo);
                pdbo.setPayToDotComAccount(accountdbo);
                pdbo.setAmount(cdbo.getReward());
                pdbo.setStatus(PaymentDbObject.Status.SETTLED);
                pdbo.setCoupon(cdbo);
                pdbo.setCreateProperties();
                
                // The payment is saved before the account transaction is built from it, so the
                // transaction refers to a persisted payment.
                hsession.save(pdbo);
                
                AccountTransactionsDbObject atdbo = pdbo.createAccountTransaction(accountdbo);
                hsession.save(atdbo);
                
                //account balance update to bring dbobject up to date
                AccountBalanceDbObject abdbo = accountdbo.getBalance();
                // The balance row is adjusted by the new transaction, so it reflects the reward
                // within this same transaction.
                abdbo.adjustByAccountTransaction(atdbo);
                hsession.update(abdbo);
                
                // Setting this flag is what blocks any further claim by this account.
                accountdbo.setBhBalanceClaimed(true);
                hsession.update(accountdbo);
                
                // The amount reported back is the coupon's configured reward.
                cr.setReward(AccountPublicView.fromAccount(account), result.getCouponCode(), Money.fromDbObject(cdbo.getReward()));
                hsession.update(cdbo);
                
                return cr;
              }//if
              else{//fail -- this account has ALREADY claimed the coupon
                cr = CouponResult.invalidCoupon(account, result.getCouponCode());
                return cr;
              }//else
            }//if
            else{//too many people claimed the coupon; expired
              // When the coupon is used up, a result without an amount is returned and nothing is
              // written apart from the recorded coupon code.
              cr.setReward(AccountPublicView.fromAccount(account), result.getCouponCode(), null);
              return cr;
            }//else
          }//customCode
        }//HibernateTransactionWrapper
      .execute(CouponResult.class);
  }//applyCoupon
  /**
   * Stores a PIN for an account, inserting or updating through saveOrUpdate depending on whether
   * the converted object already has an identifier. The account id, the encrypted hashed PIN value
   * and the encrypted PIN secret must all be present.
   */
  public void savePin(final Pin domainPin) {
    Preconditions.checkArgument(domainPin != null, "Pin must be populated");
    Preconditions.checkArgument(domainPin.getAccount() != null, "Account must be associated with the pin.");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(domainPin.getAccount().getId()), "Account Id must be known.");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(domainPin.getEncryptedHashedPinValue()), "Pin must have a value.");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(domainPin.getEncryptedPinSecret()), "Must know the pin secret");
    new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        PinDbObject dbPin = domainPin.toDbo();
        session.saveOrUpdate(dbPin);
        return null;
      }
    }.execute(Void.class);
  }
  
  /**
   * Returns the encrypted PIN secret of the account whose primary phone number matches, raising
   * EntityDoesNotExistException when there is no such PIN.
   */
  public String getPinSalt(final String encryptedPhoneNumber) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(encryptedPhoneNumber), "Encrypted phone number cannot be null.");
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        PinDbObject pin = (PinDbObject) session.createCriteria(PinDbObject.class)
                .createAlias("account", "a")
                .createAlias("a.primaryPhoneNumber", "ph")
                .add(Restrictions.eq("ph.encryptedPhoneNumber", encryptedPhoneNumber))
                .uniqueResult();
        if (pin == null) {
          throw new EntityDoesNotExistException("Could not find a PIN associated with the phone number.");
        }
        return pin.getEncryptedPinSecret();
      }
    }.execute(String.class);
  }
  
  /**
   * Returns the account's PIN, or null when none is stored.
   */
  public Pin getPin(final String accountId) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId), "Account ID must be populated.");
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        PinDbObject dbPin = (PinDbObject) session.createCriteria(PinDbObject.class)
                .createAlias("account", "a")
                .add(Restrictions.eq("a.id", accountId))
                .uniqueResult();
        if (dbPin == null) {
          return null;
        }
        return Pin.fromDbo(dbPin);
      }
    }.execute(Pin.class);
  }
  

  /**
   * Inserts a personal-information row linked to the account, with the link built from the domain
   * account's own db conversion.
   */
  public void createPersonalInfo(final Account account, final AccountPersonalInformation accountPersonalInfo) {
    Preconditions.checkArgument(account != null, "Account cannot be null.");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account ID must be populated");
    Preconditions.checkArgument(accountPersonalInfo != null, "There must be an personal info object");
    new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountPersonalInformationDbObject dbObj = accountPersonalInfo.toDbo();
        dbObj.setAccount(account.toDbObject());
        dbObj.setCreateProperties();
        session.save(dbObj);
        return null;
      }
    }.execute(Void.class);
  }
  
  /**
   * Upserts personal information. With no row for the account, the converted object is saved as
   * new. Otherwise the encrypted birth day, month and year and the legal first and last names are
   * each copied when non-empty and different, so an empty value does not clear a stored one.
   * Nothing is written when no field changed.
   */
  public void updatePersonInfo(final Account account, final AccountPersonalInformation accountPersonalInfo) {
    Preconditions.checkArgument(account != null, "Account cannot be null.");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account ID must be populated");
    Preconditions.checkArgument(accountPersonalInfo != null, "There must be an personal info object");
    new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountPersonalInformationDbObject dbObj = accountPersonalInfo.toDbo();
        AccountPersonalInformationDbObject existingDbObj = (AccountPersonalInformationDbObject) session
                .createCriteria(AccountPersonalInformationDbObject.class)
                .createAlias("account", "a")
                .add(Restrictions.eq("a.id", account.getId()))
                .uniqueResult();
        boolean updated = false;
        if (existingDbObj == null) {
          existingDbObj = dbObj;
          updated = true;
        } else {
          if (!Strings.isNullOrEmpty(dbObj.getEncryptedBirthDay())
                      && !dbObj.getEncryptedBirthDay().equals(existingDbObj.getEncryptedBirthDay())) {
            existingDbObj.setEncryptedBirthDay(dbObj.getEncryptedBirthDay());
            updated = true;
          }
          if (!Strings.isNullOrEmpty(dbObj.getEncryptedBirthMonth())
                      && !dbObj.getEncryptedBirthMonth().equals(existingDbObj.getEncryptedBirthMonth())) {
          	existingDbObj.setEncryptedBirthMonth(dbObj.getEncryptedBirthMonth());
            updated = true;
          }
          if (!Strings.isNullOrEmpty(dbObj.getEncryptedBirthYear())
                      && !dbObj.getEncryptedBirthYear().equals(existingDbObj.getEncryptedBirthYear())) {
          	existingDbObj.setEncryptedBirthYear(dbObj.getEncryptedBirthYear());
            updated = true;
          }
          if (!Strings.isNullOrEmpty(dbObj.getEncryptedLegalFirstName())
                      && !dbObj.getEncryptedLegalFirstName().equals(existingDbObj.getEncryptedLegalFirstName())) {
          	existingDbObj.setEncryptedLegalFirstName(dbObj.getEncryptedLegalFirstName());
            updated = true;
          }
          if (!Strings.isNullOrEmpty(dbObj.getEncryptedLegalLastName())
                      && !dbObj.getEncryptedLegalLastName().equals(existingDbObj.getEncryptedLegalLastName())) {
          	existingDbObj.setEncryptedLegalLastName(dbObj.getEncryptedLegalLastName());
          	updated = true;
          }
        }
        if(updated) {
        	existingDbObj.setUpdateProperties();
          session.saveOrUpdate(existingDbObj);
        }
        return null;
      }
    }.execute(Void.class);
  }
  
  /**
   * Returns the account's personal information, or null when none exists.
   */
  public AccountPersonalInformation getAccountPersonalInfo(final String accountId) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId), "AccountId cannot be null.");
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        AccountPersonalInformationDbObject dbObj = (AccountPersonalInformationDbObject) session
                .createCriteria(AccountPersonalInformationDbObject.class)
                .createAlias("account", "a")
                .add(Restrictions.eq("a.id", accountId))
                .uniqueResult();
        if (dbObj == null) {
          return null;
        }
        return AccountPersonalInformation.fromDbo(dbObj);
      }
    }.execute(AccountPersonalInformation.class);
  }
  
  /**
   * Lists every device linked to the account, approved or not.
   */
  public List<Device> readDevices(final String accountId) {
    return new HibernateTransactionWrapper() {
      @Override
      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
        List<DeviceDbObject> getAllDevices = session
                .createCriteria(DeviceDbObject.class)
                	.createAlias("account", "a")
                	.add(Restrictions.eq("a.id", accountId)).list();
        if(getAllDevices == null) return new ArrayList<Device>();
                
        return Device.fromDboList(getAllDevices);
      }
    }.execute(List.class);   
  }

  /**
   * Builds a list of the account's stored friends, then adds every other account in the database
   * as a public view with id, display name and avatar. Accounts already keyed in the friend map
   * are skipped. getAllAccounts applies no status filter, so DELETED accounts are included.
   */
  public FriendList getFriends(Account account) {
      FriendList fl = getRealFriends(account);//fetch all friends
      //fetch all accounts and put them in
      List<AccountDbObject> allAccounts = getAllAccounts();
      for(AccountDbObject adbo : allAccounts){
          if(fl.getFriends().containsKey(adbo.getId())){
              LOG.info(String.format("really casey? me:%s friend:%s",account.getId(),adbo.getId()));
          }
          else{
              int pr = fl.getFriends().size();
              Account a = new Account();
              a.setId(adbo.getId());
              a.setDisplayName(adbo.getDisplayName());
              a.setAvatarUrl(adbo.getAvatarUrl());
              fl.updateFriend(AccountPublicView.fromAccount(a));
              LOG.info("getFriends:\t"+pr+" "+fl.getFriends().size());
          }
      }//for
      return fl;
  }//getFriends

    /**
     * Paged friend listing. Without a prefix, the stored ranked friends for the page are read and,
     * when there are fewer than usersperpage, topped up by fill. With a prefix, getFriendZ does
     * the same while filtering by prefix. Each entry then receives phone and email hashes keyed
     * with secret.
     */
    public FriendList getFriends(Account account, byte[] secret, String prefix, int usersperpage, int pagenumber){
        FriendList fl;
        if(prefix == null || prefix.isEmpty()){
            LOG.info("no prefix, getting all friends");
            fl = getRealFriends(account, usersperpage, pagenumber, "");
            if(fl.getFriends().size() < usersperpage){
                fill(account, fl, usersperpage, pagenumber, "");
            }
        }
        else{
            fl = getFriendZ(account, secret, prefix, usersperpage, pagenumber);
        }//else
        hashIdenties(fl, secret);//fill in hashes
        return fl;
    }//getFriends some params

    /**
     * For each listed friend, loads the account with the friend's id, joining primary phone and
     * email with left outer joins, and sets HMAC-SHA256 signatures of the encrypted phone and
     * email keyed with secret. A missing phone or email leaves that hash unset. Every friend id
     * must match an existing account; public-view ids equal account ids because createAccount keys
     * them that way. Each friend costs a separate wrapper call.
     */
    private void hashIdenties(FriendList fl, byte[] secret){
        for(Friend f : fl.getFriends().values()){
            final AccountPublicView friend = f.getFriend();
            final AccountDbObject adbo = new HibernateTransactionWrapper(){
                    @Override
                    public Object customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException{
                        AccountDbObject adobo = (AccountDbObject)hsession.createCriteria(AccountDbObject.class,"a")
                            .add(Restrictions.eq("a.id",friend.getId()))
                            .createAlias("a.primaryPhoneNumber", "pn", JoinType.LEFT_OUTER_JOIN)
                            .createAlias("a.primaryEmailAddress", "em", JoinType.LEFT_OUTER_JOIN)
                            .uniqueResult();
                        return adobo;
                    }//customCode
                }//interface
                .execute(AccountDbObject.class);
            if (adbo.getPrimaryPhoneNumber() != null) {
                String pnh = HmacSignature.generateSignature(adbo.getPrimaryPhoneNumber().getEncryptedPhoneNumber(), secret,"HmacSHA256");
                f.getFriend().setPhoneHash(pnh);
            }
            if (adbo.getPrimaryEmailAddress() != null) {
                String emh = HmacSignature.generateSignature(adbo.getPrimaryEmailAddress().getEncryptedEmailAddress(), secret,"HmacSHA256");
                f.getFriend().setEmailHash(emh);
            }
        }//for
    }//hashIdenties
  
  
    /**
     * Prefix variant of the paged listing: ranked friends filtered by prefix, topped up by fill
     * when the page is short.
     */
    private FriendList getFriendZ(Account account, byte[] secret, String prefix, int usersperpage, int pagenumber) {
        LOG.info("getting all friends with prefix");
        FriendList fl = getRealFriends(account, usersperpage, pagenumber, prefix);
        if(fl.getFriends().size() < usersperpage) fill(account, fl, usersperpage,pagenumber, prefix);
        else LOG.info("dont need to fill");
        return fl;
    }//getFriendZ

  /**
   * Tops up a short page with suggestions. First it counts how often each account appears among
   * the friends of the caller's friends. It then walks them in the order sort gives, adding those
   * that pass the prefix until the list holds usersperpage entries. If the page is still short, it
   * falls back to name and then phone prefix searches.
   */
  private void fill(Account account, FriendList fl, int usersperpage, int pagenumber, String prefix) {
      // Example: usersperpage 10, pagenumber 1 and 3 entries already present give tofill = 10*2-3
      // = 17, which is used as the limit for the fallback searches.
      final int tofill = usersperpage*(pagenumber+1)-fl.getFriends().size();
      LOG.info(String.format("must fill fl with %d entries",tofill));

      HashMap<AccountPublicView,Integer> counts = new HashMap<AccountPublicView,Integer>();
      for(Friend usersfriend : getRealFriends(account).getFriends().values()){//for each of my friends

          List<Friend> friendofusersfriend = getFriends(usersfriend);//all of their friends
          for(Friend f : friendofusersfriend){//for every friend of their friends
              if(counts.containsKey(f.getFriend())){//increment/put count
                  counts.put(f.getFriend(), counts.get(f.getFriend())+1);
              }
              else{
                  counts.put(f.getFriend(),1);
              }//if,else for counter
              // Once more distinct candidates than usersperpage*(pagenumber+1) are counted, the
              // rest of this friend's list is skipped. The break leaves only the inner loop, so
              // the next friend is still scanned.
              if(counts.size() > usersperpage*(pagenumber+1)) break;
          }//for c
      }//each of my friends
      //now order based on weights
      List<AccountPublicView> ordered = sort(counts);
      for(AccountPublicView apv : ordered){
          // Callers in this class pass either an empty prefix or a non-empty one, not null.
          if(prefix == null | prefix.isEmpty()){
              fl.addFriend(apv);
          }
          else{
              final AccountPublicView apvt = apv;
              // Each prefix check runs in its own wrapper call, since qualifies needs a Session to
              // load the candidate's account.
              new HibernateTransactionWrapper(){
                  @Override
                      public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException{
                      if(qualifies(AccountPublicViewDbObject.fromAccountPublicView(apvt),prefix,session))fl.addFriend(apvt);
                      return new Boolean(true);
                  }//customcode
              }.execute(Boolean.class);
          }//else qualifies
          // Stops as soon as the page holds usersperpage entries.
          if(fl.getFriends().size() >= usersperpage) return;
      }//for ordered
      if(fl.getFriends().size() < usersperpage){
          LOG.info("failed to get enough users, doing full scans");
          // With an empty prefix these searches use the pattern '%', so they match any name or
          // phone number up to their result caps.
          List<Account> accounts_namematch = getAccountFromPartialName(prefix,tofill);
          for(Account a : accounts_namematch){
              AccountPublicView apv = AccountPublicView.fromAccount(a);
              fl.addFriend(apv);
              if(fl.getFriends().size() >= usersperpage) return;
          }//for
          List<Account> accounts_pnmatch = getAccountFromPartialPhone(prefix,tofill);
          for(Account a : accounts_pnmatch){
              AccountPublicView apv = AccountPublicView.fromAccount(a);
              fl.addFriend(apv);
              if(fl.getFriends().size() >= usersperpage) return;
          }//for
      }//if fallback
  }//fill


  /**
   * Returns the count map's keys ordered by their counts, lowest first, because apvmapComparator
   * compares counts in ascending order. Example: counts A=3, B=1, C=2 give [B, C, A].
   */
  List<AccountPublicView> sort(HashMap<AccountPublicView,Integer> input){
      List<AccountPublicView> tosort = new ArrayList<AccountPublicView>(input.size());
      tosort.addAll(input.keySet());
      Collections.sort(tosort,new apvmapComparator(input));
      return tosort;
  }//sort

  /**
   * Orders public views by their count in the given map. Both compared views must be keys in the
   * map: for a missing one, get returns null and compareTo throws NullPointerException.
   */
  public static class apvmapComparator implements Comparator<AccountPublicView>{
      HashMap<AccountPublicView,Integer> priority;
      public apvmapComparator(HashMap<AccountPublicView,Integer> input){
          priority = input;
      }
      @Override
      public int compare(AccountPublicView o1, AccountPublicView o2){
          return priority.get(o1).compareTo(priority.get(o2));
      }
  }//comparator

  /**
   * Lists the stored friend rows owned by the given friend's account, mapped to Friend objects;
   * fill uses it to walk friends of friends.
   */
  List<Friend> getFriends(final Friend friend){
          return new HibernateTransactionWrapper(){
                  @SuppressWarnings("unchecked")
                  @Override
                  public Object customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException {
                      final Criteria c = hsession.createCriteria(FriendDbObject.class)
                      .createAlias("me","myself")
                      .add(Restrictions.eq("myself.id",friend.getFriend().getId()));
                      List<FriendDbObject> resultDBO = c.list();
                      List<Friend> friends = AccountDao.this.facade.mapAsList(resultDBO, Friend.class);
                      return friends;
                  }//customCode
              }
              .execute(List.class);
  }//getFriends

  /**
   * Reads one page of the account's stored friends by rank and keeps those whose account passes
   * the prefix check. The prefix is applied after the query, in Java, through qualifies. An empty
   * search keeps any friend whose encrypted first name is set, because every string starts with
   * the empty string.
   */
  @SuppressWarnings("unchecked")
  public FriendList getRealFriends(final Account account, final int usersperpage, final int pagenumber, String prefix){
      final String search = prefix == null ? "" : prefix;
      // Restrictions.between is inclusive at both ends. Example: usersperpage 10 and pagenumber 1
      // give a rank range of 10 through 20.
      final Integer ranklow = usersperpage*pagenumber;
      final Integer rankhigh = (pagenumber+1)*usersperpage;
      return new HibernateTransactionWrapper(){
              @Override
              public Object customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException{
                  FriendList fl = new FriendList(AccountPublicView.fromAccount(account));
                  List<FriendDbObject> resultDBO;
                  if(search.isEmpty()){
                      resultDBO = hsession.createCriteria(FriendDbObject.class)
                          .createAlias("me","myself")
                          .createAlias("friend","friend")
                          .add(Restrictions.eq("myself.id",account.getId()))
                          .add(Restrictions.between("rank", ranklow, rankhigh))
                          .list();
                  }
                  else{ 
                      resultDBO = hsession.createCriteria(FriendDbObject.class)
                          .createAlias("me","myself")
                          .createAlias("friend","friend")
                          .add(Restrictions.eq("myself.id",account.getId()))
                          .add(Restrictions.between("rank", ranklow, rankhigh))
                          .list();
                  }//else
                  LOG.info("size of results:"+resultDBO.size());
                  // Rows that fail the check are removed through the iterator before mapping, so
                  // only qualifying friends are converted.
                  Iterator<FriendDbObject> iter = resultDBO.iterator();
                  while(iter.hasNext()){
                      FriendDbObject fdbo = iter.next();
                      LOG.info("friend qualifies?:"+fdbo);
                      if(!qualifies(fdbo,search,hsession)){
                          iter.remove(); 
                          LOG.info("NO");
                      }//if
                      else LOG.info("yes");
                  }//while

                  List<Friend> friends = AccountDao.this.facade.mapAsList(resultDBO, Friend.class);
                  for(Friend f : friends)fl.addFriend(f);
                  return fl;
              }
          }.execute(FriendList.class);
  }//getRealFriends params

  /**
   * Checks the prefix against the account behind the friend row's public view.
   */
  private boolean qualifies(FriendDbObject fdbo, String prefix, Session hsession){
      AccountPublicViewDbObject apvdbo = fdbo.getFriend();
      return qualifies(apvdbo, prefix, hsession);
  }//qualifies friend
  
  /**
   * Loads the account with the public view's id and tests the prefix. A prefix of digits only,
   * such as 555, is compared with the start of the encrypted primary phone number. Anything else,
   * such as ann or 5a, is compared with the encrypted first name, last name and primary email
   * address, and any one match is enough. Comparisons are case-sensitive and run against the
   * stored encrypted values, so the prefix must be in that form. The account and the fields
   * consulted must be present.
   */
  private boolean qualifies(AccountPublicViewDbObject apvdbo, String prefix, Session hsession){
      AccountDbObject adbo = (AccountDbObject)hsession.createCriteria(AccountDbObject.class).add(Restrictions.eq("id",apvdbo.getId())).uniqueResult();		  
      if(prefix.matches("[0-9]+")){//searching for a phone number
          PhoneNumberDbObject pndbo = (PhoneNumberDbObject)hsession.get(PhoneNumberDbObject.class, adbo.getPrimaryPhoneNumber().getId());
          if(pndbo.getEncryptedPhoneNumber().startsWith(prefix)) return true;
          else return false;
      }//if number search
      else{
          if(adbo.getEncryptedFirstName().startsWith(prefix)) return true;
          if(adbo.getEncryptedLastName().startsWith(prefix)) return true;
          if(adbo.getPrimaryEmailAddress().getEncryptedEmailAddress().startsWith(prefix)) return true;
          return false;
      }//else name search
  }//qualifies apv

  /**
   * Loads every account row, with no status filter and no limit.
   */
  @SuppressWarnings("unchecked")
  private List<AccountDbObject> getAllAccounts(){
    return new HibernateTransactionWrapper(){
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException{
                List<AccountDbObject> out = session.createCriteria(AccountDbObject.class).list();
                return out;
            }
        }.execute(List.class);
  }//getAllAccounts

  /**
   * Reads all of the account's stored friend rows, regardless of rank, into a FriendList owned by
   * the account.
   */
  @SuppressWarnings({ "unused", "unchecked" })
  public FriendList getRealFriends(final Account account){
      return new HibernateTransactionWrapper(){
              @SuppressWarnings("deprecation")
              @Override
              public Object customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException{
                  FriendList fl = new FriendList(AccountPublicView.fromAccount(account));
                  List<FriendDbObject> resultDBO = 
                      hsession.createCriteria(FriendDbObject.class)
                      .createAlias("me","myself")
                      .add(Restrictions.eq("myself.id",account.getId()))
                      .list();
                  List<Friend> friends = AccountDao.this.facade.mapAsList(resultDBO, Friend.class);
                  for(Friend f : friends)fl.addFriend(f);
                  return fl;
              }//customCode
          }//HibernateTransactionWrapper
          .execute(FriendList.class);
  }//getRealFriends

  /**
   * Returns the raw public-view row for the account, or null when none exists.
   */
  public AccountPublicViewDbObject getAPV(final Account a){
	  AccountPublicViewDbObject apddbo = new HibernateTransactionWrapper(){
		@Override
		public Object customCode(Session session) throws UnauthorizedException,EntityDoesNotExistException {
			AccountPublicViewDbObject apddbo = (AccountPublicViewDbObject)session.get(AccountPublicViewDbObject.class, a.getId());
			return apddbo;
		}
	  }.execute(AccountPublicViewDbObject.class);
	  return apddbo;
  }//getAPV

  /**
   * Maps the account with the given id through the facade. Unlike readAccountFromId, it does not
   * filter out DELETED accounts.
   */
  public Account getAccountById(final String id){
	  Account matches = new HibernateTransactionWrapper() {
	    @Override
	    public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
	      AccountDbObject acct = (AccountDbObject) session.createCriteria(AccountDbObject.class)
	          .add(Restrictions.eq("id", id))
	          .uniqueResult();
	      
	      Account account = AccountDao.this.facade.map(acct, Account.class);
	      return account;
	    }
	  }.execute(Account.class);
	  return matches;
	}
  
 /**
  * Returns the account's households as domain objects. Mapping happens inside customCode, so the
  * households collection can still be loaded from the open Session. The account must exist.
  */
 public Set<Household> getHouseholdsById(final String accountId) {
	  Set<Household> matches = new HibernateTransactionWrapper() {
	    @Override
	    public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
	      AccountDbObject acct = (AccountDbObject) session.createCriteria(AccountDbObject.class)
	          .add(Restrictions.eq("id",accountId))
	          .uniqueResult();
	      Set<HouseholdDbObject> houseDbs = acct.getHouseholds();
	      Set<Household> houses = AccountDao.this.facade.mapAsSet(houseDbs, Household.class);
	      return houses;
	    }
	  }.execute(Set.class);
	  return matches;
	}

 /**
  * Lists the instruments linked to the account id, mapped through the facade.
  */
 public List<Instrument> getInstrumentsFromId(final String id){
	  List<Instrument> matches = new HibernateTransactionWrapper() {
	    @Override
	    public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
	      List<InstrumentDbObject> instDbs = session.createCriteria(InstrumentDbObject.class)
	          .createAlias("account", "a")
	    	  .add(Restrictions.eq("a.id", id))
	          .list();
	      List<Instrument> instruments = AccountDao.this.facade.mapAsList(instDbs, Instrument.class);
	      return instruments;
	    }
	  }.execute(List.class);
	  return matches;
	}

 /**
  * Dispatches a free-text account search. Non-alphanumerics are stripped first, and if only digits
  * remain the input is treated as a phone prefix; for example, (555) 12 becomes 55512.
  */
 public List<Account> getAccount(String prefix){
	 String clean = prefix.replaceAll("[^A-Za-z0-9]", "");
	 if(clean.matches("\\d+")){
		 return getAccountFromPhoneNumber(clean);
	 }
	 else{
		// Input containing whitespace is split into names. One piece, as with a trailing space in
		// "ann ", runs a single name search on the original input. Two pieces run a first and last
		// name search. Three pieces use the first and third and ignore the middle one.
		if(prefix.matches(".*\\s+.*")){
			String[] names = prefix.split("\\s+");
			if(names.length == 1){
				return getAccountFromPartialName(prefix, 64); 
			}
			else if(names.length == 2){
				return getAccountFromPartialNames(names[0],names[1]);
			}
			else if(names.length == 3){
				return getAccountFromPartialNames(names[0],names[2]);
			}
			else{
				// More than three pieces are reported by email and give a null result rather than
				// a list.
				LOG.info("couldnt search for prefix\t"+prefix);
				Exception e = new Exception("too many names provided:\t"+prefix);
				ExceptionEmailer.sendExceptionToEngineer(e, "couldnt search for prefix");
				return null;
			}
		}
		else{
			// Input without whitespace is searched as a single first or last name prefix.
			return getAccountFromPartialName(prefix, 64);
		}
	 }//else
 }//getAccount
 
 /**
  * Accounts whose encrypted primary phone number starts with the prefix, matched case-sensitively
  * with like and capped at 1000, of any status.
  */
 public List<Account> getAccountFromPhoneNumber(final String pnprefix){
	 List<Account> matches = new HibernateTransactionWrapper(){
			@SuppressWarnings("unchecked")
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				List<AccountDbObject>list = session.createCriteria(AccountDbObject.class)
						.createAlias("primaryPhoneNumber", "phonenumber")
						.add(Restrictions.like("phonenumber.encryptedPhoneNumber", pnprefix+"%"))
						.setMaxResults(1000).list();
				List<Account> accounts = AccountDao.this.facade.mapAsList(list, Account.class);
				return accounts;
			}		 
	 }.execute(List.class);
	 return matches;
 }//getAccountfromPhoneNumber

 /**
  * Case-insensitive prefix search on encrypted first and last names, with each query capped at 100
  * rows and no status filter. Example: 70 first-name matches return those 70 alone. 20 first-name
  * and 80 last-name matches return the 20 first-name matches. 10 and 30 return their union.
  */
 public List<Account> getAccountFromPartialName(final String partial, int limit){
     LOG.info("starting partial name search from\t"+partial);
     List<Account> matches = new HibernateTransactionWrapper(){
             @SuppressWarnings("unchecked")
             @Override
             public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                 List<AccountDbObject> firstnamematches = session.createCriteria(AccountDbObject.class)
                     .add(Restrictions.ilike("encryptedFirstName", partial+"%"))
                     .setMaxResults(100)
                     .list();
                 
                 LOG.info("# of first name matches\t"+firstnamematches.size());
                 if(firstnamematches.size() > 64) return AccountDao.this.facade.mapAsList(firstnamematches,Account.class);

                 List<AccountDbObject> lastnamematches = session.createCriteria(AccountDbObject.class)
                     .add(Restrictions.ilike("encryptedLastName", partial+"%"))
                     .setMaxResults(100)
                     .list();
                 LOG.info("# of last name matches\t"+lastnamematches.size());

                 if(lastnamematches.size() > 64 && firstnamematches.size() > 16) {
                     return AccountDao.this.facade.mapAsList(firstnamematches, Account.class);
                 }//if
                 
                 // The union goes through a HashSet, so a row found by both queries appears once,
                 // and the result order is not preserved.
                 Set<AccountDbObject> toreturn = new HashSet<AccountDbObject>();
                 toreturn.addAll(firstnamematches);
                 toreturn.addAll(lastnamematches);
                 LOG.info("# of results in toreturn\t"+toreturn.size());
                 List<Account> accounts = AccountDao.this.facade.mapAsList(toreturn, Account.class);
                 LOG.info("# of accounts="+accounts.size());
                 return accounts;
             }//customcode                  
         }.execute(List.class);
     LOG.info("# of matches="+matches.size());
     return (List<Account>)matches;
 }//getAccountFromName

 /**
  * Accounts whose encrypted primary phone number starts with partial, ignoring case and capped at
  * limit rows. The inner join excludes accounts without a primary phone.
  */
 @SuppressWarnings("unchecked")
private List<Account> getAccountFromPartialPhone(final String partial, int limit) {
    LOG.info("starting partial name search from\t"+partial);
    List<Account> matches = new HibernateTransactionWrapper(){
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                List<AccountDbObject> toreturn = session.createCriteria(AccountDbObject.class,"a")
                    .createAlias("a.primaryPhoneNumber","pn", JoinType.INNER_JOIN)
                    .add(Restrictions.ilike("pn.encryptedPhoneNumber", partial+"%"))
                    .setMaxResults(limit)
                    .list();
                
                LOG.info("# of results in toreturn\t"+toreturn.size());
                List<Account> accounts = AccountDao.this.facade.mapAsList(toreturn, Account.class);
                return accounts;
            }//customcode                  
        }.execute(List.class);
    return (List<Account>)matches;
 }//getAccountFromPartialPhone

/**
 * Union of separate partial-name searches for the two names, each treating its name as either a
 * first or a last name. Duplicates are dropped as far as Account's equals and hashCode recognise
 * them, and order is not kept.
 */
public List<Account> getAccountFromPartialNames(String fname, String lname){
	List<Account> firstnamematches = getAccountFromPartialName(fname, 64);
	List<Account> lastnamematches = getAccountFromPartialName(lname, 64);
	Set<Account> toreturn = new HashSet<Account>();
	toreturn.addAll(firstnamematches);
	toreturn.addAll(lastnamematches);
	List<Account> out = new ArrayList<Account>(toreturn.size());
	for(Account a : toreturn){
		out.add(a);
	}
	return out;
}

/**
 * Returns the public view with the given id, raising EntityDoesNotExistException when no row
 * exists.
 */
public AccountPublicView getAccountPublicView(final String id){
	AccountPublicView apv = new HibernateTransactionWrapper(){
		@Override
		public Object customCode(Session session) throws UnauthorizedException,EntityDoesNotExistException {
			AccountPublicViewDbObject apvdbo = (AccountPublicViewDbObject)session.get(AccountPublicViewDbObject.class, id);
			if(apvdbo == null){
				throw new EntityDoesNotExistException(String.format("couldnt find entity with id:%s", id));
			}
			AccountPublicView apv = apvdbo.toAPV();
			return apv;
		}//customCode
	}.execute(AccountPublicView.class);
	return apv;
}//getAccountPublicView

}//AccountDao
