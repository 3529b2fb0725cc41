/*
 * Supplies the cached rule for FUNFUND_CONVERTEDTOFUN: 5 points per event, capped at 50 over the
 * SYSTEMIC interval, tagged SOCIAL.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class FunFundCompleted_Systemic {
	static Rule rule;
	
	public static Rule getRule(){
		// addFunctor comes before addTrigger here, which works because build reads the trigger
		// list only when it runs.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("FunFundCompleted_Systemic")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(50.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addTrigger(GameTrigger.FUNFUND_CONVERTEDTOFUN)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.build();
		}
		
		return rule;
	}
}
