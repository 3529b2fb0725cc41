/*
 * Rejects JAX-RS requests with 403 Forbidden when their CSRF header is missing or differs from the
 * token the session service stores for the SESID cookie. The filter method delegates to one check
 * that reads the header, then the cookie, then the stored token. In DEV, the outcomes are also
 * posted as system notifications.
 */
package com.fenrovex.csr.security.client;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.csr.security.service.SessionService;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.GlobalVariablesUtil;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonRequestFilter implements ContainerRequestFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(JsonRequestFilter.class);

	private final SessionService sessionService;
	/**
	 * Used only in the DEV environment, to report CSRF check results.
	 */
	private final NotificationService ns;

	@Inject
	public JsonRequestFilter(SessionService sessionService, NotificationService ns) {
		this.sessionService = sessionService;
		this.ns = ns;
	}

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {

		LOGGER.info("Executing JsonRequestFilter.");

		//CSRF Check
		validateCsrfToken(requestContext);

	}

	private void validateCsrfToken(ContainerRequestContext requestContext) {

		// A method whose lowercased name contains "get" or "options" returns before any header is
		// read.
		if (requestContext.getMethod().toLowerCase().contains("get") || requestContext.getMethod().toLowerCase().contains("options")) {
			return;
		}

		String csrfToken = requestContext.getHeaderString(GlobalVariablesUtil.CSRF_HEADER_KEY);
		if (csrfToken == null) {
			if (Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
				try {
					ns.postToSystemNotification("Invalid CSRF Token", "CSRF was null");
				} catch (NotificationServiceException e) {
					e.printStackTrace();
				}
			}
			// The abort comes after the DEV notification, whose failure is only printed, so the
			// 403 is still sent.
			requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).build());
		} else {

			Map<String, Cookie> cookies = requestContext.getCookies();
			if (cookies.containsKey("SESID") && !Strings.isNullOrEmpty(cookies.get("SESID").getValue())) {
				String sessionId = cookies.get("SESID").getValue();
				String validCsrfToken = sessionService.getCsrfToken(sessionId);

				try {
					// Calling equals on the header value means a null stored token counts as a
					// mismatch rather than throwing.
					if (csrfToken.equals(validCsrfToken)) {
						if (Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
							ns.postToSystemNotification("Valid CSRF", "CSRF Header matched!");
						}
					} else {
						// Aborting before notifying keeps the 403 even if the notification throws.
						requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).build());
						if (Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
							ns.postToSystemNotification("Invaoid CSRF Token", String.format("Expected %s found %s", validCsrfToken, csrfToken).toString());
						}
					}
				} catch (NotificationServiceException e) {
					if (Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
