/*
 * Implements FunFundDbService; getFunFundFundingInstance returns null for any arguments.
 */
package com.fenrovex.db.service;

public class FunFundDbServiceLocalClient implements FunFundDbService {

    @Override
    public String getFunFundFundingInstance(String accountId, String linkTo) {
        return null;
    }

}
