/*
 * Contract for listing popular billers and searching billers by text, each returned in a
 * container.
 */
package com.fenrovex.search.service.impl;

import com.fenrovex.domain.dto.BillListContainer;

public interface BillerSearchService {
	
	BillListContainer getPopularBillers();
	
	BillListContainer searchBillers(String searchCriteria);
	
}
