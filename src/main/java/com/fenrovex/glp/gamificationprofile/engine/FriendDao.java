/*
 * Reads and writes one-directional friend records through Hibernate, running each operation inside
 * a HibernateTransactionWrapper whose customCode receives the Session. Rows are found by the ids
 * of their 'me' and 'friend' associations, so a row for (A, B) is distinct from one for (B, A).
 * Orika's MapperFacade converts between FriendDbObject rows and Friend domain objects in both
 * directions. getFriend creates a missing row and returns it with its generated id, which
 * updateFriend later needs to write changes back.
 */
package com.fenrovex.glp.gamificationprofile.engine;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.FriendDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Friend;
import com.fenrovex.domain.common.FriendList;
import com.fenrovex.utils.DomainDbObjectMapper;

import java.util.List;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class FriendDao {

	private MapperFacade dbfacade = DomainDbObjectMapper.INSTANCE;

	public FriendList getFriends(Account account) {
		FriendList out = new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session hsession)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				FriendList fl = new FriendList(AccountPublicView.fromAccount(account));
				// Joins the 'me' association as 'myself' and keeps rows whose owner id equals the
				// account's id; an account with no rows yields a FriendList with no friends.
				List<FriendDbObject> resultDBO = (List<FriendDbObject>) hsession
						.createCriteria(FriendDbObject.class)
						.createAlias("me", "myself")
						.add(Restrictions.eq("myself.id", account.getId()))
						.list();
				List<Friend> friends = dbfacade.mapAsList(resultDBO, Friend.class);
				for(Friend f : friends){
					fl.addFriend(f);
				}
				return fl;
			}
		}.execute(FriendList.class);
		return out;
	}

	public Friend getFriend(AccountPublicView me, AccountPublicView friend) {
		Friend out = new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session hsession)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				// uniqueResult expects at most one row per ordered pair, and Hibernate throws if
				// several rows match.
				FriendDbObject resultDBO = (FriendDbObject) hsession
						.createCriteria(FriendDbObject.class)
						.createAlias("me", "myself")
						.createAlias("friend", "myfriend")
						.add(Restrictions.eq("myself.id", me.getId()))
						.add(Restrictions.eq("myfriend.id", friend.getId()))
						.uniqueResult();
				// Get-or-create: when no row exists, a new Friend is saved and the id returned by
				// save is copied onto the domain object, so the caller can pass it to
				// updateFriend.
				if (resultDBO == null) {
					Friend f = new Friend(me,friend);
					FriendDbObject topersist = dbfacade.map(f,FriendDbObject.class);
					f.setId((String) hsession.save(topersist));
					return f;
				} else {
					Friend result = dbfacade.map(resultDBO,
							Friend.class);
					return result;
				}
			}
		}.execute(Friend.class);
		return out;
	}

	public boolean areFriends(Account me, Account friend) {
		Boolean out = new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session hsession)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				// Checks only the me-to-friend direction; a pair stored only as (friend, me) gives
				// false.
				FriendDbObject resultDBO = (FriendDbObject) hsession
						.createCriteria(FriendDbObject.class)
						.createAlias("me", "myself")
						.createAlias("friend", "myfriend")
						.add(Restrictions.eq("myself.id", me.getId()))
						.add(Restrictions.eq("myfriend.id", friend.getId()))
						.uniqueResult();
				if (resultDBO == null) {
					return new Boolean(false);
				} else {
					return new Boolean(true);
				}
			}
		}.execute(Boolean.class);
		return out;
	}

	public void updateFriend(Friend f) {
		new HibernateTransactionWrapper() {
			@Override
			public Object customCode(Session hsession)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				// update targets the row named by f's id, so f should come from getFriend or
				// getFriends rather than be built fresh.
				FriendDbObject topersist = dbfacade.map(f,FriendDbObject.class);
				hsession.update(topersist);
				return true;
			}
		}.execute(Boolean.class);		
	}

}
