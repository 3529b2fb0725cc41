/*
 * Binds JsonResponseFilter for injection, and injector creation fails unless another module binds
 * SessionService.
 */
package com.fenrovex.filters;

import com.fenrovex.session.service.SessionService;
import com.google.inject.AbstractModule;

public class FilterModule extends AbstractModule{

	@Override
	protected void configure() {
		bind( JsonResponseFilter.class );
		requireBinding(SessionService.class);
	}
}
