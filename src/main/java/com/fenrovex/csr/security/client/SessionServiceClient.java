/*
 * Implements SessionService by handing every call unchanged to a SessionServiceImpl that Guice
 * injects through the constructor, returning its result or letting its exceptions pass through. No
 * state is kept beyond that one reference, so behaviour, call order rules and null handling all
 * come from the implementation.
 */
package com.fenrovex.csr.security.client;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ChangePasswordDto;
import com.fenrovex.domain.dto.Login;
import com.fenrovex.domain.dto.ResetPasswordRequest;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.csr.security.service.SessionService;
import com.fenrovex.csr.security.service.impl.SessionServiceImpl;
import com.google.inject.Inject;

public class SessionServiceClient implements SessionService {
	/**
	 * Set once in the constructor and never reassigned; every method reads it.
	 */
	private final SessionServiceImpl impl;
	
	/**
	 * Guice injects the concrete SessionServiceImpl class, so this constructor depends on that
	 * class directly rather than on another SessionService binding.
	 */
	@Inject
	public SessionServiceClient(SessionServiceImpl sessionServiceImpl) {
		impl = sessionServiceImpl;
	}

	@Override
	public Session login(Login login) {
		return impl.login(login);
	}

	@Override
	public Session logout(AccountDto accountDto) {
		return impl.logout(accountDto);
	}

	@Override
	public void resetPasswordRequest(String encryptedPhoneNumber) {
		impl.resetPasswordRequest(encryptedPhoneNumber);
	}

	@Override
	public String getCheckinString() {
		return impl.getCheckinString();
	}

	@Override
	public Session getSession(String sessionId) {
		return impl.getSession(sessionId);
	}

	@Override
	public String getCsrfToken(String sessionId) {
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
	public void createAccount(String first, String last, String email,
			String phone, String pass) {
		impl.createAccount(first, last, email, phone, pass);
		
	}

	@Override
	public boolean isPhoneNumberAvailable(String encryptedPhoneNumber) {
		return impl.isPhoneNumberAvailable(encryptedPhoneNumber);
	}

	/**
	 * Overload of getCsrfToken that takes a Session object instead of a session id string; each
	 * overload goes to the matching overload in the implementation.
	 */
	@Override
	public String getCsrfToken(Session session) {
		return impl.getCsrfToken(session);
	}

	@Override
	public void resetPassword(ResetPasswordRequest resetPasswordRequest) {
		impl.resetPassword(resetPasswordRequest);
		
	}

	@Override
	public void changePassword(PrincipalEntity entity,
			ChangePasswordDto changePasswordDto) {
		impl.changePassword(entity, changePasswordDto);
	}

	/**
	 * Fully qualified because this Session type differs from the imported dto Session returned by
	 * the other getSession overload.
	 */
	@Override
	public com.fenrovex.domain.common.Session getSession(Account account) {
		return impl.getSession(account);
	}

	/**
	 * Same as the two-argument changePassword, but also hands the given session to the
	 * implementation.
	 */
	@Override
	public void changePassword(PrincipalEntity entity,
			ChangePasswordDto changePasswordDto, com.fenrovex.domain.common.Session sess) {
		impl.changePassword(entity, changePasswordDto, sess);
	}

}
