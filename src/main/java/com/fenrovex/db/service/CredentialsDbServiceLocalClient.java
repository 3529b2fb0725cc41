/*
 * Implements CredentialsDbService by passing each call straight to a CredentialsDao and returning
 * its result unchanged.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.CredentialsDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;

public class CredentialsDbServiceLocalClient implements CredentialsDbService {

    /**
     * Built by the constructor, so each client instance owns a separate CredentialsDao.
     */
    private CredentialsDao dao;

    /**
     * Creates the DAO with new rather than receiving it. Unlike AccountDbServiceLocalClient, it
     * has no constructor argument or setter through which another DAO could be supplied.
     */
    public CredentialsDbServiceLocalClient() {
        this.dao = new CredentialsDao();
    }

    @Override
    public Credentials createCredentials(Account account, Credentials credential) {
        return this.dao.createCredentials(account, credential);
    }

    @Override
    public Credentials updateCredentials(Account account, Credentials credential) {
        return this.dao.updateCredentials(account, credential);
    }

    @Override
    public Credentials readCredentialsFromAccount(Account account) {
        return this.dao.readCredentialsFromAccount(account);
    }

    @Override
    public Credentials readCredentialsFromThirdPartyId(String thirdPartyId) {
        return this.dao.readCredentialsFromThirdPartyId(thirdPartyId);
    }

    @Override
    public Credentials readCredentialsFromPrimaryPhoneNumber(String encryptedPhoneNumber) {
        return this.dao.readCredentialsFromPrimaryPhoneNumber(encryptedPhoneNumber);
    }

    @Override
    public Credentials readCredentialsFromGoogleEncryptedEmail(String encryptedEmail) {
        return this.dao.readCredentialsFromGoogleEncryptedEmail(encryptedEmail);
    }

}
