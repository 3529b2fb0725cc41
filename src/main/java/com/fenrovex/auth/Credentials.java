package com.fenrovex.auth;

/**
 * Credentials of a request: the session ID carried by the SESID cookie.
 */
public class Credentials {

    /**
     * Stored as given; nothing here rejects a null or empty session ID.
     */
    private final String sessionId;

    public Credentials(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

}
