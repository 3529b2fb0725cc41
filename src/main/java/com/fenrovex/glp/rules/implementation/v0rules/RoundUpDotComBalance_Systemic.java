/*
 * Supplies the cached systemic rule for ROUNDUP_BALANCE: 5 points per event, tagged
 * RESPONSIBILLER, with a 500 cap that holds one hundred awards of 5.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class RoundUpDotComBalance_Systemic {
	
	static Rule rule;
	
	public static Rule getRule(){
		// The rule is built only on the first call, and the cached Rule is returned afterwards.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("RoundUpToDotComBalance")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(500.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addTrigger(GameTrigger.ROUNDUP_BALANCE)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.build();
		}
		
		return rule;
	}

}
