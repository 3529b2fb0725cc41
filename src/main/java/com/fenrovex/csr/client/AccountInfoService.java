/*
 * Contract for looking up accounts from a lookup-criteria string, returning a string.
 */
package com.fenrovex.csr.client;

public interface AccountInfoService {
	
	String getAllAccounts(String lookUpCriteria) throws IllegalArgumentException;
	
}
