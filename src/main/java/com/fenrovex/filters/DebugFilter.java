/*
 * Logs the full request body at debug level, but only when the environment is DEV, LOCAL or
 * SANDBOX and debug logging is on. Requests whose Content-Type contains "octet" are skipped. The
 * body is read line by line and logged as one string, then the stream is replaced with one holding
 * those bytes so later readers still get a body. Priority 500 orders it ahead of filters with
 * higher priority values, such as authentication at 1000.
 */
package com.fenrovex.filters;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.utils.EnvironmentHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Priority(500)
/**
 * Handles debugging request and responses to the log file.
 */
public class DebugFilter implements ContainerRequestFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(DebugFilter.class);

	@Override
	public void filter(ContainerRequestContext requestContext) throws IOException {
		if( ( Environment.DEV.equals( EnvironmentHelper.getEnvironment() ) || 
			  Environment.LOCAL.equals( EnvironmentHelper.getEnvironment() ) || 
			  Environment.SANDBOX.equals( EnvironmentHelper.getEnvironment() ) ) && LOGGER.isDebugEnabled() ) {
			// Refuse logging if the content type is 'binary'.
			for( String key : requestContext.getHeaders().keySet() ) {
				// Header names are matched without regard to case, and every value of the header
				// is checked. For example, application/octet-stream in any letter case returns
				// before the body is read.
				if(key.equalsIgnoreCase("Content-Type")) {
				
					Iterator<String> contentTypes = requestContext.getHeaders().get(key).iterator();
					
					while(contentTypes.hasNext()){
						final String contentType = contentTypes.next();
						if(contentType.toLowerCase().contains("octet")){
							return;
						}
					}
				}
			}
			
	        // Closing these readers also closes the original entity stream, which is why a
	        // replacement stream is set afterwards.
	        try (InputStream is = requestContext.getEntityStream();
	        		InputStreamReader isr = new InputStreamReader(is);
	        		BufferedReader in = new BufferedReader(isr);
	        	) {  
	            String line = null;
	            StringBuilder allString = new StringBuilder();
	            // readLine drops line terminators, so a multi-line body is logged and passed on
	            // with its lines joined. The bytes are decoded and re-encoded with the platform
	            // default charset.
	            while ((line = in.readLine()) != null) {
	            	allString.append(line);
	            }
	            LOGGER.debug("Request Entity: " + allString.toString());
	            requestContext.setEntityStream(new ByteArrayInputStream(allString.toString().getBytes()));
	        }
		}
	}
}
