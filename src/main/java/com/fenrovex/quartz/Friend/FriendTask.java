/*
 * Quartz job that turns invitations, payments between accounts and shared households into weighted
 * friend links, then ranks each account's friends. When BatchJobStateDao allows a run, execute
 * takes one new checkpoint time and passes it with the stored state to the three update steps.
 * Each step loads only the records stamped between the old and new checkpoint and calls friendplus
 * for each directed pair, and friendplus adds or bumps one FriendDbObject row. rank then reorders
 * the friends of every account that owns any friend row, and finishjob records the new checkpoint.
 * Every database call runs in its own HibernateTransactionWrapper transaction.
 */
package com.fenrovex.quartz.Friend;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AccountPublicViewDbObject;
import com.fenrovex.db.domain.FriendDbObject;
import com.fenrovex.db.domain.HouseholdDbObject;
import com.fenrovex.db.domain.InvitationDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.quartz.EmailBatches.BatchJobStateDBO;
import com.fenrovex.quartz.EmailBatches.BatchJobStateDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FriendTask implements  Job {
	
	
	public static final String jobname = "FriendTask";
	private static final Logger log = LoggerFactory.getLogger(FriendTask.class);
	
	/**
	 * Holds the number of invitations found by the latest updateInvites call on this instance;
	 * nothing else in this class reads it.
	 */
	public int invitationsprocessed;
	
	public FriendTask(){
		
	}
	
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		log.info(String.format("%s should run?",jobname));
		if (iShouldRun()){
			log.info(String.format("YES %s should run! running",jobname));
			// Taken once, before any query, so all three update windows share the same upper
			// bound. Records stamped after this moment wait for a later run.
			Long newcheckpoint = System.currentTimeMillis();
			BatchJobStateDBO state = BatchJobStateDao.getiState(jobname);
			updateInvites(state, newcheckpoint);
			updatepayments(state, newcheckpoint);
			updatehouseholds(state, newcheckpoint);
			
			// Runs after the updates so the new weights take part. It reranks every account with
			// friend rows, not only the ones changed in this run.
			rank();
			// Reached only when every step before it returns without throwing.
			BatchJobStateDao.finishjob(jobname,newcheckpoint,System.currentTimeMillis());	
		}else{
			log.info(String.format("NO %s should NOT run! running",jobname));
		}	
	}
	
	/**
	 * Always returns true, and execute ignores the result.
	 */
	private Boolean rank(){
		List<AccountPublicViewDbObject> mes;
		
		mes = getMes();
		
		log.info("extracted friends:"+mes.size());
		
		for ( final AccountPublicViewDbObject me : mes){
			log.info("examining:" + me.getId());
			List<FriendDbObject> myfriends = getMyFriends(me);
			
			// Sorts ascending, so rank 1 goes to the lowest weight. For example, weights 5, 2, 2
			// with friend ids b and a on the 2s give a=1, b=2 and the weight-5 friend 3.
			Collections.sort(myfriends, new FriendComparator() );
			log.info(String.format("examined and ranked%s has %d friends", me.getId(),myfriends.size()));
			int rank = 1;
			for ( FriendDbObject friend : myfriends){
				log.info("rank(" + rank + ")\t" + friend.getWeight() + "\t" + friend.getFriend().getId());
				friend.setRank(rank);
				// Each rank is written in its own transaction, so a failure part way leaves
				// earlier ranks saved.
				save(friend);
				rank++;
			}
			 
		}
		
		return true;
		
	}
	
	private void save(final FriendDbObject f){
		
		new HibernateTransactionWrapper(){
			public Object customCode(final Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				session.saveOrUpdate(f);
				return null;
			}}.execute(Void.class);
		
	}
	
	private static class FriendComparator implements Comparator<FriendDbObject>{

		public int compare(FriendDbObject first, FriendDbObject second) {
			// Weights are compared only when they differ. Equal weights fall through to the friend
			// id, which keeps the order repeatable between runs.
			if (!Objects.equals(first.getWeight(), second.getWeight()) ) return first.getWeight().compareTo(second.getWeight());
			return first.getFriend().getId().compareTo(second.getFriend().getId());
		}
		
	}
	
	private List<FriendDbObject> getMyFriends(final AccountPublicViewDbObject me){
		List<FriendDbObject> friends =  new HibernateTransactionWrapper(){
			public Object customCode(final Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				// Returns every row owned by this account, in no particular order; rank sorts them
				// afterwards.
				List<FriendDbObject> out =  session.createCriteria(FriendDbObject.class)
						.add(Restrictions.eq("me", me))
						.list();
				return out;				
			}}.execute(List.class);
				return friends;
	}
	
	@SuppressWarnings("unchecked")
	private List<AccountPublicViewDbObject> getMes(){
		
		List<AccountPublicViewDbObject> mes =  new HibernateTransactionWrapper(){
			public Object customCode(final Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				// The distinct projection on "me" makes each list element the mapped account view,
				// not a friend row. getMes returns it as such under the unchecked cast.
				List<FriendDbObject> results =  session.createCriteria(FriendDbObject.class)
						.setProjection(Projections.distinct( Projections.property("me") ))
						.list();
				return results;
				
			}}.execute(List.class);
		
		return mes;
	}
	
	private void  updateInvites(BatchJobStateDBO state, Long newcheckpoint){
		log.info("starting invitation friend update");
		// Rows whose createdTimestamp lies between the stored checkpoint and newcheckpoint, both
		// ends included.
		List<InvitationDbObject> newInvites = getNewInvites(state.getCheckpoint(),newcheckpoint);
		
		for (InvitationDbObject invite : newInvites){
			addFriend(invite);
		}

		log.info(String.format("updated %d X2 for invitations",newInvites.size()));
		invitationsprocessed = newInvites.size();
	}
	
	/**
	 * Adds one step of weight in each direction, so both accounts count the invitation.
	 */
	private void addFriend(final InvitationDbObject invite){

		log.info(String.format("invite %s --> %s", invite.getFromAccount().getId(), invite.getToAccount().getId()  ));
		
		AccountDbObject invitee = invite.getFromAccount();
		AccountDbObject invited = invite.getToAccount();
		
		friendplus(invitee,invited);
		friendplus(invited,invitee);
		
	}
	
	/**
	 * Loads both account views in this session so the lookup can match an existing row for the
	 * ordered pair (f1, f2). With no row, it creates one with weight 1; otherwise it adds 1 and
	 * refreshes lastinteraction. For example, a pair met through an invitation and then a payment
	 * in the same run ends at weight 2.
	 */
	private void friendplus(final AccountDbObject f1, final AccountDbObject f2){
		
		log.info(String.format("++ %s (%s)\t-->\t%s (%s)", f1.getId(),f1.getDisplayName(),f2.getId(),f2.getDisplayName()));
		
		new HibernateTransactionWrapper(){
			public Object customCode(final Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				
				AccountPublicViewDbObject apv1 = (AccountPublicViewDbObject) session.get(AccountPublicViewDbObject.class, f1.getId());
				AccountPublicViewDbObject apv2 = (AccountPublicViewDbObject) session.get(AccountPublicViewDbObject.class, f2.getId());
				
				// uniqueResult expects at most one row per ordered pair; Hibernate throws if it
				// finds more.
				FriendDbObject friend = (FriendDbObject)session.createCriteria(FriendDbObject.class)
						.add(Restrictions.eq("me", apv1))
						.add(Restrictions.eq("friend", apv2))
						.uniqueResult();
				
				if (friend == null){
					//create it!
					friend = new FriendDbObject();
					
					// A new row's me and friend are built from the passed accounts through
					// AccountPublicView, not taken from apv1 and apv2.
					AccountPublicView f1apv = AccountPublicView.fromAccountDbObject(f1);
					AccountPublicView f2apv = AccountPublicView.fromAccountDbObject(f2);
					
					AccountPublicViewDbObject f1dbo = AccountPublicViewDbObject.fromAccountPublicView(f1apv);
					AccountPublicViewDbObject f2dbo = AccountPublicViewDbObject.fromAccountPublicView(f2apv);
					
					friend.setMe(f1dbo);
					friend.setFriend(f2dbo);
					friend.setLastinteraction(System.currentTimeMillis());
					friend.setWeight(1);
					
				}else{
					friend.setWeight(friend.getWeight() + 1);
					friend.setLastinteraction(System.currentTimeMillis());
				}
				
				
				// Covers both branches. A row that was found is already attached to this session,
				// so its changed weight is written when the transaction commits.
				session.save(friend);
				return new Boolean(true);	
			}}.execute(Boolean.class);
		
	}
	
	@SuppressWarnings("unchecked")
	private List<InvitationDbObject> getNewInvites(final Long checkpoint, final Long newcheckpoint){
		
		log.info(String.format("looking for invitations between %d --> %d", checkpoint, newcheckpoint));
		
		List<InvitationDbObject> newInvites = new HibernateTransactionWrapper(){
			public Object customCode(final Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				
				// Uses the same inclusive window as the other update queries.
				List<InvitationDbObject> newInvites = session.createCriteria(InvitationDbObject.class)
						.add(Restrictions.between("createdTimestamp", checkpoint, newcheckpoint))
						.list();
				return newInvites;	
			}}.execute(List.class);
		
		return newInvites;
	}
	
	private void updatehouseholds(BatchJobStateDBO state, Long newcheckpoint){
		log.info("updating friends from household");
		List<HouseholdDbObject> updatedHouseholds = getUpdatedHouseholds(state.getCheckpoint(),newcheckpoint);
		
		for ( HouseholdDbObject hdbo : updatedHouseholds){
			
			// Every ordered pair of distinct members gets friendplus. A household of 3 members
			// yields 6 calls, and each link gains 1.
			Set<AccountDbObject> accounts = hdbo.getAccounts();
			
			for (AccountDbObject me : accounts){
				
				for ( AccountDbObject friend : accounts){
					// Compares by id to skip pairing an account with itself.
					if ( me.getId().compareTo(friend.getId()) != 0 ){
						friendplus(me,friend);	
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<HouseholdDbObject> getUpdatedHouseholds(final Long checkpoint, final Long newcheckpoint){
		
		List<HouseholdDbObject> updatedhouseholds = new HibernateTransactionWrapper(){
			public Object customCode(final Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				List<HouseholdDbObject> updatedhouseholds =  session.createCriteria(HouseholdDbObject.class)
						.add(Restrictions.between("updatedTimestamp", checkpoint, newcheckpoint))
						.list();
				return updatedhouseholds;
			}}.execute(List.class);
		return updatedhouseholds;
	}
	
	private void updatepayments(BatchJobStateDBO state, Long newcheckpoint){
		
		log.info("updating friends from payments");
		
		// The query already keeps only payments with a payToDotComAccount.
		List<PaymentDbObject> newpayments = getpayments(state.getCheckpoint(),newcheckpoint);
		
		for (PaymentDbObject payment : newpayments){
			// Only the payer gains weight toward the payee. Invitations and households, by
			// contrast, add both directions.
			if (payment.getPayToDotComAccount() != null){
				//to a dotcom account, not CC/BANK
				friendplus(payment.getOwningAccount(), payment.getPayToDotComAccount());
			}else{
				log.info(String.format("skpped payment %s because not to address",payment.getId()));
			}
		}
		
		log.info(String.format("updated %d X2 friends from payment",newpayments.size()));
		
	}
	
	@SuppressWarnings("unchecked")
	private List<PaymentDbObject> getpayments(final Long checkpoint, final Long newcheckpoint){
		
		List<PaymentDbObject> newpayments = new HibernateTransactionWrapper(){
			public Object customCode(final Session session)
					throws UnauthorizedException,
					EntityDoesNotExistException {
				
				List<PaymentDbObject> out = session.createCriteria(PaymentDbObject.class)
						.add(Restrictions.between("createdTimestamp", checkpoint, newcheckpoint))
						.add(Restrictions.isNotNull("payToDotComAccount")).list();
				
				return out;
				
			}}.execute(List.class);
		
		return newpayments;
	}
	
	
	private boolean iShouldRun(){
		// The run/no-run decision is stored per job name in BatchJobStateDao.
		return BatchJobStateDao.iShouldRun(jobname);
	}

}
