/*
 * Guice wiring for payments: it maps the payment, payment database and internal payment interfaces
 * to concrete classes, and it fails injector creation unless another module supplies SessionUtils.
 */
package com.fenrovex.payment.client;

import com.fenrovex.api.PaymentWebService;
import com.fenrovex.db.service.PaymentDbService;
import com.fenrovex.db.service.PaymentDbServiceLocalClient;
import com.fenrovex.payment.service.PaymentInternalService;
import com.fenrovex.payment.service.PaymentService;
import com.fenrovex.payment.service.impl.PaymentInternalServiceImpl;
import com.fenrovex.payment.service.impl.PaymentServiceImpl;
import com.fenrovex.session.service.impl.SessionUtils;
import com.google.inject.AbstractModule;

public class PaymentServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        // This untargeted binding registers PaymentWebService as itself, so Guice constructs it
        // directly and checks its dependencies when the injector is built.
        bind(PaymentWebService.class);
        bind(PaymentService.class).to(PaymentServiceImpl.class);
        bind(PaymentDbService.class).to(PaymentDbServiceLocalClient.class);
        bind(PaymentInternalService.class).to(PaymentInternalServiceImpl.class);

        requireBinding(SessionUtils.class);
    }
}
