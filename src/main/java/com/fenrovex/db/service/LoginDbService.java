/*
 * Declares login storage: creating, saving with or without a session id, deleting, reading by
 * account, by login or by encrypted username, and reading an encrypted salt.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Login;
import com.google.common.base.Optional;

public interface LoginDbService {

    Login createLogin(Login login);

    void saveLogin(Login login);

    /**
     * The two-argument form also takes a session id string alongside the login.
     */
    void saveLogin(String sessionId, Login login);

    void deleteLogin(Account account, Login login);

    Login readLogin(Account account) throws EntityDoesNotExistException;

    Login readLogin(Login login) throws EntityDoesNotExistException;

    /**
     * This lookup returns a Guava Optional, unlike the other two readLogin forms, which return a
     * Login and declare EntityDoesNotExistException.
     */
    Optional<Login> readLogin(String encryptedUsername);

    String readEncryptedLoginSalt(String encryptedUsername);
}
