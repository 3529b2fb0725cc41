package com.fenrovex.otp.test;

import com.fenrovex.otp.service.OtpService;
import com.google.inject.AbstractModule;

/**
 * Provides a stub implementation of an OtpService which does not send
 * any messages.
 *
 */
public class OtpServiceTestModule extends AbstractModule {

    @Override
    protected void configure() {
        // Binds the same key as OtpServiceModule, so install this one in its place; installing
        // both fails.
        bind(OtpService.class).to(StubOtpService.class);
    }

}
