/*
 * Supplies a lazily built, cached rule for the BILL_PAID trigger: 5 points per event with a
 * 5-point cap over the SYSTEMIC interval, tagged for both RESPONSIBILLER and SOCIAL.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class BillsPaid {	
	static Rule rule;
	
	public static Rule getRule(){
		// Only the first call builds the rule; later calls reuse the cached instance.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("Bill Paid")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(5.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addTrigger(GameTrigger.BILL_PAID)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.build();
		}
		
		return rule;
	}
}
