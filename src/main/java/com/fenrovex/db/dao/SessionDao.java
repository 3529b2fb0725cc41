/*
 * Stores and looks up login sessions through Hibernate. Each operation runs its query and changes
 * inside its own HibernateTransactionWrapper, and execute returns what customCode returns. Domain
 * Session objects become SessionDbObject rows through the shared Orika facade or toDbObject, and
 * come back through the facade or Session.fromDbObject. The two updateSession overloads find the
 * stored row by different keys, then share buildUpdateObject to copy the request onto that loaded
 * row. Logout keeps the session row but clears its identifiers, secret, token, device and start
 * time. sessionLogout first reads and validates the session, then clears it in a second
 * transaction.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Session;
import com.fenrovex.session.service.impl.SessionUtils;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import javax.annotation.Nullable;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.criterion.Restrictions;

public class SessionDao {
    
    /**
     * Shared mapper that converts between Session and SessionDbObject in both directions.
     */
    private MapperFacade facade = DomainDbObjectMapper.INSTANCE;
    
    /**
     * Validates sessions read by client identifier; it is injected through the constructor.
     */
    private SessionUtils sessionUtils;
    
    @Inject
    public SessionDao(SessionUtils sessionUtils) {
        this.sessionUtils = sessionUtils;
    }
    
    /**
     * Persists a new session and returns the identifier Hibernate assigns, cast to String. The
     * session must carry a device with a non-empty encrypted UUID and an account with a non-empty
     * id, or Preconditions throws before any transaction starts.
     */
    public String createSession(final  Session session) {
        Preconditions.checkNotNull(session);
        Preconditions.checkNotNull(session.getDevice());
        Preconditions.checkArgument(!Strings.isNullOrEmpty(session.getDevice().getEncryptedDeviceUuid()), "Device must have an encrypted UUID");
        Preconditions.checkNotNull(session.getAccount(), "must have an account");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(session.getAccount().getId()), "must have an account id");
        return new HibernateTransactionWrapper()
        {

            @Override
            public Object customCode(org.hibernate.Session hibernateSession) throws UnauthorizedException, EntityDoesNotExistException {
                SessionDbObject dbSessionObj = new SessionDbObject();
                // Preconditions enforce that the account is populated
                facade.map(session, dbSessionObj);
                // This runs on the mapped row before the device is resolved, so the new session
                // gets its own creation properties whether or not an existing device is reused.
                dbSessionObj.setCreateProperties();
                // check to see if the device already exists for this user
                if (dbSessionObj.getDevice() != null) {
                    // Looks for a device already stored for this account with the same encrypted
                    // UUID. uniqueResult returns null when there is none and throws if more than
                    // one matches.
                    DeviceDbObject knownDevice = (DeviceDbObject) hibernateSession 
                            .createCriteria(DeviceDbObject.class)
                            .createAlias("account", "a")
                            .add(Restrictions.eq("encryptedDeviceUuid", dbSessionObj.getDevice().getEncryptedDeviceUuid( )))
                            .add(Restrictions.eq("a.id", session.getAccount().getId()))
                            .uniqueResult();
                    // if the device already exists related to the user, pull it in and re-use it
                    if (knownDevice != null) {
                        // Reusing the stored device keeps one device row per account and UUID,
                        // instead of inserting a new one on every login.
                        dbSessionObj.setDevice(knownDevice);
                    } else {
                        // A new device is tied to the session's account and stamped with the
                        // current UTC time in milliseconds as its last login.
                        dbSessionObj.getDevice().setAccount(dbSessionObj.getAccount());
                        dbSessionObj.getDevice().setCreateProperties();
                        dbSessionObj.getDevice().setLastLoginTimestamp(DateTimeUtil.nowUtc().getMillis());
                    }
                    // The device is saved before the session, so the session row points to a
                    // persisted device.
                    hibernateSession.saveOrUpdate(dbSessionObj.getDevice());
                }
                return (String)hibernateSession.save(dbSessionObj);
            }

        }.execute(String.class);
    }
    
    
    /**
     * Finds the single session whose login has the given encrypted username and overwrites it with
     * newSession's values through buildUpdateObject. Both arguments are checked before the
     * transaction opens.
     */
    public void updateSession(final String encryptedUsername, final Session newSession) {
        Preconditions.checkArgument(newSession != null, "Session must be populated to update.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(encryptedUsername), "You must have the username to do this.");
        new HibernateTransactionWrapper()
        {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // If no session matches, EntityDoesNotExistException is thrown;
                // more than one match makes uniqueResult throw.
                SessionDbObject sessionDbObj = (SessionDbObject) session.createCriteria(SessionDbObject.class)
                        .createAlias("login", "l")
                        .add(Restrictions.eq("l.encryptedUsername", encryptedUsername))
                        .uniqueResult();
                if (sessionDbObj == null) {
                    throw new EntityDoesNotExistException("Could not find the session");
                }
                // The converted request only supplies values; the loaded row is the object that
                // gets updated.
                SessionDbObject request = newSession.toDbObject();
                buildUpdateObject(request, sessionDbObj);
                session.update(sessionDbObj);
                return null;
            }
            
        }.execute(Void.class);
        
    }
    
    /**
     * MUST ALWAYS BE CALLED FROM INSIDE A TRANSACTION
     */
    private void buildUpdateObject(SessionDbObject request, SessionDbObject orig) {
        // Copies request onto orig in place, so it needs orig to be loaded in the current
        // transaction. The task-switch session changes only when the request has a different
        // non-null one.
        if (request.getTaskSwitchSession() != null && !request.getTaskSwitchSession().equals(orig.getTaskSwitchSession())) {
            orig.setTaskSwitchSession(request.getTaskSwitchSession());
        }
        // An account is filled in only when the stored row has none, so an existing account is
        // never replaced.
        if (request.getAccount() != null && orig.getAccount() == null) {
            orig.setAccount(request.getAccount());
        }
        // device stuff
        if (orig.getDevice() == null && request.getDevice() != null) {
            // With no stored device, the request's device gets creation properties and is
            // attached.
            request.getDevice().setCreateProperties();
            orig.setDevice(request.getDevice());  
        } else if (request.getDevice() == null) {
            // A request without a device detaches the stored one.
            orig.setDevice(null);
        } else if (request.getDevice().getId() != null && !request.getDevice().getId().equals(orig.getDevice().getId())) {
            // This branch is reached only when both rows have a device, since the earlier branches
            // cover a null on either side. The device is swapped only for a non-null, different
            // id: ids 8 and 7 replace it, ids 7 and 7 or a request device without an id leave it.
            orig.setDevice(request.getDevice());
        }
        // update stuff
        orig.setCsrfToken(request.getCsrfToken());
        // Like the CSRF token above, these are copied unconditionally, so a null in the request
        // clears the stored value; for example, a request with no session secret empties the
        // stored secret.
        orig.setCurrentSessionId(request.getCurrentSessionId());
        orig.setEncryptedSessionSecret(request.getEncryptedSessionSecret());
        orig.setSessionStartedTimestamp(request.getSessionStartedTimestamp());
        orig.setUpdateProperties();
    }
    
    
    /**
     * With method call flexibility I can use this method to update a session no matter what account Id I have, or if I have neither
     */
    public void updateSession(@Nullable final Account account, final Session newSession) {
        // Selects the row by account and session id, by account alone, or by session id alone. If
        // there is neither an account nor a session id, it throws a RuntimeException. An account
        // passed with an empty id fails the precondition below.
        Preconditions.checkArgument(newSession != null, "Session must be populated to update.");
        if (account != null) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(account.getId()), "Account ID must be present to update.");
        }
        
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                SessionDbObject sessionDbObject;
                if (account != null && !Strings.isNullOrEmpty(account.getId())) {
                    if (!Strings.isNullOrEmpty(newSession.getId())) {
                        // With both an account and a session id, the row must match both, so
                        // another account's session id is not found.
                        sessionDbObject = (SessionDbObject)session
                                                .createCriteria(SessionDbObject.class)
                                                .createAlias("account", "a")
                                                .add(Restrictions.eq("a.id", account.getId()))
                                                .add(Restrictions.eq("id", newSession.getId()))
                                                .uniqueResult();
                        if (sessionDbObject == null) {
                            throw new EntityDoesNotExistException("Session with this ID and account ID does not exist");
                        }
                    } else {
                        // With an account but no session id, the account's single session is used.
                        // Finding none is reported as UnauthorizedException, which
                        // DotComExceptionMapper answers with 403 rather than 404.
                        sessionDbObject = (SessionDbObject)session
                                .createCriteria(SessionDbObject.class)
                                .createAlias("account", "a")
                                .add(Restrictions.eq("a.id", account.getId()))
                                .uniqueResult();
                        if (sessionDbObject == null) {
                            throw new UnauthorizedException("This resource is not accessible");
                        }
                    }
                } else if (!Strings.isNullOrEmpty(newSession.getId())) {
                    // Without an account, the session id alone selects the row.
                    sessionDbObject = (SessionDbObject)session
                            .createCriteria(SessionDbObject.class)
                            .add(Restrictions.eq("id", newSession.getId()))
                            .uniqueResult();
                    if (sessionDbObject == null) {
                        throw new EntityDoesNotExistException("Could not find the session");
                    }
                } else {
                    throw new RuntimeException("invalid call.");
                }
                SessionDbObject request = newSession.toDbObject();
                buildUpdateObject(request, sessionDbObject);
                session.update(sessionDbObject);
                return null;
            }
            
        }.execute(Void.class);
    }
    
    /**
     * Returns the session whose currentSessionId matches, wrapped in an Optional, after
     * SessionUtils validates it.
     */
    public Optional<Session> readSessionFromSessionClientIdentifier(final String currentSessionId) throws UnauthorizedException {
        Preconditions.checkNotNull(currentSessionId, "The currentSessionId cannot be null to retrieve the session");
        // The wrapper returns null when no row matches, and fromNullable turns that into an absent
        // Optional.
        Optional<Session> sessionReturnObj = Optional.fromNullable(new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                SessionDbObject sessionDbObject = (SessionDbObject)session.createCriteria(SessionDbObject.class)
                    .add(Restrictions.eq("currentSessionId", currentSessionId))
                    .uniqueResult();
                if (sessionDbObject != null) {
                    return facade.map(sessionDbObject, Session.class);
                }
                return null;
            }

        }.execute(Session.class));
        try {
            // An UnauthorizedException from validation is rethrown as a WebApplicationException
            // carrying 401, which DotComExceptionMapper passes through with that status.
            sessionUtils.checkSessionIsValid(sessionReturnObj);
        } catch (UnauthorizedException e) {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        return sessionReturnObj;
    }
    
    /**
     * Finds the session whose device has the given encrypted UUID and whose account's primary
     * phone number has the given encrypted value. Both must match the same row, and no match
     * throws EntityDoesNotExistException.
     */
    public Session readSessionFromDeviceIdentifier(final String encryptedPrimaryPhoneNumber, final String encryptedHashDeviceUuid) {
        Preconditions.checkNotNull(encryptedHashDeviceUuid,
                "The device identifier cannot be null to retrieve the session");
        Preconditions.checkNotNull(encryptedPrimaryPhoneNumber,
                "The phone number associated with the session cannot be null.");
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                SessionDbObject obj = (SessionDbObject) session.createCriteria(SessionDbObject.class)
                        .createAlias("device", "d")
                        .createAlias("account", "a")
                        .createAlias("a.primaryPhoneNumber", "ph")
                        .add(Restrictions.eq("d.encryptedDeviceUuid", encryptedHashDeviceUuid))
                        .add(Restrictions.eq("ph.encryptedPhoneNumber", encryptedPrimaryPhoneNumber))
                        .uniqueResult();
                if (obj == null) {
                    throw new EntityDoesNotExistException("Could not retrieve the session");
                }
                return Session.fromDbObject(obj);
            }

        }.execute(Session.class);
    }
    
    /**
     * empty the session of the given account
     * @throws EntityDoesNotExistException
     */
    public Session accountLogout(final String accountId) throws EntityDoesNotExistException {
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // The HQL filters on the account_id column, so one session per account is
                // expected; uniqueResult throws if several match.
                SessionDbObject currentSession = (SessionDbObject)session.createQuery("FROM SessionDbObject WHERE account_id = :account_id")
                                                                        .setParameter("account_id", accountId)
                                                                        .uniqueResult();
                if (currentSession == null) {
                    session.getTransaction().commit();
                    throw new EntityDoesNotExistException("Session for the account does not exist.");
                }
                // The row and its account are kept. Only the login-specific fields and the device
                // link are cleared, and the update time is set to now in UTC milliseconds.
                currentSession.setCsrfToken(null);
                currentSession.setCurrentSessionId(null);
                currentSession.setDevice(null);
                currentSession.setEncryptedSessionSecret(null);
                currentSession.setSessionStartedTimestamp(null);
                currentSession.setUpdatedTimestamp(DateTimeUtil.nowUtc().getMillis());
                session.update(currentSession);
                // The returned session shows the cleared state.
                Session returnSession = facade.map(currentSession, Session.class);
                return returnSession;
            }
        }.execute(Session.class);
    }
    
    /**
     * use the session identifier to locate and remove the session
     * @throws UnauthorizedException 
     * @throws EntityDoesNotExistException 
     */
    public Session sessionLogout(String currentSessionId) throws EntityDoesNotExistException, UnauthorizedException {
        // Reading first also runs the validity check, so an invalid session fails with the 401
        // WebApplicationException before anything is cleared.
        Optional<Session> sessionResult = readSessionFromSessionClientIdentifier(currentSessionId);
        if (sessionResult == null || !sessionResult.isPresent() || sessionResult.orNull() == null) {
            throw new EntityDoesNotExistException("Session for the account does not exist.");
        }
        // The session is mapped to a new row object outside any Hibernate session. update in the
        // transaction below reattaches it by its id, so it writes to the row read above.
        final SessionDbObject currentSession = facade.map(sessionResult.get(), SessionDbObject.class);
        return new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // Clears the same fields that accountLogout clears.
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
    }
    
}
