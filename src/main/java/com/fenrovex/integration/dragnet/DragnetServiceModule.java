/*
 * Guice module that binds DragnetServiceImpl and makes injector creation fail unless
 * AccountDbService is bound elsewhere.
 */
package com.fenrovex.integration.dragnet;

import com.fenrovex.db.service.AccountDbService;
import com.google.inject.AbstractModule;

public class DragnetServiceModule extends AbstractModule {
    @Override
    protected void configure() {
        requireBinding(AccountDbService.class);
        bind(DragnetServiceImpl.class);
    }
}
