/*
 * Guice module wiring the bill layer: BillService resolves to BillServiceImpl and
 * FundingPlanDbService to FundingPlanDbServiceLocalClient. BillWebService and both DAOs get
 * untargeted bindings, so their construction problems appear when the injector is created.
 * requireBinding forces another module to bind NotificationService.
 */
package com.fenrovex.bills.client;

import com.fenrovex.api.BillWebService;
import com.fenrovex.bills.service.BillService;
import com.fenrovex.bills.service.impl.BillServiceImpl;
import com.fenrovex.db.dao.FundingInstanceDao;
import com.fenrovex.db.dao.FundingPlanDao;
import com.fenrovex.db.service.FundingPlanDbService;
import com.fenrovex.db.service.FundingPlanDbServiceLocalClient;
import com.fenrovex.notification.service.NotificationService;
import com.google.inject.AbstractModule;

public class BillServiceClientModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BillWebService.class);
        bind(BillService.class).to(BillServiceImpl.class);
        bind(FundingPlanDao.class);
        bind(FundingInstanceDao.class);
        bind(FundingPlanDbService.class).to(FundingPlanDbServiceLocalClient.class);
        requireBinding(NotificationService.class);
    }
}
