/*
 * Guice module binding SecurityService to StubSecurityService, so injected code gets the
 * pass-through implementation.
 */
package com.fenrovex.security.test;

import com.fenrovex.security.service.SecurityService;
import com.google.inject.AbstractModule;

public class SecurityTestModule extends AbstractModule {
	
	@Override
	protected void configure() {
		bind(SecurityService.class).to(StubSecurityService.class);
	}

}
