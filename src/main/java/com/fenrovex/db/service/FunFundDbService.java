/*
 * Declares a lookup of a fun-fund funding instance by account id and link.
 */
package com.fenrovex.db.service;

public interface FunFundDbService {

    String getFunFundFundingInstance(String accountId, String linkTo);

}
