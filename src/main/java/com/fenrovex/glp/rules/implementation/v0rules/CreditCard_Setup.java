/*
 * Supplies the cached rule for CREDITCARD_SETUP: an EVERYTIME functor giving 5 points per event,
 * capped at 5 over the SYSTEMIC interval.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class CreditCard_Setup {
	
	
	/**
	 * Public, so other code can assign it; once it is non-null, getRule returns that value instead
	 * of building one.
	 */
	public static Rule rule;
	
	public static Rule getRule(){
		if(rule == null ){
			rule = new Rule.Builder()
			.setName("Credit Card Setup")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(5.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addTrigger(GameTrigger.CREDITCARD_SETUP)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.build();
			
		}
		
		return rule;
	}
}
