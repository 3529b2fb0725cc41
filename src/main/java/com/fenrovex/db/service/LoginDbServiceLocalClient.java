package com.fenrovex.db.service;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Login;
import com.google.common.base.Optional;

import jersey.repackaged.com.google.common.base.Preconditions;

/**
 * Every read here returns null or an absent Optional and every save does nothing, so nothing is ever stored or found.
 */
public class LoginDbServiceLocalClient implements LoginDbService {


    @Override
    public Login createLogin(Login login) {
        return null;
    }

    @Override
    public void saveLogin(Login login) {
        // Delegates to the two-argument form with a null dotcomId.
        this.saveLogin(null, login);
    }

    @Override
    public void saveLogin(String dotcomId, Login login) {
    }

    @Override
    public void deleteLogin(Account account, Login login) {
        // Throws IllegalArgumentException when the Login's account id differs from the given
        // account's id, and throws NullPointerException if either account or its id is missing.
        Preconditions.checkArgument(account.getId().equals(login.getAccount().getId()));

    }

    @Override
    public Login readLogin(Account account) {
        return null;
    }

    @Override
    public Login readLogin(Login login) throws EntityDoesNotExistException {
        return null;
    }

    @Override
    public Optional<Login> readLogin(String encryptedUsername) {
        // Returns an absent Optional rather than null, so callers may call isPresent() on
        // the result.
        return Optional.absent();
    }

    @Override
    public String readEncryptedLoginSalt(String encryptedUsername) {
        return null;
    }

}
