package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.CredentialsDbObject;
import com.fenrovex.db.domain.GoogleOAuthInfoDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.google.common.base.Strings;

import javax.persistence.EntityNotFoundException;

import jersey.repackaged.com.google.common.base.Preconditions;

import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class CredentialsDao {

	/**
	 * Provides the ability to create credentials for an account when providing a
	 * Credentials Object that has a null account field or the ID of the account is
	 * equal to the ID of the account passed as a start parameter. In the case that
	 * the account is null, it will fill in the account using the account value. In
	 * the case that the account is not null, the ID of the passed in account and the
	 * ID of the account referenced within the credential's object must be the same.
	 * 
	 * @param account
	 * @param credentials
	 * @return the saved credentials
	 */
	public Credentials createCredentials(final Account account, final Credentials credentials) {
		// Jersey's repackaged Guava Preconditions: checkArgument throws IllegalArgumentException,
		// checkState throws IllegalStateException.
		Preconditions.checkArgument(credentials != null, "Credentials must be present.");
		Preconditions.checkArgument(account != null, "Account must not be null");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));

		// The passed-in credentials object is mutated when its account is missing, so the caller
		// sees the filled-in account afterwards.
		if (credentials.getAccount() == null) {
			credentials.setAccount(account);
		} else {
			Preconditions.checkState(!Strings.isNullOrEmpty(credentials.getAccount().getId()));
			// A credentials object pointing at a different account is rejected before any database
			// work.
			Preconditions.checkState(account.getId().equals(credentials.getAccount().getId()));
		}
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				CredentialsDbObject credentialsDbObj = credentials.toDbObject();
				credentialsDbObj.setCreateProperties();
				// Nested OAuth info gets its own create properties so it is stored with the same
				// bookkeeping as the parent.
				if (credentialsDbObj.getGoogleOAuthInfo() != null) {
					GoogleOAuthInfoDbObject googleAuth = credentialsDbObj.getGoogleOAuthInfo();
					googleAuth.setCreateProperties();
					credentialsDbObj.setGoogleOAuthInfo(googleAuth);
				}
				session.save(credentialsDbObj);
				return Credentials.fromDbObject(credentialsDbObj);
			}
		}.execute(Credentials.class);
	}

	/**
	 * Applies changes to a credentials object with the invariant that the account
	 * of the credentials argument represents the account from the account argument.
	 * After merging the request with the stored credentials, the updated
	 * credentials object is returned.
	 * 
	 * @param account
	 * @param credentials
	 * @return the updated credentials
	 */
	public Credentials updateCredentials(final Account account, final Credentials credentials) {
		Preconditions.checkArgument(credentials != null, "Credentials must be present.");
		Preconditions.checkArgument(account != null, "Account must not be null");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()));

		if (credentials.getAccount() == null) {
			credentials.setAccount(account);
		} else {
			Preconditions.checkState(!Strings.isNullOrEmpty(credentials.getAccount().getId()));
			Preconditions.checkState(account.getId().equals(credentials.getAccount().getId()));
		}
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// One credentials row per account is assumed; uniqueResult throws if the account
				// has several.
				CredentialsDbObject currentState = (CredentialsDbObject) session
						.createCriteria(CredentialsDbObject.class).createAlias("account", "a")
						.add(Restrictions.eq("a.id", credentials.getAccount().getId())).uniqueResult();

				// This is the JPA EntityNotFoundException, not the DAO's own
				// EntityDoesNotExistException used by the read methods.
				if (currentState == null)
					throw new EntityNotFoundException("Could not find the credentials.");
				// Reattaches the account as a proxy when the stored row comes back without one.
				if (currentState.getAccount() == null) {
					AccountDbObject a = (AccountDbObject) session.load(AccountDbObject.class,
							credentials.getAccount().getId());
					currentState.setAccount(a);
				}

				boolean changed = false;

				CredentialsDbObject requestChanges = credentials.toDbObject();
				// Null fields in the request mean "keep the current value"; only a differing
				// non-null value is applied.
				if (requestChanges.getEncryptedHashedPassword() != null && !requestChanges
						.getEncryptedHashedPassword().equals(currentState.getEncryptedHashedPassword())) {
					changed = true;
					currentState.setEncryptedHashedPassword(requestChanges.getEncryptedHashedPassword());
				}

				if (requestChanges.getEncryptedSalt() != null
						&& !requestChanges.getEncryptedSalt().equals(currentState.getEncryptedSalt())) {
					changed = true;
					currentState.setEncryptedSalt(requestChanges.getEncryptedSalt());
				}

				// A different OTP request ID replaces the stored request; the same ID merges field
				// changes into it.
				if (requestChanges.getResetPasswordOtpRequest() != null) {
					if (currentState.getResetPasswordOtpRequest() == null) {
						currentState.setResetPasswordOtpRequest(requestChanges.getResetPasswordOtpRequest());
						session.saveOrUpdate(currentState.getResetPasswordOtpRequest());
						changed = true;
					} else {
						if (!currentState.getResetPasswordOtpRequest().getId()
								.equals(requestChanges.getResetPasswordOtpRequest().getId())) {
							currentState.setResetPasswordOtpRequest(requestChanges.getResetPasswordOtpRequest());
							session.saveOrUpdate(currentState.getResetPasswordOtpRequest());
							changed = true;
						} else {
							// The IDs are the same, make sure we merge the changes
							currentState.getResetPasswordOtpRequest()
									.mergeWith(requestChanges.getResetPasswordOtpRequest());
							session.merge(currentState.getResetPasswordOtpRequest());
						}
					}

				}

				// The third-party user ID is only filled in when none is stored; an existing one
				// is never overwritten.
				if (!Strings.isNullOrEmpty(requestChanges.getEncryptedThirdPartyUserId())
						&& Strings.isNullOrEmpty(currentState.getEncryptedThirdPartyUserId())) {
					changed = true;
					currentState.setEncryptedThirdPartyUserId(requestChanges.getEncryptedThirdPartyUserId());
				}
				if (requestChanges.getEncryptedThirdPartyAccessToken() != null && !requestChanges
						.getEncryptedThirdPartyAccessToken().equals(currentState.getEncryptedThirdPartyAccessToken())) {
					currentState.setEncryptedThirdPartyAccessToken(requestChanges.getEncryptedThirdPartyAccessToken());
					changed = true;
				}
				// New OAuth info is saved and attached without setting changed; an existing one is
				// updated field by field.
				if (requestChanges.getGoogleOAuthInfo() != null) {
					if (currentState.getGoogleOAuthInfo() == null) {
						session.saveOrUpdate(requestChanges.getGoogleOAuthInfo());
						currentState.setGoogleOAuthInfo(requestChanges.getGoogleOAuthInfo());
					} else {
						// updateOAuth returns false when only the OAuth token changes, so that
						// change is saved only by session flush on the managed entity.
						if (updateOAuth(requestChanges.getGoogleOAuthInfo(), currentState.getGoogleOAuthInfo())) {
							session.saveOrUpdate(currentState.getGoogleOAuthInfo());
						}
					}
				}

				if (changed) {
					currentState.setUpdateProperties();
					session.update(currentState);
				}
				return Credentials.fromDbObject(currentState);
			}
		}.execute(Credentials.class);
	}

	/**
	 * Updates a given GoogleOAuth object with the requested changes. The email and
	 * ID token are only filled in when they are missing from the current state; the
	 * OAuth token is replaced whenever a different one is requested.
	 * 
	 * @param requestedChanges
	 * @param currentState
	 * @return true if the email or ID token was changed.
	 */
	private boolean updateOAuth(GoogleOAuthInfoDbObject requestedChanges, GoogleOAuthInfoDbObject currentState) {

		boolean changed = false;
		if (!Strings.isNullOrEmpty(requestedChanges.getEncryptedEmail())
				&& Strings.isNullOrEmpty(currentState.getEncryptedEmail())) {
			currentState.setEncryptedEmail(requestedChanges.getEncryptedEmail());
			changed = true;
		}
		if (!Strings.isNullOrEmpty(requestedChanges.getEncryptedIdToken())
				&& Strings.isNullOrEmpty(currentState.getEncryptedIdToken())) {
			currentState.setEncryptedIdToken(requestedChanges.getEncryptedIdToken());
			changed = true;
		}
		// The OAuth token is replaced on any different non-empty value, but this does not count
		// toward the returned flag.
		if (!Strings.isNullOrEmpty(requestedChanges.getEncryptedOAuthToken())
				&& !requestedChanges.getEncryptedOAuthToken().equals(currentState.getEncryptedOAuthToken())) {
			currentState.setEncryptedOAuthToken(requestedChanges.getEncryptedOAuthToken());
		}
		return changed;
	}

	/**
	 * Returns the credentials belonging to the account with the ID of the given
	 * account.
	 * 
	 * @param account
	 * @return the credentials of the account
	 */
	public Credentials readCredentialsFromAccount(final Account account) {
		Preconditions.checkArgument(account != null, "Account cannot be null");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account ID cannot be null");
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				CredentialsDbObject creds = (CredentialsDbObject) session.createCriteria(CredentialsDbObject.class)
						.createAlias("account", "a").add(Restrictions.eq("a.id", account.getId())).uniqueResult();
				// A missing row throws here, while the lookup methods below return null.
				if (creds == null)
					throw new EntityDoesNotExistException("Could not find the requested credentials.");
				AccountDbObject accountDb = (AccountDbObject) session.load(AccountDbObject.class, account.getId());
				creds.setAccount(accountDb);
				return Credentials.fromDbObject(creds);
			}

		}.execute(Credentials.class);
	}

	/**
	 * Queries the Database for the credentials with the requested thirdPartyId
	 * whose account is not deleted.
	 * 
	 * @param thirdPartyId
	 * @return the matching credentials, or null if none exist
	 */
	public Credentials readCredentialsFromThirdPartyId(final String thirdPartyId) {

		Preconditions.checkArgument(!Strings.isNullOrEmpty(thirdPartyId), "Third party ID must be present.");
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {

				// The account alias filters out deleted accounts; the account itself is loaded by
				// the separate query below.
				CredentialsDbObject result = (CredentialsDbObject) session.createCriteria(CredentialsDbObject.class)
						.createAlias("account", "a").setFetchMode("account", FetchMode.SELECT)
						.add(Restrictions.eq("encryptedThirdPartyUserId", thirdPartyId))
						.add(Restrictions.ne("a.status", AccountDbObject.Status.DELETED)).uniqueResult();

				if (result == null)
					return result;

				Query hqlQuery = session.createQuery(
						"SELECT account FROM " + CredentialsDbObject.class.getSimpleName() + " WHERE encrypted_third_party_user_id= ? AND account.status <> ?");
				hqlQuery.setString(0, thirdPartyId);
				hqlQuery.setParameter(1, AccountDbObject.Status.DELETED);

				AccountDbObject account = (AccountDbObject) hqlQuery.uniqueResult();
				result.setAccount(account);
				return Credentials.fromDbObject(result);
			}
		}.execute(Credentials.class);
	}

	/**
	 * Queries the Database for the credentials of the non-deleted account whose
	 * primary phone number matches the given encrypted phone number.
	 * 
	 * @param encryptedPhoneNumber
	 * @return the matching credentials, or null if no such account exists
	 */
	public Credentials readCredentialsFromPrimaryPhoneNumber(final String encryptedPhoneNumber) {
		// Only null is rejected; an empty string is still queried.
		Preconditions.checkArgument(encryptedPhoneNumber != null);
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				AccountDbObject accountObj = (AccountDbObject) session.createCriteria(AccountDbObject.class)
						.createAlias("primaryPhoneNumber", "ph")
						.add(Restrictions.eq("ph.encryptedPhoneNumber", encryptedPhoneNumber))
						.add(Restrictions.ne("status", AccountDbObject.Status.DELETED)).uniqueResult();

				if (accountObj == null)
					return null;

				// A matching account without credentials is an error, unlike a missing account,
				// which returns null.
				CredentialsDbObject result = (CredentialsDbObject) session.createCriteria(CredentialsDbObject.class)
						.createAlias("account", "a").add(Restrictions.eq("a.id", accountObj.getId())).uniqueResult();

				if (result == null) {
					throw new EntityDoesNotExistException("Could not find the Credentials");
				}
				result.setAccount(accountObj);
				return Credentials.fromDbObject(result);
			}
		}.execute(Credentials.class);
	}

	/**
	 * No argument check; a null email is passed straight into the restriction.
	 */
	public Credentials readCredentialsFromGoogleEncryptedEmail(final String encryptedEmail) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				CredentialsDbObject result = (CredentialsDbObject) session.createCriteria(CredentialsDbObject.class)
						.createAlias("googleOAuthInfo", "g").createAlias("account", "a").add(Restrictions.eq("g.encryptedEmail", encryptedEmail))
						.add(Restrictions.ne("a.status", AccountDbObject.Status.DELETED)).uniqueResult();

				if (result == null)
					return null;

				Query hqlQuery = session.createQuery(
						"SELECT account FROM " + CredentialsDbObject.class.getSimpleName() + " WHERE google_oauth_info_id= ?");
				// The account is fetched through the OAuth info ID of the credentials already
				// found.
				hqlQuery.setString(0, result.getGoogleOAuthInfo().getId());

				AccountDbObject account = (AccountDbObject) hqlQuery.uniqueResult();
				result.setAccount(account);
				return Credentials.fromDbObject(result);
			}

		}.execute(Credentials.class);
	}

}
