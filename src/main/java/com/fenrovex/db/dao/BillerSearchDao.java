/*
 * Reads public billers for display: either the ten most popular, or a case-insensitive substring
 * search on name or alias, both sorted by descending popularity. Each method builds a Hibernate
 * Criteria query inside the customCode of an anonymous HibernateTransactionWrapper and converts
 * the entities with PublicBiller.fromDboList. The class keeps no state, so calls need no order.
 */
package com.fenrovex.db.dao;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.PublicBillerDbObject;
import com.fenrovex.domain.common.PublicBiller;
import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class BillerSearchDao {

	public BillerSearchDao() {
	}

	/**
	 * Returns the ten most popular public billers.
	 */

	public List<PublicBiller> getPopularBillers() {
		return new HibernateTransactionWrapper() {
			@Override
			@SuppressWarnings("unchecked")
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// Sorting by descending popularity with a limit of 10 yields the ten
				// highest-popularity billers; a null list becomes an empty one.
				List<PublicBillerDbObject> popularBillers = session.createCriteria(PublicBillerDbObject.class)
						.addOrder(Order.desc("popularity")).setMaxResults(10).list();
				if (popularBillers == null)
					return Lists.newArrayList();
				else
					return PublicBiller.fromDboList(popularBillers);
			}
		}.execute(List.class);
	}

	public List<PublicBiller> searchBillers(final String criteria) {
		return new HibernateTransactionWrapper() {
			@Override
			@SuppressWarnings("unchecked")
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
				// MatchMode.ANYWHERE matches the text anywhere in name or alias, ignoring case, so
				// "gas" matches "City Gas Co"; at most 255 rows return.
				List<PublicBillerDbObject> billers = session.createCriteria(PublicBillerDbObject.class)
						.add(Restrictions.or(Restrictions.ilike("name", criteria, MatchMode.ANYWHERE),
								Restrictions.ilike("alias", criteria, MatchMode.ANYWHERE)))
						.addOrder(Order.desc("popularity")).setMaxResults(255).list();

				return PublicBiller.fromDboList(billers);
			}
		}.execute(List.class);
	}

}
