/*
 * Declares credential storage: create and update scoped by Account, plus reads by account,
 * third-party id or encrypted primary phone number.
 */
package com.fenrovex.csr.security.db.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;

public interface CredentialsDbService {

    Credentials createCredentials(Account account, Credentials credentials);

    Credentials updateCredentials(Account account, Credentials credentials);

    Credentials readCredentialsFromAccount(Account account);

    Credentials readCredentialsFromThirdPartyId(String thirdpartyId);

    Credentials readCredentialsFromPrimaryPhoneNumber(String encryptedPhoneNumber);
}
