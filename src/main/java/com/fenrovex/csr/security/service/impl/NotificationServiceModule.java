package com.fenrovex.csr.security.service.impl;

import com.fenrovex.csr.security.db.dao.AccountDao;
import com.fenrovex.csr.security.db.dao.NotificationSettingsDao;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.notification.service.impl.NotificationDao;
import com.fenrovex.notifiction.utils.AndroidSnsPushService;
import com.fenrovex.notifiction.utils.TwilioService;
import com.google.inject.AbstractModule;

/**
 * Binds the CSR notification service; the DAOs and the push and text clients it sends through come
 * from other modules.
 */
public class NotificationServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // Callers asking for NotificationService get NotificationServiceImpl from this package.
        bind(NotificationService.class).to(NotificationServiceImpl.class);

        // Guice constructs NotificationDao from the notification package directly.
        bind(NotificationDao.class);

        // Creating the injector fails unless other modules bind both DAOs, TwilioService and
        // AndroidSnsPushService.
        requireBinding(NotificationSettingsDao.class);
        requireBinding(AccountDao.class);
        requireBinding(TwilioService.class);
        requireBinding(AndroidSnsPushService.class);
    }
}
