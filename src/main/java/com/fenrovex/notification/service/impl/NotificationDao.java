/*
 * Stores and queries notification rows and customer-communication records through Hibernate. Each
 * operation is an anonymous HibernateTransactionWrapper: its customCode receives the Session, and
 * execute runs it with the expected result class. Notification objects are converted to and from
 * NotificationDBO by static helpers on those types. CustomerCommunication and in-app card objects
 * go through the shared Orika mapper. Each Criteria query that takes an Account restricts rows to
 * that account's id by joining the account association.
 */
package com.fenrovex.notification.service.impl;

import com.amazonaws.services.directory.model.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.CustomerCommunicationDbObject;
import com.fenrovex.db.domain.InAppCardNotificationDbObject;
import com.fenrovex.db.domain.NotificationDBO;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.customercommunication.CustomerCommunication;
import com.fenrovex.domain.customercommunication.InAppCardNotification;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationDao {
    private static final Logger LOG = LoggerFactory.getLogger(NotificationDao.class);
    /**
     * saveCustomerCommunication and updateCustomerCommunication use DomainDbObjectMapper.INSTANCE
     * directly; this field is used by the card query.
     */
    private static final MapperFacade dbmapper = DomainDbObjectMapper.INSTANCE;

	/**
	 * Inserts a new row built from n and writes the generated id back into n through setUuid, so
	 * the caller's object carries its id once this returns.
	 */
	public void create(final Notification n) {
		new HibernateTransactionWrapper() { 
			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				LOG.info(String.format("notification: %s", n.toString()));
				NotificationDBO dbo = NotificationDBO.fromNotification(n);
				dbo.setCreateProperties();
				// The destination is copied only when non-empty, so a null or empty destination
				// keeps whatever fromNotification produced.
				if (!Strings.isNullOrEmpty(n.getDestination())) {
					dbo.setDestination(n.getDestination());
				}
				LOG.info(String.format("dbo: %s", dbo));
				// session.save returns the generated identifier; the cast expects the entity's id
				// to be a String.
				String uuid = (String) session.save(dbo);
                n.setUuid(uuid);

				LOG.info(String.format("dbo: %s", dbo.getMessage()));
				return dbo;
			}
		}.execute(NotificationDBO.class);
	}

	/**
	 * Loads the stored row by n's uuid and copies over only two fields. button3 is copied only
	 * while the stored value is still null, so a button that is already set is never replaced.
	 * hasRead is copied whenever it differs. Any other changed field in n is ignored.
	 */
	public void updateNotification(Notification n) {
		new HibernateTransactionWrapper() { 
			@Override
			public Object customCode(Session session) throws UnauthorizedException, com.fenrovex.db.dao.exceptions.EntityDoesNotExistException {
				// load returns a proxy without querying, so an unknown uuid surfaces as a
				// Hibernate not-found error on first access rather than as null.
				NotificationDBO dbN = (NotificationDBO) session.load(NotificationDBO.class, n.getUuid());
				NotificationDBO request = NotificationDBO.fromNotification(n);

				boolean updated = false;
				if (request.getButton3() != null && dbN.getButton3() == null) {
					dbN.setButton3(request.getButton3());
					updated = true;
				}

				// equals is called on the request's value, so fromNotification must produce a
				// non-null hasRead.
				if (!request.getHasRead().equals(dbN.getHasRead())) {
					dbN.setHasRead(request.getHasRead());
					updated = true;
				}

				// The update is issued only when one of the two checks found a difference.
				if (updated) {
					session.update(dbN);
				}
				return null;
			}
		}.execute(Void.class);
	}

	/**
	 * Returns account a's notifications whose hasRead is false, converted one by one with
	 * Notification.fromDBO; an account with none yields an empty list.
	 */
	public List<Notification> getAllUnreadNotification(final Account a) {
		LOG.info(String.format("calling get all unread on %s", a.getId()));
		return new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public List<Notification> customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException {
				List<NotificationDBO> resultDBO = hsession.createCriteria(NotificationDBO.class)
						.createAlias("account", "a")
						.add(Restrictions.eq("a.id", a.getId()))
						.add(Restrictions.eq("hasRead", false))
						.list();
				ArrayList<Notification> result = new ArrayList<>(resultDBO.size());
				LOG.info(String.format("results: %d", resultDBO.size()));
				for (NotificationDBO nbd : resultDBO) {
					result.add(Notification.fromDBO(nbd));
				}
				return result;
			}
		}.execute(ArrayList.class);
	}
	
	/**
	 * Both bounds are exclusive, so a row created exactly at start or at end is left out. For
	 * example, start=1000 and end=2000 match createdTimestamp values 1001 through 1999.
	 */
	public List<Notification> getAllNotification(final Account a, final Long start, final Long end) {
		return new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public List<Notification> customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException {
				List<NotificationDBO> resultDBO = hsession.createCriteria(NotificationDBO.class)
						.createAlias("account", "a")
						.add(Restrictions.eq("a.id", a.getId()))
						.add(Restrictions.lt("createdTimestamp", end))
						.add(Restrictions.gt("createdTimestamp", start))
						.list();
				List<Notification> result = new ArrayList<Notification>(resultDBO.size());
				for (NotificationDBO nbd : resultDBO) {
					result.add(Notification.fromDBO(nbd));
				}
				return result;
			}
		}.execute(ArrayList.class);
	}
	
	/**
	 * Converts both DateTime bounds to epoch milliseconds, then filters with the same exclusive
	 * bounds as the Long overload. A null startdt or enddt throws NullPointerException before any
	 * session work.
	 */
	public List<Notification> getAllNotification(final Account a, final DateTime startdt, final DateTime enddt) {
		final Long start = startdt.getMillis();
		final Long end = enddt.getMillis();
		return new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public List<Notification> customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException {
				List<NotificationDBO> resultDBO = hsession.createCriteria(NotificationDBO.class)
						.createAlias("account", "a")
						.add(Restrictions.eq("a.id", a.getId()))
						.add(Restrictions.lt("createdTimestamp", end))
						.add(Restrictions.gt("createdTimestamp", start))
						.list();
				List<Notification> result = new ArrayList<Notification>(resultDBO.size());
				for (NotificationDBO nbd : resultDBO) {
					result.add(Notification.fromDBO(nbd));
				}
				return result;
			}
		}.execute(ArrayList.class);
	}
	
	/**
	 * Marks a single notification read, looking it up by the UUID's string form; the Integer that
	 * customCode returns is discarded by this void method.
	 */
	public void markNotificationsRead(final Account a, final UUID uuid) {
		new HibernateTransactionWrapper() {
			@Override
			public Integer customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException {
				try {
					// get returns null for an unknown id, so a missing row, like another account's, is
					// skipped and still counts as 1.
					NotificationDBO notification = (NotificationDBO) hsession.get(NotificationDBO.class, uuid.toString());
					// The row changes only when it has an account and that account's id equals
					// a's; a row without an account is left unread.
					if (notification != null && notification.getAccount() != null && a.getId().equals(notification.getAccount().getId())) {
						notification.setHasRead(true);
						hsession.merge(notification);
					}
					return new Integer(1);
				}
				catch (EntityDoesNotExistException e) {
					LOG.info(String.format("attempted to mark message read that has not been read: %s", uuid));
					return new Integer(0);
				}

			}
		}.execute(Integer.class);
	}
	
	/**
	 * Marks each unread notification of account a created strictly before dateTime as read,
	 * merging one row at a time. For example, a dateTime of 5000 ms marks rows stamped 4999 and
	 * earlier but not 5000. When nothing matches, the call only logs.
	 */
	public void markNotificationsReadBefore(final Account a, final DateTime dateTime) {
		new HibernateTransactionWrapper() {
			@SuppressWarnings("unchecked")
			@Override
			public List<NotificationDBO> customCode(Session hsession) throws UnauthorizedException, EntityDoesNotExistException {
				List<NotificationDBO> resultDBO = hsession.createCriteria(NotificationDBO.class)
						.createAlias("account", "a")
						.add(Restrictions.eq("a.id", a.getId()))
						.add(Restrictions.eq("hasRead", false))
						.add(Restrictions.lt("createdTimestamp", dateTime.getMillis()))
						.list();
				if(resultDBO.isEmpty()){
					LOG.info("tried to mark notifications read but nothing unread");
				}
				for(NotificationDBO n: resultDBO){
					n.setHasRead(true);
					hsession.merge(n);
				}
				// The count is logged only when something was marked, matching the empty-case log
				// above.
				if(!resultDBO.isEmpty()){
					LOG.info(String.format("Marked %d read", resultDBO.size()));
				}
				return resultDBO;
			}
		}.execute(List.class);
	}


	/**
	 * Returns all of the account's notifications with no time or read filter, converted in a
	 * single call by Notification.fromDboList.
	 */
	public List<Notification> geAllNotifications(final Account account) {
		return new HibernateTransactionWrapper() {
			@Override
			public List<Notification> customCode(Session session) throws UnauthorizedException, com.fenrovex.db.dao.exceptions.EntityDoesNotExistException {
				List<NotificationDBO> notifications = session.createCriteria(NotificationDBO.class)
						.createAlias("account", "a")
						.add(Restrictions.eq("a.id", account.getId()))
						.list();
				return Notification.fromDboList(notifications);
			}
		}.execute(List.class);
	}
	

    /**
     * Maps cc to a new DB object and inserts it; unlike create, no generated id is written back
     * into cc.
     */
    public void saveCustomerCommunication(final CustomerCommunication cc) {
        new HibernateTransactionWrapper() { 
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                CustomerCommunicationDbObject customerCommunication = DomainDbObjectMapper.INSTANCE.map(cc, CustomerCommunicationDbObject.class);
                customerCommunication.setCreateProperties();
                session.save(customerCommunication);
                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Uses the same mapping as saveCustomerCommunication, but saveOrUpdate inserts or updates
     * depending on whether the mapped object carries an identifier, so the id in cc decides which
     * one happens.
     */
    public void updateCustomerCommunication(final CustomerCommunication cc) {
        new HibernateTransactionWrapper() { 
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                CustomerCommunicationDbObject customerCommunication = DomainDbObjectMapper.INSTANCE.map(cc, CustomerCommunicationDbObject.class);
                customerCommunication.setCreateProperties();
                session.saveOrUpdate(customerCommunication);
                return null;
            }
        }.execute(Void.class);
    }

    public List<InAppCardNotification> getAllUnreadCustomerCommunications(final Account account) {
        // The inner join on the card drops communications that have none. The left outer joins
        // keep communications that lack an account or an invitation, so either side of the OR can
        // still match, and the projection returns the card objects rather than the communications.
        List<InAppCardNotification> ccs = new HibernateTransactionWrapper() {
            @Override
            public List<InAppCardNotification> customCode(Session session) throws UnauthorizedException, com.fenrovex.db.dao.exceptions.EntityDoesNotExistException {
                // unread cards sent to the account directly or through an invitation
                List<InAppCardNotificationDbObject> toreturn = 
                session.createCriteria(CustomerCommunicationDbObject.class, "cc")
                        .createAlias("cc.inAppCardNotification", "card", JoinType.INNER_JOIN)
                        .createAlias("cc.account", "account", JoinType.LEFT_OUTER_JOIN)
                        .createAlias("cc.invitation", "invitation", JoinType.LEFT_OUTER_JOIN)
                        .createAlias("invitation.toAccount", "to", JoinType.LEFT_OUTER_JOIN)
                        .add(Restrictions.eq("card.hasRead", new Boolean(false)))
                        .add(Restrictions.or( 
                        		Restrictions.eq("account.id", account.getId()),
                                Restrictions.eq("to.id", account.getId())
                                ))
                        .setProjection(Projections.property("inAppCardNotification"))
                        .list();
                // Maps the projected card DB objects into domain cards for the caller.
                List<InAppCardNotification> icans = dbmapper.mapAsList(toreturn, InAppCardNotification.class); 
                return icans;
            }
        }.execute(List.class); 
        return ccs;
    }

    /**
     * Finds the card of the communication whose idempotencyKey matches and marks it read.
     * uniqueResult throws if more than one communication shares the key. With no match it yields
     * null, and setHasRead then throws NullPointerException.
     */
    public void markCardRead(final String idemotencyKey) {
        new HibernateTransactionWrapper() {
            @Override
            public InAppCardNotificationDbObject customCode(Session session) throws UnauthorizedException, com.fenrovex.db.dao.exceptions.EntityDoesNotExistException {
                InAppCardNotificationDbObject ian = (InAppCardNotificationDbObject) session.createCriteria(CustomerCommunicationDbObject.class, "cc")
                        .add(Restrictions.eq("cc.idempotencyKey", idemotencyKey))
                        .setProjection(Projections.property("inAppCardNotification"))
                        .uniqueResult();
                ian.setHasRead(true);
                session.update(ian);
                return ian;
            }
        }.execute(InAppCardNotificationDbObject.class);
    }
	
}
