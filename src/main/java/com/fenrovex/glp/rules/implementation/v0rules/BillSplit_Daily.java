/*
 * Supplies the rule for the BILL_SPLIT trigger: 5 points per event through an EVERYTIME functor,
 * capped at 5 over the DAILY interval, tagged SOCIAL.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class BillSplit_Daily {
	
	static Rule rule;
	
	public static Rule getRule(){
		// The rule is built on the first call and cached in the static field, so later calls
		// return the same Rule.
		if(rule == null){
			rule  = new Rule.Builder()
			.setName("Billsplit_Daily")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(5.0)
			.setInterval(Rule.Interval.DAILY)
			.addTrigger(GameTrigger.BILL_SPLIT)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.build();
		}
		
		return rule;
	}
}
