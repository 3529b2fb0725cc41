/*
 * Stores, updates and lists challenge deposits, converting between ChallengeDeposit and
 * ChallengeDepositDbObject with toDbo and fromDbo. Each operation runs its Hibernate work in
 * customCode of an anonymous HibernateTransactionWrapper, and execute returns the converted
 * result. Creation stamps create properties on the deposit and on each attached vendor
 * communication before saving. Update merges only the status and stamps update properties only
 * when the status differs.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.ChallengeDepositDbObject;
import com.fenrovex.db.domain.VendorCommunicationDbObject;
import com.fenrovex.domain.common.ChallengeDeposit;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * 
 * Data access object for retrieving challenge deposit data from the application
 * database
 * 
 *
 */
public class ChallengeDepositDao {

	public ChallengeDepositDao() {
	}

	/**
	 * Persists the given challenge deposit together with its vendor communications.
	 */
	public void createChallengeDeposit(final ChallengeDeposit challengeDeposit) {
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				ChallengeDepositDbObject toBeSaved = challengeDeposit.toDbo();
				toBeSaved.setCreateProperties();
				// The vendor communication list may be null, so it is checked before each entry
				// gets its own create properties; only the deposit itself is passed to save.
				if (toBeSaved.getVendorCommunication() != null) {
					for (VendorCommunicationDbObject comm : toBeSaved.getVendorCommunication())
						comm.setCreateProperties();
				}
				session.save(toBeSaved);
				return null;
			}
		}.execute(Void.class);
	}

	public ChallengeDeposit updateChallengeDeposit(ChallengeDeposit request) {
		// The id is required because the stored row is looked up by it; conversion to a DbObject
		// happens before the transaction starts.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(request.getId()), "Id cannot be null");
		final ChallengeDepositDbObject requestDbo = request.toDbo();
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				ChallengeDepositDbObject current = (ChallengeDepositDbObject) session
						.get(ChallengeDepositDbObject.class, requestDbo.getId());
				boolean changed = false;
				// A null requested status means no change, and an equal status leaves changed
				// false, so nothing is saved or stamped and the stored deposit is returned as is.
				if (requestDbo.getStatus() != null && !requestDbo.getStatus().equals(current.getStatus())) {
					current.setStatus(requestDbo.getStatus());
					changed = true;
				}
				if (changed) {
					current.setUpdateProperties();
					session.save(current);
				}
				return ChallengeDeposit.fromDbo(current);
			}
		}.execute(ChallengeDeposit.class);
	}

	/**
	 * @return a list of the current ChallengeDeposits associated with the instrument ID
	 */
	public List<ChallengeDeposit> getInstrumentChallengeDeposits(final String instrumentId) {
		return new HibernateTransactionWrapper() {
			@Override
			@SuppressWarnings("unchecked")
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// The instrument alias lets the filter match the instrument's id; every deposit
				// for it is returned, with no status filter.
				List<ChallengeDepositDbObject> allChallengeDeposits = session
						.createCriteria(ChallengeDepositDbObject.class).createAlias("instrument", "i")
						.add(Restrictions.eq("i.id", instrumentId)).list();
				return ChallengeDeposit.fromDboList(allChallengeDeposits);
			}
		}.execute(List.class);
	}

}
