/*
 * Binds the session service and its database client to concrete classes and registers
 * SessionUtils; JsonResponseFilter gets its SessionService from here.
 */
package com.fenrovex.csr.security.client;

import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.csr.security.db.service.SessionDbServiceLocalClient;
import com.fenrovex.csr.security.service.OtpService;
import com.fenrovex.csr.security.service.SessionService;
import com.fenrovex.csr.security.service.impl.SessionServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;
import com.google.inject.AbstractModule;

import java.time.Clock;

public class SessionModule extends AbstractModule {


    @Override
    protected void configure() {
        bind(SessionService.class).to(SessionServiceImpl.class);
        bind(SessionUtils.class);
        bind(SessionDbService.class).to(SessionDbServiceLocalClient.class);

        // Clock is required here as in AuthUtilModule, and OtpService comes from OtpServiceModule,
        // so a module binding each must be installed with this one.
        requireBinding(Clock.class);
        requireBinding(OtpService.class);
    }

}
