/*
 * Reads and writes payment rows through Hibernate Criteria queries, and moves money between
 * account balances when payments are created, approved, settled, canceled or reversed. Most public
 * methods check their arguments with Guava Preconditions, then place their database work in the
 * customCode of an anonymous HibernateTransactionWrapper and return what its execute call yields,
 * converting PaymentDbObject rows with Payment.fromDbObject or fromDbObjectList. Access is checked
 * in two ways: three read methods resolve the caller's Session through SessionDao and compare its
 * account id, while the update methods first call readPaymentByPaymentId and treat a null result
 * as no access. A balance change is recorded as a saved AccountTransactionsDbObject next to the
 * adjusted AccountBalanceDbObject. Settlement runs through settlePayToPayment and
 * completeFundingInstancePayment, which can ask FundingInstanceDao to close the funding instance
 * of a split rule.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountBalanceDbObject;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AccountTransactionsDbObject;
import com.fenrovex.db.domain.CurrencyDbEnum;
import com.fenrovex.db.domain.DotComCollectedFeesDbObject;
import com.fenrovex.db.domain.InvitationDbObject;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.SplitRuleDbObject;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.Payment;
import com.fenrovex.domain.common.Session;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.ExceptionEmailer;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.FetchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apart from the two injected DAOs the class keeps no fields. Each operation builds a new
 * HibernateTransactionWrapper and works with the session that wrapper passes to customCode. The
 * one exception is refundUserIfNecessary, which works with a session the caller supplies.
 */
public class PaymentDao {
    private static final Logger LOG = LoggerFactory.getLogger(PaymentDao.class);

    /**
     * Used only by readPaymentsByAccountId, readPaymentsByPayToAccountId and
     * readPaymentsByFundingAccountId, to turn a client session id into a Session whose account can
     * be compared with the requested id.
     */
    private SessionDao sessionDao;
    /**
     * Its attemptToCloseFundingInstance is always given the Hibernate session currently in use, so
     * it works on the same session as the settlement that called it.
     */
    private FundingInstanceDao fundingInstanceDao;

    /**
     * Guice supplies both DAOs through this constructor, and neither is checked for null here.
     */
    @Inject
    public PaymentDao(SessionDao sessionDao, FundingInstanceDao fundingInstanceDao) {
        this.sessionDao = sessionDao;
        this.fundingInstanceDao = fundingInstanceDao;
    }

    /**
     * Returns every payment whose owning account is accountId, but only after the client session
     * resolves to that same account. Unlike the pay-to and funding variants below, a failed check
     * surfaces as IllegalStateException from Preconditions.checkState rather than as
     * UnauthorizedException.
     */
    public List<Payment> readPaymentsByAccountId(String clientSessionId, final String accountId)
            throws UnauthorizedException {
        Preconditions.checkNotNull(clientSessionId, "Session ID must be populated.");
        Preconditions.checkNotNull(accountId, "Account ID must be populated.");
        Optional<Session> sessionResult = sessionDao.readSessionFromSessionClientIdentifier(clientSessionId);

        // The null test must come first: && short-circuits, so isPresent is never called on a null
        // Optional. An absent session fails here.
        Preconditions.checkState(sessionResult != null && sessionResult.isPresent() && sessionResult.orNull() != null);
        // A session that belongs to a different account stops the call here, so a caller can list
        // only its own account's payments.
        Preconditions.checkState(sessionResult.get().getAccount().getId().equals(accountId));

        // Whatever customCode returns is handed back through execute(List.class). The raw List is
        // returned to the caller as List<Payment>.
        return new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // createAlias joins owningAccount as "a" so the restriction can test the joined
                // account's id. Criteria aliases default to an inner join, so payments without an
                // owning account never match.
                List<PaymentDbObject> payments = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class).createAlias("owningAccount", "a")
                        .add(Restrictions.eq("a.id", accountId)).list();

