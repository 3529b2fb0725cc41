package com.fenrovex.auth;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.session.service.SessionService;
import com.google.common.base.Optional;

import io.dropwizard.auth.AuthenticationException;
import io.dropwizard.auth.Authenticator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DotComAuthenticator delegates to the SessionService to retrieve the current session record
 * for the session ID carried by the credentials.
 */
public class DotComAuthenticator implements Authenticator<Credentials, PrincipalEntity> {

    /**
     * Shared by all instances; used only to warn when no principal can be produced.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DotComAuthenticator.class);

    private final SessionService sessionService;
    
    public DotComAuthenticator(SessionService sessionService) {
        this.sessionService = sessionService;
    }

    /**
     * Looks up the session for the session ID contained in the credentials.
     *
     * @param credential Container for the session ID.
     * @return Optional of PrincipalEntity, absent if no session was found
     * @throws io.dropwizard.auth.AuthenticationException
     */
    @Override
    public Optional<PrincipalEntity> authenticate(Credentials credential) throws AuthenticationException {
        // A null credential yields an absent principal rather than an exception.
        if (credential != null) {
            // The session ID is passed to the session service as received, with no check of its
            // own here.
            Session session = sessionService.getSession(credential.getSessionId());
            if (session!=null) {
                // The principal wraps the whole session record, so later checks see whatever that
                // record holds.
                return Optional.of(new PrincipalEntity(session));
            }
            LOGGER.warn("Session is not initialized. No session found for the session ID received.");
        }
        LOGGER.warn("Session is not initialized. There was not credential");
        return Optional.absent();
    }

}
