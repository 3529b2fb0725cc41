/*
 * Declares account and session operations: login, logout, sign-up, password reset and change, CSRF
 * tokens, and session lookup or refresh.
 */
package com.fenrovex.csr.security.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.domain.dto.Session;

public interface SessionService {

    Session login(Login login);
    Session logout(AccountDto account);
    void resetPasswordRequest(String email);
    String getCsrfToken(Session session);
    String getCsrfToken(String value);
    String getCheckinString();
    Session getSession(String sessionId);
    /**
     * Unlike the other getSession, this takes an account and returns the common-domain Session
     * type rather than the DTO.
     */
    com.fenrovex.domain.common.Session getSession(Account account);
    Session refreshSessionIfNeeded(String sessionId);
    String getCredentialSalt(String email);
    /**
     * This overload returns nothing, while the Login overload below returns a DTO Session.
     */
    void createAccount(String email, String firstName, String lastName, String phoneNumber, String password);
    Session createAccount(Login login);
    boolean isPhoneNumberAvailable(String phoneNumber);
    void resetPassword(ResetPasswordRequest request);
    void changePassword(PrincipalEntity principal, ChangePasswordDto changePasswordDto);
    /**
     * Same as the two-argument overload but also takes a common-domain Session.
     */
    void changePassword(PrincipalEntity principal, ChangePasswordDto changePasswordDto, com.fenrovex.domain.common.Session session);
}
