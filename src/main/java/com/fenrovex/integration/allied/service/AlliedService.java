/*
 * Declares the operations the application needs from the Allied vendor: storing and deleting ACH
 * bank accounts, funding, payouts and transfers, paying billers, and checking whether a biller
 * takes electronic delivery. Two methods return a VendorCommunication recording the exchange.
 */
package com.fenrovex.integration.allied.service;

import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.VendorCommunication;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.integration.allied.FailedOperationException;

public interface AlliedService {

    String storeAchAccount(BankAccountInstrument bankAccountInstrument);
    VendorCommunication makeTransferToCustomerAccount(String eTag, Double amount);
    boolean deleteAchAccount(String dotComAccountId);
    void sendFundingPayment(Payment fundingPayment);
    void payoutTransaction(Payment payToBillerPayment);
    boolean isElectronicAch(Biller biller) throws FailedOperationException;
    VendorCommunication makePaymentToBiller(String accountId, Biller payTo, String customerName, Address customerAddress, Money amount);
}
