package com.fenrovex.csr.security.authenticator;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jersey.repackaged.com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks a client-supplied encrypted password hash against the stored one; every failure surfaces
 * as a WebApplicationException with an HTTP status, never as a false return.
 */
public class AuthUtil {

    private final static Logger log = LoggerFactory.getLogger(AuthUtil.class);
    private final CheckinService checkinService;

    @Inject
    public AuthUtil(CheckinService checkinService) {
        this.checkinService = checkinService;
    }
    
    /**
     * Validates the provided hashed pword against the current session credentials.
     * The hashed pword passed in must already be encrypted by an encryption service.
     * @param hashedPassword - hashed pword encrypted with the symmetric key.
     * @param credential - existing session.credential
     * @param sessionSecret - session.sessionSecret
     * @return true when the credentials match
     */
    public boolean auth(String hashedPassword, Credentials credential, String sessionSecret) {
        // These preconditions throw IllegalArgumentException or NullPointerException, not a
        // WebApplicationException, so bad input is rejected before any HTTP status is chosen.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(hashedPassword), "Must provide a password value to authenticate.");
        Preconditions.checkNotNull(credential, "Must provide the current credential object to authenticate against.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(credential.getEncryptedHashedPassword()), "Current crendential must have an encrypted hashed password value.");

        // Returns true only on a match; a mismatch throws UNAUTHORIZED, so this call never returns
        // false.
        return validateCredentials(credential, hashedPassword, sessionSecret);

    }

    /**
     * Given the input params, determine whether the decrypted hashed pword
     * provided from the client is the same as the decrypted known password.
     * true is returned on success and UNAUTHORIZED on failure.
     * If you don't provide the correct params you get a BAD_REQUEST
     *
     * @param knownCredentials
     * @param hashedPassword
     * @param sessionSalt
     * @return true when the credentials match
     */
    private boolean validateCredentials(Credentials knownCredentials, String hashedPassword, String sessionSalt) {

        // Null known credentials means no user matched. That branch still runs the string
        // generation with fixed inputs, so the unknown-user path does the same kind of work as a
        // real check.
        if (knownCredentials != null) {

            //Validate Pword
            String knownCredential = null;
            String providedCredential = null;

            if (!Strings.isNullOrEmpty(knownCredentials.getEncryptedHashedPassword())) {
                // Both values are decrypted with the same symmetric key and compared as plaintext,
                // not as ciphertexts.
                knownCredential = StaticSecurityServiceImpl.decryptFromSymmetricKey(knownCredentials.getEncryptedHashedPassword());
                //Validate user provided Password
                if (!Strings.isNullOrEmpty(hashedPassword)) {
                    providedCredential = StaticSecurityServiceImpl.decryptFromSymmetricKey(hashedPassword);
                } else {
                    throw new WebApplicationException(Response.Status.BAD_REQUEST);    //no password provided
                }
            } else {
                throw new WebApplicationException(Response.Status.BAD_REQUEST);    //knownpass not set in db.
            }

            // generateListOfValidStrings runs before the comparison on both outcomes, and its
            // return value is not used here.
            if (checkinService != null) {
                //generate the list of allowed client credentials from server.
                checkinService.generateListOfValidStrings(knownCredential, sessionSalt);
                //Validate the uesr's input
                if (providedCredential.equals(knownCredential)) {
                    return true;
                } else {
                    throw new WebApplicationException(Response.Status.UNAUTHORIZED);    //User provided wrong pword.
                }
            } else {
                throw new WebApplicationException(Response.Status.BAD_REQUEST);    //checkinService is not injected.
            }

        } else {

            //UserId Passed to Login in Service did not match an existing UserId.
            //Do a generateList Keys for brute prevention for a nonexistant password
            checkinService.generateListOfValidStrings("lk123019u3oih4", "dummy");

            //Inform Client that authentication has failed.
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }

    }


}
