/*
 * Card-vault operations, where each step needs the id returned by the previous one: create a
 * customer, then a billing address for it, then a card account for both, then charge the account
 * or delete it.
 */
package com.fenrovex.integration.risepay.service;

import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.integration.risepay.UnsuccessfulOperation;

public interface RisePayService {

  String createCustomer(final String firstName, final String lastName) throws UnsuccessfulOperation;

  String createAddress(final Address address, final String customerId) throws UnsuccessfulOperation;

  String createAccount(final CardInstrument instrument, final String customerId, final String addressId)
      throws UnsuccessfulOperation;

  /**
   * Declares no checked exception, unlike the other operations.
   */
  void chargeAccount(final Payment payment);

  void deleteCard(final String accountString) throws UnsuccessfulOperation;

}
