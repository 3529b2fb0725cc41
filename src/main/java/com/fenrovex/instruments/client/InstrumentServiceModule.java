/*
 * Wires the instrument feature for Guice by mapping the service interface to the delegating
 * client, the DB service to its local client, and binding the concrete implementation and DAOs.
 */
package com.fenrovex.instruments.client;

import com.fenrovex.db.dao.ChallengeDepositDao;
import com.fenrovex.db.dao.InstrumentDao;
import com.fenrovex.db.dao.SessionDao;
import com.fenrovex.db.service.InstrumentDbService;
import com.fenrovex.db.service.InstrumentDbServiceLocalClient;
import com.fenrovex.instruments.service.InstrumentService;
import com.fenrovex.instruments.service.impl.InstrumentServiceImpl;
import com.fenrovex.integration.allied.service.AlliedService;
import com.google.inject.AbstractModule;

/**
 * The {@link InstrumentService} module.
 */
public class InstrumentServiceModule extends AbstractModule {

  /**
   * Binds the service interface to the implementation.
   */
  @Override
  protected void configure() {
    bind(InstrumentService.class).to(InstrumentServiceClient.class);
    bind(InstrumentDbService.class).to(InstrumentDbServiceLocalClient.class);
    
    // Required because InstrumentServiceClient injects InstrumentServiceImpl by its concrete type.
    bind(InstrumentServiceImpl.class);
    bind(InstrumentDao.class);
    bind(ChallengeDepositDao.class);

    // requireBinding makes injector creation fail unless another module binds SessionDao and
    // AlliedService.
    requireBinding(SessionDao.class);
    requireBinding(AlliedService.class);
  }

}
