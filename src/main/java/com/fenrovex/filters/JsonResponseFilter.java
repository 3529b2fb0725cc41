package com.fenrovex.filters;

import com.fenrovex.domain.dto.Session;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.utils.GlobalVariablesUtil;
import com.google.inject.Inject;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Cookie;

import jersey.repackaged.com.google.common.collect.Lists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonResponseFilter implements ContainerResponseFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger( JsonResponseFilter.class );

	private final SessionService sessionService;
	
	@Inject
	public JsonResponseFilter(final SessionService sessionService) {
		this.sessionService = sessionService;
	}
	
	@Override
	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
		LOGGER.info( "Executing JsonResponseFilter." );
		
		// Requests without a SESID cookie get neither session rotation nor a CSRF header.
		final Cookie sessionCookie = requestContext.getCookies().get("SESID");
		if(sessionCookie != null)
		{
			final String currentSessionId = sessionCookie.getValue();
			// A WebApplicationException from the session service is swallowed silently and other
			// exceptions are only printed; either way the response still goes out, without the
			// CSRF header.
			try {
			// Every time we return a response, we should check to see if the 
			// session needs to be rotated to get a new one.
			final Session currentSession = sessionService.refreshSessionIfNeeded( currentSessionId );

			// If they're different, we need to set the cookie again for the new session ID.
			if ( !currentSession.getSessionId().equals( currentSessionId ) ) {
			        // A rotated session is sent both as Set-Cookie and as a SESID header carrying
			        // the new ID.
			        responseContext.getHeaders().add( "Set-Cookie", currentSession.getSessionCookie() );
			        responseContext.getHeaders().put("SESID", Lists.newArrayList( currentSession.getSessionCookie().getValue()));
			    }
			
				// Always send the CSRF token. 
				responseContext.getHeaders().put(GlobalVariablesUtil.CSRF_HEADER_KEY, Lists.newArrayList( currentSession.getCsrfToken() ));
			} catch(WebApplicationException wae) {
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
