/*
 * Guice module that binds one system UTC Clock instance for every Clock injection.
 */
package com.fenrovex.csr;

import com.google.inject.AbstractModule;

import java.time.Clock;

public class ClockModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Clock.class).toInstance(Clock.systemUTC());
    }
}
