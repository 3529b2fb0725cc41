/*
 * Guice module wiring the session layer: SessionService resolves to SessionServiceImpl,
 * SessionUtils is bound to itself, and SessionDbService uses the local client.
 */
package com.fenrovex.session.client;

import com.fenrovex.db.service.SessionDbService;
import com.fenrovex.db.service.SessionDbServiceLocalClient;
import com.fenrovex.otp.service.OtpService;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.session.service.impl.SessionServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;
import com.google.inject.AbstractModule;

import java.time.Clock;

/**
 * Installs dependency injections for the session services at the .client level.
 **/
public class SessionModule extends AbstractModule {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configure() {
		bind(SessionService.class).to(SessionServiceImpl.class);
		bind(SessionUtils.class);
		
		bind(SessionDbService.class).to(SessionDbServiceLocalClient.class);

		// Declares that Clock and OtpService must be bound by another installed module; creating
		// the injector fails if either is missing.
		requireBinding(Clock.class);
		requireBinding(OtpService.class);
	}
}