                return Payment.fromDbObjectList(payments);
            }

        }.execute(List.class);
    }

    /**
     * Performs no session lookup. accountId serves only as a filter, and a payment is returned
     * only when both its owning account and its funding instance match the given ids.
     */
    public List<Payment> readPaymentsByFundingInstanceId(final String accountId, final String fundingInstanceId) {
        Preconditions.checkNotNull(accountId, "Account ID must be populated.");
		Preconditions.checkNotNull(fundingInstanceId, "FundingInstanceId must be present");

        return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
                // Both aliases are inner joins, so a payment must have an owning account and a
                // fundingInstance to be considered at all.
                List<PaymentDbObject> payments = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class).createAlias("owningAccount", "a")
                        .createAlias("fundingInstance", "f")
                        .add(Restrictions.eq("a.id", accountId))
                        .add(Restrictions.eq("f.id", fundingInstanceId)).list();

				return Payment.fromDbObjectList(payments);
			}

		}.execute(List.class);
    }
	
	/**
	 * Decides whether accountId may see a payment and returns it, or returns null when access is
	 * refused. updatePayment, updateOutgoingP2pStatus and updateIncomingP2pStatus all use this
	 * null as their authorization gate before changing anything.
	 */
	public Payment readPaymentByPaymentId(final String accountId, final String paymentId) throws EntityDoesNotExistException {
		Preconditions.checkNotNull(accountId, "Account ID must be populated.");
		Preconditions.checkNotNull(paymentId, "Payment ID must be present");

		return new HibernateTransactionWrapper() {
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
                Payment paymentResult = null;

                PaymentDbObject payment = (PaymentDbObject) session.load(PaymentDbObject.class, paymentId);
                boolean accountHasAccess = false;
                // The else-if chain checks, in order, the owner, the source DotCom account, the
                // pay-to DotCom account, the source invitation and then the pay-to invitation. The
                // first relation that is present decides the outcome. For example, if a payment
                // has a source invitation addressed to someone else, access is refused even when
                // accountId is the recipient of the pay-to invitation, because that branch is
                // never reached.
                if (payment != null) {
                    if (payment.getOwningAccount() != null && accountId.equals(payment.getOwningAccount().getId())) {
                        accountHasAccess = true;
                        paymentResult = Payment.fromDbObject(payment);
                    }
                    else if (payment.getSourceDotComAccount() != null && accountId.equals(payment.getSourceDotComAccount().getId())){
                        accountHasAccess = true;
                    }
                    else if (payment.getPayToDotComAccount() != null  && accountId.equals(payment.getPayToDotComAccount().getId()) ){
                        accountHasAccess = true;
                    }
                    else if (payment.getSourceInvitation() != null && payment.getSourceInvitation().getId() != null) {
                        // The invitation is loaded again by id through the session. Access is
                        // granted only when its toAccount exists and has accountId as its id.
                        InvitationDbObject invitation = (InvitationDbObject)session.load(InvitationDbObject.class, payment.getSourceInvitation().getId());
                        if (invitation != null && invitation.getToAccount() != null && accountId.equals(invitation.getToAccount().getId())) {
                            accountHasAccess = true;
                        }
                    }
                    else if (payment.getPayToInvitation() != null  && payment.getPayToInvitation().getId() != null) {
                        InvitationDbObject invitation = (InvitationDbObject)session.load(InvitationDbObject.class, payment.getPayToInvitation().getId());
                        if (invitation != null && invitation.getToAccount() != null && accountId.equals(invitation.getToAccount().getId())){
                            accountHasAccess = true;
                        }
                    }
                }

                // Payment.fromDbObject runs only after some branch has granted access. In every
                // other case the method returns null.
                if (accountHasAccess) {
                    paymentResult = Payment.fromDbObject(payment);
                }
                
				return paymentResult;
			}

		}.execute(Payment.class);
	}

	/**
	 * Joins the property named splitRule, whereas the single-argument overload joins
	 * payToSplitRule. This version also requires the owning account to be accountId.
	 */
	public List<Payment> readPaymentsBySplitRuleId(final String accountId, final String splitRuleId) {
		Preconditions.checkNotNull(accountId, "Account ID must be populated.");
		Preconditions.checkNotNull(splitRuleId, "SplitRule ID must be present.");

		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
                List<Payment> paymentResult = new ArrayList<Payment>();
                List<PaymentDbObject> payments = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("owningAccount", "a")
                        .createAlias("splitRule", "s")
                        .add(Restrictions.eq("a.id", accountId))
                        .add(Restrictions.eq("s.id", splitRuleId))
                        .list();
                paymentResult = Payment.fromDbObjectList(payments);

				return paymentResult;
			}

		}.execute(List.class);
	}

    /**
     * Collects the P2P_REQUEST and P2P_SEND payments in which accountId takes part, using five
     * queries: sent from the account to a DotCom account, sent from the account to an invitation,
     * sent from an invitation addressed to the account, paid to the account, and paid to an
     * invitation addressed to the account. The lists are joined without removing duplicates. A
     * payment whose source and pay-to accounts are both accountId matches the first and fourth
     * queries, so it is returned twice.
     */
    public List<Payment> readAllP2P(final String accountId) {
        Preconditions.checkNotNull(accountId, "must have an account id");
        return new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // Query 1: accountId is the source DotCom account, and the payment goes to another
                // DotCom account, which the isNotNull on the joined id requires.
                List<PaymentDbObject> p2pSendTxn = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToDotComAccount", "payToAccount")
                        .add(Restrictions.isNotNull("payToAccount.id"))
                        .createAlias("sourceDotComAccount", "source")
                        .add(Restrictions.eq("source.id", accountId))
                        .add(Restrictions.or(
                                        Restrictions.eq("paymentType", Payment.Type.P2P_REQUEST),
                                        Restrictions.eq("paymentType", Payment.Type.P2P_SEND)))
                        .list();

                // Query 2: accountId is the source DotCom account, and the payment goes to an
                // invitation rather than to an account.
                List<PaymentDbObject> p2pSendTxnWithInvitation = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToInvitation","pti")
                        .add(Restrictions.isNotNull("pti.id"))
                        .createAlias("sourceDotComAccount", "source")
                        .add(Restrictions.eq("source.id", accountId))
                        .add(Restrictions.or(
                                        Restrictions.eq("paymentType", Payment.Type.P2P_REQUEST),
                                        Restrictions.eq("paymentType", Payment.Type.P2P_SEND)))
                        .list();

                // p2pSendTxn collects everything. The later lists are appended in query order, so
                // the result is grouped by query, and no ordering is requested within any group.
                p2pSendTxn.addAll(p2pSendTxnWithInvitation);

                // Query 3: the source is an invitation whose toAccount is accountId, and the
                // payment goes to a DotCom account.
                List<PaymentDbObject> p2pSendFromInvitation = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToDotComAccount", "payToAccount")
                        .createAlias("sourceInvitation", "i")
                        .createAlias("i.toAccount", "a")
                        .add(Restrictions.isNotNull("payToAccount.id"))
                        .add(Restrictions.eq("a.id", accountId))
                        .add(Restrictions.or(
                                Restrictions.eq("paymentType", Payment.Type.P2P_REQUEST),
                                Restrictions.eq("paymentType", Payment.Type.P2P_SEND)))
                        .list();

                p2pSendTxn.addAll(p2pSendFromInvitation);

                // Query 4: accountId is the pay-to DotCom account. The source can be anything,
                // including no source account at all.
                List<PaymentDbObject> p2pRequestTxn = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToDotComAccount", "payToAccount")
                        .add(Restrictions.eq("payToAccount.id", accountId))
                        .add(Restrictions.or(
                                Restrictions.eq("paymentType", Payment.Type.P2P_REQUEST),
                                Restrictions.eq("paymentType", Payment.Type.P2P_SEND)))
                        .list();


                p2pSendTxn.addAll(p2pRequestTxn);

                // Query 5: the payment goes to an invitation whose toAccount is accountId.
                List<PaymentDbObject> p2pRequestFromInvitation = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToInvitation", "i")
                        .createAlias("i.toAccount", "a")
                        .add(Restrictions.eq("a.id", accountId))
                        .add(Restrictions.or(
                                Restrictions.eq("paymentType", Payment.Type.P2P_REQUEST),
                                Restrictions.eq("paymentType", Payment.Type.P2P_SEND)))
                        .list();

                p2pSendTxn.addAll(p2pRequestFromInvitation);

                return Payment.fromDbObjectList(p2pSendTxn);
            }

        }.execute(List.class);
    }

    /**
     * Gathers PENDING payments in which accountId is on either side, using six queries that mirror
     * readAllP2P. No paymentType filter is applied, so any pending payment with these account or
     * invitation links is included, whatever its type. The concatenated lists can hold the same
     * payment more than once.
     */
    public List<Payment> readAllPendingP2P(final String accountId) {
        Preconditions.checkNotNull(accountId, "must have an account id");

        return new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // Query 1: a pending payment from accountId to another DotCom account.
                List<PaymentDbObject> p2pSendTxn = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToDotComAccount", "payToAccount")
                        .add(Restrictions.isNotNull("payToAccount.id"))
                        .createAlias("sourceDotComAccount", "source")
                        .add(Restrictions.eq("source.id", accountId))
                        .add(Restrictions.eq("status", PaymentDbObject.Status.PENDING))
                        .list();

                // Query 2: a pending payment from accountId to an invitation.
                List<PaymentDbObject> p2pSendTxnWithInvitation = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToInvitation","pti")
                        .add(Restrictions.isNotNull("pti.id"))
                        .createAlias("sourceDotComAccount", "source")
                        .add(Restrictions.eq("source.id", accountId))
                        .add(Restrictions.eq("status", PaymentDbObject.Status.PENDING))
                        .list();

                p2pSendTxn.addAll(p2pSendTxnWithInvitation);

                // These aliases are left outer joins, but the eq on sa.id drops any row whose
                // source invitation or its toAccount is missing. What remains are pending payments
                // to a DotCom account whose source invitation names accountId. The unprefixed
                // "status" refers to the root alias p.
                List<PaymentDbObject> p2pSendTxnInvitationToAccount = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class, "p")
                        .createAlias("p.payToDotComAccount", "payToAccount")
                        .add(Restrictions.isNotNull("payToAccount.id"))
                        .createAlias("p.sourceInvitation", "source", JoinType.LEFT_OUTER_JOIN)
                        .createAlias("source.toAccount", "sa", JoinType.LEFT_OUTER_JOIN)
                        .add(Restrictions.eq("sa.id", accountId))
                        .add(Restrictions.eq("status", PaymentDbObject.Status.PENDING))
                        .list();

                p2pSendTxn.addAll(p2pSendTxnInvitationToAccount);


                // Query 4: a pending payment to accountId that has a DotCom account as its source.
                List<PaymentDbObject> p2pRequestTxn = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToDotComAccount", "payToAccount")
                        .add(Restrictions.eq("payToAccount.id", accountId))
                        .createAlias("sourceDotComAccount", "source")
                        .add(Restrictions.isNotNull("source.id"))
                        .add(Restrictions.eq("status", PaymentDbObject.Status.PENDING))
                        .list();

                p2pSendTxn.addAll(p2pRequestTxn);

                // Query 5: a pending payment to accountId that has an invitation as its source.
                List<PaymentDbObject> p2pRequestTxnWithInvitation = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToDotComAccount", "payToAccount")
                        .add(Restrictions.eq("payToAccount.id", accountId))
                        .createAlias("sourceInvitation", "si")
                        .add(Restrictions.isNotNull("si.id"))
                        .add(Restrictions.eq("status", PaymentDbObject.Status.PENDING))
                        .list();

                p2pSendTxn.addAll(p2pRequestTxnWithInvitation);

                // Query 6: a pending payment to an invitation whose toAccount is accountId, with a
                // DotCom account as its source. As with query 3, the equality on a.id turns the
                // left joins into effective matches.
                List<PaymentDbObject> p2pRequestTxnWithInvitationToAccount = (List<PaymentDbObject>) session
                        .createCriteria(PaymentDbObject.class, "p")
                        .createAlias("p.payToInvitation", "i", JoinType.LEFT_OUTER_JOIN)
                        .createAlias("i.toAccount", "a", JoinType.LEFT_OUTER_JOIN)
                        .add(Restrictions.eq("a.id", accountId))
                        .createAlias("sourceDotComAccount", "source")
                        .add(Restrictions.isNotNull("source.id"))
                        .add(Restrictions.eq("status", PaymentDbObject.Status.PENDING))
                        .list();

                p2pSendTxn.addAll(p2pRequestTxnWithInvitationToAccount);

                return Payment.fromDbObjectList(p2pSendTxn);
            }

        }.execute(List.class);
    }

    /**
     * Lists payments whose pay-to DotCom account is payToAccountId. This is allowed only when the
     * client session exists, has an account, and that account's id equals payToAccountId.
     * Otherwise UnauthorizedException is thrown and no query runs.
     */
    public List<Payment> readPaymentsByPayToAccountId(String clientSessionId, final String payToAccountId)
            throws UnauthorizedException {
        Preconditions.checkNotNull(clientSessionId, "Session ID must be populated.");
        Preconditions.checkNotNull(payToAccountId, "Pay to Account ID must be present.");
        Optional<Session> sessionResult = sessionDao.readSessionFromSessionClientIdentifier(clientSessionId);
        if (sessionResult != null &&
                sessionResult.isPresent() && sessionResult.orNull() != null &&
                sessionResult.get().getAccount() != null &&
                payToAccountId.equals(sessionResult.get().getAccount().getId())) {
            return new HibernateTransactionWrapper() {

                @Override
                public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                        EntityDoesNotExistException {
                    List<PaymentDbObject> payments = (List<PaymentDbObject>) session
                            .createCriteria(PaymentDbObject.class).createAlias("payToDotComAccount", "a")
                            .add(Restrictions.eq("a.id", payToAccountId)).list();
                    // A null list from the query is passed through as null rather than converted
                    // into an empty list.
                    if (payments != null) {
                        return Payment.fromDbObjectList(payments);
                    } else {
                        return null;
                    }
                }

            }.execute(List.class);
        } else {
            throw new UnauthorizedException("Unable to access this resource.");
        }
    }

    /**
     * Here "funding account" means the payment's sourceDotComAccount. As with the pay-to variant,
     * the session's account must be that same account, or UnauthorizedException is thrown.
     */
    public List<Payment> readPaymentsByFundingAccountId(String clientSessionId, final String fundingAccountId)
            throws UnauthorizedException {
        Preconditions.checkNotNull(clientSessionId, "Session ID must be populated.");
        Preconditions.checkNotNull(fundingAccountId, "Funding Account ID must be present.");
        Optional<Session> sessionResult = sessionDao.readSessionFromSessionClientIdentifier(clientSessionId);
        if (sessionResult != null &&
                sessionResult.isPresent() && sessionResult.orNull() != null &&
                sessionResult.get().getAccount() != null &&
                fundingAccountId.equals(sessionResult.get().getAccount().getId())) {
            return new HibernateTransactionWrapper() {

                @Override
                public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                        EntityDoesNotExistException {
                    List<PaymentDbObject> payments = (List<PaymentDbObject>) session
                            .createCriteria(PaymentDbObject.class).createAlias("sourceDotComAccount", "s")
                            .add(Restrictions.eq("s.id", fundingAccountId)).list();
                    if (payments != null) {
                        return Payment.fromDbObjectList(payments);
                    } else {
                        return null;
                    }
                }

            }.execute(List.class);
        } else {
            throw new UnauthorizedException("Unable to access this resource.");
        }
    }

    /**
     * Saves a new payment and, when it is funded straight from the owner's own DotCom balance,
     * debits that balance within the same customCode. It also records a negative account
     * transaction, and settles the payment at once if it pays into a split rule or another
     * payment. Any other payment is only saved, with its status defaulted to PENDING.
     */
    public Payment createPayment(String accountId, Payment payment) {
        Preconditions.checkNotNull(accountId, "Account ID must be supplied.");
        Preconditions.checkNotNull(payment, "There must be a payment to save.");
        // Conversion and setCreateProperties run before the wrapper. The final local is what
        // customCode captures and saves.
        final PaymentDbObject paymentDbObject = payment.toDbObject();
        paymentDbObject.setCreateProperties();

        Payment createdPayment = new HibernateTransactionWrapper() {

            @Override
            public final Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {

                if (paymentDbObject.getStatus() == null) {
                    paymentDbObject.setStatus(PaymentDbObject.Status.PENDING);
                }

                session.save(paymentDbObject);

                // The payment is loaded back using the id that save assigned. Within the same
                // session, load looks in the persistence context first, so this normally yields
                // the instance that was just saved.
                PaymentDbObject savedPaymentDbObject = (PaymentDbObject) session.load(
                        PaymentDbObject.class, paymentDbObject.getId());

                // The debit branch runs only when the payment has no source payments, no parent
                // funding payment with an id, and a source DotCom account that is also its owning
                // account. For example, account A paying from A's balance qualifies. A payment
                // that has source payments, or a child of a parent funding payment, skips the
                // branch, and no balance changes.
                if (((savedPaymentDbObject.getSourcePayments() == null || savedPaymentDbObject.getSourcePayments()
                        .size() <= 0))
                        && (savedPaymentDbObject.getParentFundingPayment() == null || Strings
                                .isNullOrEmpty(savedPaymentDbObject.getParentFundingPayment().getId()))
                        && savedPaymentDbObject.getSourceDotComAccount() != null
                        && !Strings.isNullOrEmpty(savedPaymentDbObject.getSourceDotComAccount().getId())
                        && savedPaymentDbObject.getSourceDotComAccount().getId()
                                .equals(savedPaymentDbObject.getOwningAccount().getId())) {
                    // A new MoneyDbObject copies the micros and currency, so negating it later
                    // leaves the payment's own amount unchanged.
                    MoneyDbObject amountOfPayment = new MoneyDbObject(
                            savedPaymentDbObject.getAmount().getAmountAsMicros().longValue(), savedPaymentDbObject.getAmount()
                                    .getCurrency());

                    AccountDbObject sourceAccount = (AccountDbObject) session.load(AccountDbObject.class,
                            savedPaymentDbObject.getSourceDotComAccount().getId());
                    AccountBalanceDbObject balance = sourceAccount.getBalance();

                    // If the source account has no balance row, a new AccountBalanceDbObject is
                    // created here. It is then checked, linked to the account and saved like an
                    // existing one.
                    if (balance == null) {
                        balance = new AccountBalanceDbObject();
                    }
                    // The check uses strictly less than, so a balance equal to the payment passes.
                    // A balance of 5,000,000 micros against a payment of 7,500,000 throws
                    // IllegalStateException before anything is debited.
                    if (balance.getBalance().getAmountAsMicros() < amountOfPayment.getAmountAsMicros()) {
                        throw new IllegalStateException("Unable to process the payment. There is not enough money.");
                    }
                    balance.setAccount(savedPaymentDbObject.getSourceDotComAccount());
                    MoneyDbObject currentAccountBalance = balance.getBalance();
                    // The result of minus is not used, so the debit relies on minus changing the
                    // balance's own MoneyDbObject. This must happen before amountOfPayment is
                    // negated below. Otherwise the balance would be reduced by a negative amount,
                    // which is a credit.
                    currentAccountBalance.minus(amountOfPayment);
                    session.save(balance);

                    AccountTransactionsDbObject accountTransaction = new AccountTransactionsDbObject();
                    // amount refers to the same object as amountOfPayment, not a copy. Negating it
                    // turns 7,500,000 micros into -7,500,000 for the transaction row.
                    MoneyDbObject amount = amountOfPayment;
                    // The transaction amount is always negative when it's a
                    // debit transaction.
                    amount.setAmountAsMicros(-amount.getAmountAsMicros());
                    accountTransaction.setAmount(amount);
                    accountTransaction.setCreateProperties();
                    accountTransaction.setAccount(savedPaymentDbObject.getSourceDotComAccount());
                    accountTransaction.setPayment(savedPaymentDbObject);
                    session.save(accountTransaction);

                    if (savedPaymentDbObject.getPayToSplitRule() != null
                            || savedPaymentDbObject.getPayToPayment() != null) {
                        // A payment into a split rule or another payment is settled right away.
                        savedPaymentDbObject.setStatus(PaymentDbObject.Status.SETTLED);
                        // Saving and flushing here writes the SETTLED status for this payment to
                        // the database before settlePayToPayment reads the target's source
                        // payments, which include this one.
                        session.save(savedPaymentDbObject);
                        session.flush();
                    }

                    if (savedPaymentDbObject.getPayToPayment() != null) {
                        // session.get returns the target payment, or null for an unknown id.
                        // settlePayToPayment then settles the target once its settled sources add
                        // up to its amount.
                        PaymentDbObject payToPayment = (PaymentDbObject) session.get(PaymentDbObject.class,
                                savedPaymentDbObject.getPayToPayment().getId());

                        settlePayToPayment(session, payToPayment);
                    }
                }

                // The returned Payment carries any status set above. A payment into a split rule
                // or another payment that was funded from the balance comes back SETTLED, while
                // others keep their initial status.
                return Payment.fromDbObject(savedPaymentDbObject);

            }
        }.execute(Payment.class);
        return createdPayment;
    }

    /**
     * Merges selected fields from payment into the stored row, but only after
     * readPaymentByPaymentId confirms that accountId may see it. UnauthorizedException is thrown
     * without a throws clause, so it must be an unchecked exception.
     */
    public void updatePayment(String accountId, final Payment payment) {
        Preconditions.checkNotNull(accountId, "Account ID must be supplied.");
        Preconditions.checkNotNull(payment, "Payment cannot be null");
        Preconditions.checkNotNull(payment.getId(), "Payment must have an ID.");

        //test to see which payment we want to update is really accessible to update
        Payment canGetPayment = readPaymentByPaymentId(accountId, payment.getId());
        // A null result means none of the owner, account or invitation relations link accountId to
        // this payment.
        if (canGetPayment == null) {
            throw new UnauthorizedException("Uable to access required entity");
        }

        new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // The request is converted only so its fields can be read. The entity that is
                // changed and saved is currentPaymentDbObject, fetched fresh with session.get.
                PaymentDbObject paymentDbObjectRequest = payment.toDbObject();
                PaymentDbObject currentPaymentDbObject = (PaymentDbObject) session.get(
                        PaymentDbObject.class, payment.getId());

                // updated records whether any field changed, so setUpdateProperties stamps update
                // data only on a real change. saveOrUpdate runs either way.
                boolean updated = false;

                // A non-null status always overwrites the stored one, even when the value is the
                // same, and counts as an update.
                if (paymentDbObjectRequest.getStatus() != null) {
                    currentPaymentDbObject.setStatus(paymentDbObjectRequest.getStatus());
                    updated = true;
                }

                if (paymentDbObjectRequest.getPaymentEvents() != null
                        && paymentDbObjectRequest.getPaymentEvents().size() > 0) {
                    // The |= keeps an earlier true, and adds whatever addOrMergePaymentEvents
                    // reports about its own changes.
                    updated |= currentPaymentDbObject.addOrMergePaymentEvents(paymentDbObjectRequest
                            .getPaymentEvents());
                }

                // The pay-to and source DotCom accounts are filled in only when they are still
                // empty. Once set, an update cannot move the payment to a different account.
                if (currentPaymentDbObject.getPayToDotComAccount() == null
                        && paymentDbObjectRequest.getPayToDotComAccount() != null) {
                    currentPaymentDbObject.setPayToDotComAccount(paymentDbObjectRequest
                            .getPayToDotComAccount());
                    updated = true;
                }

                if (currentPaymentDbObject.getSourceDotComAccount() == null
                        && paymentDbObjectRequest.getSourceDotComAccount() != null) {
                    currentPaymentDbObject.setSourceDotComAccount(paymentDbObjectRequest
                            .getSourceDotComAccount());
                    updated = true;
                }

                // recurrMonthly changes only when the request supplies a value that differs from
                // the stored one.
                if (paymentDbObjectRequest.getRecurrMonthly() != null
                        && !paymentDbObjectRequest.getRecurrMonthly().equals(
                                currentPaymentDbObject.getRecurrMonthly())) {
                    currentPaymentDbObject.setRecurrMonthly(paymentDbObjectRequest.getRecurrMonthly());
                    updated = true;
                }

                // Both branches assign the same value. Taken together, a non-empty failure reason
                // in the request replaces the stored one whenever the two differ, and a null or
                // empty reason in the request leaves the stored one alone.
                if (!Strings.isNullOrEmpty(paymentDbObjectRequest.getFailureReason())) {
                    if (Strings.isNullOrEmpty(currentPaymentDbObject.getFailureReason())) {
                        currentPaymentDbObject.setFailureReason(paymentDbObjectRequest.getFailureReason());
                        updated = true;
                    } else if (!paymentDbObjectRequest.getFailureReason().equals(
                            currentPaymentDbObject.getFailureReason())) {
                        currentPaymentDbObject.setFailureReason(paymentDbObjectRequest.getFailureReason());
                        updated = true;
                    }
                }

                // The encrypted vendor query endpoint follows the same rule as failureReason:
                // replaced only by a non-empty request value that differs from the stored one.
                if (!Strings.isNullOrEmpty(paymentDbObjectRequest.getEncryptedVendorQueryEndpoint())) {
                    if (Strings.isNullOrEmpty(currentPaymentDbObject.getEncryptedVendorQueryEndpoint())) {
                        currentPaymentDbObject.setEncryptedVendorQueryEndpoint(paymentDbObjectRequest
                                .getEncryptedVendorQueryEndpoint());
                        updated = true;
                    } else if (!paymentDbObjectRequest.getEncryptedVendorQueryEndpoint().equals(
                            currentPaymentDbObject.getEncryptedVendorQueryEndpoint())) {
                        currentPaymentDbObject.setEncryptedVendorQueryEndpoint(paymentDbObjectRequest
                                .getEncryptedVendorQueryEndpoint());
                        updated = true;
                    }
                }

                // A fee is set only once. A stored fee is never replaced through this method.
                if (paymentDbObjectRequest.getFee() != null && currentPaymentDbObject.getFee() == null) {
                    currentPaymentDbObject.setFee(paymentDbObjectRequest.getFee());
                    updated = true;
                }

                // imageUrl is replaced by any non-null request value that differs from the stored
                // one, including an empty string.
                if (paymentDbObjectRequest.getImageUrl() != null && !paymentDbObjectRequest.getImageUrl().equals(currentPaymentDbObject.getImageUrl())) {
                    currentPaymentDbObject.setImageUrl(paymentDbObjectRequest.getImageUrl());
                    updated = true;
                }

                // Notifications are compared by uuid. When one is already stored, the request
                // notification must have a uuid. A new or replaced notification gets its create
                // properties before it is attached.
                if (paymentDbObjectRequest.getNotification() != null &&
                        (currentPaymentDbObject.getNotification() == null ||
                         !paymentDbObjectRequest.getNotification().getUuid().equals(currentPaymentDbObject.getNotification().getUuid()))) {
                    paymentDbObjectRequest.getNotification().setCreateProperties();
                    currentPaymentDbObject.setNotification(paymentDbObjectRequest.getNotification());
                    updated = true;
                }

                if (updated) {
                    currentPaymentDbObject.setUpdateProperties();
                }

                session.saveOrUpdate(currentPaymentDbObject);
                return null;
            }

        }.execute(Void.class);
    }

    /**
     * Records the source side's approval of a P2P payment. APPROVED charges the source DotCom
     * balance when it covers the amount, and otherwise marks the payment IN_PROGRESS. DECLINED
     * marks it CANCELED. Any other approval status only records the approval fields.
     * approvalStatus must be non-null, because equals is called on it.
     */
    public void updateOutgoingP2pStatus(
            final String accountId,
            final String paymentId,
            final PaymentDbObject.ApprovalStatus approvalStatus) {
        final Payment readPayment = readPaymentByPaymentId(accountId, paymentId);
        if (readPayment == null) {
            throw new UnauthorizedException("Cannot access this item");
        }

        // Only the payer may act. With no source DotCom account, that is the toAccount of the
        // source invitation. Otherwise it is the source account itself. For example, account B
        // calling on a payment whose source account is A is refused, even though B might be the
        // payee.
        if (readPayment.getSourceDotComAccount() == null) {
            if (readPayment.getSourceInvitation() == null || readPayment.getSourceInvitation().getToAccount() == null) {
                throw new UnauthorizedException("This function is not allowed.");
            }
            if (!accountId.equals(readPayment.getSourceInvitation().getToAccount().getId())) {
                throw new UnauthorizedException("This function is not allowed.");
            }
        } else if (!accountId.equals(readPayment.getSourceDotComAccount().getId())) {
            throw new UnauthorizedException("This function is not allowed.");
        }

        new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // Load the outgoing payment.
                PaymentDbObject outgoingPayment = (PaymentDbObject) session.load(
                        PaymentDbObject.class,
                        readPayment.getId());

                // If the payment doesn't exist at all, bail out.
                if (outgoingPayment == null) {
                    throw new EntityDoesNotExistException("No such payment.");
                }

                if (approvalStatus.equals(PaymentDbObject.ApprovalStatus.APPROVED)) {
                    if (PaymentDbObject.Status.COMPLETED.equals(outgoingPayment.getStatus())
                            || PaymentDbObject.Status.SETTLED.equals(outgoingPayment.getStatus())) {
                        // Already charged; do not charge the source account again.
                        return null;
                    }
                    // If the user approved the transaction, charge the source account when it has enough money.
                    AccountBalanceDbObject balance = outgoingPayment.getSourceDotComAccount().getBalance();
                    // The check is inclusive: a balance of 10,000,000 micros covers a 10,000,000
                    // payment. The same transaction object is saved and then applied to the
                    // balance, so the ledger row and the balance change come from one value.
                    if (balance.getBalance().getAmountAsMicros() >= outgoingPayment.getAmount().getAmountAsMicros()) {
                        AccountTransactionsDbObject accountTxn
                                = outgoingPayment.createAccountTransaction(outgoingPayment.getSourceDotComAccount());
                        session.save(accountTxn);

                        // Apply the transaction to the source account balance.
                        balance.adjustByAccountTransaction(accountTxn);
                        session.save(balance);

                        outgoingPayment.setStatus(PaymentDbObject.Status.COMPLETED);
                    } else {
                        // This is an incomplete transfer. Set to in progress and do not apply.
                        outgoingPayment.setStatus(PaymentDbObject.Status.IN_PROGRESS);
                    }
                } else if (approvalStatus.equals(PaymentDbObject.ApprovalStatus.DECLINED)) {
                    // If the approval was declined, set this P2P payment to CANCELED.
                    outgoingPayment.setStatus(PaymentDbObject.Status.CANCELED);
                }

                // The early return for COMPLETED or SETTLED payments skips these lines, so
                // approving an already charged payment leaves the stored approval status and
                // timestamp as they were.
                outgoingPayment.setSourceBHAccountApprovalStatus(approvalStatus);
                outgoingPayment.setSourceBHAccountApprovalTimestamp(DateTimeUtil.nowUtc().getMillis());

                session.update(outgoingPayment);
                return null;
            }

        }.execute(Void.class);
    }

    /**
     * Records the payee side's approval. APPROVED marks the payment COMPLETED and DECLINED marks
     * it CANCELED. No balance is moved here. settlePaymentIntoDotComAccount is the method that
     * credits the pay-to account, and it acts only on COMPLETED payments.
     */
    public void updateIncomingP2pStatus(
            final String accountId,
            final String paymentId,
            final PaymentDbObject.ApprovalStatus approvalStatus) {
        Preconditions.checkNotNull(accountId, "Must have a payTo Account ID");
        Preconditions.checkNotNull(paymentId, "Must have a payment ID");
        final Payment readPayment = readPaymentByPaymentId(accountId, paymentId);
        if (readPayment == null) {
            throw new UnauthorizedException("Cannot access this item");
        }

        // You have to own the payToDotComAccount to edit this.
        if (readPayment.getPayToDotComAccount() != null) {
            // When a pay-to DotCom account exists, only that account may approve. Its id is the
            // receiver of equals, so that id must be non-null.
            if (!readPayment.getPayToDotComAccount().getId().equals(accountId)) {
                throw new UnauthorizedException("This function is not allowed.");
            }
        } else {
            // Without a pay-to account, the payee is the toAccount of the pay-to invitation. A
            // missing invitation, a missing toAccount, or a different id each end the call with
            // the same UnauthorizedException.
            if (readPayment.getPayToInvitation() == null) {
                throw new UnauthorizedException("This function is not allowed.");
            }
            if (readPayment.getPayToInvitation().getToAccount() == null) {
                throw new UnauthorizedException("This function is not allowed.");
            }
            if (!accountId.equals(readPayment.getPayToInvitation().getToAccount().getId())) {
                throw new UnauthorizedException("This function is not allowed.");
            }
        }

        new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                PaymentDbObject incomingPayment = (PaymentDbObject) session.load(
                        PaymentDbObject.class,
                        readPayment.getId());

                if (incomingPayment == null) {
                    throw new EntityDoesNotExistException("No such payment");
                }

                // The mapping here differs from updateOutgoingP2pStatus: approval moves straight
                // to COMPLETED with no balance check, because this side is the receiver.
                if (approvalStatus.equals(PaymentDbObject.ApprovalStatus.APPROVED)) {
                    incomingPayment.setStatus(PaymentDbObject.Status.COMPLETED);
                } else if (approvalStatus.equals(PaymentDbObject.ApprovalStatus.DECLINED)) {
                    incomingPayment.setStatus(PaymentDbObject.Status.CANCELED);
                }

                incomingPayment.setPayToBHAccountApprovalStatus(approvalStatus);
                incomingPayment.setPayToBHAccountApprovalStatusTimestamp(DateTimeUtil.nowUtc().getMillis());

                session.update(incomingPayment);
                return null;
            }

        }.execute(Void.class);
    }

    /**
     * Settles a COMPLETED payment into its pay-to DotCom account, then processes the payments that
     * name it as parentFundingPayment. The two steps use two separate wrapper executions, and the
     * second always runs once the first returns, whatever the payment's status was.
     */
    public void settlePaymentIntoDotComAccount(final String paymentId) {
        new HibernateTransactionWrapper() {
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                // Settle a completed payment into its pay-to DotCom account.

                PaymentDbObject paymentToSettle =
                        (PaymentDbObject) session.createCriteria(PaymentDbObject.class)
                                .add(Restrictions.idEq(paymentId))
                                .uniqueResult();

                if (paymentToSettle == null) {
                    throw new EntityDoesNotExistException("Payment not found.");
                }

                if (paymentToSettle.getPayToDotComAccount() == null
                        || Strings.isNullOrEmpty(paymentToSettle.getPayToDotComAccount().getId())) {
                    throw new IllegalStateException("Payment must settle into a DotCom account.");
                }

                // Status must be non-null. Only a COMPLETED payment is settled. In any other
                // status this wrapper does nothing, although the child payments are still
                // processed afterwards.
                if (paymentToSettle.getStatus().equals(PaymentDbObject.Status.COMPLETED)) {
                    AccountTransactionsDbObject accountTxn =
                            paymentToSettle.createAccountTransaction(paymentToSettle.getPayToDotComAccount());

                    // When the payment funds another payment, a pay-to-payment transaction is
                    // saved and this payment becomes SETTLED before settlePayToPayment checks the
                    // target. The pay-to account's balance is not adjusted in this branch.
                    if (paymentToSettle.getPayToPayment() != null) {
                        AccountTransactionsDbObject paymentTxn =
                                paymentToSettle.createPayToPaymentAccountTransaction();
                        // Link a credit to settle the parent payment.
                        session.save(paymentTxn);

                        // Mark this payment as settled.
                        paymentToSettle.setStatus(PaymentDbObject.Status.SETTLED);
                        paymentToSettle.setUpdateProperties();
                        session.save(paymentToSettle);

                        settlePayToPayment(session, paymentToSettle.getPayToPayment());
                    } else {
                        // With no target payment, the pay-to account's balance is credited with
                        // accountTxn, and the payment and balance are saved as SETTLED.
                        AccountBalanceDbObject accountBalance = paymentToSettle.getPayToDotComAccount().getBalance();

                        // Credit the pay-to account and mark this payment as settled.
                        accountBalance.adjustByAccountTransaction(accountTxn);

                        paymentToSettle.setStatus(PaymentDbObject.Status.SETTLED);
                        paymentToSettle.setUpdateProperties();
                        session.save(paymentToSettle);

                        session.save(accountBalance);
                    }

                    // accountTxn is saved in both branches, after the balance and status changes
                    // above.
                    session.save(accountTxn);
                }

                return null;
            }
        }.execute(Void.class);

        // Runs in its own wrapper after settlement, so the child payments are loaded in a new
        // customCode call.
        this.settleChildPayments(paymentId);
    }

    /**
     * Marks payToPayment SETTLED once its SETTLED source payments add up exactly to its amount and
     * neither approval status is set to anything other than APPROVED. If it pays into a split
     * rule, it then asks FundingInstanceDao to close that funding instance. For example, a target
     * of 20,000,000 micros with settled sources of 12,000,000 and 8,000,000 settles. If the
     * 8,000,000 source is still PENDING, the total is 12,000,000 and nothing changes. A total of
     * 25,000,000 does not settle either, because equality is required.
     */
    private void settlePayToPayment(org.hibernate.Session session, PaymentDbObject payToPayment) {
        // The running total starts at zero micros, and plus adds each settled source amount to it
        // in place.
        MoneyDbObject totalContributed = new MoneyDbObject(0L, CurrencyDbEnum.USD);
        for (PaymentDbObject source : payToPayment.getSourcePayments()) {
            if (PaymentDbObject.Status.SETTLED.equals(source.getStatus())) {
                totalContributed.plus(source.getAmount());
            }
        }

        // getAmountAsMicros is compared with equals, so this compares the values of the two micro
        // amounts, not their identity.
        if (totalContributed.getAmountAsMicros().equals(payToPayment.getAmount().getAmountAsMicros())
                &&
                (payToPayment.getSourceBHAccountApprovalStatus() == null ||
                        PaymentDbObject.ApprovalStatus.APPROVED.equals(payToPayment.getSourceBHAccountApprovalStatus())) &&
                (payToPayment.getPayToBHAccountApprovalStatus() == null ||
                        PaymentDbObject.ApprovalStatus.APPROVED.equals(payToPayment.getPayToBHAccountApprovalStatus()))) {
            // The settled source payments cover the payToPayment and no approval is missing, so settle it.
            payToPayment.setStatus(PaymentDbObject.Status.SETTLED);
            session.save(payToPayment);

            if (payToPayment.getPayToSplitRule() != null) {
                fundingInstanceDao.attemptToCloseFundingInstance(payToPayment.getPayToSplitRule().getId(), session);
            }
        }
    }

    /**
     * Finds every payment whose parentFundingPayment is paymentId and completes each one that has
     * an owning account with a non-empty id.
     */
    private void settleChildPayments(final String paymentId) {
        new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                List<PaymentDbObject> dependentPayments = session.createCriteria(PaymentDbObject.class)
                        .createAlias("parentFundingPayment", "p")
                        .add(Restrictions.eq("p.id", paymentId))
                        .list();

                if (dependentPayments != null) {
                    for (PaymentDbObject curPayment : dependentPayments) {
                        // Find any payments with a parent payment set with an available user.
                        if (curPayment.getOwningAccount() != null &&
                                !Strings.isNullOrEmpty(curPayment.getOwningAccount().getId())) {
                            completeFundingInstancePayment(curPayment, session);
                        }
                    }
                }

                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Debits a payment from its source DotCom balance. This happens only when there is a source
     * account and the status is PENDING or INITIATED, so calling it again on a completed payment
     * moves no money. A payment into a split rule becomes SETTLED and triggers
     * attemptToCloseFundingInstance. Any other payment becomes COMPLETED. Status must be non-null.
     */
    private void completeFundingInstancePayment(PaymentDbObject curPayment, org.hibernate.Session session) {
        if (curPayment.getSourceDotComAccount() != null &&
                !Strings.isNullOrEmpty(curPayment.getSourceDotComAccount().getId())) {
            AccountDbObject currentAccount = (AccountDbObject) session
                    .load(AccountDbObject.class, curPayment.getSourceDotComAccount().getId());
            if (curPayment.getStatus().equals(PaymentDbObject.Status.PENDING)
                    || curPayment.getStatus().equals(
                    PaymentDbObject.Status.INITIATED)) {
                AccountBalanceDbObject curBalance = currentAccount.getBalance();
                // The check uses strictly less than: a balance of 4,000,000 micros against a
                // 4,000,001 payment throws InsufficientFundsException before any transaction is
                // saved, while equal amounts are charged.
                if (curBalance.getBalance().getAmountAsMicros() < curPayment.getAmount().getAmountAsMicros()) {
                    throw new InsufficientFundsException("There is not enough money in your account to complete this action.");
                }

                AccountTransactionsDbObject accountTxn =
                        curPayment.createAccountTransaction(curPayment.getSourceDotComAccount());
                session.save(accountTxn);

                // Subtract this amount from the source account.
                curBalance.adjustByAccountTransaction(accountTxn);
                session.update(curBalance);

                // Mark the source account as settled by overall payment.
                if (curPayment.getPayToSplitRule() != null &&
                        !Strings.isNullOrEmpty(curPayment.getPayToSplitRule().getId())) {
                    curPayment.setStatus(PaymentDbObject.Status.SETTLED);

                    if (curPayment.getAmount().getAmountAsMicros() >= curPayment.getPayToSplitRule().getAmount().getAmountAsMicros()) {
                        // TODO: Handle this condition when we fully fund a split rule
                    }

                    // Runs for every split-rule payment completed here, with the split rule id and
                    // the current session.
                    fundingInstanceDao.attemptToCloseFundingInstance(
                            curPayment.getPayToSplitRule().getId(), session);
                } else {
                    curPayment.setStatus(PaymentDbObject.Status.COMPLETED);
                }
                session.update(curPayment);
            }
        }
    }


    /**
     * Refunds to the source DotCom account whatever was taken from it for a canceled payment, by
     * saving a positive return transaction and crediting the balance. The payment's own status is
     * not changed here.
     */
    public void settleCanceledPayment(final String paymentId) {
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                PaymentDbObject payment = (PaymentDbObject) session.load(PaymentDbObject.class, paymentId);
                if (payment == null) {
                    throw new EntityDoesNotExistException("Payment was not found.");
                }

                AccountDbObject fundingAccount = payment.getSourceDotComAccount();
                if (fundingAccount != null) {
                    // Find the transaction that charged the source account for this payment.
                    AccountTransactionsDbObject accountTransaction =
                            (AccountTransactionsDbObject) session.createCriteria(AccountTransactionsDbObject.class)
                                    .createAlias("account", "a")
                                    .createAlias("payment", "p")
                                    .add(Restrictions.eq("a.id", fundingAccount.getId()))
                                    .add(Restrictions.eq("p.id", paymentId))
                                    .uniqueResult();

                    MoneyDbObject amountToRefund = null;
                    AccountDbObject account = fundingAccount;

                    if (accountTransaction != null) {
                        // Simple refund. Nothing further necessary.
                        amountToRefund = new MoneyDbObject(
                                -accountTransaction.getAmount().getAmountAsMicros(),
                                accountTransaction.getAmount().getCurrency());
                    } else if (payment.getSourcePayments() != null && payment.getSourcePayments().size() > 0) {
                        // Refund the account transactions of all first-order source payments.
                        for (PaymentDbObject sourcePayment : payment.getSourcePayments()) {
                            // Each first-order source payment must have exactly one transaction on
                            // the funding account. With charges of -3,000,000 and -2,000,000, the
                            // first sets the refund to +3,000,000 and the second, subtracted as a
                            // negative, brings it to +5,000,000.
                            AccountTransactionsDbObject sourceAcctTxn =
                                    (AccountTransactionsDbObject) session.createCriteria(AccountTransactionsDbObject.class)
                                            .createAlias("account", "a")
                                            .createAlias("payment", "p")
                                            .add(Restrictions.eq("a.id", fundingAccount.getId()))
                                            .add(Restrictions.eq("p.id", sourcePayment.getId()))
                                            .uniqueResult();

                            if (amountToRefund == null) {
                                amountToRefund = new MoneyDbObject(-sourceAcctTxn.getAmount().getAmountAsMicros(),
                                        sourceAcctTxn.getAmount().getCurrency());
                            } else {
                                amountToRefund.minus(sourceAcctTxn.getAmount());
                            }
                        }
                    } else {
                        // Edge case: There have been no withdrawals made from the source account.
                        // No need for a refund. Return without any further action.
                        return null;
                    }

                    // The return transaction is booked against the funding account and linked to
                    // the canceled payment itself, not to its source payments.
                    AccountTransactionsDbObject returnAccountTransaction = new AccountTransactionsDbObject();
                    returnAccountTransaction.setAccount(account);
                    returnAccountTransaction.setAmount(amountToRefund);
                    returnAccountTransaction.setPayment(payment);
                    returnAccountTransaction.setCreateProperties();
                    session.save(returnAccountTransaction);

                    // Add this amount to account balances.
                    AccountBalanceDbObject accountBalance = fundingAccount.getBalance();
                    accountBalance.adjustByAccountTransaction(returnAccountTransaction);
                    session.save(accountBalance);
                }
                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Determines whether the payment was a FAILED payout, and reverses it out of a user's account
     * if so
     *
     * @param failedPayment
     */
    public void reverseFailedPayoutPayment(Payment failedPayment) {
        /*
         * Only a failed payout payment is reversed off the balance
         */
        if (failedPayment.getStatus().equals(Payment.Status.FAILED)) {
            // Runs only for a FAILED payment. failedPayment is not declared final, but it is
            // effectively final, which is what lets the anonymous class use it.
            new HibernateTransactionWrapper() {

                @Override
                public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                        EntityDoesNotExistException {
                    /*
                     * First, lets find the current accounts and respective documents
                     */
                    AccountDbObject account =
                            (AccountDbObject) session
                                    .createCriteria(AccountDbObject.class)
                                    .add(Restrictions.eq("id", failedPayment.getOwningAccount().getId()))
                                    .uniqueResult();
                    // The balance that gets reversed belongs to the payment's owning account. The
                    // account must exist, because getBalance is called on the query result
                    // directly.
                    AccountBalanceDbObject accountBalance = account.getBalance();

                    // The original transaction is found by payment id alone, with no account
                    // filter, so the payment must have exactly one account transaction.
                    AccountTransactionsDbObject acctTxn =
                            (AccountTransactionsDbObject) session
                                    .createCriteria(AccountTransactionsDbObject.class)
                                    .createAlias("payment", "p")
                                    .add(Restrictions.eq("p.id", failedPayment.getId())).uniqueResult();

                    // The reversal is built from the original transaction and applied with
                    // applyAccountTransaction, not adjustByAccountTransaction. The balance is
                    // updated before the reversal row is saved.
                    AccountTransactionsDbObject reverseAcctTxn = AccountTransactionsDbObject
                            .createReversal(acctTxn);

                    /*
                     * Then, update in the database
                     */
                    accountBalance.applyAccountTransaction(reverseAcctTxn);
                    session.update(accountBalance);
                    session.save(reverseAcctTxn);

                    return null;
                }

            }.execute(Void.class);
        }
    }

    /**
     * Saves a bill funding payment and immediately completes it against the source account's balance.
     *
     * @param accountId ensure the account matches the source account
     * @param payment
     * @return
     */
    public Payment createBillFundingPayment(final String accountId, final Payment payment) {
        // Checked in this order: payment first, then accountId, then that accountId equals the
        // payment's source DotCom account id. That last check needs a source account, because
        // getSourceDotComAccount is called without a null check.
        Preconditions.checkNotNull(payment, "Payment must be supplied.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId), "must have an account id");
        Preconditions.checkArgument(
                accountId.equals(payment.getSourceDotComAccount().getId()),
                "Only the source account is permitted to do this.");
        return new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                PaymentDbObject paymentDbo = payment.toDbObject();
                paymentDbo.setCreateProperties();

                if (paymentDbo.getStatus() == null) {
                    paymentDbo.setStatus(PaymentDbObject.Status.PENDING);
                }

                // session.save returns the generated identifier, which is cast to String and set
                // on the object so that the Payment built from it carries the id.
                String paymentId = (String) session.save(paymentDbo);
                paymentDbo.setId(paymentId);
                // Because the status defaults to PENDING, the balance is debited here unless the
                // caller supplied a status other than PENDING or INITIATED, in which case no money
                // moves. Insufficient funds throw InsufficientFundsException.
                completeFundingInstancePayment(paymentDbo, session);
                return Payment.fromDbObject(paymentDbo);
            }
        }.execute(Payment.class);

    }

    /**
     * Returns payments owned by accountId that have a source instrument and no source payments.
     * The left join on sourcePayments combined with isNull on s.id keeps exactly the rows without
     * any source payment, and FetchMode.JOIN loads the instrument with the same query.
     */
    public List<Payment> readFundingPayments(String accountId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));

        return new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                List<PaymentDbObject> fundingPayments = session.createCriteria(PaymentDbObject.class)
                        .createAlias("sourceInstrument", "i")
                        .createAlias("owningAccount", "a")
                        .setFetchMode("sourceInstrument", FetchMode.JOIN)
                        .add(Restrictions.eq("a.id", accountId))
                        .add(Restrictions.isNotNull("i.id"))
                        .createAlias("sourcePayments", "s", JoinType.LEFT_OUTER_JOIN)
                        .add(Restrictions.isNull("s.id"))
                        .list();

                return Payment.fromDbObjectList(fundingPayments);
            }
        }.execute(List.class);
    }

    /**
     * Returns payments owned by accountId whose joined coupon has a non-null couponCode. The
     * coupon is fetched in the same query.
     */
    public List<Payment> getPromoPayments(String accountId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));

        return new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {
                List<PaymentDbObject> couponPayments = session.createCriteria(PaymentDbObject.class)
                        .createAlias("coupon", "c")
                        .createAlias("owningAccount", "a")
                        .setFetchMode("coupon", FetchMode.JOIN)
                        .add(Restrictions.eq("a.id", accountId))
                        .add(Restrictions.isNotNull("c.couponCode"))
                        .list();

                return Payment.fromDbObjectList(couponPayments);
            }
        }.execute(List.class);
    }

    /**
     * Unlike the two-argument overload, this one joins payToSplitRule and applies no account
     * filter, so it returns every payment into the split rule. A null list is passed through as
     * null.
     */
    public List<Payment> readPaymentsBySplitRuleId(final String splitRuleId) {
		Preconditions.checkNotNull(splitRuleId, "SplitRule ID must be present.");

		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
                List<PaymentDbObject> payments = session
                        .createCriteria(PaymentDbObject.class)
                        .createAlias("payToSplitRule", "s")
                        .add(Restrictions.eq("s.id", splitRuleId))
                        .list();
                if (payments != null) {
                    return Payment.fromDbObjectList(payments);
                } else {
                    return null;
                }
			}

		}.execute(List.class);
    }

    /**
     * Works in the caller's session. It sums what was paid into the previous split rule, subtracts
     * refunds already issued from it, and if the new amount is smaller, books a SETTLED
     * REFUND_TO_CUSTOMER payment for the difference to the first owning account found. For
     * example, 30,000,000 micros paid with 5,000,000 already refunded leaves 25,000,000. A new
     * amount of 20,000,000 refunds 5,000,000, while a new amount of 25,000,000 refunds nothing,
     * because the comparison is strictly less than.
     */
    public void refundUserIfNecessary(
            org.hibernate.Session session,
            final String previousSplitRule,
            final MoneyDbObject newSplitRuleAmount) {
        MoneyDbObject totalPaidToSplitRule = new MoneyDbObject(0l, CurrencyDbEnum.USD);
        AccountDbObject owningAccount = null; // First owning account found

        List<PaymentDbObject> paymentsToBill = session.createCriteria(PaymentDbObject.class)
                .createAlias("payToSplitRule", "s")
                .add(Restrictions.eq("s.id", previousSplitRule))
                .list();

        if (paymentsToBill == null) {
            return;
        }

        for (PaymentDbObject pmt : paymentsToBill) {
            totalPaidToSplitRule.plus(pmt.getAmount());

            // Keeps the first non-null owning account. A payment without an owner is skipped, and
            // the next one is tried.
            if (owningAccount == null) {
                owningAccount = pmt.getOwningAccount();
            }
        }

        // Uh oh -- There is a BIG problem. We added money, but never associated
        // it with an account
        if (owningAccount == null) {
            // An empty payment list also ends up here, because no owner is found, so that case is
            // logged and emailed too. The new Exception gives ExceptionEmailer a throwable
            // carrying this call's stack trace.
            LOG.error("Attempting to refund a payment without an owning account. SplitRuleId: " + previousSplitRule);
            Exception e = new Exception();
            ExceptionEmailer.sendExceptionToEngineer(e,
                    "Attempting to refund a payment without an owning account. SplitRuleId:\t" + previousSplitRule);
            return;
        }

        // Earlier refunds created by this method set sourceSplitRule to this split rule, so this
        // query finds them and keeps a repeated call from refunding the same money twice.
        List<PaymentDbObject> paymentRefunds = session.createCriteria(PaymentDbObject.class)
                .createAlias("sourceSplitRule", "s")
                .add(Restrictions.eq("s.id", previousSplitRule))
                .list();
        if (paymentRefunds != null) {
            for (PaymentDbObject pmt : paymentRefunds) {
                totalPaidToSplitRule.minus(pmt.getAmount());
            }
        }

        // If the new split rule has less money than we do, refund the user
        if (newSplitRuleAmount.getAmountAsMicros() < totalPaidToSplitRule.getAmountAsMicros()) {
            // minus changes the running total in place, and amountToRefund refers to that same
            // object, which becomes the refund amount.
            totalPaidToSplitRule.minus(newSplitRuleAmount);
            MoneyDbObject amountToRefund = totalPaidToSplitRule;

            PaymentDbObject refundPayment = new PaymentDbObject();
            refundPayment.setAmount(amountToRefund);
            refundPayment.setPayToDotComAccount(owningAccount);
            refundPayment.setOwningAccount(owningAccount);
            refundPayment.setPaymentType(Payment.Type.REFUND_TO_CUSTOMER);
            refundPayment.setPaymentGenerator(Payment.Generator.SYSTEM);
            // A new SplitRuleDbObject carrying only the id links the refund back to the split
            // rule, which is what the sourceSplitRule query above matches on a later call.
            SplitRuleDbObject splitRule = new SplitRuleDbObject();
            splitRule.setId(previousSplitRule);
            refundPayment.setSourceSplitRule(splitRule);
            refundPayment.setCreateProperties();
            refundPayment.setStatus(PaymentDbObject.Status.SETTLED);

            // Create a payment and update the balance
            session.save(refundPayment);

            // The transaction is created for the owning account and applied to its balance, so the
            // owner must have a balance row.
            AccountTransactionsDbObject acctTxn = refundPayment.createAccountTransaction(owningAccount);
            session.save(acctTxn);
            owningAccount.getBalance().adjustByAccountTransaction(acctTxn);
            session.update(owningAccount.getBalance());
        }
    }

    /**
     * Records a collected fee against sourcePayment. The fee object is built and timestamped in
     * UTC milliseconds before the wrapper runs, and customCode only saves it.
     */
    public void accountForFee(final Money feeAmount, final Payment sourcePayment) {
        final DotComCollectedFeesDbObject bhFee = new DotComCollectedFeesDbObject();
        bhFee.setAmount(feeAmount.toDbo());
        bhFee.setCreatedTimestamp(DateTimeUtil.nowUtc().getMillis());
        bhFee.setSourcePayment(sourcePayment.toDbObject());

        new HibernateTransactionWrapper() {

            @Override
            public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
                    EntityDoesNotExistException {

                session.save(bhFee);
                return null;
            }
        }.execute(Void.class);
    }

}
