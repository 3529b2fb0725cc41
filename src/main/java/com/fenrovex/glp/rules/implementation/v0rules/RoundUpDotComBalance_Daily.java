/*
 * Supplies the cached daily rule for ROUNDUP_BALANCE: 5 points per event through an EVERYTIME
 * functor, capped at 5, tagged RESPONSIBILLER.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class RoundUpDotComBalance_Daily {
	static Rule rule;
	
	public static Rule getRule(){
		// Its name matches the systemic variant's, but the interval and cap differ, so equals
		// still separates the two.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("RoundUpToDotComBalance")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(5.0)
			.setInterval(Rule.Interval.DAILY)
			.addTrigger(GameTrigger.ROUNDUP_BALANCE)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.build();
		}
		
		return rule;
	}
}
