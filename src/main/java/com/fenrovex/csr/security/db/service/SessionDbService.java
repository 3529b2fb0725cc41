/*
 * Declares session persistence. Sessions can be created and updated, read by client identifier, by
 * device or for an account, and logged out by account id or by session client identifier. Only
 * readSession wraps its result in Optional.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Session;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.google.common.base.Optional;

public interface SessionDbService {
    void updateSession(Account account, Session session);

    /**
     * The String parameter is named account here but encryptedPhoneNumber in the local client.
     */
    void updateSession(String account, Session session);

    String createSession(Session session);

    Optional<Session> readSession(String sessionClientIdentifier) throws UnauthorizedException;

    Session readSessionFromDevice(String encryptedPhoneNumber, String encryptedHashedDeviceIdentifier);

    Session accountLogout(String id) throws EntityDoesNotExistException;

    Session sessionLogout(String sessionClientIdentifier) throws EntityDoesNotExistException, UnauthorizedException;

    Session getSession(Account account) throws EntityDoesNotExistException;
}
