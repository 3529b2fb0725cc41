/*
 * Binds java.time.Clock to the system clock in UTC for Guice injection.
 */
package com.fenrovex;

import com.google.inject.AbstractModule;

import java.time.Clock;

public class ClockModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Clock.class).toInstance(Clock.systemUTC());
    }
}
