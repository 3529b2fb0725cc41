/*
 * Runs the caller's customCode against Hibernate's current session inside a transaction. execute
 * commits and returns the result cast to T. On any exception it rolls back and tries again, up to
 * three attempts, and rethrows the third failure.
 */
package com.fenrovex.db.dao.lambda;

import com.fenrovex.db.HibernateSessionFactorySingleton;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;

import org.hibernate.Session;
import org.hibernate.Transaction;

@FunctionalInterface
public interface HibernateTransactionWrapper {

	public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException;

	@SuppressWarnings("unchecked")
	default public <T> T execute(Class<T> tClass) throws UnauthorizedException, EntityDoesNotExistException {
		final int MAX = 3;
		for (int i = 0; i < MAX; i++) {
			Session session = HibernateSessionFactorySingleton.getSessionFactory().getCurrentSession();
			Transaction tx = null;
			try {
				tx = session.beginTransaction();
				Object ret = customCode(session);
				tx.commit();
				// The cast is unchecked and tClass is never read, so a result of the wrong type
				// fails only later, where the caller uses it.
				return (T) ret;
			} catch (Exception e) {
				if (tx != null)
					tx.rollback();
				if (i == MAX-1)
					throw e;
			} finally {
				// The session is disconnected after every attempt, whether it committed or failed,
				// and the next attempt calls getCurrentSession again.
				if (session.isConnected())
					session.disconnect();
			}
		}
		return null;
	}
}
