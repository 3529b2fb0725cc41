/*
 * Supplies the cached rule for CREDITCARD_USE: 1 point per event, capped at 1000 over the SYSTEMIC
 * interval, tagged RESPONSIBILLER.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class CreditCard_Use {
	public static Rule rule;
	
	
	/**
	 * At exactly 1.0 points, EveryTimeTrigger keeps an every-time functor; any value below 1.0
	 * would turn into a probability.
	 */
	public static Rule getRule(){
		if(rule == null){
			rule = new Rule.Builder()
			.setName("Credit Card Use")
			.setPointsPerEvent(1.0)
			.setMaxPointsPerInterval(1000.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addTrigger(GameTrigger.CREDITCARD_USE)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.build();
		}
		
		return rule;
	}
}
