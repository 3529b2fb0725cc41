/*
 * Guice module that makes every injection of CheckinService resolve to CheckinServiceImpl.
 */
package com.fenrovex.checkin.service;

import com.fenrovex.checkin.service.impl.CheckinServiceImpl;
import com.google.inject.AbstractModule;

public class CheckinServiceModule extends AbstractModule {
    @Override
    protected void configure() {

        bind(CheckinService.class).to(CheckinServiceImpl.class);

    }
}
