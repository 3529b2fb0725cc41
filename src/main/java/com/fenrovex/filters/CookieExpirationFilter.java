/*
 * On each response, prints every response cookie name to standard output. When the response sets a
 * SESID cookie, it builds a copy with a max age of 1800 seconds and the secure flag on. It then
 * removes any header named SESID and adds that copy as a Set-Cookie header.
 */
package com.fenrovex.filters;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.Path;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.ext.Provider;

/**
 * Renews the session cookie on responses with a max age of 1800 seconds.
 */
@Provider
@Path( "/" )
public class CookieExpirationFilter implements ContainerResponseFilter {

	@Override
	public void filter( ContainerRequestContext requestContext, ContainerResponseContext responseContext ) throws IOException {

		NewCookie renewSession = null;
		NewCookie oldCookie = null;
		// Only cookies set on this response are visible here, not the cookies the client sent.
		Map<String, NewCookie> cookies = responseContext.getCookies();
		
		System.out.println("looking...");
		for(String key : cookies.keySet()){
			System.out.println(key);
		}
		
		if( cookies.containsKey( "SESID" ) ) {
			oldCookie = cookies.get( "SESID" );
			// The null argument leaves the comment unset. 1800 seconds is thirty minutes.
			renewSession = new NewCookie( oldCookie, null, 1800, true );
		} 

		responseContext.getHeaders().remove( "SESID" );
		responseContext.getHeaders().add( "Set-Cookie", renewSession );
	}
}
