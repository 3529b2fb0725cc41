/*
 * Rejects state-changing JAX-RS requests whose CSRF header is absent or differs from the token the
 * session service holds for the SESID cookie. filter delegates to validateCsrfToken, which returns
 * early for GET and OPTIONS and throws a 403 WebApplicationException on failure. In the DEV
 * environment it also posts each outcome to the notification service.
 */
package com.fenrovex.filters;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.GlobalVariablesUtil;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonRequestFilter implements ContainerRequestFilter{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(JsonRequestFilter.class);

	private final SessionService sessionService;
	private final NotificationService ns;
	
	@Inject
	public JsonRequestFilter(final SessionService sessionService, NotificationService ns) {
		this.sessionService = sessionService;
		this.ns = ns;
	}
	
	@Override
	public void filter( ContainerRequestContext requestContext ) throws IOException {
		
		LOGGER.info( "Executing JsonRequestFilter." );

		validateCsrfToken(requestContext);
	}

	private void validateCsrfToken( ContainerRequestContext requestContext ) {
		// The method name is lower-cased and matched by substring, so GET and OPTIONS in any
		// letter case skip the check.
		if(requestContext.getMethod().toLowerCase().contains("get") 
				|| requestContext.getMethod().toLowerCase().contains("options")) {
			return;
		}

		String csrfToken = requestContext.getHeaderString(GlobalVariablesUtil.CSRF_HEADER_KEY);
		// A missing header fails before cookies are read. The DEV notification is best-effort, and
		// if it fails the request still gets the 403.
		if(csrfToken == null) {
			if(Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
				try {
					this.ns.postToSystemNotification("Invalid CSRF Token", "CSRF was null");
				} catch (NotificationServiceException e) {
					e.printStackTrace();
				}
			}
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
		
		Map<String, Cookie> cookies = requestContext.getCookies();
		// Without a non-empty SESID cookie no comparison is made, and the request proceeds.
		if(cookies.containsKey("SESID") && !Strings.isNullOrEmpty(cookies.get("SESID").getValue())){
			String sessionId = cookies.get("SESID").getValue();
			String validCsrfToken = this.sessionService.getCsrfToken(sessionId);
			// csrfToken is non-null here, so equals is false when the session service returns null
			// for the session.
			final boolean matched = csrfToken.equals(validCsrfToken);
			
			try {
				if(matched) {
					if(Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
						this.ns.postToSystemNotification("Valid CSRF", "CSRF Header matched!");
					}
				} else if(Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
					this.ns.postToSystemNotification("Invaoid CSRF Token", String.format("Expected %s found %s", validCsrfToken, csrfToken).toString());
				}
			} catch (NotificationServiceException e) {
				if(Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
					e.printStackTrace();
				}
			}
			
			// Rejection comes after the notification block, so DEV reports the mismatch even when
			// posting it fails.
			if(!matched) {
				throw new WebApplicationException(Response.Status.FORBIDDEN);
			}
		}
	}
}
