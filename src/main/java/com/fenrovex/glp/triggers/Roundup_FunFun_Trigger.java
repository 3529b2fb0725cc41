/*
 * Wraps a Trigger of type ROUNDUP_FUNFUND for an account and stores the given amount in it.
 * Callers read the amount back or take the underlying Trigger for processing.
 */
package com.fenrovex.glp.triggers;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.Money;
import com.fenrovex.glp.rules.GameTrigger;

public class Roundup_FunFun_Trigger{
	Trigger trigger;	
	/**
	 * gt holds the same type that the constructor stamps on the Trigger.
	 */
	public static GameTrigger gt=GameTrigger.ROUNDUP_FUNFUND;	
	
	public Roundup_FunFun_Trigger(AccountPublicView account, Money ammount) {
		this.trigger=new Trigger(account, GameTrigger.ROUNDUP_FUNFUND);
		this.trigger.setAmmount(ammount);
	}	

	public Money getAmmount(){
		return this.trigger.getAmmount();
	}

	public Trigger getTrigger() {
		return trigger;
	}
	
}
