/*
 * Holds an account's gamification progress as a list of BadgeFamilyState, one per badge family,
 * and fans each Trigger out to all of them. A new profile starts with fresh STATUS states from
 * BadgeFamilyFactory. A stored one is rebuilt from UserGameProfileDbObject, and toDbo converts
 * back for GamificationDao to save or update.
 */
package com.fenrovex.glp2.core;

import com.fenrovex.domain.common.Account;
import com.fenrovex.glp.badge.badges.BadgeFamily;
import com.fenrovex.glp.badge.badges.BadgeFamilyFactory;
import com.fenrovex.glp.triggers.Trigger;
import com.fenrovex.notification.service.NotificationService;

import java.util.ArrayList;
import java.util.List;

public class UserGameProfile {

	public UserGameProfile(Account a) {
		this.account=a;
		this.state=newBadgeState(a);
	}
	
	/**
	 * Leaves account and state null. iHandle needs state set through setState before it can
	 * iterate.
	 */
	public UserGameProfile(){
		
	}

	Account account;

	List<BadgeFamilyState> state;

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public List<BadgeFamilyState> getState() {
		return state;
	}

	public void setState(List<BadgeFamilyState> state) {
		this.state = state;
	}
	

	public boolean iHandle(Trigger t, NotificationService ns) {
		//just send trigger to all the badge familys
		boolean change=false;
		// Every state receives the trigger even after one reports a change, because each may
		// update its own condition and send its own badge notification. With three states where
		// only the second changes, the result is true and the third still runs.
		for(BadgeFamilyState bs:this.state){
			if(bs.handleTrigger(t, ns)){
				//change should not get reset
				change=true;
			}
		}
		return change;
	}	
	
	public UserGameProfileDbObject toDbo() {
		return new UserGameProfileDbObject(this);
	}

	/**
	 * One STATUS state per badge family, each starting at zero for the account.
	 */
	public static List<BadgeFamilyState> newBadgeState(Account a) {
		List<BadgeFamilyState> states = new ArrayList<>();
		for(BadgeFamily bf:BadgeFamilyFactory.getBadgeFamilies()){
			states.add(new BadgeFamilyState(a, BadgeFamilyState.Type.STATUS, bf));
		}
		return states;
	}

	public static UserGameProfile fromDBO(UserGameProfileDbObject ugpdbo) {
		UserGameProfile ugp=new UserGameProfile(Account.fromDbObject(ugpdbo.account));
		//init to empty list
		ugp.state = new ArrayList<>();
		for(BadgeFamilyStateDbObject bfsd:ugpdbo.state){
			ugp.state.add(BadgeFamilyState.fromDbo(bfsd));
		}
		return ugp;
	}

}
