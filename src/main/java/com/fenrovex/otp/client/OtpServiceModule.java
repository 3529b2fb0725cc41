/*
 * Configures Guice so that OtpService resolves to OtpServiceImpl, and makes injector creation fail
 * unless NotificationService and AccountDbService can also be resolved.
 */
package com.fenrovex.otp.client;

import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.otp.service.OtpService;
import com.fenrovex.otp.service.OtpServiceImpl;
import com.google.inject.AbstractModule;

public class OtpServiceModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(OtpService.class).to(OtpServiceImpl.class);

        requireBinding(NotificationService.class);
        requireBinding(AccountDbService.class);
    }
}
