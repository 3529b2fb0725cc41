/*
 * Supplies the CheckinService implementation that AuthUtil's constructor receives, and makes
 * injector creation fail unless another module binds Clock.
 */
package com.fenrovex.csr.security.authenticator;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.google.inject.AbstractModule;

import java.time.Clock;

public class AuthUtilModule extends AbstractModule {

    @Override
    protected void configure() {
        requireBinding(Clock.class);
        bind(CheckinService.class).to(CheckinServiceImpl.class);
    }

}
