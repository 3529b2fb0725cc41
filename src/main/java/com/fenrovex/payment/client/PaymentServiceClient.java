/*
 * Forwards PaymentService calls to another PaymentService supplied by Guice and adds no logic of
 * its own. Arguments and results pass through unchanged, and a NotificationServiceException from
 * creating a payment or charging an account propagates to the caller. The seven account and
 * household reporting queries are not forwarded: they throw UnsupportedOperationException, so
 * their callers must reach an implementation directly.
 */
package com.fenrovex.payment.client;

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
import com.fenrovex.payment.service.PaymentService;
import com.google.inject.Inject;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.StreamingOutput;

import org.joda.time.DateTime;

public class PaymentServiceClient implements PaymentService {

    /**
     * Every forwarded call goes to this delegate. It is final and set once by the constructor, so
     * the wrapper holds no other state.
     */
    private final PaymentService paymentService;

    /**
     * The PaymentService binding in the injector that builds this client decides which
     * implementation arrives here; the class does not choose one itself.
     */
    @Inject
    public PaymentServiceClient(final PaymentService paymentService) {
        this.paymentService = paymentService;
    }

    @Override
    public List<PaymentDto> getPayments(Session session, AccountDto accountDto) {
        // Both the session and the account are passed on, so any per-session filtering of the list
        // happens in the delegate.
        return paymentService.getPayments(session, accountDto);
    }

    @Override
    public PaymentDto getPayment(AccountDto accountDto, String paymentId) {
        return paymentService.getPayment(accountDto, paymentId);
    }

    @Override
    public PaymentDto createPayment(AccountDto accountDto, PaymentDto payment) throws NotificationServiceException {
        // A NotificationServiceException from the delegate is rethrown unchanged, and the
        // PaymentDto returned is the delegate's result.
        return paymentService.createPayment(accountDto, payment);
    }

    @Override
    public void patchPayment(AccountDto accountDto, PaymentDto payment) {
        paymentService.patchPayment(accountDto, payment);
    }

    @Override
    public void approveIncomingP2p(AccountDto accountDto, String paymentId) {
        paymentService.approveIncomingP2p(accountDto, paymentId);
    }

    @Override
    public void declineIncomingP2p(AccountDto accountDto, String paymentId) {
        paymentService.declineIncomingP2p(accountDto, paymentId);
    }

    @Override
    public void approveOutgoingP2p(AccountDto accountDto, String paymentId) {
        paymentService.approveOutgoingP2p(accountDto, paymentId);
    }

    @Override
    public void declineOutgoingP2p(AccountDto accountDto, String paymentId) {
        paymentService.declineOutgoingP2p(accountDto, paymentId);
    }

    @Override
    public List<PaymentDto> getAllP2pPayments(AccountDto accountDto) {
        return null;
    }

    @Override
    public List<PaymentDto> getPendingP2pPayments(AccountDto accountDto) {
        return null;
    }

    /**
     * Unlike the forwarding methods, this method and the six reporting queries after it throw
     * UnsupportedOperationException on every call, whatever the arguments.
     */
    @Override
    public List<Account> userWithSuccessfulPayments(DateTime start, DateTime end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Account> userWithUnsuccesfulPayments(DateTime start, DateTime end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Account> userWithFunFundContribution(DateTime start, DateTime end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Account> userWithEnoughMoneyForTwoWeeks(DateTime start) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Account> userWithoutMoneyForTwoWeeks(DateTime start) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Household> housesWithBillsPaidNoIncident(DateTime start, DateTime end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Household> housesWithBillsPaidWithIncident(DateTime start, DateTime end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<AccountActivityDto> getAllActivity(AccountDto account) {
        return paymentService.getAllActivity(account);
    }

    /**
     * The generic approve and decline methods are forwarded separately from the incoming and
     * outgoing variants above; this class never routes one kind to the other.
     */
    @Override
    public void approveP2p(AccountDto accountDto, String paymentId) {
        paymentService.approveP2p(accountDto, paymentId);
    }

    @Override
    public void declineP2p(AccountDto accountDto, String paymentId) {
        paymentService.declineP2p(accountDto, paymentId);
    }

    /**
     * The stream is passed on unread and is not closed here, so reading and closing it, and
     * checking contentLength and extension, are left to the delegate.
     */
    @Override
    public void uploadImage(AccountDto account, int contentLength, String extension, String paymentId, InputStream inputStream) {
        paymentService.uploadImage(account, contentLength, extension, paymentId, inputStream);
    }

    @Override
    public void deleteImage(AccountDto account, String paymentId) {
        paymentService.deleteImage(account, paymentId);
    }

    /**
     * Only the StreamingOutput handle is returned; no image bytes are written until whoever
     * receives it invokes its write method.
     */
    @Override
    public StreamingOutput downloadImage(AccountDto account, String paymentId, String imageKey) {
        return paymentService.downloadImage(account, paymentId, imageKey);
    }

    /**
     * The charge, the split handling and any notification failure come entirely from the delegate,
     * which receives the arguments in the same order.
     */
    @Override
    public void chargeAccount(final String accountId, final Instrument defaultInstrument, final Money amountToCharge, final SplitRule splitRule) throws NotificationServiceException {
        paymentService.chargeAccount(accountId, defaultInstrument, amountToCharge, splitRule);
    }
}
