/*
 * Request filter that runs at authentication priority and, except on documentation, swagger and
 * health-check paths, requires a non-empty SESID cookie, authenticates its value and installs a
 * security context for the resulting principal. A missing cookie or an empty principal gives 401,
 * and an AuthenticationException becomes 500. When the principal carries an account with no
 * verified primary phone, any path not ending in /validateOtp is answered with 200 and a JSON body
 * asking for phone OTP. Instances come only from the nested Builder, which supplies the
 * authenticator and authorizer the filter calls.
 */
package com.fenrovex.csr.filters;

import com.fenrovex.auth.Credentials;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.BaseJsonObject;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import io.dropwizard.auth.AuthFilter;
import io.dropwizard.auth.AuthenticationException;

import java.io.IOException;
import java.security.Principal;
import java.util.List;
import java.util.Map;

import javax.annotation.Priority;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Priorities;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Priority(Priorities.AUTHENTICATION)
public class DotComAuthFilter<P extends Principal> extends AuthFilter<Credentials, P> {
      private static final Logger LOGGER = LoggerFactory.getLogger(DotComAuthFilter.class);

      /**
       * Private so that construction goes through Builder, which fills the inherited authenticator
       * and authorizer fields.
       */
      private DotComAuthFilter() { }
     

      @Override
      public void filter(ContainerRequestContext requestContext) throws IOException {
        // ignore docs, swagger and health-check
    	if( !isDocumentationOrHealthPath(requestContext))
    	{	
        Optional<P> principal;
        Map<String, Cookie> cookies = requestContext.getCookies();
        Cookie sessionId;
        // A missing or empty SESID cookie ends the request with 401 before the authenticator is
        // called.
        if (cookies.containsKey("SESID")
            && !Strings.isNullOrEmpty(cookies.get("SESID").getValue())) {
             sessionId = cookies.get("SESID");
        } else {
          throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        
        Credentials credentials = new Credentials(sessionId.getValue());
        try {
          principal = authenticator.authenticate(credentials);
    			// An empty Optional gives null here, which skips the phone check.
    			PrincipalEntity pe = (PrincipalEntity) principal.orNull();
    			if (pe != null && pe.getAccount() != null) {
    				AccountDto ad = pe.getAccount();
    				if (ad.getPrimaryPhoneNumber() == null || !ad.getPrimaryPhoneNumber().getVerified()) {
    					String m = requestContext.getUriInfo().getAbsolutePath().getPath();
    					// Example: with an unverified phone, a request to a path ending in
    					// /validateOtp passes on, while any other path is aborted with the
    					// PHONE_OTP response.
    					if (!m.endsWith("/validateOtp")) {
    					    // credentials are good, but not fully authenticated, need to validate OTP
    					    BaseJsonObject obj = new BaseJsonObject();
    					    obj.setActionRequired(BaseJsonObject.ActionRequired.PHONE_OTP);
    					    Response response = Response.status(Response.Status.OK)
    										.type(MediaType.APPLICATION_JSON)
    										.entity(obj)
    										.build();
    					    requestContext.abortWith(response);
    					}
    				}
    			}
          // The security context is set even when the request was aborted above; it answers role
          // checks through the builder-supplied authorizer and keeps isSecure from the original
          // context.
          if (principal.isPresent()) {
            final SecurityContext originalContext = requestContext.getSecurityContext();
            requestContext.setSecurityContext(new SecurityContext() {

              @Override
              public Principal getUserPrincipal() {
                return principal.get();
              }

              @Override
              public boolean isUserInRole(String role) {
                return authorizer.authorize(principal.get(), role);
              }

              @Override
              public boolean isSecure() {
                return originalContext.isSecure();
              }

              @Override
              public String getAuthenticationScheme() {
                return SecurityContext.FORM_AUTH;
              }
            });
            return;
          }
        } catch (AuthenticationException e) {
          LOGGER.warn("Error authenticating credentials", e);
          // The authentication failure is logged, but the client receives 500 rather than 401.
          throw new InternalServerErrorException();
        }
        // Reached only when the authenticator returned an empty principal.
        throw new WebApplicationException(Response.Status.UNAUTHORIZED);
    	}
      }

      /**
       * Only the first path segment is checked, and a substring match is used, so a first segment
       * such as "api-docs" also counts; a null or empty segment list never matches.
       */
      private static boolean isDocumentationOrHealthPath(ContainerRequestContext requestContext) {
        List<PathSegment> segments = requestContext.getUriInfo().getPathSegments();
        if (segments == null || segments.isEmpty()) {
          return false;
        }
        String first = segments.get(0).getPath();
        return first != null
            && (first.contains("docs") || first.contains("swagger") || first.contains("health-check"));
      }
    
      /**
       * Extends the Dropwizard filter builder so that its build step produces this filter type
       * with the configured authenticator and authorizer.
       */
      public static class Builder<P extends Principal>
        extends AuthFilter.AuthFilterBuilder<Credentials, P, DotComAuthFilter<P>> {

        @Override
        protected DotComAuthFilter<P> newInstance() {
          return new DotComAuthFilter<>();
        }
      }
}
