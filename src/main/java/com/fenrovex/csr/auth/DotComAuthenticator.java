/*
 * Dropwizard authenticator that turns request Credentials into a PrincipalEntity by looking up the
 * credential's session ID through SessionService. A found session yields a present Optional
 * wrapping a new PrincipalEntity built from it. Null credentials or an unknown session yield an
 * absent Optional, which Dropwizard treats as an unauthenticated request.
 */
package com.fenrovex.csr.auth;

import com.fenrovex.auth.Credentials;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.csr.security.service.SessionService;
import com.google.common.base.Optional;

import io.dropwizard.auth.AuthenticationException;
import io.dropwizard.auth.Authenticator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DotComAuthenticator implements Authenticator<Credentials, PrincipalEntity> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DotComAuthenticator.class);

    private final SessionService sessionService;

    public DotComAuthenticator(final SessionService sessionService) {
        this.sessionService = sessionService;
    }

    @Override
    public Optional<PrincipalEntity> authenticate(final Credentials credentials) throws AuthenticationException {
        if (credentials != null) {
            // A null return from the lookup is taken to mean that no session exists for this ID.
            final Session session = sessionService.getSession(credentials.getSessionId());
            if (session != null) {
                final PrincipalEntity entity = new PrincipalEntity(session);
                return Optional.of(entity);
            } else {
                // Control then falls through past the outer if, so the warning below is also
                // logged for a missing session.
                LOGGER.warn("Session is not initialized. No session found for the session ID received.");
            }
        }

        LOGGER.warn("Session is not initialized. There was not credential");
        return Optional.absent();
    }

}
