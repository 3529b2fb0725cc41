/*
 * Checks a submitted hashed password against a stored credential by decrypting both with
 * StaticSecurityServiceImpl's symmetric key, then asking CheckinService for the strings it accepts
 * for the stored hash and session secret. auth checks its arguments with Preconditions, throwing
 * IllegalArgumentException or NullPointerException. It then hands off to validateCredentials,
 * which answers true on a match. Every other outcome is a WebApplicationException: 400 for empty
 * values and 401 otherwise.
 */
package com.fenrovex.authenticator;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jersey.repackaged.com.google.common.base.Preconditions;

/**
 * Validates a provided hashed password against the stored credential.
 */
public class AuthUtil {

    /**
     * The only state, set once by injection; it builds the candidate list for each check.
     */
    private final CheckinService checkinService;

    @Inject
    public AuthUtil(CheckinService checkinService){
        this.checkinService = checkinService;
    }

    /**
     * @return true if valid authentication
     * @throws WebApplicationException
     */
    public boolean auth(String hashedPassword, Credentials userCredential, String sessionSecret) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(hashedPassword), "Must provide a password value to authenticate.");
        Preconditions.checkNotNull(userCredential, "Must provide the current credential object to authenticate against.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(userCredential.getEncryptedHashedPassword()), "Current crendential must have an encrypted hashed password value.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(sessionSecret), "Must define the current session secret.");

        // validateCredentials returns only true; every non-matching path throws, so auth never
        // returns false.
        return validateCredentials(userCredential, hashedPassword, sessionSecret);
    }

    private boolean validateCredentials(Credentials userCredential, String hashedPassword, String sessionSecret) {

        String previousHash = null;
        String latestHash = null;

        if (userCredential != null) {
            if (!Strings.isNullOrEmpty(userCredential.getEncryptedHashedPassword())) {
                previousHash = StaticSecurityServiceImpl.decryptFromSymmetricKey(userCredential.getEncryptedHashedPassword());

                if (!Strings.isNullOrEmpty(hashedPassword)) {
                    // The submitted value is decrypted too, so the comparison is between decrypted
                    // hashes rather than ciphertexts.
                    latestHash = StaticSecurityServiceImpl.decryptFromSymmetricKey(hashedPassword);

                    //Collect the list of candidate values that we'll validate against then assess if there's a positive result.
                    List<String> validPasswords = checkinService.generateListOfValidStrings(previousHash, sessionSecret);

                    // List.contains uses equals, so only an exact, case-sensitive string match
                    // passes.
                    if (validPasswords.contains(latestHash)) {
                        return true;
                    }
                } else {
                    throw new WebApplicationException(Response.Status.BAD_REQUEST);
                }
            } else {
                throw new WebApplicationException(Response.Status.BAD_REQUEST);
            }
        } else {
            //Run through the generation with dummy values before rejecting.
            checkinService.generateListOfValidStrings("lk123019u3oih4", "dummy");
        }
        // Reached when no candidate matched, or after the null-credential branch, giving 401 in
        // both cases.
        throw new WebApplicationException(Response.Status.UNAUTHORIZED);
    }

}
