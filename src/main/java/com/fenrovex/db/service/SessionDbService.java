/*
 * Declares persistence operations for sessions: creating one and returning its identifier, reading
 * by session identifier or by encrypted phone number and device id, updating by account or by
 * public user identifier, and logging out by account id or by client session id.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Session;
import com.google.common.base.Optional;

public interface SessionDbService {
    void updateSession(final Account account, final Session session);

    void updateSession(final String publicUserIdentifier, final Session session);

    String createSession(final Session session);

    Optional<Session> readSession(final String sessionIdentifier) throws UnauthorizedException;
    
    Session readSessionFromDevice(final String encryptedPhoneNumber, final String deviceId);

    Session accountLogout(final String accountId) throws EntityDoesNotExistException;
    
    Session sessionLogout(final String clientSessionId) throws EntityDoesNotExistException, UnauthorizedException;
    
}
