/*
 * Guice module that binds NotificationService to NotificationServiceImpl and registers
 * NotificationDao. It declares the settings and account DAOs plus the Twilio and Android SNS push
 * services as required bindings, so a missing one is reported when the injector is built.
 */
package com.fenrovex.notification.service.impl;

import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.NotificationSettingsDao;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notifiction.utils.AndroidSnsPushService;
import com.fenrovex.notifiction.utils.TwilioService;
import com.google.inject.AbstractModule;

public class NotificationServiceModule extends AbstractModule {
	@Override
	protected void configure() {
		bind(NotificationService.class).to(NotificationServiceImpl.class);
		
		bind(NotificationDao.class);
		
		requireBinding(NotificationSettingsDao.class);
		requireBinding(AccountDao.class);
		requireBinding(TwilioService.class);
		requireBinding(AndroidSnsPushService.class);
	}
}
