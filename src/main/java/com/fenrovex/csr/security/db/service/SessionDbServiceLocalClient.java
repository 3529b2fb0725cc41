/*
 * Implements SessionDbService by forwarding each call to a SessionDao that Guice supplies through
 * the constructor and that is held in a final field. Calls map one to one. readSession goes to
 * readSessionFromSessionClientIdentifier, and readSessionFromDevice goes to
 * readSessionFromDeviceIdentifier. Nothing is caught here, so EntityDoesNotExistException and
 * UnauthorizedException reach the caller exactly as the DAO throws them.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.csr.security.db.dao.SessionDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Session;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.google.common.base.Optional;
import com.google.inject.Inject;

public class SessionDbServiceLocalClient implements SessionDbService {

    private final SessionDao sessionDao;

    @Inject
    public SessionDbServiceLocalClient(SessionDao sessionDao) {
        this.sessionDao = sessionDao;
    }

    @Override
    public void updateSession(Account account, Session session) {
        sessionDao.updateSession(account, session);
    }

    /**
     * Java picks the DAO overload at compile time from the declared type of the first argument,
     * here String rather than Account.
     */
    @Override
    public void updateSession(String encryptedPhoneNumber, Session session) {
        sessionDao.updateSession(encryptedPhoneNumber, session);
    }

    @Override
    public String createSession(Session session) {
        return sessionDao.createSession(session);
    }

    @Override
    public Optional<Session> readSession(String sessionClientIdentifier) throws UnauthorizedException {
        return sessionDao.readSessionFromSessionClientIdentifier(sessionClientIdentifier);
    }

    @Override
    public Session accountLogout(String id) throws EntityDoesNotExistException {
        return sessionDao.accountLogout(id);
    }

    @Override
    public Session getSession(Account account) throws EntityDoesNotExistException {
        return sessionDao.getSession(account);
    }

    @Override
    public Session readSessionFromDevice(String encryptedPhoneNumber, String encryptedHashedDeviceIdentifier) {
        return sessionDao.readSessionFromDeviceIdentifier(encryptedPhoneNumber, encryptedHashedDeviceIdentifier);
    }

    @Override
    public Session sessionLogout(String sessionClientIdentifier)
            throws EntityDoesNotExistException, UnauthorizedException {
        return sessionDao.sessionLogout(sessionClientIdentifier);
    }
}
