package com.fenrovex.account.client;

import com.fenrovex.account.service.AccountService;
import com.fenrovex.account.service.impl.AccountServiceImpl;
import com.fenrovex.api.AccountWebService;
import com.fenrovex.bills.service.BillService;
import com.fenrovex.checkin.service.CheckinService;
import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.NotificationSettingsDao;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.AccountDbServiceLocalClient;
import com.fenrovex.db.service.SessionDbService;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.otp.service.OtpService;
import com.fenrovex.payment.service.PaymentService;
import com.google.inject.AbstractModule;

/**
 * Wires the account web service, the account service and the account data access objects for
 * in-process use.
 */
public class AccountServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // An untargeted binding lets Guice construct the web service itself, so its dependencies
        // are checked when the injector is created.
        bind(AccountWebService.class);
        // AccountService resolves to AccountServiceImpl, the delegate an AccountServiceClient
        // would receive.
        bind(AccountService.class).to(AccountServiceImpl.class);
        // Guice builds both DAOs directly; each needs an injectable constructor.
        bind(AccountDao.class);
        bind(NotificationSettingsDao.class);
        // Account lookups use the local client implementation.
        bind(AccountDbService.class).to(AccountDbServiceLocalClient.class);

        // Startup fails unless other modules bind these.
        requireBinding(SessionDbService.class);
        requireBinding(NotificationService.class);
        requireBinding(OtpService.class);
        requireBinding(CheckinService.class);
        requireBinding(PaymentService.class);
        requireBinding(BillService.class);
    }
}
