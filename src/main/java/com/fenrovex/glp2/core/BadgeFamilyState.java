package com.fenrovex.glp2.core;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.glp.badge.badges.BadgeFamily;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.triggers.Trigger;
import com.fenrovex.notification.service.NotificationService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

//this is tracked per customer account, per badge family
//should have one for each badge family
// current state, or next objective, not history
public class BadgeFamilyState{
	Account account;
	Condition condition;
	BadgeFamily badgeFamily;
	
	BadgeFamilyState(Account me, Type t, BadgeFamily bf) {
		this.account=me;
		condition=new Condition(t);		
		badgeFamily=bf;
	}
	
	public static BadgeFamilyState fromDbo(BadgeFamilyStateDbObject dbo){
		Account a=Account.fromDbObject(dbo.getAccount());
		Condition c=new Condition(dbo.getType(), dbo.getValue(), dbo.getLasttouched());
		BadgeFamily bf=BadgeFamily.fromDbObject(dbo.getBadgeFamily());
		// The constructor builds a fresh zero condition, so the loaded condition is set afterwards
		// to replace it.
		BadgeFamilyState bfs=new BadgeFamilyState(a, c.type, bf);
		bfs.setCondition(c);	
		return bfs;
	}
	
	/**
	 * Returns true only when the trigger moves the account to a different badge; the notification
	 * is sent only in that case.
	 */
	public boolean handleTrigger(Trigger t, NotificationService ns ) {
		if(triggerapplies(t)){			
			Badge beforeBadge = badgeFamily.getBadge(condition);
			//modify internal condition
			this.condition.update(t, this.applicableRules(t));
			Badge afterBadge = badgeFamily.getBadge(condition);			
			// Badges are compared before and after the update, so a trigger that adds points
			// without crossing a badge boundary stays silent.
			if(beforeBadge.equals(afterBadge)){
				return false;
			}else{
				ns.sendMessage(account, afterBadge.getDisplayName(), String.format("Earned:%s", afterBadge.getDisplayName()), NotificationService.messageType.GAMIFICATION);
				return true;
			}
		}else{
			return false;
		}
	}
	
	//returns a list of rule and it's associated value
	//just to make a trigger, no state
	private Map<Rule, Integer> applicableRules(Trigger t) {
		Map<Rule, Integer> result=new HashMap<Rule, Integer>();
		GameTrigger gameTrigger = t.getType();
		Set<Rule> rules = badgeFamily.getRuleValueMap().keySet();
		for(Rule r:rules){
			for(GameTrigger gt:r.getGt()){
				if(gameTrigger.equals(gt)){
					result.put(r, badgeFamily.getRuleValueMap().get(r));
				}
			}
		}
		return result;
	}
	
	//just to make a trigger, no state 
	private boolean triggerapplies(Trigger t) {
		GameTrigger gameTrigger = t.getType();
		Set<Rule> rules = badgeFamily.getRuleValueMap().keySet();
		for(Rule r:rules){
			for(GameTrigger gt:r.getGt()){
				if(gameTrigger.equals(gt)){
					return true;
				}
			}
		}
		return false;
	}

	public enum Type{
		EASTEREGG,
		STATUS,
		DAILIES
	}	
	
	public static class Condition{
		//this is what rule value or behaviour we care about
		Type type;
		//num of this thing we have done
		Integer value;
		//when we got done last
		DateTime lasttouched;
		
		Condition(Type t){
			this.type=t;
			this.value=0;			
			this.lasttouched=new DateTime(0);
		}
		
		public Condition(){
		}
		
		public Condition(Type t, Integer values, Long l){
			this.type=t;
			this.value=values;			
			this.lasttouched=new DateTime(l);
		}
		
		public Type getType() {
			return type;
		}
		public void setType(Type type) {
			this.type = type;
		}
		public Integer getValue() {
			return value;
		}
		public void setValue(Integer value) {
			this.value = value;
		}
		public DateTime getLasttouched() {
			return lasttouched;
		}
		public void setLasttouched(DateTime lasttouched) {
			this.lasttouched = lasttouched;
		}
		
		//adds the summed rule values to the condition
		void update(Trigger t, Map<Rule, Integer> rvm){
			// With no matching rules the sum is 0, but lasttouched is still moved to now.
			Integer pointsFromTrigger=0;
			for(Integer i: rvm.values()){
				pointsFromTrigger+=i;
			}
			//Not a daily
			if(this.type!=Type.DAILIES){
				this.value=this.value + pointsFromTrigger;
				this.lasttouched=new DateTime(System.currentTimeMillis());
			}else{
				Long now = System.currentTimeMillis();
				Long then = this.lasttouched.getMillis();
				//one day plus 10 seconds
				Long thenplus=then+86400000+10000;
				//Reset to this if now is greater Past + 24 hours(+10sec)
				//if reset
				if(now>thenplus){
					this.value=pointsFromTrigger;
					this.lasttouched=new DateTime(System.currentTimeMillis());
				}else{
					this.value=this.value + pointsFromTrigger;
					this.lasttouched=new DateTime(System.currentTimeMillis());
				}
			}		

		}
		
		void reset(){
			this.value=0;			
			this.lasttouched=new DateTime(0);			
		}

	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public BadgeFamily getBadgeFamily() {
		return badgeFamily;
	}

	public void setBadgeFamily(BadgeFamily badgeFamily) {
		this.badgeFamily = badgeFamily;
	}

	public BadgeFamilyStateDbObject toDbObject() {
		return new BadgeFamilyStateDbObject(this);
	}
	
}
