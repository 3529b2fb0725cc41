/*
 * Holds one session's id, CSRF token and account, and builds the HTTP cookies that carry the id
 * and the token to the client. The id, token and account can each be set only while still null, so
 * later setter calls are ignored. The session cookie is never edited in place; the constructor,
 * login, logout and renewSessionCookie replace it with a new one.
 */
package com.fenrovex.csr.security.domain.dto;

import com.fenrovex.utils.GlobalVariablesUtil;

import javax.ws.rs.core.NewCookie;

public class Session {

	private String sessionId;
	private String csrfToken;
	private NewCookie sessionCookie;
	private AccountDto accountDto;

	public Session(String sessionId, String csrfToken) {
		this.sessionId = sessionId;
		this.csrfToken = csrfToken;
		// The cookie captures sessionId at construction; if that is null, calling setSessionId
		// later leaves the cookie unchanged until login or renewSessionCookie rebuilds it.
		this.sessionCookie = generateSessionCookie(false);
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		if (this.sessionId == null) {
			this.sessionId = sessionId;
		}
	}

	public String getCsrfToken() {
		return csrfToken;
	}

	public void setCsrfToken(String csrfToken) {
		if (this.csrfToken == null) {
			this.csrfToken = csrfToken;
		}
	}

	public AccountDto getAccountDto() {
		return accountDto;
	}

	public void setAccountDto(AccountDto accountDto) {
		if (this.accountDto == null) {
			this.accountDto = accountDto;
		}
	}

	public NewCookie getSessionCookie() {
		return sessionCookie;
	}

	public NewCookie renewSessionCookie() {
		sessionCookie = generateSessionCookie(false);
		return sessionCookie;
	}

	public NewCookie generateCsrfTokenCookie() {
		// Arguments are name, value, path "/", no domain, no comment, cookie version 1 and the
		// secure flag set.
		return new NewCookie(GlobalVariablesUtil.CSRF_HEADER_KEY, csrfToken, "/", null, null, 1, true);
	}

	private NewCookie generateSessionCookie(boolean logout) {
		// On logout the cookie keeps its name and path but carries a null value, so it replaces
		// the id the client holds.
		return new NewCookie("SESID", (logout) ? null : sessionId, "/", null, null, 1, true);
	}

	public void logout() {
		sessionCookie = generateSessionCookie(true);
	}

	public void login() {
		sessionCookie = generateSessionCookie(false);
	}
}
