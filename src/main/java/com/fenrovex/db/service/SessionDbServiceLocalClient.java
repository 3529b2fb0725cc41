/*
 * Implements SessionDbService by delegating each method to an injected SessionDao, passing
 * arguments through and letting the DAO's checked exceptions propagate.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.SessionDao;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Session;
import com.google.common.base.Optional;
import com.google.inject.Inject;

public class SessionDbServiceLocalClient implements SessionDbService{
    /**
     * Only state; final and supplied once through the Guice-injectable constructor.
     */
    private final SessionDao sessionDao;

    @Inject
    public SessionDbServiceLocalClient(final SessionDao sessionDao) {
        this.sessionDao = sessionDao;
    }

    /**
     * The two updateSession overloads differ only in how the owner is identified, an Account
     * object or a public user identifier string, and each forwards to the matching DAO overload.
     */
    @Override
    public void updateSession(final Account account, final Session session) {
        sessionDao.updateSession(account, session);
    }

    @Override
    public void updateSession(String publicUserIdentifier, Session session) {
        sessionDao.updateSession(publicUserIdentifier, session);
    }

    @Override
    public String createSession(final Session session) {
        return sessionDao.createSession(session);
    }

    /**
     * Returns a Guava Optional, so an absent result is separate from the UnauthorizedException
     * path; the DAO lookup is by session client identifier.
     */
    @Override
    public Optional<Session> readSession(String sessionIdentifier) throws UnauthorizedException {
        return sessionDao.readSessionFromSessionClientIdentifier(sessionIdentifier);
    }

    @Override
    public Session accountLogout(String accountId) throws EntityDoesNotExistException {
        return sessionDao.accountLogout(accountId);
    }

	/**
	 * Returns a Session directly rather than an Optional, so callers receive whatever the DAO
	 * yields when no device matches.
	 */
	@Override
	public Session readSessionFromDevice(String encryptedPhoneNumber,
			String deviceId) {
		return sessionDao.readSessionFromDeviceIdentifier(encryptedPhoneNumber, deviceId);
	}

	@Override
	public Session sessionLogout(String clientSessionId) throws EntityDoesNotExistException, UnauthorizedException {
		return sessionDao.sessionLogout(clientSessionId);
	}
	
	
}
