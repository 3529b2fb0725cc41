/*
 * Contract for looking up bills from a lookup-criteria string, returning a string.
 */
package com.fenrovex.csr.client;

public interface BillInfoService {
	
	String getAllBills(String lookUpCriteria) throws IllegalArgumentException;
	
}
