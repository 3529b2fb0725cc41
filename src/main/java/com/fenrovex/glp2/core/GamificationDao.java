package com.fenrovex.glp2.core;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.domain.common.Account;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Loads and saves game profiles inside Hibernate transactions by account.
 */
public class GamificationDao {

	/**
	 * Finds the profile by account id; if none exists a new one is built, saved, and returned, so
	 * the first call for an account writes a row.
	 */
	public UserGameProfile getProfile(Account a) {
		return new HibernateTransactionWrapper() {

			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {				
				UserGameProfileDbObject ugpdbo = (UserGameProfileDbObject) session.createCriteria(UserGameProfileDbObject.class)
						.add(Restrictions.eq("account.id", a.getId())).uniqueResult();
				UserGameProfile ugp;
				if(ugpdbo==null){
					//this only gets saved if created a new one
					ugp=new UserGameProfile(a);
					// the states point at their families' rows, so those are stored first
					for(BadgeFamilyState bfs:ugp.getState()){
						session.merge(bfs.getBadgeFamily().toDbObject());
					}
					session.flush();
					session.save(ugp.toDbo());
				}else{
					ugp = UserGameProfile.fromDBO(ugpdbo);
				}
				//if this was null, then it is created, and returned, as is it.  only saved if new				
				return ugp;
			}
		}.execute(UserGameProfile.class);
	}
	
	public void updateProfile(UserGameProfile ugp){
		new HibernateTransactionWrapper() {

			@Override
			public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {				
				session.update(ugp.toDbo());
				return null;
			}
		}.execute(UserGameProfile.class);

	}

}
