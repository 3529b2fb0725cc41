/*
 * Returns results without any remote call. The three create methods each hand back a new random
 * UUID string as the created id, so repeated calls never return the same id and ids from different
 * calls are unrelated. Card deletion does nothing. Charging sets the payment status from the
 * source instrument's display name.
 */
package com.fenrovex.integration.risepay.service.impl.stub;

import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.integration.risepay.UnsuccessfulOperation;
import com.fenrovex.integration.risepay.service.RisePayService;

import java.util.UUID;

public class RisePayServiceStub implements RisePayService {

    @Override
    public String createCustomer(String encryptedFirstName, String encryptedLastName) throws UnsuccessfulOperation {
        return UUID.randomUUID().toString();
    }

    @Override
    public String createAddress(Address customerBillingAddress, String risePayCustomerId) throws UnsuccessfulOperation {
        return UUID.randomUUID().toString();
    }

    @Override
    public String createAccount(CardInstrument card, String risePayCustomerId, String risePayAddressId) throws UnsuccessfulOperation {
        return UUID.randomUUID().toString();
    }

    @Override
    public void chargeAccount(Payment payment) {
        // A display name containing the lowercase text "fail" marks the payment FAILED; contains
        // is case-sensitive, so "FAIL" or "Failed" still charges. A null instrument or display
        // name throws NullPointerException here.
        if (payment.getSourceInstrument().getDisplayName().contains("fail")) {
            payment.setStatus(Payment.Status.FAILED);
        } else {
            payment.setStatus(Payment.Status.CHARGED);
        }
    }

    @Override
    public void deleteCard(String accountToken) throws UnsuccessfulOperation {
    }
}
