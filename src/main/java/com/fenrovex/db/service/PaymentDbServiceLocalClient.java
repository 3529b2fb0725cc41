/*
 * Implements PaymentDbService in-process by forwarding every call to an injected PaymentDao, and
 * holds no state beyond that reference. Arguments, return values and checked exceptions pass
 * through unchanged. The two peer-to-peer approval updates are the exception: they first translate
 * the domain approval status into the persistence enum through the shared Orika mapper, and they
 * pass only the account's id rather than the whole Account.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.PaymentDao;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.google.inject.Inject;

import java.util.List;

import ma.glasnost.orika.MapperFacade;

public class PaymentDbServiceLocalClient implements PaymentDbService {

    /**
     * Sole collaborator, final and supplied once through the Guice-injectable constructor.
     */
    private final PaymentDao paymentDao;

    @Inject
    public PaymentDbServiceLocalClient(final PaymentDao paymentDao) {
        this.paymentDao = paymentDao;
    }

    /**
     * Session-scoped lookup: the first argument is a client session id, not an account id, and
     * UnauthorizedException from the DAO reaches the caller untouched.
     */
    @Override
    public List<Payment> readPaymentsByAccountId(final String clientSessionId, final String accountId) throws UnauthorizedException {
        return paymentDao.readPaymentsByAccountId(clientSessionId, accountId);
    }

    @Override
    public List<Payment> readPaymentsByFundingInstanceId(final String accountId, final String fundingInstanceId) {
        return paymentDao.readPaymentsByFundingInstanceId(accountId, fundingInstanceId);
    }

    /**
     * EntityDoesNotExistException from the DAO propagates; no null or default Payment is
     * substituted here.
     */
    @Override
    public Payment readPaymentByPaymentId(final String accountId, final String paymentId) throws EntityDoesNotExistException {
        return paymentDao.readPaymentByPaymentId(accountId, paymentId);
    }

    /**
     * Account-scoped overload; the single-argument overload near the end of the class looks up by
     * split rule alone.
     */
    @Override
    public List<Payment> readPaymentsBySplitRuleId(String accountId, String splitRuleId) {
        return paymentDao.readPaymentsBySplitRuleId(accountId, splitRuleId);
    }

    @Override
    public List<Payment> readPaymentsByPayToAccountId(final String clientSessionId, final String payToAccountId) throws UnauthorizedException {
        return paymentDao.readPaymentsByPayToAccountId(clientSessionId, payToAccountId);
    }

    @Override
    public List<Payment> readPaymentsByFundingAccountId(final String clientSessionId, final String fundingAccountId) throws UnauthorizedException {
        return paymentDao.readPaymentsByFundingAccountId(clientSessionId, fundingAccountId);
    }

    @Override
    public Payment createPayment(final String accountId, final Payment payment) {
        return paymentDao.createPayment(accountId, payment);
    }

    @Override
    public void updatePayment(String accountId, Payment payment) {
        paymentDao.updatePayment(accountId, payment);
    }

    /**
     * The DAO takes PaymentDbObject.ApprovalStatus, so the domain enum is mapped first; account
     * must be non-null because its id is read.
     */
    @Override
    public void updateIncomingP2pApproval(Account account, String paymentId, Payment.ApprovalStatus approvalStatus) {
    	// DomainDbObjectMapper.INSTANCE is a shared MapperFacade, so no mapper is built per call.
    	MapperFacade mapper = DomainDbObjectMapper.INSTANCE;
        PaymentDbObject.ApprovalStatus dbApprovalStatus = mapper.map(approvalStatus, PaymentDbObject.ApprovalStatus.class);
    	paymentDao.updateIncomingP2pStatus(account.getId(), paymentId, dbApprovalStatus);
    }
    
	/**
	 * Same mapping as the incoming variant, but routed to the DAO's outgoing status update.
	 */
	@Override
	public void updateOutgoingP2pApproval(Account account,
			String paymentId, Payment.ApprovalStatus approvalStatus) {
	    MapperFacade mapper = DomainDbObjectMapper.INSTANCE;
        PaymentDbObject.ApprovalStatus dbApprovalStatus = mapper.map(approvalStatus, PaymentDbObject.ApprovalStatus.class);
    	paymentDao.updateOutgoingP2pStatus(account.getId(), paymentId, dbApprovalStatus);	
	}

	/**
	 * Keyed only by payment id, with no account argument; the DAO method is named Into rather than
	 * To.
	 */
	@Override
	public void settlePaymentToDotComAccount(String paymentId) {
		paymentDao.settlePaymentIntoDotComAccount(paymentId);
		
	}
	
	@Override
	public void settleCanceledPayment(String paymentId){
	    paymentDao.settleCanceledPayment(paymentId);
	}

	/**
	 * Delegates to readAllP2P, while the pending variant below delegates to readAllPendingP2P.
	 */
	@Override
	public List<Payment> readAllP2pPayments(String accountId) {
		return paymentDao.readAllP2P(accountId);
	}
	
	@Override
	public List<Payment> readPendingP2pPayments(String accountId) {
		return paymentDao.readAllPendingP2P(accountId);
	}

    /**
     * Takes the whole Payment rather than an id and hands it to the DAO as is.
     */
    @Override
    public void reverseFailedPayoutPayment(Payment payment) {
        paymentDao.reverseFailedPayoutPayment(payment);

    }

	@Override
	public Payment createBillFundingPayment(String accountId, Payment payment) {
		return paymentDao.createBillFundingPayment(accountId, payment);
	}

	@Override
	public List<Payment> readFundingPayments(String accountId) {
		return paymentDao.readFundingPayments(accountId);
	}

    @Override
    public List<Payment> getPromoPayments(String accountId) {
        return paymentDao.getPromoPayments(accountId);
    }

	/**
	 * Overload without an account id, so the DAO filters by split rule id only.
	 */
	@Override
	public List<Payment> readPaymentsBySplitRuleId(String splitRuleId) {
		return paymentDao.readPaymentsBySplitRuleId(splitRuleId);
	}

}
