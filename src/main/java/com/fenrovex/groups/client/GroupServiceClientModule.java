/*
 * Guice module that wires the household group feature in-process. The web service and DAO are
 * bound as themselves. GroupService resolves to GroupServiceImpl, and GroupDbService resolves to
 * its local client. Notification and account database services must be bound by another module.
 */
package com.fenrovex.groups.client;

import com.fenrovex.api.GroupWebService;
import com.fenrovex.db.dao.GroupDao;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.GroupDbService;
import com.fenrovex.db.service.GroupDbServiceLocalClient;
import com.fenrovex.groups.service.GroupService;
import com.fenrovex.groups.service.impl.GroupServiceImpl;
import com.fenrovex.notification.service.NotificationService;
import com.google.inject.AbstractModule;

public class GroupServiceClientModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(GroupWebService.class);
        bind(GroupService.class).to(GroupServiceImpl.class);
        bind(GroupDao.class);
        bind(GroupDbService.class).to(GroupDbServiceLocalClient.class);
        // requireBinding makes injector creation fail if no other module binds this type.
        requireBinding(NotificationService.class);
        requireBinding(AccountDbService.class);
    }
}
