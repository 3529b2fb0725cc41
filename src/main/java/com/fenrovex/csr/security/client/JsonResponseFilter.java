package com.fenrovex.csr.security.client;

import com.fenrovex.domain.dto.Session;
import com.fenrovex.csr.security.service.SessionService;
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

/**
 * Refreshes an expiring session cookie on the response and returns the current CSRF token in a
 * header for the client.
 */
public class JsonResponseFilter implements ContainerResponseFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(JsonResponseFilter.class);

	private final SessionService sessionService;

	@Inject
	public JsonResponseFilter(SessionService sessionService) {
		this.sessionService = sessionService;
	}

	@Override
	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {

		LOGGER.info("Executing JsonResponseFilter.");

		//getSession for insecure session check
		Cookie sessionCookie = (Cookie) requestContext.getCookies().get("SESID");
		// Requests without a SESID cookie get neither a refreshed cookie nor a CSRF header.
		if (sessionCookie != null) {
			String currentSessionId = sessionCookie.getValue();

			try {
				//Get a new session cookie if the old cookie is expired
				Session currentSession = sessionService.refreshSessionIfNeeded(currentSessionId);
				// A different session id means a new session was issued. An unchanged id adds no
				// Set-Cookie.
				if (!currentSession.getSessionId().equals(currentSessionId)) {
					//Refresh need - append the cookie to response headers
					responseContext.getHeaders().add("Set-Cookie", currentSession.getSessionCookie());
					//Explicitly put the cookie element in the response headers so it can be identified in the client codes via headers
					responseContext.getHeaders().put("SESID", Lists.newArrayList(new Object[]{currentSession.getSessionCookie().getValue()}));
				}

				//No matter whether a refresh is needed or not, set the CSR-Token header so client can use
				responseContext.getHeaders().put(GlobalVariablesUtil.CSRF_HEADER_KEY, Lists.newArrayList(new Object[]{currentSession.getCsrfToken()}));

			} catch (WebApplicationException e) {
			} catch (Exception e) {
				// Any failure in this block leaves the response without the CSRF header. A
				// WebApplicationException is dropped silently, and other exceptions only print a
				// stack trace.
				e.printStackTrace();

			}

		}

	}

}
