/*
 * Guice module that binds the search web service and the biller DAO to themselves and the biller
 * search interface to its implementation, which receives the DAO through constructor injection.
 */
package com.fenrovex.search.service.impl;

import com.fenrovex.api.SearchWebService;
import com.fenrovex.db.dao.BillerSearchDao;
import com.google.inject.AbstractModule;

public class SearchModule extends AbstractModule {
	@Override
	protected void configure() {
		bind(SearchWebService.class);
		bind(BillerSearchDao.class);
		bind(BillerSearchService.class).to(BillerSearchServiceImpl.class);
	}
}
