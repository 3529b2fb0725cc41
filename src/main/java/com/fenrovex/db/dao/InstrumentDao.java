/*
 * Reads, creates and updates payment instruments stored as InstrumentDbObject rows, always scoped
 * to an owning account id. Each public method checks its arguments with Preconditions first, then
 * hands a Hibernate criteria query or save to an anonymous HibernateTransactionWrapper whose
 * customCode runs through execute with the expected result class. Reads skip rows whose status is
 * DELETED, and rows are converted to the domain Instrument inside customCode. Only the
 * session-checked read uses the injected SessionDao, to confirm that the client session belongs to
 * the requested account.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AddressDbObject;
import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Session;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import jersey.repackaged.com.google.common.base.Preconditions;

import org.hibernate.criterion.Restrictions;

public class InstrumentDao {
	/**
	 * Used only by the session-checked readInstrumentsByAccountId to resolve a client session to
	 * its account.
	 */
	private SessionDao sessionDao;
	
	@Inject
    public InstrumentDao(SessionDao sessionDao) {
        this.sessionDao = sessionDao;
    }
	
    /**
     * Lists an account's non-deleted instruments, but only after the session found by
     * clientSessionId is present and its account id equals accountId; either failed check throws
     * IllegalStateException before any instrument query runs.
     */
    public List<Instrument> readInstrumentsByAccountId(String clientSessionId, String accountId) throws UnauthorizedException {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(clientSessionId));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));

        Optional<Session> sessionResult = sessionDao.readSessionFromSessionClientIdentifier(clientSessionId);
        // Rejects a null Optional as well as an absent session, so the get() on the next line
        // cannot fail on absence.
        Preconditions.checkState(sessionResult != null && sessionResult.isPresent() && sessionResult.orNull() != null);
        Preconditions.checkState(sessionResult.get().getAccount().getId().equals(accountId));
        
       return new HibernateTransactionWrapper() {
			@Override
            @SuppressWarnings("unchecked")
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // load instrument object from account id from DB
            	List<InstrumentDbObject> instruments = (List<InstrumentDbObject>)session
                		.createCriteria(InstrumentDbObject.class)
                			.createAlias("account", "a")
                			.add(Restrictions.eqOrIsNull("a.id", accountId))
                			.add(Restrictions.ne("status", InstrumentDbObject.Status.DELETED)).list();
            	if(instruments == null || instruments.size() == 0) {
            		new ArrayList<Instrument>();
            	}
            	// The query's list, empty when no rows match, is converted in one call and
            	// returned.
            	List<Instrument> instrumentResult = Instrument.fromDbObjectList(instruments);
                return instrumentResult;
			}
        }.execute(List.class);
    }
    
    /**
     * Runs the same query as the overload above but without the session ownership check, so
     * nothing here ties the caller to the account.
     */
    public List<Instrument> readInstrumentsByAccountId(String accountId) throws UnauthorizedException {
       Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));
       return new HibernateTransactionWrapper() {
			@Override
            @SuppressWarnings("unchecked")
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // load instrument object from account id from DB
            	List<InstrumentDbObject> instruments = (List<InstrumentDbObject>)session
                		.createCriteria(InstrumentDbObject.class)
                			.createAlias("account", "a")
                			.add(Restrictions.eqOrIsNull("a.id", accountId))
                			.add(Restrictions.ne("status", InstrumentDbObject.Status.DELETED)).list();
            	if(instruments == null || instruments.size() == 0) {
            		new ArrayList<Instrument>();
            	}
            	List<Instrument> instrumentResult = Instrument.fromDbObjectList(instruments);
                return instrumentResult;
			}
        }.execute(List.class);
    }
    
    /**
     * Returns the one instrument matching both the account and the instrument id; an instrument
     * that is deleted, absent or owned by another account throws EntityDoesNotExistException.
     */
    public Instrument readInstrumentsByInstrumentId(String accountId, String instrumentId) throws EntityDoesNotExistException {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(instrumentId));
        return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // load instrument object from account id and instrument id from DB
				InstrumentDbObject instrument = (InstrumentDbObject)session
                		.createCriteria(InstrumentDbObject.class)
                			.createAlias("account", "a")
                			.add(Restrictions.eq("a.id", accountId))
                			.add(Restrictions.eq("id", instrumentId))
                			.add(Restrictions.ne("status", InstrumentDbObject.Status.DELETED)).uniqueResult();
                if (instrument == null) {
					throw new EntityDoesNotExistException("Item not found.");
                }
                Instrument instrumentResult = Instrument.fromInstrumentDbObject(instrument);
                return instrumentResult;
			}
        }.execute(Instrument.class);
    }
  
    /**
     * Persists a new instrument for accountId; the instrument must be valid and its embedded
     * account id must equal accountId, otherwise IllegalArgumentException, or NullPointerException
     * for a null instrument or account, is thrown before any database work.
     */
    public Instrument createInstrument(final String accountId, final Instrument instrument) {
        Preconditions.checkNotNull(instrument);
        Preconditions.checkArgument(instrument.isValid());
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));
        Preconditions.checkNotNull(instrument.getAccount());
        Preconditions.checkArgument(!Strings.isNullOrEmpty(instrument.getAccount().getId()));
        Preconditions.checkArgument(instrument.getAccount().getId().equals(accountId));
        return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
				InstrumentDbObject instrumentDbObject = instrument.toInstrumentDbObject();
				// Called before save so the values it sets go into the insert.
				instrumentDbObject.setCreateProperties();
	            // Hibernate's save returns the generated identifier; it is copied onto the entity
	            // so the returned Instrument carries it.
	            String instrumentId = (String) session.save(instrumentDbObject);
	            instrumentDbObject.setId(instrumentId);
	            Instrument savedInstrument = Instrument.fromInstrumentDbObject(instrumentDbObject);
	            // A billing address, when present, is saved separately in the same session after
	            // the instrument.
	            if(instrumentDbObject.getBillingAddress() != null) {
	            	session.save(instrumentDbObject.getBillingAddress());
	            }
	            return savedInstrument;
			}
        }.execute(Instrument.class);
    }
    
    /**
     * Applies a partial update: the request must name an instrument id and carry at least one of a
     * display name, a DELETED or VERIFIED status, an order of use or a billing address, and only
     * fields that differ from the stored row are written.
     */
    public void updateInstrument(final String accountId, final Instrument pendingInstrument) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId));
        Preconditions.checkNotNull(pendingInstrument);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(pendingInstrument.getId()));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(pendingInstrument.getDisplayName()) 
        		|| Instrument.Status.DELETED.equals(pendingInstrument.getStatus())
        		|| Instrument.Status.VERIFIED.equals(pendingInstrument.getStatus())
        		|| pendingInstrument.getOrderOfUse() != null
        		|| pendingInstrument.getBillingAddress() != null);
        // Converted once outside customCode; its fields are the source of the changes compared
        // below.
        final InstrumentDbObject pendingDbObject = pendingInstrument.toInstrumentDbObject();
         new HibernateTransactionWrapper() {
 			@Override
             public Object customCode(org.hibernate.Session session) throws UnauthorizedException, EntityDoesNotExistException {
                 // load instrument object from DB
            	InstrumentDbObject instrumentDbObject = (InstrumentDbObject)session
 						.createCriteria(InstrumentDbObject.class)
 							.createAlias("account", "a")
 							.add(Restrictions.eq("a.id", accountId))
 							.add(Restrictions.eq("id", pendingInstrument.getId())).uniqueResult();
 				// This lookup does not filter on status, so deleted instruments are found as well.
 				if (instrumentDbObject == null) {
 					throw new EntityDoesNotExistException("Item not found.");
 				}
 				// Stays false when no field differs, in which case setUpdateProperties and the
 				// update are skipped.
 				boolean changed = false;
 				// A null pending status leaves the stored one unchanged; otherwise it replaces the
 				// stored status only when different.
 				if(pendingDbObject.getStatus() != null 
 						&& !instrumentDbObject.getStatus().equals(pendingDbObject.getStatus())) {
 					instrumentDbObject.setStatus(pendingDbObject.getStatus());
 				changed = true;
 				}
 				if(!Strings.isNullOrEmpty(pendingDbObject.getDisplayName()) 
 						&& !instrumentDbObject.getDisplayName().equals(pendingDbObject.getDisplayName())) {
 					instrumentDbObject.setDisplayName(pendingDbObject.getDisplayName());
 					changed = true;
 				}
 				// Compared with equals from the pending side, so a stored null order of use is
 				// still replaced by a non-null request, for example null becomes 0.
 				if(pendingDbObject.getOrderOfUse() != null 
 						&& !pendingDbObject.getOrderOfUse().equals(instrumentDbObject.getOrderOfUse())) {
 					changed = true;
 					instrumentDbObject.setOrderOfUse(pendingDbObject.getOrderOfUse());
 				}
 				// The pending address is merged first so the instance attached to the instrument
 				// is the session's managed copy rather than the detached request object, then
 				// saved and linked to the stored instrument.
 				if(pendingDbObject.getBillingAddress() != null
 						&& !pendingDbObject.getBillingAddress().equals(instrumentDbObject.getBillingAddress())) {
 					pendingDbObject.setBillingAddress((AddressDbObject) session.merge(pendingDbObject.getBillingAddress()));
 					session.save(pendingDbObject.getBillingAddress());
 					instrumentDbObject.setBillingAddress(pendingDbObject.getBillingAddress());
 					changed = true;
                 }
 				// Only a changed row gets setUpdateProperties and an explicit update call.
 				if(changed) {
 					instrumentDbObject.setUpdateProperties();
 					session.update(instrumentDbObject);
 				}
				return null;
 			}
         }.execute(Void.class);
   }
    
	/**
	 * Returns the account's default instrument, the one with orderOfUse 0 whose status is neither
	 * DELETED nor PENDING, or null when there is none; uniqueResult throws if more than one row
	 * matches.
	 */
	public Instrument readValidDefaultInstrument(final String accountId) {
		return new HibernateTransactionWrapper() {
			@Override
			public Object customCode(org.hibernate.Session session) throws UnauthorizedException,
					EntityDoesNotExistException {
				InstrumentDbObject instrument = (InstrumentDbObject) session.createCriteria(InstrumentDbObject.class)
								.add(Restrictions.eq("orderOfUse", 0))
								.createAlias("account", "a")
								.add(Restrictions.eq("a.id", accountId))
								.add(Restrictions.ne("status", InstrumentDbObject.Status.DELETED))
								.add(Restrictions.ne("status", InstrumentDbObject.Status.PENDING)).uniqueResult();
				if (instrument == null) {
					return null;
				} else {
					return Instrument.fromInstrumentDbObject(instrument);
				}
			}
		}.execute(Instrument.class);
	}
	
}
