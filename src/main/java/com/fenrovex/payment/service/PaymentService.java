/*
 * Declares the payment operations callers can use: listing, reading, creating and patching
 * payments for a household account, approving or declining person-to-person payments, date-range
 * queries that return accounts or households, uploading, downloading and deleting images keyed by
 * an id, and charging an account through a given instrument under a split rule.
 */
package com.fenrovex.payment.service;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.domain.dto.AccountActivityDto;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.domain.dto.Session;
import com.fenrovex.notification.service.NotificationServiceException;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.StreamingOutput;

import org.joda.time.DateTime;

public interface PaymentService {

    /**
     * Get all Payments for the given household and session.
     *
     * @param session
     * @param household
     * @return List of PaymentDTO objects.
     */
    public List<PaymentDto> getPayments(Session session, AccountDto household);

    public PaymentDto getPayment(AccountDto household, String id);

    /**
     * Besides chargeAccount, this is the only operation here that declares the checked
     * NotificationServiceException, so callers must catch or rethrow it.
     */
    public PaymentDto createPayment(AccountDto household, PaymentDto paymentDTO) throws NotificationServiceException;
    public void patchPayment(AccountDto household, PaymentDto paymentDTO);

    /**
     * The four deprecated calls identify the other party by payer or payee id, whereas approveP2p
     * and declineP2p take a payment id.
     */
    @Deprecated
    public void approveIncomingP2p(AccountDto approver, String payerId);
    @Deprecated
    public void declineIncomingP2p(AccountDto approver, String payerId);
    @Deprecated
    public void approveOutgoingP2p(AccountDto decliner, String payeeId);
    @Deprecated
    public void declineOutgoingP2p(AccountDto decliner, String payeeId);

    public List<PaymentDto> getAllP2pPayments(AccountDto grantor);
    public List<PaymentDto> getPendingP2pPayments(AccountDto grantor);

    /**
     * Each date-range query takes two DateTime bounds named lt and gt; the two-weeks queries take
     * a single reference date instead.
     */
    public List<Account> userWithSuccessfulPayments(DateTime lt, DateTime gt);
    public List<Account> userWithUnsuccesfulPayments(DateTime lt, DateTime gt);

    public List<Account> userWithFunFundContribution(DateTime lt, DateTime gt);

    public List<Account> userWithEnoughMoneyForTwoWeeks(DateTime today);
    public List<Account> userWithoutMoneyForTwoWeeks(DateTime today);

    public List<Household> housesWithBillsPaidNoIncident(DateTime lt, DateTime gt);
    public List<Household> housesWithBillsPaidWithIncident(DateTime lt, DateTime gt);

    public List<AccountActivityDto> getAllActivity(AccountDto householdDTO);

    public void approveP2p(AccountDto grantor, String paymentId);

    public void declineP2p(AccountDto decliner, String paymentId);

    public void uploadImage(AccountDto household, int index, String id, String mediaType, InputStream img);
    public void deleteImage(AccountDto household, String id);

    /**
     * Returns a JAX-RS StreamingOutput, so the image bytes are written to the response stream when
     * JAX-RS calls its write method.
     */
    public StreamingOutput downloadImage(AccountDto household, String id, String mediaType);

    /**
     * Charge the account using the instrument passed on
     * 
     * @param chargePayerAccountId
     * @param chargeInstrument
     * @param amount
     * @param splitRule
     * @throws NotificationServiceException
     */
    public void chargeAccount(String chargePayerAccountId, Instrument chargeInstrument, Money amount,
            SplitRule splitRule) throws NotificationServiceException;
}
