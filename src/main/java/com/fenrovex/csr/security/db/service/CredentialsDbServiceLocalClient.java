/*
 * Implements CredentialsDbService by passing every call, arguments unchanged, to a CredentialsDao
 * held in a field.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.csr.security.db.dao.CredentialsDao;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;

public class CredentialsDbServiceLocalClient implements CredentialsDbService {

    /**
     * Built with new when the client is constructed rather than injected. Each client instance
     * therefore owns its own CredentialsDao, and no other DAO can be supplied through a
     * constructor.
     */
    private CredentialsDao dao = new CredentialsDao();

    @Override
    public Credentials createCredentials(Account account, Credentials credentials) {
        return dao.createCredentials(account, credentials);
    }

    @Override
    public Credentials updateCredentials(Account account, Credentials credentials) {
        return dao.updateCredentials(account, credentials);
    }

    @Override
    public Credentials readCredentialsFromAccount(Account account) {
        return dao.readCredentialsFromAccount(account);
    }

    @Override
    public Credentials readCredentialsFromThirdPartyId(String thirdpartyId) {
        return dao.readCredentialsFromThirdPartyId(thirdpartyId);
    }

    @Override
    public Credentials readCredentialsFromPrimaryPhoneNumber(String encryptedPhoneNumber) {
        return dao.readCredentialsFromPrimaryPhoneNumber(encryptedPhoneNumber);
    }
}
