package com.fenrovex.session.service;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.domain.dto.Session;

/**
 * Mediates connections between logged-in user-session
 * and protected datastore resources.
 */
public interface SessionService {

    /**
     * @param login username + password token should be hashed on phone.
     * @return a session object that must be included in all app requests
     *         unique to this user auth tkn.
     */
    public Session login(Login login);

    /**
     * @param accountDto fully qualified user account to be destroyed/logged-out of an active session
     *
     * @return a reference to the session that has been deactivated/destroyed/logged-out of
     */
    public Session logout(AccountDto accountDto);

    /**
     * @param queryString phone number to retrieve account object for
     */
    public void resetPasswordRequest(String queryString);
    
    /**
     * Generate a CSRF token every time they need to make a change to their data.
     * @param encodedString session ID
     * @return encoded bytes re-created from session key
     */
    public String getCsrfToken(String encodedString);
    
    /**
	 * Used for persisting existing sessions,
	 * get logged-in session and return inside a CSRF token.
	 *
	 * @param session session to generate a csrf token for
	 */
    public String getCsrfToken(Session session);

    /**
     * Each passkey generated for a session can only be used in a single session.
     *
     * @return passkey random hash nounce for this session
     */
    public String getCheckinString();

    /**
     * Allow the user to view session details
     *
     * @param encodedString session ID
     */
    public Session getSession(String encodedString);

	/**
	 * Checks session to see if session is active, if so unpacks session params:  {session_id, session_start_timestamp.}
	 *
	 * @param encodedString encoded passkey.
	 * @return Session session object responsible for serializing user's login activity.
	 */
    public Session refreshSessionIfNeeded(String encodedString);

    /**
     * This field is queried on behalf of client attempting to log-in,
     * (and if phone-number matches a valid account),
     * then this hex string is used by the token constructor to assemble token-to-validate.
     *
     * @param encodedString encrypted phone number.
     * @return credential salt for the account.
     */
    public String getCredentialSalt(String encodedString);

    /**
     * Creates a new account from the given login.
     *
     * @return session for outbound call with active session ID in body
     */
    public Session createAccount(Login login);

    /**
     * @param encryptedPhoneNumber fully qualified valid phone number to check account-creation status for
     * @return true if this phone-number has not been previously registered
     */
    public boolean isPhoneNumberAvailable(String encryptedPhoneNumber);

    /**
     * @param changePasswordRequest reset password token
     */
	public void resetPassword(ResetPasswordRequest changePasswordRequest);

	/**
	 * @param user principal whose password is changed
	 * @param changePasswordDto password change details
	 */
	public void changePassword(PrincipalEntity user, ChangePasswordDto changePasswordDto);
}
