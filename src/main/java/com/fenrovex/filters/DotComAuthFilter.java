/*
 * Authenticates each request from its SESID cookie. Requests whose first path segment contains
 * docs, swagger or health-check pass through untouched. The cookie value goes to the configured
 * authenticator. A found principal replaces the security context with one whose role checks go to
 * the configured authorizer. If the account has no verified primary phone number, the request is
 * aborted with a 200 JSON body asking for a phone OTP, unless the path ends in /validateOtp. A
 * missing or empty cookie, or no principal, yields 401. An AuthenticationException is logged and
 * becomes 500.
 */
package com.fenrovex.filters;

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
/**
 * Determines the roles for an authenticated user when they call a resource and sets the security context with the roles.
 */
public class DotComAuthFilter<P extends Principal> extends AuthFilter<Credentials, P> {
	private static final Logger LOGGER = LoggerFactory.getLogger(DotComAuthFilter.class);

    /**
     * Private, so instances come only from Builder, which fills in the inherited authenticator and
     * authorizer fields.
     */
    private DotComAuthFilter() {
    }

    /**
     * Only the first segment is tested, by substring. Paths /docs/x and /api-docs match, while
     * /v1/docs does not. An empty segment list still requires authentication.
     */
    private static boolean isUnauthenticatedPath( ContainerRequestContext requestContext ) {
        final List<PathSegment> segments = requestContext.getUriInfo().getPathSegments();
        if( segments.isEmpty() ) {
            return false;
        }
        final String first = segments.get( 0 ).getPath();
        return first.contains( "docs" ) || first.contains( "swagger" ) || first.contains( "health-check" );
    }

    @Override
    public void filter( ContainerRequestContext requestContext ) throws IOException {
    	
    	if( !isUnauthenticatedPath( requestContext ) ){
    	
	    	Map<String, Cookie> cookies = requestContext.getCookies();
	    	
	    	// An absent cookie, or one with an empty value, skips this block and reaches the 401
	    	// below.
	    	if( cookies.containsKey( "SESID" ) && !Strings.isNullOrEmpty( cookies.get( "SESID" ).getValue() ) ) {
	    		
	            Cookie sessionId = cookies.get( "SESID" );
	            Credentials credentials = new Credentials( sessionId.getValue() );
	
	            try {
	                final Optional<P> principal = this.authenticator.authenticate( credentials );
	                // Requires the authenticator's principal to be a PrincipalEntity, otherwise
	                // the cast throws ClassCastException. An absent principal gives null here.
	                final PrincipalEntity entity = ( PrincipalEntity ) principal.orNull();
	                
                	if( entity != null && entity.getAccount() != null ) {

                		final AccountDto account = entity.getAccount();
                		if( account.getPrimaryPhoneNumber() == null || 
        						!account.getPrimaryPhoneNumber().getVerified() ) {

                			final String methodPath = requestContext.getUriInfo().getAbsolutePath().getPath();
            				// For example, /v1/account/validateOtp continues so the code can be
            				// verified, while /v1/account/profile is aborted.
            				if( !methodPath.endsWith( "/validateOtp" ) ) {
	                			final BaseJsonObject obj = new BaseJsonObject();
	            				obj.setActionRequired( BaseJsonObject.ActionRequired.PHONE_OTP );
	                			final Response response = Response.status( Response.Status.OK )
	                					.type( MediaType.APPLICATION_JSON )
	                					.entity( obj )
	                					.build();
	                			
	                			// Aborting does not end this method, so the security context is
	                			// still replaced below when a principal is present.
	                			requestContext.abortWith( response );
	    	            	}
	            		}
                	}

	                // Returning here skips the 401 throw. An absent principal falls through to it.
	                if( principal.isPresent() ) {
	
	                    final SecurityContext originalContext = requestContext.getSecurityContext();
	                    requestContext.setSecurityContext( new SecurityContext() {
	    
	                        @Override
	                        public Principal getUserPrincipal() {
	                            return ( Principal ) principal.get();
	                        }
	    
	                        @Override
	                        public boolean isUserInRole( String role ) {
	                            // Each role check calls the builder-supplied authorizer with the
	                            // principal and role.
	                            return authorizer.authorize( principal.get(), role );
	                        }
	    
	                        @Override
	                        public boolean isSecure() {
	                            return originalContext.isSecure();
	                        }
	    
	                        @Override
	                        public String getAuthenticationScheme() {
	                            // FORM is the scheme reported for requests authenticated by
	                            // session cookie.
	                            return "FORM";
	                        }
	                    } );
	                    return;
	                }

	            } catch( AuthenticationException e ) {
	                LOGGER.warn( "Error authenticating credentials", e );
	                // The cause is only logged, and the client receives a bare 500.
	                throw new InternalServerErrorException();
	            }
	        }
        
	        // Reached when the cookie is missing or empty, or when no principal is found.
	        // Unauthenticated paths never reach it because they skip the whole block.
	        throw new WebApplicationException( Response.Status.UNAUTHORIZED );
        
        }
    }

    /**
     * Builder for {@link DotComAuthFilter}.
     * <p> An {@link Authenticator} must be provided during the building process. </p>
     *
     * @param <P> the type of principal associated with the {@link DotComAuthFilter}.
     */
    public static class Builder<P extends Principal> extends AuthFilter.AuthFilterBuilder<Credentials, P, DotComAuthFilter<P>> {

        @Override
        protected DotComAuthFilter<P> newInstance() {
            return new DotComAuthFilter<>();
        }
    }
}
