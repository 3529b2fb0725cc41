/*
 * Declares how Credentials are created, updated and looked up by account, third-party id,
 * encrypted primary phone number or encrypted Google email.
 */
package com.fenrovex.db.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;

public interface CredentialsDbService {

    /**
     * Both create and update return a Credentials value to the caller.
     */
    public Credentials createCredentials(Account account, Credentials credentials);

    public Credentials updateCredentials(Account account, Credentials credentials);

    public Credentials readCredentialsFromAccount(Account account);

    public Credentials readCredentialsFromThirdPartyId(String thirdPartyId);

    public Credentials readCredentialsFromPrimaryPhoneNumber(String encryptedPhoneNumber);

    public Credentials readCredentialsFromGoogleEncryptedEmail(String encryptedEmail);

}
