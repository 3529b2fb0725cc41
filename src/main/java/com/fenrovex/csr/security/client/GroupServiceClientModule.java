/*
 * Wires the group web service, service and DAO, and routes GroupDbService to its local client;
 * NotificationService and AccountDbService must come from other modules, just as OtpServiceModule
 * also expects.
 */
package com.fenrovex.csr.security.client;

import com.fenrovex.api.GroupWebService;
import com.fenrovex.csr.security.db.service.AccountDbService;
import com.fenrovex.csr.security.service.NotificationService;
import com.fenrovex.db.dao.GroupDao;
import com.fenrovex.db.service.GroupDbService;
import com.fenrovex.db.service.GroupDbServiceLocalClient;
import com.fenrovex.groups.service.GroupService;
import com.fenrovex.groups.service.impl.GroupServiceImpl;
import com.google.inject.AbstractModule;

public class GroupServiceClientModule extends AbstractModule {
	@Override
	protected void configure() {
		bind(GroupWebService.class);
		bind(GroupService.class).to(GroupServiceImpl.class);
		bind(GroupDao.class);
		bind(GroupDbService.class).to(GroupDbServiceLocalClient.class);

		// If either required binding is absent, the injector fails at creation instead of at the
		// first lookup of these types.
		requireBinding(NotificationService.class);
		requireBinding(AccountDbService.class);
	}
}
