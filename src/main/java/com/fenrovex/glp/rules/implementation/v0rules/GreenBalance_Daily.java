/*
 * Supplies the cached rule named BHBalanceOntrack for the PREFUNDED trigger: 5 points per event
 * over the DAILY interval, tagged RESPONSIBILLER.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class GreenBalance_Daily {
	static Rule rule;
	
	public static Rule getRule(){
		// The trigger, points and cap match GreenBalance_Systemic; only the name and interval
		// differ, so equals tells the two apart.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("BHBalanceOntrack")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(1825.0)
			.setInterval(Rule.Interval.DAILY)
			.addTrigger(GameTrigger.PREFUNDED)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.build();
		}
		
		return rule;
	}

}
