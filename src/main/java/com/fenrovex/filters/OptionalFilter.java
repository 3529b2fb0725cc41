package com.fenrovex.filters;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;

/**
 * Lower priorities run first; one below AUTHENTICATION puts this ahead of the authentication
 * filters.
 */
@Priority(Priorities.AUTHENTICATION - 1)
/**
 * Answers HTTP OPTIONS requests (CORS preflights) with 200 OK before the authentication filter
 * runs, since a preflight carries no session cookie. The CORS headers come from the servlet
 * CrossOriginFilter.
 */
public class OptionalFilter implements ContainerRequestFilter {

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		if (HttpMethod.OPTIONS.equalsIgnoreCase(requestContext.getMethod())) {
			// Ends the request with an empty 200; no later filter or resource method runs. Other
			// methods pass through.
			requestContext.abortWith(Response.ok().build());
		}
	}
}
