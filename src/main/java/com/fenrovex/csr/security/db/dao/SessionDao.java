package com.fenrovex.csr.security.db.dao;

import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Session;
import com.fenrovex.session.service.impl.SessionUtils;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.utils.DateTimeUtil;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import javax.annotation.Nullable;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.criterion.Restrictions;

public class SessionDao {

	private MapperFacade facade = DomainDbObjectMapper.INSTANCE;
	private SessionUtils sessionUtils;

	@Inject
	public SessionDao(SessionUtils sessionUtils) {
		this.sessionUtils = sessionUtils;
	}

	/**
	 * Requires a device with an encrypted UUID and an account with an id; each check throws before
	 * any transaction opens.
	 */
	public String createSession(final Session session) {

		Preconditions.checkNotNull(session);
		Preconditions.checkNotNull(session.getDevice());
		Preconditions
				.checkArgument(
						!Strings.isNullOrEmpty(session.getDevice().getEncryptedDeviceUuid()),
						"Device must have an encrypted UUID");
		Preconditions.checkNotNull(session.getAccount(), "must have an account");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(session.getAccount().getId()),
				"must have an account id");
		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(org.hibernate.Session hibernateSession)
					throws UnauthorizedException, EntityDoesNotExistException {
				SessionDbObject dbSessionObj = new SessionDbObject();
				facade.map(session, dbSessionObj);
				dbSessionObj.setCreateProperties();
				// The device is looked up per account, so the same encrypted UUID under two
				// accounts gives two separate device rows. A device already stored for this
				// account is reused, not inserted again.
				if (dbSessionObj.getDevice() != null) {
					// check if we have ever seen this device for this account before
					DeviceDbObject knownDevice = (DeviceDbObject) hibernateSession
							.createCriteria(DeviceDbObject.class)
							.createAlias("account", "a")
							.add(Restrictions.eq("encryptedDeviceUuid", dbSessionObj.getDevice()
									.getEncryptedDeviceUuid()))
							.add(Restrictions.eq("a.id", session.getAccount().getId()))
							.uniqueResult();
					if (knownDevice != null) {
						dbSessionObj.setDevice(knownDevice);
					} else {
						// A new device takes the account from the mapped session. Its last-login
						// time is set only here, on first sight, and never when a known device is
						// reused.
						dbSessionObj.getDevice().setAccount(dbSessionObj.getAccount());
						dbSessionObj.getDevice().setCreateProperties();
						dbSessionObj.getDevice().setLastLoginTimestamp(
								DateTimeUtil.nowUtc().getMillis());
					}
					// saveOrUpdate covers both branches: it updates the reused device or inserts
					// the new one. It runs before the session is saved, so the session row can
					// refer to a persisted device.
					hibernateSession.saveOrUpdate(dbSessionObj.getDevice());
				}
				// save returns the generated identifier, which the cast assumes is a String; it is
				// also the value createSession returns.
				return (String) hibernateSession.save(dbSessionObj);
			}
		}.execute(String.class);
	}

	public void updateSession(final String encryptedUsername, final Session newSession) {
		Preconditions.checkArgument(newSession != null, "Session must be populated to update.");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(encryptedUsername),
				"You must have the username to do this.");
		new HibernateTransactionWrapper() {

			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				// The lookup joins through login by encrypted username. A missing match is
				// reported as not found.
				SessionDbObject sessionDbObj = (SessionDbObject) session
						.createCriteria(SessionDbObject.class)
						.createAlias("login", "l")
						.add(Restrictions.eq("l.encryptedUsername", encryptedUsername))
						.uniqueResult();
				if (sessionDbObj == null) {
					throw new EntityDoesNotExistException("Could not find the session");
				}
				SessionDbObject request = newSession.toDbObject();
				buildUpdateObject(request, sessionDbObj);
				session.update(sessionDbObj);
				return null;
			}

		}.execute(Void.class);

	}

	/**
	 * Copies changes from the request onto the loaded entity; orig is what gets persisted. The
	 * account is only ever filled in when missing and never replaced or cleared here.
	 */
	private void buildUpdateObject(SessionDbObject request, SessionDbObject orig) {

		// A request without a task-switch value leaves the stored one as it is.
		if (request.getTaskSwitchSession() != null && !request.getTaskSwitchSession().equals(orig.getTaskSwitchSession())) {
			orig.setTaskSwitchSession(request.getTaskSwitchSession());
		}
		if (request.getAccount() != null && orig.getAccount() == null) {
			orig.setAccount(request.getAccount());
		}
		// When the stored session has no device, the request's device, if any, is attached as new
		// and gets create properties.
		if (orig.getDevice() == null && request.getDevice() != null) {
			request.getDevice().setCreateProperties();
			orig.setDevice(request.getDevice());
		} else if (request.getDevice() == null) {
			orig.setDevice(null);
		} else if (request.getDevice().getId() != null
				&& !request.getDevice().getId().equals(orig.getDevice().getId())) {
			orig.setDevice(request.getDevice());
		}

		// These four fields are always overwritten, so a null in the request clears the stored
		// value.
		orig.setCsrfToken(request.getCsrfToken());
		orig.setCurrentSessionId(request.getCurrentSessionId());
		orig.setEncryptedSessionSecret(request.getEncryptedSessionSecret());
		orig.setSessionStartedTimestamp(request.getSessionStartedTimestamp());
		orig.setUpdateProperties();
	}

	public void updateSession(@Nullable final Account account, final Session newSession) {

		Preconditions.checkArgument(newSession != null, "Session must be populated to update.");
		if (account != null) {
			Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()),
					"Account ID must be present to update.");
		}

		new HibernateTransactionWrapper() {

			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				// Lookup order: session id alone when there is no usable account id; otherwise the
				// account, narrowed by session id when one is given. Each branch ends with an
				// exception or with a non-null entity.
				SessionDbObject sessionDbObject;
				// do a lookup based on criteria passed in.
				if (account == null || Strings.isNullOrEmpty(account.getId())) {
					// if neither account nor newSession has an id, then bad call
					if (Strings.isNullOrEmpty(newSession.getId())) {
						throw new RuntimeException("invalid call.");
					}

					// no account given: return whatever matches the session id.
					sessionDbObject = (SessionDbObject) session
							.createCriteria(SessionDbObject.class)
							.add(Restrictions.eq("id", newSession.getId())).uniqueResult();
					if (sessionDbObject == null) {
						throw new EntityDoesNotExistException("Could not find the session");
					}
				} else {
					// from here on account is not null. We might have a session
					// id or not.
					if (Strings.isNullOrEmpty(newSession.getId())) {
						// Without a session id, uniqueResult requires at most one session per
						// account, or Hibernate throws.
						sessionDbObject = (SessionDbObject) session
								.createCriteria(SessionDbObject.class).createAlias("account", "a")
								.add(Restrictions.eq("a.id", account.getId())).uniqueResult();
						// no session for this account: deny access.
						if (sessionDbObject == null) {
							// No session for the account is reported as unauthorized, not as
							// missing.
							throw new UnauthorizedException("This resource is not accessible");
						}
					} else {
						sessionDbObject = (SessionDbObject) session
								.createCriteria(SessionDbObject.class).createAlias("account", "a")
								.add(Restrictions.eq("a.id", account.getId()))
								.add(Restrictions.eq("id", newSession.getId())).uniqueResult();
						if (sessionDbObject == null) {
							throw new EntityDoesNotExistException(
									"Session with this ID and account ID does not exist");
						}
					}
				}

				// Set session fields if necessary.
				SessionDbObject request = newSession.toDbObject();
				buildUpdateObject(request, sessionDbObject);
				session.update(sessionDbObject);

				return null;
			}

		}.execute(Void.class);

	}

	public Optional<Session> readSessionFromSessionClientIdentifier(final String currentSessionId)
			throws UnauthorizedException {
		Preconditions.checkNotNull(currentSessionId,
				"The currentSessionId cannot be null to retrieve the session");
		// Returns absent when no session holds this client-side id, so callers can tell an unknown
		// id from a lookup failure.
		Optional<Session> sessionReturnObj = Optional.fromNullable(new HibernateTransactionWrapper() {
			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				SessionDbObject sessionDbObject = (SessionDbObject) session
						.createCriteria(SessionDbObject.class)
						.add(Restrictions.eq("currentSessionId", currentSessionId)).uniqueResult();
				if (sessionDbObject != null) {
					return facade.map(sessionDbObject, Session.class);
				}
				return null;
			}
		}.execute(Session.class));
		return sessionReturnObj;

	}

	public Session readSessionFromDeviceIdentifier(final String encryptedPrimaryPhoneNumber,
			final String encryptedHashDeviceUuid) {
		Preconditions.checkNotNull(encryptedHashDeviceUuid,
				"The device identifier cannot be null to retrieve the session");
		Preconditions.checkNotNull(encryptedPrimaryPhoneNumber,
				"The phone number associated with the session cannot be null.");
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				// session matching both the device and the account's primary phone number
				SessionDbObject obj = (SessionDbObject) session
						.createCriteria(SessionDbObject.class).createAlias("device", "d")
						.createAlias("account", "a").createAlias("a.primaryPhoneNumber", "ph")
						.add(Restrictions.eq("d.encryptedDeviceUuid", encryptedHashDeviceUuid))
						.add(Restrictions.eq("ph.encryptedPhoneNumber", encryptedPrimaryPhoneNumber))
						.uniqueResult();
				if (obj == null) {
					throw new EntityDoesNotExistException("Could not retrieve the session");
				}

				// This path converts through Session.fromDbObject, while the other reads use the
				// Orika facade.
				return Session.fromDbObject(obj);
			}
		}.execute(Session.class);
	}

	public Session accountLogout(final String accountId) throws EntityDoesNotExistException {
		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				// Returns the single session whose account_id matches
				SessionDbObject currentSession = (SessionDbObject) session.createQuery(
						"FROM SessionDbObject WHERE account_id = :account_id")
						.setParameter("account_id", accountId).uniqueResult();

				// The transaction is committed before throwing, so the exception leaves the read
				// transaction closed rather than open.
				if (currentSession == null) {
					session.getTransaction().commit();
					throw new EntityDoesNotExistException("Session for the account does not exist.");
				}
				// Sets fields to null, and updated timestamp to current time
				currentSession.setCsrfToken(null);
				currentSession.setCurrentSessionId(null);
				currentSession.setDevice(null);
				currentSession.setEncryptedSessionSecret(null);
				currentSession.setSessionStartedTimestamp(null);
				currentSession.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());

				// updates the table with the current Session Object
				session.update(currentSession);

				Session returnSession = facade.map(currentSession, Session.class);
				return returnSession;
			}
		}.execute(Session.class);
	}

	/**
	 * @param account
	 *            - account object to grab the account id from
	 * @return - the session linked to the account
	 * @throws EntityDoesNotExistException
	 *             - throws this if the session doesn't exist
	 */
	public Session getSession(Account account) throws EntityDoesNotExistException {

		// Grabs accountId from the account we pass in
		final String accountId = account.getId();

		// returns the session that matches the account
		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				// looks up the session linked to the account
				SessionDbObject currentSession = (SessionDbObject) session.createQuery(
						"FROM SessionDbObject WHERE account_id = :account_id")
						.setParameter("account_id", accountId).uniqueResult();
				// throws an exception if the session doesnt exist
				if (currentSession == null) {
					// Commits before throwing, the same as accountLogout, so the read-only
					// transaction is closed on the missing-session path.
					session.getTransaction().commit();
					throw new EntityDoesNotExistException("Session for the account does not exist.");
				}

				// return our current session
				Session returnSession = facade.map(currentSession, Session.class);
				return returnSession;
			}
		}.execute(Session.class);
	}

	/**
	 * Grabs the current session with the session id and clears its login
	 * state
	 * 
	 * @param currentSessionId
	 *            - This is the current session id of the client
	 * @return The session after you're logged out
	 * @throws EntityDoesNotExistException
	 *             - throws this if the session doesn't exist
	 * @throws UnauthorizedException
	 *             - throws this is you are not authorized
	 */
	public Session sessionLogout(String currentSessionId) throws EntityDoesNotExistException,
			UnauthorizedException {
		// Grabs the current session with the session id
		Optional<Session> sessionResult = readSessionFromSessionClientIdentifier(currentSessionId);

		// Creates a reference to the current session object
		if (sessionResult != null && sessionResult.isPresent() && sessionResult.orNull() != null) {
			// The session is mapped back into a detached db object, so update writes it by id.
			// Fields the mapping does not carry are written from whatever the mapping produced.
			final SessionDbObject currentSession = facade.map(sessionResult.get(),
					SessionDbObject.class);

			// Resets the current session object variables to logout everything
			return new HibernateTransactionWrapper() {

				@Override
				public Object customCode(org.hibernate.Session session)
						throws UnauthorizedException, EntityDoesNotExistException {
					currentSession.setCsrfToken(null);
					currentSession.setCurrentSessionId(null);
					currentSession.setDevice(null);
					currentSession.setEncryptedSessionSecret(null);
					currentSession.setSessionStartedTimestamp(null);
					currentSession.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
					session.update(currentSession);

					Session returnSession = facade.map(currentSession, Session.class);
					return returnSession;
				}
			}.execute(Session.class);
		} else {
			// A missing session is reported as EntityDoesNotExistException, even though the lookup
			// here is by client session id.
			throw new EntityDoesNotExistException("Session for the account does not exist.");
		}

	}
}
