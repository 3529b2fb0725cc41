/*
 * Guice module binding CheckinService to CheckinServiceImpl; requireBinding makes injector
 * creation fail unless another module binds a metrics Clock.
 */
package com.fenrovex.authenticator;

import com.codahale.metrics.Clock;
import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.google.inject.AbstractModule;

public class AuthUtilModule extends AbstractModule {
    @Override
    protected void configure() {
        requireBinding(Clock.class);
        bind(CheckinService.class).to(CheckinServiceImpl.class);
    }
}
