/*
 * Exposes a session as a java.security.Principal. The account is read from the session on every
 * call, so later changes to the session's account show through. The name is the account's
 * encrypted email address, or null when the session has no account.
 */
package com.fenrovex.domain.common;

import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.Session;
import com.google.common.base.MoreObjects;

import java.security.Principal;

/**
 * Principal wrapper around a session.
 */

public class PrincipalEntity implements Principal {

	private final Session session;

	public PrincipalEntity(Session session) {
		this.session = session;
	}

	public PrincipalEntity(Session session, AccountDto account) {
		this.session = session;
		// Writes the account into the caller's shared session object, and throws
		// NullPointerException if session is null.
		session.setAccountDto(account);
	}

	public AccountDto getAccount() {
		return session.getAccountDto();
	}

	public Session getSession() {
		return session;
	}

	@Override
	public String getName() {
		if (session.getAccountDto() != null) {
			return session.getAccountDto().getEncryptedEmailAddress();
		}
		return null;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("session", session.toString()).toString();
	}
}
