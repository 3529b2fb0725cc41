/*
 * Registers JsonResponseFilter and demands a SessionService binding, which the filter's
 * constructor needs and SessionModule provides.
 */
package com.fenrovex.csr.security.client;

import com.fenrovex.csr.security.service.SessionService;
import com.google.inject.AbstractModule;

public class FilterModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(JsonResponseFilter.class);
        requireBinding(SessionService.class);
    }
}
