/*
 * Supplies the cached rule named Sensibile for the PREFUNDED trigger: 5 points per event over the
 * SYSTEMIC interval, tagged RESPONSIBILLER.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class GreenBalance_Systemic {
	static Rule rule;
	
	public static Rule getRule(){
		// The 1825 cap allows 365 awards of 5 points.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("Sensibile")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(1825.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addTrigger(GameTrigger.PREFUNDED)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.build();
		}
		
		return rule;
	}

}
