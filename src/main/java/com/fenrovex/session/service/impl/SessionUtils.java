/*
 * Decides whether a stored session may still be used, turning an absent or expired session into an
 * UnauthorizedException. The injected Clock supplies the current time, so callers and tests
 * control what now means.
 */
package com.fenrovex.session.service.impl;

import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.domain.common.Session;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.time.Clock;

import org.joda.time.DateTime;

/**
 * Session Utilities
 * Checks whether a session is still valid.
 */
public class SessionUtils {
    private final Clock clock;

    @Inject
    public SessionUtils(final Clock clock) {
        this.clock = clock;
    }

    /**
     * Returns normally only when the Optional is non-null and present and its session is still
     * inside the 15-minute window; every failure throws the same message.
     */
    public void checkSessionIsValid(Optional<Session> sessionResult) throws UnauthorizedException {
        if (sessionResult == null || !sessionResult.isPresent() || sessionResult.orNull() == null) {
            throw new UnauthorizedException("Unable to access this resource.");
        }
        final Session session = sessionResult.get();
        if (session == null || !sessionStillValid(session)) {
            throw new UnauthorizedException("Unable to access this resource.");
        }
    }

    private boolean sessionStillValid(final Session session) {

        //currently we compute expiration by user session check-in + 15 more minutes
        final DateTime expirationTime = session.getSessionStartedTimestamp().plusMinutes(15);
        // Strict comparison: a session started at 10:00 passes at 10:14:59.999 but fails at
        // exactly 10:15:00.
        if (expirationTime.getMillis() > clock.millis()) {
            return true;
        } else {
            return false;
        }
    }
}
