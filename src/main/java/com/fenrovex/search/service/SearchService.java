/*
 * Contract for turning a zip prefix, the user's own zip and their account into zip code
 * suggestions.
 */
package com.fenrovex.search.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.dto.ZipCodeResponse;

public interface SearchService {
	
	public ZipCodeResponse zipsWithPrefix(Long prefix,Long usersZip,Account account);
	
}
