/*
 * Fixed-answer implementation of AlliedService that makes no remote calls. Stores and deletes
 * report success, transfers and biller payments return a successful VendorCommunication holding
 * literal strings and the current UTC time, and funding payments do nothing. Only
 * payoutTransaction and isElectronicAch look at their input.
 */
package com.fenrovex.integration.allied.testing;

import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.Vendor;
import com.fenrovex.domain.common.VendorCommunication;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DateTimeUtil;

import java.util.UUID;

public class StubAlliedService implements AlliedService {
    @Override
    public String storeAchAccount(BankAccountInstrument bankAccountInstrument) {
        // Each call returns a new random UUID string, so every stored account gets a different id.
        return UUID.randomUUID().toString();
    }

    @Override
    public VendorCommunication makeTransferToCustomerAccount(String dotComAccountId, Double amount) {
        VendorCommunication comm = new VendorCommunication();
        comm.setWasSuccessful(true);
        comm.setEncryptedRawRequest("request");
        comm.setEncryptedRawResponse("response");
        comm.setEncryptedVendorEndpoint("endpoint");
        comm.setVendor(Vendor.ALLIED);
        comm.setRequestTimestamp(DateTimeUtil.nowUtc());
        return comm;
    }

    @Override
    public boolean deleteAchAccount(String dotComAccountId) {
        return true;
    }

    @Override
    public void sendFundingPayment(Payment payment) {
    }

    @Override
    public void payoutTransaction(Payment savedPayment) {
        // Marks the payment FAILED when its pre-round-up amount is under 100000 micros. For
        // example, 99999 fails, while 100000 or more leaves the status as it was.
        if (savedPayment.getPreRoundUpAmount().getAmountAsMicros() < 100000L) {
            savedPayment.setStatus(Payment.Status.FAILED);
        }
    }

    @Override
    public boolean isElectronicAch(Biller biller) {
        // The account number is decrypted before the comparison. Only the exact plain value
        // ACH_PAPER counts as paper; every other value counts as electronic.
        if (StaticSecurityServiceImpl.decryptFromSymmetricKey(biller.getAccountNumber())
                .equals("ACH_PAPER")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public VendorCommunication makePaymentToBiller(String eTag, Biller biller, String customerName,
            Address customerAddress, Money amount) {
        // Gives the same fixed reply as makeTransferToCustomerAccount and ignores eTag, biller,
        // name, address and amount.
        VendorCommunication comm = new VendorCommunication();
        comm.setWasSuccessful(true);
        comm.setEncryptedRawRequest("request");
        comm.setEncryptedRawResponse("response");
        comm.setEncryptedVendorEndpoint("endpoint");
        comm.setVendor(Vendor.ALLIED);
        comm.setRequestTimestamp(DateTimeUtil.nowUtc());
        return comm;
    }
}
