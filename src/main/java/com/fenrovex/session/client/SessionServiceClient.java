/*
 * Implements SessionService by forwarding each call, with its arguments unchanged, to an injected
 * SessionServiceImpl and returning that result, so login, logout, account creation, password
 * handling and session lookups all run in the same process. It adds no checks or state of its own,
 * and any exception from the implementation reaches the caller directly.
 */
package com.fenrovex.session.client;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.session.service.impl.SessionServiceImpl;
import com.google.inject.Inject;

/**
 * SessionServiceClient
 * 
 * Intermediary class between our locally-embedded sessionservice implementation
 * and its callers. This class delegates all the functionality to the impl
 * layer.
 */
public class SessionServiceClient implements SessionService {
    /**
     * Typed to the concrete class, so Guice injects SessionServiceImpl here directly, whatever
     * SessionService itself is bound to.
     */
    private final SessionServiceImpl impl;

    @Inject
    public SessionServiceClient(final SessionServiceImpl sessionServiceImpl) {
        this.impl = sessionServiceImpl;
    }

    @Override
    public Session login(final Login login) {
        return impl.login(login);
    }

    @Override
    public Session logout(final AccountDto accountDto) {
        return impl.logout(accountDto);
    }

    @Override
    public void resetPasswordRequest (final String phoneNumber) {
        impl.resetPasswordRequest(phoneNumber);
    }

    @Override
    public String getCheckinString() {
        return impl.getCheckinString();
    }

    @Override
    public Session getSession(final String sessionId) {
        return impl.getSession(sessionId);
    }

	@Override
	public String getCsrfToken(final String sessionId) {
		return impl.getCsrfToken(sessionId);
	}

	@Override
	public Session refreshSessionIfNeeded(String sessionId) {
		return impl.refreshSessionIfNeeded(sessionId);
	}

	@Override
	public String getCredentialSalt(String encryptedPhoneNumber) {
		return impl.getCredentialSalt(encryptedPhoneNumber);
	}

	@Override
	public Session createAccount(Login accountToSave) {
		return impl.createAccount(accountToSave);
	}

	@Override
	public boolean isPhoneNumberAvailable(String encryptedPhoneNumber) {
		return impl.isPhoneNumberAvailable(encryptedPhoneNumber);
	}

	@Override
	public String getCsrfToken(Session session) {
		return impl.getCsrfToken(session);		
	}

	@Override
	public void resetPassword(ResetPasswordRequest changePasswordRequest) {
		impl.resetPassword(changePasswordRequest);
	}

	@Override
	public void changePassword(PrincipalEntity principal,
			ChangePasswordDto changePasswordDto) {
		impl.changePassword(principal, changePasswordDto);
	}
}
