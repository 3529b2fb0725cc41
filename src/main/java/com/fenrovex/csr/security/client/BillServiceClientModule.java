/*
 * Wires the bill and funding-plan types for injection, pointing the funding-plan database service
 * at its local client, and leaves NotificationService to be bound by another module.
 */
package com.fenrovex.csr.security.client;

import com.fenrovex.api.BillWebService;
import com.fenrovex.bills.service.BillService;
import com.fenrovex.bills.service.impl.BillServiceImpl;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.db.dao.FundingInstanceDao;
import com.fenrovex.db.dao.FundingPlanDao;
import com.fenrovex.db.service.FundingPlanDbService;
import com.fenrovex.db.service.FundingPlanDbServiceLocalClient;
import com.google.inject.AbstractModule;

public class BillServiceClientModule extends AbstractModule {
	@Override
	protected void configure() {
		// Untargeted bindings register these concrete classes so Guice checks their dependencies
		// when the injector is built rather than at first use.
		bind(BillWebService.class);
		bind(BillService.class).to(BillServiceImpl.class);
		bind(FundingPlanDao.class);
		bind(FundingInstanceDao.class);
		bind(FundingPlanDbService.class).to(FundingPlanDbServiceLocalClient.class);

		requireBinding(NotificationService.class);
	}
}
