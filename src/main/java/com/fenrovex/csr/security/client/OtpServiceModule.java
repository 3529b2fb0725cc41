/*
 * Binds OtpService to OtpServiceImpl, which SessionModule in turn requires, while
 * NotificationService and AccountDbService must be bound elsewhere.
 */
package com.fenrovex.csr.security.client;

import com.fenrovex.csr.security.db.service.AccountDbService;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.csr.security.service.OtpService;
import com.fenrovex.csr.security.service.OtpServiceImpl;
import com.google.inject.AbstractModule;

public class OtpServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(OtpService.class).to(OtpServiceImpl.class);
        // A missing binding for either type makes injector creation fail.
        requireBinding(NotificationService.class);
        requireBinding(AccountDbService.class);
    }
}
