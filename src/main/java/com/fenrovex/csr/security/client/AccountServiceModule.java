/*
 * Binds the CSR account service interface to its implementation and lets Guice build the two
 * account data access objects. It routes account lookups to the local client and declares four
 * services that other modules must bind. Guice checks all of these when the injector is created,
 * so a missing binding fails at startup rather than on first use.
 */
package com.fenrovex.csr.security.client;

import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.dao.NotificationSettingsDao;
import com.fenrovex.csr.security.db.service.AccountDbService;
import com.fenrovex.csr.security.db.service.AccountDbServiceLocalClient;
import com.fenrovex.csr.security.db.service.AccountService;
import com.fenrovex.csr.security.db.service.SessionDbService;
import com.fenrovex.csr.security.db.service.impl.AccountServiceImpl;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.csr.security.service.OtpService;
import com.google.inject.AbstractModule;

/**
 * Wires the CSR account service and the account data access objects for in-process use.
 */
public class AccountServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // Code that injects the CSR AccountService receives AccountServiceImpl.
        bind(AccountService.class).to(AccountServiceImpl.class);
        // Untargeted bindings: Guice constructs these concrete classes itself, so they can be
        // injected directly.
        bind(AccountDao.class);
        bind(NotificationSettingsDao.class);
        bind(AccountDbService.class).to(AccountDbServiceLocalClient.class);

        // Requires a binding for each of these four services; injector creation fails if another
        // module doesn't supply one.
        requireBinding(SessionDbService.class);
        requireBinding(NotificationService.class);
        requireBinding(OtpService.class);
        requireBinding(CheckinService.class);
    }
}
