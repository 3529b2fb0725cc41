/*
 * Supplies the cached rule named FunFundOnTrack for the FUNFUND_ONTRACK trigger: 5 points per
 * event over the SYSTEMIC interval, tagged SOCIAL and RESPONSIBILLER.
 */
package com.fenrovex.glp.rules.implementation.v0rules;

import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.glp.rules.GameTrigger;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp.rules.implementation.TriggerFunctor;

public class FunFundOnTrack_Systemic {
	
	static Rule rule;
	
	public static Rule getRule(){
		// The 1825 cap equals 365 events at 5 points each.
		if(rule == null){
			rule = new Rule.Builder()
			.setName("FunFundOnTrack")
			.setPointsPerEvent(5.0)
			.setMaxPointsPerInterval(1825.0)
			.setInterval(Rule.Interval.SYSTEMIC)
			.addTrigger(GameTrigger.FUNFUND_ONTRACK)
			.addFunctor(TriggerFunctor.Type.EVERYTIME)
			.addAppliesTo(LeaderBoard.Classification.SOCIAL)
			.addAppliesTo(LeaderBoard.Classification.RESPONSIBILLER)
			.build();
		}
		
		return rule;
	}

}
