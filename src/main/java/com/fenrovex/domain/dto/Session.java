package com.fenrovex.domain.dto;

import com.fenrovex.utils.GlobalVariablesUtil;

import javax.ws.rs.core.NewCookie;

/**
 * Holds all elements of the session that need to be maintained.
 */
public class Session {
    private String sessionId;
    private String csrfToken;
    private NewCookie sessionCookie;
    private AccountDto accountDto;

    /**
     * @param sessionId
     * @param csrfToken token used to prevent CSRF attacks.
     */
    public Session(final String sessionId, final String csrfToken) {
        this.sessionId = sessionId;
        this.csrfToken = csrfToken;
        this.sessionCookie = this.generateSessionCookie(false);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The sessionId is only set if it is still null.
     * @param sessionId
     */
    public void setSessionId(final String sessionId) {
        if (this.sessionId == null) {
            this.sessionId = sessionId;
        }
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    /**
     * Write-once like the session id; the CSRF token cannot be replaced once set.
     */
    public void setCsrfToken(final String csrfToken) {
        if (this.csrfToken == null) {
            this.csrfToken = csrfToken;
        }
    }

    public AccountDto getAccountDto() {
        return accountDto;
    }

    /**
     * Write-once: the first account attached stays for the life of the session.
     */
    public void setAccountDto(final AccountDto accountDto) {
        if (this.accountDto == null) {
            this.accountDto = accountDto;
        }
    }

    public NewCookie getSessionCookie() {
        return this.sessionCookie;
    }

    /**
     * Used to renew the SESID cookie.
     */
    public NewCookie renewSessionCookie() {
        this.sessionCookie = this.generateSessionCookie(false);
        return this.sessionCookie;
    }

    /**
     * Max age -1 makes this a browser-session cookie, with path "/" and the secure flag set.
     */
    public NewCookie generateCsrfTokenCookie() {
        return new NewCookie(GlobalVariablesUtil.CSRF_HEADER_KEY, csrfToken, "/", null, null, -1, true);
    }

    /**
     * Sets the parameters of the sessionCookie.
     * The cookie is a session cookie without a maximum age; on logout it is cleared with a maximum age of 0.
     */
    private NewCookie generateSessionCookie(boolean logout) {
        // On logout the value is null and max age is 0, which tells the browser to delete the
        // cookie at once.
        return new NewCookie("SESID", (logout ? null : this.sessionId), "/", null, null, (logout ? 0 : -1), true);
    }

    public void logout() {
        this.sessionCookie = this.generateSessionCookie(true);
    }

    public void login() {
        this.sessionCookie = this.generateSessionCookie(false);
    }
}
