/*
 * Builds the application's Guice injector for the local environment and asks it for each class in
 * a fixed list of web services, filters, an exception mapper and two services. The test fails on
 * the first class that comes back null, and a binding error shows up as an exception from
 * getInstance rather than as a failed assertion.
 */
package com.fenrovex;

import static org.junit.Assert.assertNotNull;

import com.fenrovex.api.AccountWebService;
import com.fenrovex.api.BillWebService;
import com.fenrovex.api.CSRWebService;
import com.fenrovex.api.GroupWebService;
import com.fenrovex.api.HelloDotComWebService;
import com.fenrovex.api.InstrumentWebService;
import com.fenrovex.api.LoginWebService;
import com.fenrovex.api.NotificationWebService;
import com.fenrovex.api.PaymentWebService;
import com.fenrovex.api.PublicImageService;
import com.fenrovex.api.SearchWebService;
import com.fenrovex.db.dao.exceptions.DotComExceptionMapper;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.filters.JsonRequestFilter;
import com.fenrovex.filters.JsonResponseFilter;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.inject.Injector;

import org.junit.Test;

public class DotComInjectorTest {

    @Test
    public void theInjectorCreatesEveryClassTheRestServerAsksFor() {
        // EnvironmentHelper is set up for LOCAL before createInjector runs, and the test keeps
        // that order.
        EnvironmentHelper.init(Environment.LOCAL);
        Injector injector = DotComApplication.createInjector(Environment.LOCAL, false);
        Class<?>[] asked = {CSRWebService.class, HelloDotComWebService.class, LoginWebService.class,
                PaymentWebService.class, AccountWebService.class, InstrumentWebService.class,
                BillWebService.class, NotificationWebService.class, GroupWebService.class,
                SearchWebService.class, PublicImageService.class, SessionService.class,
                JsonResponseFilter.class, JsonRequestFilter.class, DotComExceptionMapper.class,
                AlliedService.class};
        for (Class<?> type : asked) {
            // The simple class name is the failure message, so a null instance points straight at
            // the type that failed.
            assertNotNull(type.getSimpleName(), injector.getInstance(type));
        }
    }
}
